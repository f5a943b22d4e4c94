/*
 * Fetches the user's classmates from class_mate.php and shows them through classMateAdapter.
 * onCreate only builds the receiver and starts the request. The list's adapter is created inside
 * the receiver once the reply broadcast arrives. Each returned person becomes three strings in
 * results: a name, a line with father and birth date, and a photo path. That is the grouping
 * classMateAdapter reads.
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

public class classmates extends AppCompatActivity
{
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;
    private SigninActivity mysign;

    private BroadcastReceiver receiver;
    /**
     * Flat triples for classMateAdapter; the list is not cleared between broadcasts.
     */
    private ArrayList<String> results = new ArrayList<String>();

    private String s_code;
    private String uname;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // nmenu.t gets the item first; otherwise Home closes the screen.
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
        setContentView(R.layout.contacts_list);
        View v1 = getWindow().getDecorView().getRootView();
        nmenu =new Navigation_menu(this,v1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname = preferences.getString("UNAME", "");
        s_code = preferences.getString("SCODE", "");

        // Registered only in onResume, after onCreate has set mysign and progressDialog.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismissed first, whatever the reply.
                progressDialog.dismiss();
                // Each marker reply gets its own toast; only other text is parsed as JSON.
                if(mysign.webresult.equals("Nonet"))
                {
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                }
                else if(mysign.webresult.equals("Error"))
                {
                    Toast.makeText(context,"Error Connecting Server !", Toast.LENGTH_SHORT).show();
                }
                else if(mysign.webresult.equals("NO"))
                {
                    Toast.makeText(context,"No Data Available !", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try {
                        JSONObject obj = new JSONObject(mysign.webresult);
                        JSONArray array = obj.getJSONArray("result");
                        for (int jq = 0; jq < array.length(); jq++) {
                            JSONObject row = array.getJSONObject(jq);
                            results.add(row.getString("name"));
                            // fname "K" and sdob "X" give "Father : K\nBirth Day : X" as the row's
                            // detail line.
                            results.add("Father : "+row.getString("fname")+"\nBirth Day : "+row.getString("sdob"));
                            // An empty photop makes the adapter show its fixed drawable instead of
                            // loading a photo.
                            results.add(row.getString("photop"));
                        }
                    } catch (JSONException e) {
                    }
                }
                // Reached after marker replies too, so the list always gets an adapter, empty when
                // results holds nothing.
                final ListView listView = (ListView) findViewById(R.id.matelist);
                classMateAdapter adapter = new classMateAdapter(context,results);
                listView.setAdapter(adapter);
                listView.setSelection(adapter.getCount() - 1);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        listView.getItemAtPosition(position);
                    }
                });
            }
        };
        String data="";
        try {
            // Only regno is sent; if encoding throws, data stays "".
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
        } catch (Exception e) {
        }
        // Like the other screens, the host takes SCODE as its subdomain.
        mysign = new SigninActivity(this, 1, "https://"+s_code+"."+QuickstartPreferences.url_name+"class_mate.php", data);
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

        // Paired with the unregister in onPause; a reply arriving while the screen is paused is
        // not handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
