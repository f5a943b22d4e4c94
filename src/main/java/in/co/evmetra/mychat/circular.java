/*
 * Shows the circulars already saved on the device, then asks the server for newer ones. onCreate
 * loads the saved list from DBCircular and starts a SigninActivity request to get_circular.php
 * with the user's registration number and the highest stored circular number. When a CUSTOM_INTENT
 * broadcast arrives, the receiver reads mysign.webresult, appends each returned circular to the
 * list and saves it. The receiver is registered only between onResume and onPause, so a reply that
 * arrives while the screen is paused is not handled.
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
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class circular extends AppCompatActivity
{
    private Navigation_menu nmenu;
    /**
     * Highest circular number stored for this user and code, sent to the server as cno; it stays 0
     * when nothing is stored.
     */
    private int cno=0;
    private DBCircular mydb;
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    String s_code;
    private BroadcastReceiver receiver;
    /**
     * Flat list backing CustomListAdapter; each circular from the server adds four entries: a
     * subject line, a date-time, a file and a message.
     */
    private ArrayList image_details;
    private ArrayList<String> results = new ArrayList<String>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // nmenu.t gets the item first; when it consumes the item, nothing else runs. Otherwise
        // Home, shown as the Up arrow enabled in onCreate, closes the screen.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push__noti);
        View v1 = getWindow().getDecorView().getRootView();
        nmenu =new Navigation_menu(this,v1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mydb = new DBCircular(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String uname=preferences.getString("UNAME", "");
        String sname = preferences.getString("SNAME", "");
        s_code = preferences.getString("SCODE", "");
        // The stored SNAME is added in brackets, so a title T with SNAME "North" becomes "T
        // (North)".
        String titl=this.getTitle()+ " ("+sname+")";
        setTitle(titl);

        image_details = mydb.getAllnotice(uname,s_code);
        final ListView listView = (ListView) findViewById(R.id.custom_list);
        // maxcno is queried only when rows exist, so an empty table leaves cno at 0.
        if(image_details.size()>0) {
            cno=mydb.maxcno(uname,s_code);
        }
        CustomListAdapter adapter = new CustomListAdapter(this,image_details);
        listView.setAdapter(adapter);
        listView.setSelection(adapter.getCount() - 1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                listView.getItemAtPosition(position);

            }
        });

        // Registered in onResume, which runs after onCreate has set mysign and progressDialog, so
        // both are non-null whenever this runs.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progressDialog.dismiss();
                // "Nonet" shows a toast, "Error" and "NO" are ignored, and any other reply is
                // parsed as JSON with a "result" array.
                if(mysign.webresult.equals("Nonet"))
                {
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Fetch New Circulars !", Toast.LENGTH_SHORT).show();
                }
                else if(mysign.webresult.equals("Error")||mysign.webresult.equals("NO"))
                {
                }
                else
                {
                    // On a JSONException the loop stops silently: rows handled before it stay in
                    // the list and database, and the list is not refreshed.
                    try {
                        JSONObject obj = new JSONObject(mysign.webresult);
                        JSONArray array = obj.getJSONArray("result");
                        for (int jq = 0; jq < array.length(); jq++) {
                            JSONObject row = array.getJSONObject(jq);
                            // For nsub "Exam", nclass "5" and nsection "B", the first entry reads
                            // "Exam\nFor 5 B".
                            image_details.add(row.getString("nsub")+"\nFor "+row.getString("nclass")+" "+row.getString("nsection"));
                            image_details.add(row.getString("dtime"));
                            image_details.add(row.getString("nfile"));
                            image_details.add(row.getString("nmess"));
                            // Rows are saved with cnum and s_code, so the next launch finds them
                            // locally and sends a higher cno.
                            mydb.insertnotice(row.getString("nsub"),row.getString("dtime"),row.getString("nfile"),row.getString("nmess"),row.getInt("cnum"),row.getString("nclass"),row.getString("nsection"),s_code);
                        }
                        // The adapter was built on image_details, so a notify is enough to show
                        // the appended rows.
                        CustomListAdapter adapter = (CustomListAdapter)listView.getAdapter();
                        adapter.notifyDataSetChanged();
                        listView.setSelection(listView.getAdapter().getCount() - 1);
                    } catch (JSONException e) {
                    }
                }
            }
        };
        String data="";
        try {
            // For example, uname "R7" and cno 12 give "regno=R7&cno=12"; if encoding throws, data
            // stays "" and the request still goes out.
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            data += "&" + URLEncoder.encode("cno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(cno), "UTF-8");
        } catch (Exception e) {
        }
        mysign = new SigninActivity(this, 1, "https://"+s_code+"."+QuickstartPreferences.url_name+"get_circular.php", data);
        mysign.execute("aaa", "bbb");
        progressDialog = new ProgressDialog(this,
                R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
