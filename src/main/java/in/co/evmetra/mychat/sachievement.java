/*
 * Fetches the user's achievements with one get_achi.php request and shows them in a list. onCreate
 * builds the request body from stored login values, starts the request in mysign and shows a
 * progress dialog. The local broadcast receiver, active between onResume and onPause, dismisses
 * the dialog and reads mysign.webresult. Each achievement, or each status message, becomes three
 * strings in results, which calAdapter turns into the list.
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

public class sachievement extends AppCompatActivity {

    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    private Navigation_menu nmenu;
    String s_code;
    private ProgressDialog progressDialog;
    /**
     * A flat list with three strings per entry: the date prefixed with "@ ", an empty string, then
     * the achievement text. It is never cleared, so each broadcast appends to what is already
     * shown.
     */
    private ArrayList<String> results = new ArrayList<String>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // nmenu.t is offered the item first; true there means it was handled.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if(item.getItemId()==android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday);
        final View view = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(sachievement.this, view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progressDialog.dismiss();
                // "Nonet" only shows a toast; the list below is still rebuilt from the existing
                // results.
                if(mysign.webresult.equals("Nonet"))
                {
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Fetch Details !",Toast.LENGTH_SHORT).show();
                } else {
                    if (!mysign.webresult.equals("Error")) {
                        if (!mysign.webresult.equals("NO")) {
                            try {
                                JSONObject jsonRootObject = new JSONObject(mysign.webresult);
                                // The reply's array is under "achiev", so two achievements add six
                                // strings. On a JSONException, the strings added so far stay.
                                JSONArray jsonArray = jsonRootObject.getJSONArray("achiev");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    results.add("@ " + jsonObject.getString("adate"));
                                    results.add("");
                                    results.add(jsonObject.getString("achie"));
                                }
                            } catch (JSONException e) {
                            }
                        } else
                        {
                            // "NO" and "Error" replies add a three-string placeholder, so the list
                            // shows a message in the same shape as an achievement.
                            results.add("Currently ");
                            results.add(" No Data Available");
                            results.add("Please Try Again");
                        }
                    } else {
                        results.add("Error");
                        results.add(" Connecting to Server");
                        results.add("Please Try Again");
                    }
                }

                // Runs after every broadcast, whatever the reply; setSelection scrolls to the last
                // entry.
                ListView lv1 = (ListView) findViewById(R.id.holi_list);
                calAdapter adapter = new calAdapter(context, results);
                lv1.setAdapter(adapter);
                lv1.setSelection(adapter.getCount() - 1);

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position,
                                            long arg3) {

                        lv1.getItemAtPosition(position);
                    }
                });
            }
        };
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(sachievement.this);
        String uname = preferences.getString("UNAME", "");
        // SNAME is appended to the title, and UNAME is sent as regno.
        final String name = preferences.getString("SNAME", "");
        s_code = preferences.getString("SCODE", "");
        setTitle(getTitle() + " (" + name + ")");
        String rsq = "";
        try {
            // Builds the form body "regno=<uname>" with both parts URL-encoded. If encoding
            // throws, rsq stays empty.
            String data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8") ;
            rsq = data;
        } catch (Exception ignored) {
        }
        mysign = new SigninActivity(sachievement.this,1,"https://" + s_code +"."+QuickstartPreferences.url_name +"get_achi.php",rsq);
        mysign.execute("aaa", "bbb");
        progressDialog = new ProgressDialog(sachievement.this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so broadcasts sent while this screen is paused are not
        // received.
        LocalBroadcastManager.getInstance(sachievement.this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(sachievement.this).unregisterReceiver(receiver);
        super.onPause();
    }
}
