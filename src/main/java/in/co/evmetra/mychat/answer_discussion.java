/*
 * Shows one discussion thread, identified by the APNO preference, from the local DBanswer cache,
 * then refreshes it from the school's server and lets the user post answers. onCreate loads the
 * cached rows, asks get_disc_answer.php for answers past the highest cached answer number, and
 * sets reqType to 0. sendMessage posts to put_answer.php and sets reqType to 1. A single receiver
 * handles both replies by branching on reqType; after each success it refills image_details from
 * the database and scrolls to the last row.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class answer_discussion extends AppCompatActivity {
    /**
     * mysign and reqType describe only the latest request; sendMessage overwrites both.
     */
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    private DBanswer mydb;
    /**
     * Shared by reference with myadapter and read in triples, so it is cleared and refilled in
     * place rather than replaced.
     */
    private ArrayList<String> image_details = new ArrayList<>();
    private ansAdapter myadapter;
    private EditText mess;
    String uname;
    String s_code;
    String apno;
    String mesg;
    /**
     * Parsed from APNO in onCreate; an empty or non-numeric preference makes Integer.parseInt
     * throw there.
     */
    private int apnoint;
    private int cno = 0;
    private int mcno = 0;
    private int reqType;
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Navigation_menu gets the item first; if it consumes it, the home handling below is
        // skipped.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);

        View rootview = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mess = (EditText) findViewById(R.id.msg);
        SharedPreferences sharedpref = PreferenceManager.getDefaultSharedPreferences(answer_discussion.this);
        uname = sharedpref.getString("UNAME", "");
        apno = sharedpref.getString("APNO", "");

        s_code = sharedpref.getString("SCODE", "");
        apnoint = Integer.parseInt(apno);
        sharedpref.getString("SNAME", "");

        mydb = new DBanswer(this);
        // getonenotice rows come first and getAllnotice rows follow, which decides what sits at
        // row 0 and so gets ansAdapter's row-0 background.
        image_details = mydb.getonenotice(apnoint, uname, s_code);
        image_details.addAll(mydb.getAllnotice(uname, apnoint, s_code));

        final ListView lv1 = (ListView) findViewById(R.id.msgview12);
        myadapter = (new ansAdapter(this, image_details));
        lv1.setAdapter(myadapter);
        // Scrolls to the last row; with an empty list this passes -1.
        lv1.setSelection(myadapter.getCount() - 1);

        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                lv1.getItemAtPosition(position);
            }
        });

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mysign.getStatus() != AsyncTask.Status.FINISHED) return; // an earlier request's reply: the screen waits for its newest
                if (reqType == 0) {

                    progressDialog.dismiss();

                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context,
                                "Internet Connection Not Available ! \n Can not Fetch Discussions !",
                                Toast.LENGTH_SHORT).show();
                    } else if (!mysign.webresult.equals("Error")) {
                        if (!mysign.webresult.equals("NO")) {
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        mysign.webresult);


                                JSONArray answers = jsonObject.getJSONArray("answer");

                                for (int i = 0; i < answers.length(); i++) {

                                    JSONObject answer = answers.getJSONObject(i);
                                    // Authors are compared with the user name in upper case, so
                                    // "r12" and "R12" both become "Answer by Me".
                                    String qusby = answer.getString("regno");
                                    String qusby1 = qusby.toUpperCase();
                                    String getuname = uname.toUpperCase();
                                    if (qusby1.equals(getuname)) {
                                        qusby = "Answer by Me";
                                    } else {
                                        // An sclass of "@@@" marks an admin author; the trailing
                                        // space in " (Admin) " is what ansAdapter's check looks
                                        // for.
                                        if (answer.getString("sclass").equals("@@@")) {
                                            qusby = "Answer by : " + answer.getString("sname") +
                                                    " (Admin) ";
                                        } else {
                                            qusby = "Answer by : " + answer.getString("sname") +
                                                    " of " + answer.getString("sclass") + " - " +
                                                    answer.getString("ssection");
                                        }
                                    }
                                    // Each answer is stored with its ansno; the highest stored
                                    // number is what the next onCreate sends as ano.
                                    mydb.insertnotice(answer.getString("answer"), uname, answer.getInt("ansno"),
                                            answer.getInt("apno"), qusby, answer.getString("adate"), s_code);
                                }
                                // Refilling the same list keeps the adapter's reference valid
                                // before notifyDataSetChanged.
                                image_details.clear();
                                image_details.addAll(mydb.getonenotice(apnoint, uname, s_code));
                                image_details.addAll(mydb.getAllnotice(uname, apnoint, s_code));
                                ((ansAdapter) lv1.getAdapter()).notifyDataSetChanged();
                                lv1.setSelection(lv1.getAdapter().getCount() - 1);
                            } catch (JSONException e) {

                            }

                        }
                    }
                } else if (reqType == 1) {


                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context,
                                "Internet Connection Not Available ! \n Can not Send Request !",
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } else if (!mysign.webresult.equals("Error") && !mysign.webresult.equals("NO")) {

                        progressDialog.dismiss();
                        // Any reply other than the three markers is read as the new answer's
                        // number; non-numeric text throws NumberFormatException here.
                        mcno = Integer.parseInt(mysign.webresult);
                        Toast.makeText(getApplication(),
                                "Discussion Topic Sent Successfully !",
                                Toast.LENGTH_SHORT).show();

                        Date date = new Date();
                        // Dates are stored as two-digit day, two-digit month and four-digit year
                        // separated by dashes, using the device's clock and zone.
                        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        String adate = df.format(date);
                        // The sent text is cached locally under the server's number and the
                        // "Answer by Me" label, so it shows without another fetch.
                        mydb.insertnotice(mesg, uname, mcno, apnoint,
                                "Answer by Me", adate, s_code);
                        image_details.clear();
                        image_details.addAll(mydb.getonenotice(apnoint,
                                uname, s_code));
                        image_details.addAll(mydb.getAllnotice(uname,
                                apnoint, s_code));
                        ((ansAdapter) lv1.getAdapter()).notifyDataSetChanged();
                        lv1.setSelection(lv1.getAdapter().getCount() - 1);
                    } else {
                        progressDialog.dismiss();
                        Toast
                                .makeText(
                                        getApplication(),
                                        "Discussion Topic not Sent ! Please Try Again After Some Time !",
                                        Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // With no cached answers maxno stays 0 and the server is asked for all answers; cnoctr is
        // checked first so maxano runs only when rows exist.
        int maxno = 0;
        if (mydb.cnoctr(uname, apnoint, s_code) > 0) {
            maxno = mydb.maxano(uname, apnoint, s_code);
        }
        // Form-encoded body "apno=...&ano=...&regno=..."; each name and value passes through
        // URLEncoder.
        String data = "";
        try {
            data = URLEncoder.encode("apno", "UTF-8") + "="
                    + URLEncoder.encode(String.valueOf(apnoint), "UTF-8");
            data += "&" + URLEncoder.encode("ano", "UTF-8") + "="
                    + URLEncoder.encode(String.valueOf(maxno), "UTF-8");
            data += "&" + URLEncoder.encode("regno", "UTF-8") + "="
                    + URLEncoder.encode(uname, "UTF-8");

        } catch (Exception e) {
        }
        // reqType is set before the request so the receiver takes the fetch branch.
        reqType = 0;
        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "get_disc_answer.php", data);
        mysign.execute("aaa", "bbb");
        progressDialog = new ProgressDialog(this,
                R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    public void sendMessage(View view) {
        InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        lManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);

        mesg = mess.getText().toString();

        // Only a fully empty answer is refused; whitespace-only text is still sent.
        if (mesg.equals("")) {
            Toast.makeText(getApplication(),
                    "Empty Answer is not Allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        // Marks the reply as a post, so the receiver parses it as a number rather than JSON.
        reqType = 1;

        String data = "";
        try {
            data = URLEncoder.encode("regno", "UTF-8") + "="
                    + URLEncoder.encode(uname, "UTF-8");

            data += "&" + URLEncoder.encode("msg", "UTF-8") + "="
                    + URLEncoder.encode(mesg, "UTF-8");
            data += "&" + URLEncoder.encode("apno", "UTF-8") + "="
                    + URLEncoder.encode(String.valueOf(apnoint), "UTF-8");
        } catch (Exception e) {
        }
        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "put_answer.php", data);
        mysign.execute("aaa", "bbb");
        progressDialog = new ProgressDialog(this,
                R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        // The field is cleared at once, while mesg keeps the text so the receiver can store it
        // when the post succeeds.
        mess.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same broadcast action as addStudent; registered only while resumed, so replies arriving
        // during a pause are not seen here.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

}
