/*
 * Shows homework notices for the stored student, first from the local DBHwork store and then with
 * new ones fetched from get_hwork.php on the school's subdomain. Each notice takes four
 * consecutive strings in image_details: a heading with class and section, the time, the file and
 * the message. The request sends the student's regno and cno, the mydb.maxcno value when notices
 * are stored, and the BroadcastReceiver appends each parsed notice to the list, stores it in mydb
 * and refreshes the adapter.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hwork extends AppCompatActivity {
    String s_code;
    private Navigation_menu nmenu;
    private SigninActivity mysign;
    private ArrayList<String> results = new ArrayList<>();
    /**
     * The list passed to CustomListAdapter; received notices are appended to it, four strings
     * each.
     */
    private ArrayList image_details;
    private DBHwork mydb;
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;
    /**
     * Stays 0 when nothing is stored, so the request then sends cno=0.
     */
    private int cno = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push__noti);
        View rootView = getWindow().getDecorView().getRootView();
        this.nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.mydb = new DBHwork(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String user_name = prefs.getString("UNAME", "");
        setTitle(getTitle() + " (" + prefs.getString("SNAME", "") + ")");
        this.s_code = prefs.getString("SCODE", "");
        this.image_details = this.mydb.getAllnotice(user_name, this.s_code);
        final ListView listView = (ListView) findViewById(R.id.custom_list);
        // maxcno is only consulted when the store returned at least one string for this user and
        // school.
        if (this.image_details.size() > 0) {
            this.cno = this.mydb.maxcno(user_name, this.s_code);
        }
        CustomListAdapter adapter = new CustomListAdapter(this, this.image_details);
        listView.setAdapter(adapter);
        // Scrolls to the last row of the stored notices.
        listView.setSelection(adapter.getCount() - 1);
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                listView.getItemAtPosition(position);
            }
        });
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                progressDialog.dismiss();
                // Dismisses the dialog on every outcome; "Nonet" shows a toast, and "Error" or
                // "NO" leave the list unchanged.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch New Homework !", Toast.LENGTH_SHORT).show();
                } else if (!mysign.webresult.equals("Error") && !mysign.webresult.equals("NO")) {
                    // A JSONException stops the loop and skips notifyDataSetChanged, although
                    // strings appended before it stay in image_details.
                    try {
                        JSONArray arr = new JSONObject(mysign.webresult).getJSONArray("result");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // Heading example: nsub "Maths", nclass "5" and nsection "A" give
                            // "Maths", a newline, then "For 5 A".
                            image_details.add(obj.getString("nsub") + "\n" + "For " + obj.getString("nclass") + " " + obj.getString("nsection"));
                            image_details.add(obj.getString("dtime"));
                            image_details.add(obj.getString("nfile"));
                            image_details.add(obj.getString("nmess"));
                            // Saving each notice with its cnum and s_code lets later visits list
                            // it from the store and take it into the maxcno query.
                            mydb.insertnotice(obj.getString("nsub"), obj.getString("dtime"), obj.getString("nfile"), obj.getString("nmess"), obj.getInt("cnum"), obj.getString("nclass"), obj.getString("nsection"), s_code);
                        }
                        ((CustomListAdapter) listView.getAdapter()).notifyDataSetChanged();
                    } catch (JSONException e) {
                    }
                }
            }
        };
        String data = "";
        try {
            // cno must already be computed above when this body is built; e.g. regno=R12&cno=7 for
            // UNAME "R12" and a stored maximum of 7.
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(user_name, "UTF-8") + "&" + URLEncoder.encode("cno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.cno), "UTF-8");
        } catch (Exception e) {
        }
        this.mysign = new SigninActivity(this, 1, "https://" + this.s_code + "." + QuickstartPreferences.url_name + "get_hwork.php", data);
        this.mysign.execute("aaa", "bbb");
        this.progressDialog = new ProgressDialog(this, R.style.MyTheme);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage("Please Wait...");
        this.progressDialog.show();
    }

    protected void onResume() {
        super.onResume();
        // The receiver only hears broadcasts while resumed; onPause unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        super.onPause();
    }
}
