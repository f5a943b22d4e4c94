/*
 * Fetches subject lists by posting the UNAME preference, as regno, to get_subject.php on the host
 * built from the SCODE preference, through SigninActivity, while a progress dialog is shown.
 * Completion is signalled by a local broadcast with action in.co.evmetra.mychat.CUSTOM_INTENT. The
 * receiver, registered only between onResume and onPause, reads mysign.webresult and fills the
 * results list. The replies "Nonet", "Error" and "NO" become a toast or fixed message rows, and
 * anything else is parsed as JSON; the list is then shown through calAdapter, and a timetable
 * link, when present, goes into the timetable TextView.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ssubject extends AppCompatActivity {
    private SigninActivity mysign;
    private Navigation_menu nmenu;
    /**
     * Never cleared, so each broadcast received appends to the rows from earlier ones.
     */
    private ArrayList<String> results = new ArrayList<String>();
    String s_code;
    TextView tt;
    private BroadcastReceiver receiver;
    private ProgressDialog progressDialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);
        tt = (TextView) findViewById(R.id.timetable);
        View vw = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, vw);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered only in onResume, which runs after onCreate has
                // assigned progressDialog and mysign, so both are set here.
                progressDialog.dismiss();
                // On "Nonet" only a toast is shown and no rows are added, though the list below is
                // still rebuilt.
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
                    // A JSONException stops parsing; rows already added for earlier classes stay
                    // and are still shown.
                    try {
                        // The reply must be an object with a "result" array whose elements have
                        // string fields sub1 to sub10, cls, sect and timetable; a missing field
                        // makes getString throw JSONException.
                        JSONObject jsonObject = new JSONObject(mysign.webresult);
                        JSONArray jArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject oneval = jArray.getJSONObject(i);
                            String allsubject = "";
                            // Each non-empty subject adds a tab-indented line: sub1 "Maths" and
                            // sub2 "Physics" with the rest empty give "\tMaths\n\tPhysics\n".
                            if (!oneval.getString("sub1").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub1") + "\n";
                            }
                            if (!oneval.getString("sub2").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub2") + "\n";
                            }
                            if (!oneval.getString("sub3").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub3") + "\n";
                            }
                            if (!oneval.getString("sub4").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub4") + "\n";
                            }
                            if (!oneval.getString("sub5").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub5") + "\n";
                            }
                            if (!oneval.getString("sub6").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub6") + "\n";
                            }
                            if (!oneval.getString("sub7").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub7") + "\n";
                            }
                            if (!oneval.getString("sub8").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub8") + "\n";
                            }
                            if (!oneval.getString("sub9").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub9") + "\n";
                            }
                            if (!oneval.getString("sub10").isEmpty()) {
                                allsubject = allsubject + "\t" + oneval.getString("sub10") + "\n";
                            }

                            // Each class adds exactly three rows, in this order: header, subject
                            // block, label.
                            results.add("\nFor Class : " + oneval.getString("cls") + " - " + oneval.getString("sect") + "\n\n");
                            results.add(allsubject);
                            results.add("Applicable Subjects");

                            // With several classes, the last one with a non-empty timetable sets
                            // the text.
                            if(!oneval.getString("timetable").isEmpty())
                            tt.setText("For Time Table Click Here \n" + oneval.getString("timetable"));
                        }
                    } catch (JSONException ex) {
                    }
                }

                final ListView lv1 = (ListView) findViewById(R.id.holi_list);
                calAdapter lvAdapter = new calAdapter(context, results);

                lv1.setAdapter(lvAdapter);
                // Scrolls to the last row.
                lv1.setSelection(lvAdapter.getCount() - 1);

                lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        lv1.getItemAtPosition(position);

                    }
                });

            }
        };
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        String st = shared.getString("UNAME", "");
        String spname = shared.getString("SNAME", "");
        s_code = shared.getString("SCODE", "");
        // The SNAME preference is appended to the title in parentheses.
        setTitle(getTitle() + " (" + spname + ")");
        String data = "";
        try {

            // Builds a form body such as regno=A+12 for the value "A 12", since URLEncoder turns
            // spaces into plus signs; UTF-8 is a standard charset, so the catch leaving data empty
            // does not happen in practice.
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(st, "UTF-8");
        } catch (Exception e) {

        }

        // This activity reads the reply only in the receiver, which is not registered until
        // onResume.
        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_subject.php", data);
        mysign.execute("aaa", "bbb");
        progressDialog = new ProgressDialog(this,
                R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; broadcasts sent while the activity is paused
        // are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

}
