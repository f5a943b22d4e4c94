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
    private ArrayList<String> results = new ArrayList();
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
        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();
        this.nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.s_code = prefs.getString("SCODE", "");
        this.receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                holidays.this.progressDialog.dismiss();
                if (holidays.this.mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                } else if (holidays.this.mysign.webresult.equals("Error")) {
                    holidays.this.results.add("Error");
                    holidays.this.results.add(" Connecting to Server");
                    holidays.this.results.add("Please Try Again");
                } else if (holidays.this.mysign.webresult.equals("NO")) {
                    holidays.this.results.add("Currently ");
                    holidays.this.results.add(" No Data Available");
                    holidays.this.results.add("Please Try Again");
                } else {
                    try {
                        JSONArray arr = new JSONObject(holidays.this.mysign.webresult).getJSONArray("result");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            if (obj.getString("dname1").equals(obj.getString("dname"))) {
                                holidays.this.results.add(obj.getString("dname1"));
                                holidays.this.results.add(" ");
                            } else {
                                holidays.this.results.add("From : " + obj.getString("dname1"));
                                holidays.this.results.add("           Upto : " + obj.getString("dname"));
                            }
                            holidays.this.results.add(obj.getString("ddate"));
                        }
                    } catch (JSONException e) {
                    }
                }
                final ListView listView = (ListView) holidays.this.findViewById(R.id.holi_list);
                calAdapter adapter = new calAdapter(context, holidays.this.results);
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
            data = URLEncoder.encode("op", "UTF-8") + "=" + URLEncoder.encode("H", "UTF-8");
        } catch (Exception e) {
        }
        this.mysign = new SigninActivity(this, 1, "https://" + this.s_code + "." + QuickstartPreferences.url_name + "get_calander.php", data);
        this.mysign.execute(new String[]{"aaa", "bbb"});
        this.progressDialog = new ProgressDialog(this, R.style.MyTheme);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage("Please Wait...");
        this.progressDialog.show();
    }

    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        super.onPause();
    }
}
