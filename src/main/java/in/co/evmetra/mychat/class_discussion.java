/*
 * Shows the class discussion topics saved on the device, syncs them with the server and lets the
 * user post a new topic. onCreate fills the list from DBClassDis, then sends get_discu.php the
 * lowest stored numbers of the two groups counted by cnoctrA and cnoctrR. sendMessage posts to
 * put_discu.php. Both requests share the mysign field and one receiver, and reqType, set before
 * each request, tells the receiver which kind of reply it is handling. After a successful reply,
 * the list is reloaded from the database rather than patched in memory.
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

public class class_discussion extends AppCompatActivity {
    private
    Navigation_menu nmenu;
    private DBClassDis mydb;
    private EditText mess;
    private SigninActivity mysign;
    String uname;
    /**
     * mcno holds the topic number parsed from the last successful post reply.
     */
    private int cno=0,mcno=0;
    /**
     * 0 for the fetch started in onCreate, 1 for a post from sendMessage.
     */
    private int reqType;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    /**
     * The same list object is passed to discAdapter; it is refilled in place rather than
     * reassigned.
     */
    private ArrayList<String> image_details=new ArrayList<String>();
    private discAdapter myadapter;
    /**
     * mesg keeps the posted text until the reply arrives, because the input box is cleared right
     * after sending.
     */
    String mesg,s_code;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // nmenu.t gets the item first; when it does not consume it, Home closes the screen.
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
        setContentView(R.layout.class_discussion);
        View v1 = getWindow().getDecorView().getRootView();
        nmenu =new Navigation_menu(this,v1);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mess=(EditText)findViewById(R.id.msg);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname=preferences.getString("UNAME", "");
        preferences.getString("SNAME", "");
        s_code = preferences.getString("SCODE", "");
        mydb = new DBClassDis(this);
        image_details = mydb.getAllnotice(uname,s_code);
        final ListView listView = (ListView) findViewById(R.id.msgview);
        myadapter = new discAdapter(this,image_details);
        listView.setAdapter(myadapter);
        listView.setSelection(myadapter.getCount() - 1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Each item is a list of strings. Only items whose fifth entry is "A" react, and
                // their sixth entry is passed to answer_discussion through the APNO preference
                // rather than an Intent extra.
                ArrayList<String> str = (ArrayList<String>) listView.getItemAtPosition(position);
                if(str.get(4).equals("A")) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(class_discussion.this).edit();
                    editor.putString("APNO",str.get(5)).apply();
                    Intent myI = new Intent(class_discussion.this, answer_discussion.class);
                    startActivity(myI);
                }
            }
        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mysign.getStatus() != AsyncTask.Status.FINISHED) return; // an earlier request's reply: the screen waits for its newest
                if(reqType==0) {
                    progressDialog.dismiss();
                    if (mysign.webresult.equals("Nonet")) {
                        Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Discussions !", Toast.LENGTH_SHORT).show();
                    } else if (mysign.webresult.equals("Error") || mysign.webresult.equals("NO")) {
                    } else {
                        String adate;
                        try {
                            JSONObject base = new JSONObject(mysign.webresult);
                            JSONArray ga = base.getJSONArray("approved");
                            JSONArray gr = base.getJSONArray("rejected");
                            for (int jq = 0; jq < ga.length(); jq++) {
                                JSONObject row = ga.getJSONObject(jq);

                                // The regno comparison ignores case: regno "ab1" and uname "AB1"
                                // give "Started by Me". Any other author is named with their class
                                // and section.
                                if (row.getString("regno").toUpperCase().equals(uname.toUpperCase()))
                                    adate = "Started by Me";
                                else
                                    adate = "Started by : " + row.getString("sname") + " of " + row.getString("sclass") + " - " + row.getString("ssection");
                                // Approved rows are stored with their apno, qno, the label above
                                // and the current s_code.
                                mydb.insertnoticeA(row.getString("mess"), uname, row.getInt("apno"), row.getInt("qno"), adate, row.getString("qdate"), s_code);
                            }
                            for (int jq = 0; jq < gr.length(); jq++) {
                                JSONObject row = gr.getJSONObject(jq);
                                // Rejected rows only change the status of a stored topic, found by
                                // apno and qno.
                                mydb.setstatus(uname, row.getInt("apno"), row.getInt("qno"),s_code);
                            }
                            // The screen is rebuilt from the database, so it shows stored topics
                            // merged with this reply.
                            image_details.clear();
                            image_details.addAll(mydb.getAllnotice(uname,s_code));
                            discAdapter adapter = (discAdapter) listView.getAdapter();
                            adapter.notifyDataSetChanged();
                            listView.setSelection(listView.getAdapter().getCount() - 1);
                        } catch (JSONException e) {
                        }
                    }
                }
                else if (reqType==1)
                {
                    // Post reply: "Nonet" and "Error"/"NO" each show their own toast; any other
                    // text is taken as the new topic's number.
                    if(mysign.webresult.equals("Nonet"))
                    {
                        Toast.makeText(context,"Internet Connection Not Available ! \n Can not Send Request !", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                    else if(mysign.webresult.equals("Error")||mysign.webresult.equals("NO"))
                    {
                        progressDialog.dismiss();
                        Toast.makeText(getApplication(),"Discussion Topic not Sent ! Please Try Again After Some Time !", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        progressDialog.dismiss();
                        // A reply of "42" sets mcno to 42, and mesg is saved under that number
                        // before the list is reloaded.
                        mcno=Integer.parseInt(mysign.webresult);
                        Toast.makeText(getApplication(),"Discussion Topic Sent Successfully !", Toast.LENGTH_SHORT).show();
                        mydb.insertnotice(mesg,uname,mcno,s_code);
                        image_details.clear();
                        image_details.addAll(mydb.getAllnotice(uname,s_code));
                        discAdapter adapter = (discAdapter)listView.getAdapter();
                        adapter.notifyDataSetChanged();
                        listView.setSelection(listView.getAdapter().getCount() - 1);
                    }
                }
            }
        };
        // Both numbers stay 0 when their group has no stored rows, and they are sent as acno and
        // rcno.
        int apno=0,qno=0;
        if(mydb.cnoctrA(uname,s_code)>0)
        {
            apno=mydb.mincnoA(uname,s_code);
        }
        if(mydb.cnoctrR(uname,s_code)>0)
        {
            qno=mydb.mincnoR(uname,s_code);
        }
        String data="";
        try {
            // For example, uname "R7", apno 3 and qno 0 give "regno=R7&acno=3&rcno=0".
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            data += "&" + URLEncoder.encode("acno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(apno), "UTF-8");
            data += "&" + URLEncoder.encode("rcno", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(qno), "UTF-8");

        } catch (Exception e) {
        }
        // Set before the request, so the receiver treats the reply as a fetch.
        reqType=0;
        mysign = new SigninActivity(this, 1, "https://"+s_code+"."+QuickstartPreferences.url_name+"get_discu.php", data);
        mysign.execute("aaa", "bbb");
        progressDialog = new ProgressDialog(this,
                R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    /**
     * Called with the tapped View. It hides the keyboard, then posts the typed text.
     */
    public void sendMessage(View view) {
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.mesg = mess.getText().toString();
        // An empty box sends nothing and leaves reqType and mysign unchanged, so a pending reply
        // is still handled as before.
        if (mesg.equals("")) {
            Toast.makeText(getApplication(), "Empty Message is not Allowed", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before mysign is replaced; a reply still owed to the earlier request is then dropped
        // by the status check in the receiver.
        reqType=1;
        String data="";
        try {
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            data +="&"+ URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(mesg, "UTF-8");
        } catch (Exception e) {
        }
        mysign = new SigninActivity(this, 1, "https://"+s_code+"."+QuickstartPreferences.url_name+"put_discu.php", data);
        mysign.execute("aaa", "bbb");
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        // The box is cleared at once, whatever the reply; mesg still holds the text for saving.
        mess.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so replies are handled only while the screen is
        // in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
