/*
 * Shows entry and exit time windows fetched from the server for the stored user. onCreate builds a
 * form body from the saved UNAME and SCODE preferences, starts a SigninActivity request and shows
 * a progress dialog. The receiver, registered only while the screen is resumed, reads
 * mysign.webresult, turns it into display rows in results and binds them to the list. The request
 * object, dialog and row list are fields because the receiver reads them after onCreate has
 * returned.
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

public class stime extends AppCompatActivity {
    /**
     * Rows handed to the list adapter; nothing here clears it, so rows from every received
     * broadcast accumulate.
     */
    private ArrayList<String> results = new ArrayList<>();
    private SigninActivity  mysign;
    String s_code;
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation menu's t gets the first chance at the item, and only if it declines is
        // the Up button checked.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_holiday);
        View rootview = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(stime.this,rootview );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        SharedPreferences sharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(this);
        String un = sharedPreferences2.getString("UNAME", "");

         receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context myContext, Intent myIntent) {
                // Dismissed before any branch so the spinner goes away whatever the outcome,
                // including the no-network case where no rows are added.
                progressDialog.dismiss();
                // webresult holds either one of the fixed markers Nonet, Error or NO, or a body
                // that is handed to the JSON parser.
                if (mysign.webresult.equals("Nonet")) {
                    Toast toast = Toast.makeText(myContext, "Internet Connection Not Available ! \n Can not Fetch Details !", Toast.LENGTH_SHORT);
                    toast.show();
                } else if (mysign.webresult.equals("Error")) {
                    results.add("Error");
                    results.add(" Connecting to Server");
                    results.add("Please Try Again");


                } else if (mysign.webresult.equals("NO")) {
                    results.add("Currently ");
                    results.add(" No Data Available");
                    results.add("Please Try Again");
                } else {


                    try {
                        JSONObject   response = new JSONObject(mysign.webresult);
                        JSONArray jsonArray = response.getJSONArray("result");
                        // Each record adds three rows (entry window, exit window, start date), so
                        // two records give six rows.
                        for (int l_i = 0; l_i < jsonArray.length(); ++l_i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(l_i);

                            results.add("Entry Open Time  : "+jsonObject.getString("on_start") + "\n" + "Entry Close Time : "+  jsonObject.getString("on_end"));
                            results.add("\n\n"+"Exit Open Time     : "+jsonObject.getString("off_start") + "\n" + "Exit Close Time    : "+  jsonObject.getString("off_end"));
                            results.add("Applicable from Date : "+jsonObject.getString("wef"));
                        }
                    } catch (JSONException e) {
                        ;
                    }
                }
                ListView lv1 = (ListView) findViewById(R.id.holi_list);
                final calAdapter_new adap1;
                adap1 = new calAdapter_new(myContext, results);
                lv1.setAdapter(adap1);
                // Scrolls to the last row, which is position 5 when six rows were added.
                lv1.setSelection(adap1.getCount() - 1);
                // listening to single list item click
                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // getting value of selected ListItem
                        lv1.getItemAtPosition(position);
                    }

                });
            }

        };
        s_code = sharedPreferences2.getString("SCODE", "");

        String data = "";
        try {
            // Builds the form body op=S&regno=<UNAME>, each part URL-encoded; an empty UNAME still
            // sends regno with no value.
            data  = URLEncoder.encode("op", "UTF-8") + "="
                    + URLEncoder.encode("S", "UTF-8");
            data += "&" + URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(un, "UTF-8");
        } catch (Exception e) {
            ;
        }

        // The saved SCODE becomes the first host label, placed ahead of
        // QuickstartPreferences.url_name and the script name.
        mysign = new SigninActivity(this, 1,"https://"+s_code+"."+QuickstartPreferences.url_name+"get_calander.php",data);

        mysign.execute("aaa", "bbb");

        // The receiver cannot fire before this dialog exists, because it is only registered in
        // onResume, which runs after onCreate returns.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();


    }



    @Override
    protected void onResume() {
        super.onResume();


        // Listens for the CUSTOM_INTENT action through the app-local broadcast manager, paired
        // with the unregister in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));

    }

    @Override
    protected void onPause() {

        // Broadcasts sent while the screen is paused are not delivered to this receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
