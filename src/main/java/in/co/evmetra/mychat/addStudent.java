/*
 * Registers a student by school branch, registration number and password, checks them with that
 * branch's server, and stores the returned student records locally. The spinner position picks a
 * code from schoolcode; that code becomes part of the request host and is saved with each record.
 * goToSecondActivity validates the input, rejects pairs already stored, starts the request and
 * shows a progress dialog. When the local broadcast arrives, the receiver reads mysign.webresult,
 * inserts each student and appends a line to the list. Tapping a line parses its three "label :
 * value" lines into the UNAME, SNAME and SCODE preferences and opens nextpage.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class addStudent extends AppCompatActivity {

    /**
     * schoolnames and schoolcode are parallel arrays indexed by spinner position. Index 0 is the
     * prompt and maps to an empty code, which goToSecondActivity refuses; position 2, for example,
     * gives "DEMOJB".
     */
    String[] schoolnames = {"Select School Branch", "Senior Branch, North Colony",
            "Junior Branch, East Gate", "Valley Branch, Valley Town", "Kids Branch, Riverside"};
    String[] schoolcode = {"", "DEMOSB", "DEMOJB", "DEMOVB", "DEMOKIDS"};
    private ProgressDialog progressDialog;
    private DBHelper mydb;
    private ArrayList array_list;
    private Spinner spinner;
    /**
     * Spinner position last chosen; 0 means no branch, and onNothingSelected resets it to that.
     */
    private int sitem = 0;
    private EditText uname;
    private EditText pword;
    private String password;
    private BroadcastReceiver receiver;
    /**
     * Only the most recent request is kept here, and the receiver reads its webresult, so sending
     * again replaces the result the receiver sees.
     */
    private SigninActivity mysign;
    /**
     * username and s_code are copied when the request is sent and reused by the receiver, so edits
     * to the fields meanwhile do not change what gets stored.
     */
    private String username;
    private String s_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addstudent);


        spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, schoolnames);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sitem = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sitem = 0;
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final ListView lv1 = (ListView) findViewById(R.id.student_list);


        PreferenceManager.getDefaultSharedPreferences(this);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reply markers are "Nonet" (no connection), "Error" and "NO" (credentials
                // rejected); any other text is parsed as JSON holding a "result" array of student
                // objects.
                progressDialog.dismiss();
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context,
                            "Internet Connection Not Available ! \n Can not Add Student !",
                            Toast.LENGTH_SHORT).show();
                } else if (!mysign.webresult.equals("Error")) {
                    if (!mysign.webresult.equals("NO")) {

                        try {

                            SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            // UNAME is saved before parsing, so it is written even when the JSON
                            // turns out to be malformed.
                            prefs.edit().putString("UNAME", username)
                                    .apply();
                            JSONObject jsonObject = new JSONObject(mysign.webresult);
                            JSONArray students = jsonObject.getJSONArray("result");

                            for (int i = 0; i < students.length(); i++) {
                                JSONObject student = students.getJSONObject(i);
                                lv1.requestFocus();
                                // Each getString throws JSONException if its key is absent, which
                                // ends the loop and leaves earlier students of the same reply
                                // already inserted.
                                mydb.insertContact(
                                        username, student.getString("name"),
                                        student.getString("fname"), student.getString("mname"),
                                        student.getString("gender"), student.getString("sclass"),
                                        student.getString("ssection"), student.getString("sdob"),
                                        student.getString("contact1"), student.getString("contact2"),
                                        student.getString("addr"), student.getString("photop"),
                                        student.getString("fphotop"), student.getString("mphotop"),
                                        s_code);

                                Toast.makeText(context, "Student Added Successfully",
                                        Toast.LENGTH_LONG).show();
                                // This three-line "label : value" layout must stay in this order,
                                // because the item click listener splits on newlines and takes the
                                // text after the first colon of each line.
                                array_list.add(
                                        "Regn. Number  : " + username + "\nStudent Name  : " +
                                                student.getString("name") + "\nStudent Code  : " +
                                                s_code);
                                // the list has no adapter yet when no student was stored before
                                if (lv1.getAdapter() == null) {
                                    lv1.setAdapter(new Custom_view(addStudent.this,
                                            android.R.layout.simple_list_item_1, array_list));
                                } else {
                                    ((Custom_view) lv1.getAdapter()).notifyDataSetChanged();
                                }
                                // The fields are cleared inside the loop, once for each student
                                // received.
                                uname.setText("");
                                pword.setText("");
                            }
                        } catch (JSONException e) {
                        }
                    } else {
                        Toast.makeText(context,
                                "Username and password doesn't match",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Connection Error !",
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        uname = (EditText) findViewById(R.id.uname);
        pword = (EditText) findViewById(R.id.password);
        mydb = new DBHelper(this);
        // Stored rows fill the list at start; an adapter is attached only when there is at least
        // one, otherwise the receiver attaches it.
        array_list = mydb.getAllCotacts2();
        if (array_list.size() > 0) {

            lv1.setAdapter(new Custom_view(this, android.R.layout.simple_list_item_1, array_list));
        }
            lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    String itemvalue = (String) lv1
                            .getItemAtPosition(position);
                    // For "Regn. Number  : R12\nStudent Name  : Asha\nStudent Code  : DEMOSB",
                    // splitting the first line on ":" gives ["Regn. Number  ", " R12"], and
                    // trimming index 1 yields "R12". A value that itself contains a colon is cut
                    // at that colon.
                    String[] regar = itemvalue.split("\\n");
                    // This local array shadows the uname EditText field inside the listener.
                    String[] uname = regar[0].split(":");
                    String uname2 = uname[1];
                    uname2 = uname2.trim();

                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(addStudent.this);

                    prefs.edit().putString("UNAME", uname2)
                            .apply();
                    String[] sname = regar[1].split(":");
                    String sname2 = sname[1].trim();
                    prefs.edit().putString("SNAME", sname2)
                            .apply();

                    String[] scode = regar[2].split(":");
                    String scode2 = scode[1].trim();
                    prefs.edit().putString("SCODE", scode2)
                            .apply();

                    Intent intent = new Intent(addStudent.this, nextpage.class);
                    startActivity(intent);
                    // Finishing here removes this screen from the back stack once a student is
                    // chosen.
                    finish();
                }
            });
        Button addb = (Button) findViewById(R.id.button);
        addb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                imm
                        .hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(), 2);
                goToSecondActivity();
            }

        });


    }

    private void goToSecondActivity() {
        username = uname.getText().toString();
        password = pword.getText().toString();
        // Checks run in order (school, username, password); the first failure shows a toast and
        // returns before any request is made.
        if (sitem == 0) {
            Toast.makeText(getApplication(),
                    "Please Select School",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (username.equals("")) {
            Toast.makeText(getApplication(),
                    "Please Enter Username",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (password.equals("")) {
            Toast.makeText(getApplication(),
                    "Please Enter Password",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        s_code = schoolcode[sitem];

        // The duplicate check uses both registration number and school code, so the same number
        // may still be added under another branch.
        if (mydb.search(username, s_code) == 1) {
            Toast.makeText(getApplication(),
                    "This Student Already Added !",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Form-encoded body "rno=...&pass=..."; URLEncoder escapes reserved characters, so a
        // password "a&b" is sent as "a%26b".
        String data = "";
        try {
            data = URLEncoder.encode("rno", "UTF-8") + "="
                    + URLEncoder.encode(username, "UTF-8");

            data += "&" + URLEncoder.encode("pass", "UTF-8") + "="
                    + URLEncoder.encode(password, "UTF-8");

        } catch (Exception e) {
        }
        // The school code is prefixed as a subdomain to QuickstartPreferences.url_name, and
        // "logon.php" is appended with no separator, so url_name must supply it.
        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "logon.php", data);
        mysign.execute(username, password);
        // The dialog is created after the request starts; the receiver dismisses it on every
        // reply.
        progressDialog = new ProgressDialog(this,
                R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so replies are handled
        // only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow in the action bar simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
