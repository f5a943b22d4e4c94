/*
 * Fetches bus location records for the stored registration number from a per-school server script,
 * lists them, and keeps one record's values for a map screen. onCreate builds the broadcast
 * receiver, reads UNAME, SNAME and SCODE from the default shared preferences, starts a
 * SigninActivity request and shows a progress dialog. When a local broadcast with the
 * CUSTOM_INTENT action arrives, the receiver reads the outcome from mysign.webresult. It fills
 * results and the location fields, then rebuilds the list. The receiver is registered only between
 * onResume and onPause. showMap hands the fields the receiver set to MapsActivity.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class sbuslocation extends AppCompatActivity {

    Button mapButton;
    /**
     * These hold the record the receiver's loop reads last and stay null until a record has been
     * parsed. showMap passes them on as they are.
     */
    Double lati, longi;
    String vno, vaddress, vtime;
    String s_code;
    private Navigation_menu nmenu;
    private BroadcastReceiver receiver;
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    private TextView tdate;
    /**
     * Flat list of display strings, three entries per record or status message; nothing clears it,
     * so each broadcast appends to what is already there.
     */
    private ArrayList<String> results = new ArrayList<String>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation drawer toggle gets the item first; only if it declines is the up arrow
        // handled below.
        if (nmenu.t.onOptionsItemSelected(item)) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buslocation);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        tdate = findViewById(R.id.textView);
        mapButton = findViewById(R.id.button2);
        Date c = new Date();
        // Day-month-year with two-digit day and month, separated by dashes, using the device's
        // current date.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c);
        tdate.setText("Dated : " + formattedDate);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The sentinel strings "Nonet", "Error" and "NO" are tested before the result is
                // treated as JSON. "Nonet" only shows a toast, so the list below is rebuilt from
                // whatever results already holds.
                if (mysign.webresult.equals("Nonet")) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Details !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    progressDialog.dismiss();
                    // Status messages take three entries, the same count a record adds below.
                    results.add("Error");
                    results.add(" Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")) {
                    progressDialog.dismiss();
                    results.add("Currently ");
                    results.add(" No Data Available");
                    results.add("Please Try Again");
                } else {
                    String loadingdata = mysign.webresult;
                    try {

                        JSONObject jsonobject = new JSONObject(loadingdata);
                        JSONArray jsonarray = jsonobject.getJSONArray("result");

                        // Walks the array from last to first, so the list shows records in reverse
                        // order and the fields end holding element 0. For example, with records A,
                        // B, C, results gets C, B, A and lati is A's.
                        for (int i = jsonarray.length() - 1; i >= 0; --i) {
                            JSONObject jb1 = jsonarray.getJSONObject(i);
                            lati = jb1.getDouble("lati");
                            longi = jb1.getDouble("longi");
                            vno = jb1.getString("vno");
                            // Puts each comma-separated part of the address on its own line, e.g.
                            // "Stop, Road, Town" becomes three lines.
                            vaddress = (jb1.getString("address").replace(", ", ",\n"));
                            vtime = jb1.getString("ltime");

                            results.add(jb1.getString("address").replace(", ", ",\n"));
                            results.add("");
                            results.add("Time - " + jb1.getString("ltime"));
                            // The map button is enabled here only once a record has been read, so
                            // showMap has values to send.
                            mapButton.setEnabled(true);

                        }

                    } catch (Exception e) {
                    }
                    // Sits after the try so the dialog closes even when parsing throws; records
                    // added before the failure stay in results.
                    progressDialog.dismiss();
                }

                // A new adapter is built on every broadcast, and setSelection scrolls to the last
                // entry.
                final ListView lv1 = (ListView) findViewById(R.id.holi_list);
                final calAdapter1 adapter = new calAdapter1(context, results);
                lv1.setAdapter(adapter);
                lv1.setSelection(adapter.getCount() - 1);

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Object o = lv1.getItemAtPosition(i);
                    }
                });
            }
        };

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys read as empty strings; s_code becomes the host prefix of the request URL.
        String uname = sharedPreferences.getString("UNAME", "");
        String schoolname = sharedPreferences.getString("SNAME", "");
        s_code = sharedPreferences.getString("SCODE", "");

        setTitle(getTitle() + " (" + schoolname + ")");

        String data = "";
        try {
            // Form-encoded body "regno=<uname>"; UTF-8 is always supported, so data normally never
            // stays empty.
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
        } catch (Exception e) {
        }

        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_bus_location.php", data);
        mysign.execute("aaa", "bbb");

        // The dialog can be created after execute because the receiver, which dismisses it, is
        // registered only in onResume. Local broadcasts run on the main thread after onCreate
        // returns.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while the activity is paused are not delivered. The action string must
        // match what the request side sends.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
    }


    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Takes a View so it can serve as a click handler; extras are null when no record has been
     * parsed.
     */
    public void showMap(View v) {
        Intent intent = new Intent(this, MapsActivity.class);
        intent.putExtra("lati", lati);
        intent.putExtra("longi", longi);
        intent.putExtra("vno", vno);
        intent.putExtra("vtime", vtime);
        intent.putExtra("vaddress", vaddress);
        startActivity(intent);
    }


}
