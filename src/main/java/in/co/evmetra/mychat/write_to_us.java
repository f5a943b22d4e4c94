/*
 * Shows the signed-in user's message thread with the school, stored in the local DBMessage
 * database. It fetches pending answers from the server on open and posts new messages. Both
 * network calls run through a SigninActivity task whose result is read from its webresult field
 * when the local broadcast registered in onResume arrives. reqType records which call is
 * outstanding (0 for fetching answers, 1 for sending), so the one receiver can branch. After
 * either reply the list is reloaded from the database rather than patched, then scrolled to the
 * last row.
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class write_to_us extends AppCompatActivity {
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private ArrayList image_details;
    private MessageAdapter myadapter;
    private EditText mess;
    String uname,mesg,s_code;
    /**
     * Lowest message number reported by mincno, sent to the server as cno when answers are
     * requested.
     */
    private int cno=0;
    /**
     * Number of the message being sent: computed locally before sending, then overwritten with the
     * number the server replies with.
     */
    private int mcno = 0;
    private ProgressDialog progressDialog;
    private DBMessage mydb;
    private BroadcastReceiver receiver;
    /**
     * Set just before each request so the receiver knows whether webresult holds fetched answers
     * (0) or a send result (1).
     */
    private int reqType;
    private SigninActivity  mysign;
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation menu gets the first chance at the item; only when it does not consume it
        // does the Up button close the screen.
        if(nmenu.t.onOptionsItemSelected(item) == true)return true;
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_to_us);
        View root = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,root);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mess = ( EditText ) findViewById(R.id.msg);
        SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(this);
        uname = prefManager.getString("UNAME","");
        String sname = prefManager.getString("SNAME","");
        s_code = prefManager.getString("SCODE","");

        mydb = new DBMessage(this);
        // The list is first filled from the local store for this user and school code, before any
        // network call.
        image_details = mydb.getAllnotice(uname,s_code);

        final ListView lv1 = (ListView)findViewById(R.id.msgview);
        myadapter = new MessageAdapter(this,image_details);
        lv1.setAdapter(myadapter);
        // Scrolls to the last row, where the newest message sits.
        lv1.setSelection(myadapter.getCount() - 1);
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                Object o = lv1.getItemAtPosition(i);
            }
        });
        receiver = new BroadcastReceiver( ) {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mysign.getStatus() != AsyncTask.Status.FINISHED) return; // an earlier request's reply: the screen waits for its newest
                if (reqType == 0) {
                    progressDialog.dismiss();
                    // "Nonet", "Error" and "NO" are sentinel results; any other text is parsed as
                    // JSON holding a result array. Error and NO are dropped silently when
                    // fetching.
                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch School Answers !", Toast.LENGTH_SHORT).show();
                    } else if (mysign.webresult.equals("Error") || mysign.webresult.equals("NO")) {
                    } else {
                        try {
                            JSONObject jObj = new JSONObject(mysign.webresult);
                            JSONArray jArray = jObj.getJSONArray("result");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jso = jArray.getJSONObject(i);
                                // Each element of result is saved through setanswer with its
                                // regno, cno, answer text and date, under the current school code.
                                mydb.setanswer(jso.getString("regno"), jso.getInt("cno"), jso.getString("sanswer"), jso.getString("adate"),s_code);
                            }
                            // The list is rebuilt from the database only after every answer is
                            // saved, so the rows shown include them.
                            image_details.clear();
                            image_details.addAll(mydb.getAllnotice(uname,s_code));
                            ((MessageAdapter) lv1.getAdapter()).notifyDataSetChanged();
                            lv1.setSelection(lv1.getAdapter().getCount()-1);
                        } catch (JSONException e) {
                        }
                    }

                } else {
                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context, "Internet Connection Not Available ! \n Can not Send Request !", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    } else if (mysign.webresult.equals("Error") || mysign.webresult.equals("NO")) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplication(), "Message not Sent ! Please Try Again After Some Time !", Toast.LENGTH_SHORT).show();

                    } else {
                        progressDialog.dismiss();
                        // A successful send replies with the server's message number as plain
                        // text, e.g. "7". That number replaces the locally computed one.
                        mcno = Integer.parseInt(mysign.webresult);
                        Toast.makeText(getApplication(), "Message Sent Successfully !", Toast.LENGTH_SHORT).show();
                        // The message is stored locally only after the server accepts it. It uses
                        // the text kept in mesg by sendMessage, because the input field is already
                        // cleared.
                        mydb.insertnotice(mesg, uname, mcno,s_code);

                        image_details.clear();
                        image_details.addAll(mydb.getAllnotice(uname,s_code));
                        ((MessageAdapter) lv1.getAdapter()).notifyDataSetChanged();
                        lv1.setSelection(lv1.getAdapter().getCount()-1);
                    }
                }
            }
        };
        // Answers are requested only when cnoctr returns a positive count; otherwise no request
        // starts and no dialog is shown.
        int ab = mydb.cnoctr(uname,s_code);
        if(ab > 0 ) {
            cno = mydb.mincno(uname,s_code);
            String data ="";
            try {
                // Builds a form body such as regno=<uname>&cno=3, with each name and value
                // URL-encoded as UTF-8.
                data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
                data += "&" + URLEncoder.encode("cno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(cno), "UTF-8");
            } catch (Exception e) { }
            reqType = 0;
            // The school code is the host prefix of the endpoint, so each school has its own
            // server address.
            mysign = new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"get_answer.php",data);
            mysign.execute("aaa","bbb");
            // The dialog is shown after the task starts and is dismissed by the receiver when the
            // reply is handled.
            progressDialog = new ProgressDialog(this,R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }
    }

    /**
     * Takes a View argument to fit the click-handler signature; the view itself is not used.
     */
    public void sendMessage(View view){
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard of the currently focused view before the request starts.
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mesg = mess.getText().toString();
        if(mesg.equals("")){
            Toast.makeText(getApplication(), "Empty Message is not Allowed", Toast.LENGTH_SHORT).show();
        }else{
            reqType = 1;
            // Numbering starts at 1 for an empty thread; otherwise it is one past the stored
            // maximum, e.g. maxcno 4 gives 5.
            mcno = 1;
            if(image_details.size() > 0){
                mcno = mydb.maxcno(uname,s_code);
                mcno++;
            }
            String data = "";
            try {
                data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
                data += "&" + URLEncoder.encode("cno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(mcno), "UTF-8");
                data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(mesg, "UTF-8");
            } catch (Exception e) { }
            mysign = new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"put_message.php",data);
            mysign.execute("aaa","bbb");
            progressDialog = new ProgressDialog(this,R.style.MyTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
            // The field is cleared right after the request starts; the text survives in mesg for
            // the local insert.
            mess.setText("");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the screen is in the foreground, so broadcasts
        // sent while it is paused do not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }
    @Override
    protected void onPause() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
