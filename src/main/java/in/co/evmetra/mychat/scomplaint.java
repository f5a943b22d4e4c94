/*
 * Fetches items for the stored registration number from get_comp.php and shows each as a dated
 * entry in a list. onCreate builds the receiver, reads UNAME, SNAME and SCODE, sends a
 * form-encoded request through SigninActivity and shows a progress dialog. When a CUSTOM_INTENT
 * broadcast arrives, the receiver reads mysign.webresult and maps the sentinel strings to messages
 * or parses the "achiev" array. It then rebuilds the list from results. The receiver is registered
 * only between onResume and onPause, so replies arriving while paused are not shown.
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

public class scomplaint extends AppCompatActivity {

    private BroadcastReceiver receiver;
    private SigninActivity mysign;
    String s_code;
    private ProgressDialog progressDialog;
    /**
     * Three display strings per item or status message; nothing removes entries between
     * broadcasts.
     */
    private ArrayList<String> results = new ArrayList<String>();
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        setContentView(R.layout.activity_holiday);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Closing the dialog before branching means every outcome, even unparseable JSON,
                // ends the wait.
                progressDialog.dismiss();
                // "Nonet" only shows a toast; the list below is still rebuilt from the existing
                // results.
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Details !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    results.add("Error");
                    results.add(" Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")) {
                    results.add("Currently ");
                    results.add(" No Data Available");
                    results.add("Please Try Again");
                } else {
                    String loadingdata = mysign.webresult;
                    JSONObject jsonobject;
                    JSONArray jsonarray;
                    try {
                        jsonobject = new JSONObject(loadingdata);
                        // If the "achiev" key is missing or not an array, JSONException skips the
                        // loop, and the list shows only earlier entries.
                        jsonarray = jsonobject.getJSONArray("achiev");
                        // Items keep server order; each adds "@ date", a blank line, then the
                        // text. For example, {"adate":"X","achie":"Y"} gives "@ X", "", "Y".
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jb = jsonarray.getJSONObject(i);
                            results.add("@ " + jb.getString("adate"));
                            results.add("");
                            results.add(jb.getString("achie"));

                        }

                    } catch (JSONException e) {
                    }

                }

                // A fresh calAdapter is set on every broadcast, then the view scrolls to the last
                // entry.
                final ListView lv1 = (ListView) findViewById(R.id.holi_list);
                final calAdapter adapter = new calAdapter(context, results);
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
        String uname = sharedPreferences.getString("UNAME", "");
        String schoolname = sharedPreferences.getString("SNAME", "");
        s_code = sharedPreferences.getString("SCODE", "");
        // Appends the stored school name in parentheses to the current title; a missing name
        // leaves "()".
        setTitle(getTitle() + " (" + schoolname + ")");

        String data = "";
        try {
            // Body is "regno=<uname>"; an empty UNAME still sends the key with no value.
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
        } catch (Exception e) {
        }

        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_comp.php", data);
        mysign.execute("aaa", "bbb");

        // Created after execute; this is fine because the receiver that dismisses it is registered
        // only in onResume, after onCreate returns.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action string must match the one broadcast when the request finishes.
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

}
