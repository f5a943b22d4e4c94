/*
 * Shows the school's name, address, city, contact and email for the stored school code. It prefers
 * the copy in DBSchoolDetails and asks the server only when that copy is empty. onCreate reads
 * SCODE and loads the stored rows. If there are any, it lists them at once; otherwise it sends
 * get_school.php and shows a progress dialog. On a CUSTOM_INTENT broadcast the receiver parses the
 * "result" array, writes each record to the database, fills results, and calls showList. The
 * receiver is registered only while the activity is resumed.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class schoolDetails extends AppCompatActivity {

    private BroadcastReceiver receiver;
    private SigninActivity mysign;
    private DBSchoolDetails mydb;
    private Navigation_menu nmenu;
    String s_code;
    private ProgressDialog progressDialog;
    /**
     * Read once in onCreate; the receiver uses its size to choose between updating and inserting,
     * so it reflects the database before the fetch.
     */
    private ArrayList array_list;
    private ArrayList<String> results = new ArrayList<String>();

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
                // Dismissed first so the dialog closes for every outcome, including the sentinel
                // strings.
                progressDialog.dismiss();
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch School Details !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    results.add("Error ");
                    results.add("Connecting to Server");
                    results.add("Please Try Again");
                } else if (mysign.webresult.equals("NO")) {
                    results.add("Currently ");
                    results.add("No Data Available");
                    results.add("Please Try Again");
                } else {
                    String loadingdata = mysign.webresult;
                    JSONObject jsonobject;
                    JSONArray jsonarray;
                    try {
                        jsonobject = new JSONObject(loadingdata);
                        jsonarray = jsonobject.getJSONArray("result");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jb = jsonarray.getJSONObject(i);

                            // The request is sent only when array_list was empty, so on that path
                            // each record takes the insert branch.
                            if (array_list.size() > 0) {
                                mydb.updateContact(jb.getString("sname"), jb.getString("saddress"), jb.getString("scity"), jb.getString("scontact"), jb.getString("semail"), s_code);
                            } else {
                                mydb.insertContact(jb.getString("sname"), jb.getString("saddress"), jb.getString("scity"), jb.getString("scontact"), jb.getString("semail"), s_code);
                            }
                            // Three entries per record, in the order address+city, contact+email,
                            // then name. The cached branch below builds the same layout.
                            results.add(jb.getString("saddress") + "\n" + jb.getString("scity") + "\n");
                            results.add(jb.getString("scontact") + "\n" + jb.getString("semail"));
                            results.add(jb.getString("sname"));
                        }

                    } catch (JSONException e) {
                    }

                }
                // Runs for every outcome, so "Nonet" just redisplays the current results.
                showList(context);
            }
        };

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        s_code = sharedPreferences.getString("SCODE", "");

        mydb = new DBSchoolDetails(this);
        // Read by position: 0 name, 1 address, 2 city, 3 contact, 4 email. This matches
        // insertContact's argument order and the display built in the receiver.
        array_list = mydb.getAllCotacts(s_code);
        if (array_list.size() > 0) {
            results.add(array_list.get(1) + "\n" + array_list.get(2) + "\n");
            results.add(array_list.get(3) + "\n" + array_list.get(4));
            results.add( String.valueOf(array_list.get(0)));
            // The cached path shows the list directly, with no request and no progress dialog.
            showList(this);
        } else {

            // Empty body: only the school code in the host name selects which school is returned.
            mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_school.php", "");
            mysign.execute("username", "password");
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait ...");
            progressDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
     * Replaces the list's adapter with one over the current results and scrolls to the last entry.
     */
    private void showList(Context context) {
        final ListView lv1 = (ListView) findViewById(R.id.holi_list);
        final calAdapter_new adapter = new calAdapter_new(context, results);
        lv1.setAdapter(adapter);
        lv1.setSelection(adapter.getCount() - 1);

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object o = lv1.getItemAtPosition(i);
            }
        });
    }
}
