/*
 * Collects a parent's report on a student's study, TV and game times plus two Good/Bad ratings,
 * and posts it to the server. onCreate reads the school code and user name, wires two spinners to
 * one adapter and creates the result receiver, but sends nothing. sendit, which takes a View as
 * onClick handlers do, reads the fields, encodes six form parameters and starts SigninActivity
 * with a progress dialog. The receiver, registered only between onResume and onPause, turns
 * mysign.webresult into a toast.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;

public class parent_feedback extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private SigninActivity mysign;
    private String s_code;
    private String uname;
    private Navigation_menu nmenu;
    private Spinner spinner1, spinner2;
    private EditText studye,tve,gamee;
    private String stime, ttime, gtime,youb,eldb;
    /**
     * Option labels for both spinners. sendit indexes this array with the spinner positions, so
     * the order matters: 0 is Good and 1 is Bad.
     */
    String[] schoolnames = { "Good","Bad" };
    private BroadcastReceiver receiver;
    /**
     * Defaults to 0, which maps to Good if no selection callback has run yet.
     */
    private int sitem1 = 0;
    private int sitem2 = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(nmenu.t.onOptionsItemSelected(item))
            return true;
        int id = item.getItemId();
        if(id==android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parents_rep);
        View rootView = this.getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        s_code = pref.getString("SCODE","");
        uname = pref.getString("UNAME","");
        spinner1 = (Spinner) findViewById(R.id.youn1);
        spinner2 = (Spinner) findViewById(R.id.eld1);
        studye = (EditText) findViewById(R.id.study1);
        tve = (EditText) findViewById(R.id.tv_1);
        gamee = (EditText) findViewById(R.id.games1);
        ArrayAdapter adapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item,schoolnames);
        spinner1.setAdapter(adapter1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Stores the position, not the label; sendit maps it back through schoolnames.
                sitem1 = i;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sitem1=0;
            }
        });
        // Both spinners use the same adapter instance, so they show the same two options.
        spinner2.setAdapter(adapter1);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                sitem2 = i;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sitem2=0;
            }
        });
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // progressDialog is only created in sendit, so this line needs a submission to
                // have started first.
                progressDialog.dismiss();
                if(mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Submit !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    Toast.makeText(context, "Connection Error !", Toast.LENGTH_SHORT).show();
                } else if (!mysign.webresult.equals("NO")) {
                    Toast.makeText(context, "Response Submitted Successfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Some Error Occured !", Toast.LENGTH_SHORT).show();
                }
            }
        };

    }
    public void sendit(View v ) {
        // Text is sent as typed, so an empty field sends an empty value.
        stime=studye.getText().toString();
        ttime=tve.getText().toString();
        gtime=gamee.getText().toString();
        eldb = schoolnames[sitem2];
        youb = schoolnames[sitem1];
        String urls,urlParameters = "";
        try {
            // With UNAME "r1", times 2, 1 and 1, and the spinners at Good and Bad, the body
            // becomes rno=r1&stime=2&ttime=1&gtime=1&youb=Good&eldb=Bad.
            urlParameters = URLEncoder.encode("rno","UTF-8") + "=" + URLEncoder.encode(uname,"UTF-8" );
            urlParameters+= "&"+URLEncoder.encode("stime","UTF-8") + "=" + URLEncoder.encode(stime,"UTF-8" );
            urlParameters+= "&"+URLEncoder.encode("ttime","UTF-8") + "=" + URLEncoder.encode(ttime,"UTF-8" );
            urlParameters+= "&"+URLEncoder.encode("gtime","UTF-8") + "=" + URLEncoder.encode(gtime,"UTF-8" );
            urlParameters+= "&"+URLEncoder.encode("youb","UTF-8") + "=" + URLEncoder.encode(youb,"UTF-8" );
            urlParameters+= "&"+URLEncoder.encode("eldb","UTF-8") + "=" + URLEncoder.encode(eldb,"UTF-8" );
            } catch (Exception e) {   }
        // Built the same way as the other screens' URLs, ending in app_p_feed_back.php.
        urls = "https://"+ s_code + "."+ QuickstartPreferences.url_name +"app_p_feed_back.php";
        // Each tap creates a new SigninActivity and a new dialog. mysign then points at the latest
        // request, whose webresult the receiver reads.
        mysign = new SigninActivity(this,1,urls, urlParameters);
        mysign.execute("aaa","bbb");
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Submitting ...");
        progressDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A broadcast sent while this screen is paused is not delivered to this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT"));
    }
    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
}
