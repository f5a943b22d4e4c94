/*
 * Fetches a list of named school days from the server and shows it in the holi_list ListView.
 * onCreate reads the school code from default preferences and builds the request URL from it. It
 * then starts the request through SigninActivity and shows a progress dialog. The anonymous
 * receiver later reads mysign.webresult and fills results, which calAdapter renders. Every outcome
 * except no network becomes rows of three strings each; no network only shows a toast.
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

public class impdays extends AppCompatActivity {

    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;
    private SigninActivity  mysign;
    private BroadcastReceiver receiver;
    /**
     * Flat list that calAdapter reads in groups of three strings per entry. It is never cleared
     * here, so each broadcast appends to the rows already in it.
     */
    private ArrayList<String> results = new ArrayList<>();
    String s_code;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When nmenu.t consumes the item, nothing else runs. Otherwise the Up arrow enabled in
        // onCreate closes this screen.
        if(nmenu.t.onOptionsItemSelected(item))
            return true;
        int id = item.getItemId();
        if(id==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday);
        View rootView = this.getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        s_code = pref.getString("SCODE","");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The dialog already exists here: onCreate creates it, and only afterwards does
                // onResume register this receiver.
                progressDialog.dismiss();
                int i;
                String ch1,ch2,ch3;
                // Nonet, Error and NO are sentinel strings checked before any parsing. Any other
                // reply is parsed as a JSON object holding a result array.
                if(mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                } else if(mysign.webresult.equals("Error")) {
                    results.add("Error ");
                    results.add("Connecting to Server");
                    results.add("Please Try Again");
                } else
                if(!mysign.webresult.equals("NO")) {
                    // A JSONException ends the loop. Rows added before it stay and are still shown
                    // below.
                    try {
                        JSONObject object = new JSONObject(mysign.webresult);
                        JSONArray students = object.getJSONArray("result");
                        for (i = 0; i < students.length(); i++) {
                            JSONObject student = students.getJSONObject(i);
                            ch1 = student.getString("dname1");
                            ch2 = student.getString("dname");
                            ch3 = student.getString("ddate");
                            // A single-day entry gives its name and a blank second row. For a
                            // range, dname1 "A" and dname "B" give "From : A" and an indented
                            // "Upto : B".
                            if(ch1.equals(ch2)) {
                                results.add(ch1);
                                results.add(" ");
                            }   else {
                                results.add("From : "+ch1);
                                results.add("           Upto : "+ch2);
                            }
                            // The ddate value is always the third row of an entry, which keeps the
                            // groups of three aligned for the adapter.
                            results.add(ch3);
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    results.add("Currently ");
                    results.add("No Data Available");
                    results.add("Please Try Again");
                }
                final ListView lv1 = (ListView) findViewById(R.id.holi_list);
                calAdapter ad = new calAdapter(context, results);
                lv1.setAdapter(ad);
                // Moves the list to its last row, so the entries added most recently are in view.
                lv1.setSelection(ad.getCount() - 1);
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    public void onItemClick(AdapterView<?> a, View v,int position, long id) {
                        Object o = lv1.getItemAtPosition(position);
                    }
                });
            }
        };
        String urls,urlParameters = "";
        try {
            // The request body is op=A. UTF-8 is always supported, so this catch does not run in
            // practice.
            urlParameters = URLEncoder.encode("op","UTF-8") + "=" + URLEncoder.encode("A","UTF-8");
        } catch (Exception e) { }
        urls = "https://"+ s_code + "."+ QuickstartPreferences.url_name + "get_calander.php";
        mysign = new SigninActivity(this,1,urls, urlParameters);
        mysign.execute("aaa","bbb");
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so a broadcast sent while this screen is paused
        // does not reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
