/*
 * Fetches the school holiday calendar and lists it. onCreate posts op=H to get_calander.php on the
 * school's subdomain through a SigninActivity task and shows a progress dialog; the
 * BroadcastReceiver then reads the task's webresult, turns it into three strings per row and hands
 * them to calAdapter. The receiver is registered only between onResume and onPause, so it must be
 * created in onCreate, before the first onResume.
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

public class holidays extends AppCompatActivity {
    String s_code;
    private Navigation_menu nmenu;
    private SigninActivity mysign;
    /**
     * Never cleared; each handled broadcast appends three strings per entry after any already
     * present.
     */
    private ArrayList<String> results = new ArrayList<>();
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;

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
        setContentView(R.layout.activity_holiday);
        View rootView = getWindow().getDecorView().getRootView();
        this.nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.s_code = prefs.getString("SCODE", "");
        this.receiver = new BroadcastReceiver() {
            // Dismisses the dialog first so it closes on every outcome; webresult "Nonet" only
            // shows a toast, while "Error" and "NO" add a three-line message row in place of data.
            public void onReceive(Context context, Intent intent) {
                progressDialog.dismiss();
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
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
                        // Expects an object whose "result" array holds dname1, dname and ddate per
                        // holiday; a JSONException ends parsing and keeps the rows already added.
                        JSONArray arr = new JSONObject(mysign.webresult).getJSONArray("result");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // A one-day holiday, where both names match, shows the name and a
                            // blank line; a range shows From and Upto lines, e.g. dname1 "Mon" and
                            // dname "Wed" give "From : Mon" and "Upto : Wed". The ddate string
                            // follows in either case.
                            if (obj.getString("dname1").equals(obj.getString("dname"))) {
                                results.add(obj.getString("dname1"));
                                results.add(" ");
                            } else {
                                results.add("From : " + obj.getString("dname1"));
                                results.add("           Upto : " + obj.getString("dname"));
                            }
                            results.add(obj.getString("ddate"));
                        }
                    } catch (JSONException e) {
                    }
                }
                // The adapter is rebuilt from the whole list on each broadcast, and the view jumps
                // to the last row.
                final ListView listView = (ListView) findViewById(R.id.holi_list);
                calAdapter adapter = new calAdapter(context, results);
                listView.setAdapter(adapter);
                listView.setSelection(adapter.getCount() - 1);
                listView.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        listView.getItemAtPosition(position);
                    }
                });
            }
        };
        String data = "";
        try {
            // UTF-8 is always supported, so the catch is not reached and data becomes the form
            // body op=H.
            data = URLEncoder.encode("op", "UTF-8") + "=" + URLEncoder.encode("H", "UTF-8");
        } catch (Exception e) {
        }
        // The dialog is created right after execute, within this same onCreate call, before any
        // broadcast can be handled on the main thread.
        this.mysign = new SigninActivity(this, 1, "https://" + this.s_code + "." + QuickstartPreferences.url_name + "get_calander.php", data);
        this.mysign.execute("aaa", "bbb");
        this.progressDialog = new ProgressDialog(this, R.style.MyTheme);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage("Please Wait...");
        this.progressDialog.show();
    }

    protected void onResume() {
        super.onResume();
        // Registration lasts only while resumed; a broadcast sent while paused is not delivered,
        // leaving the dialog and list as they were.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        super.onPause();
    }
}
