/*
 * Lets a user view and change their contact details (address, city, pin and two phone numbers)
 * through three server requests. Each request is a URL-encoded form string passed to a
 * SigninActivity instance. onCreate fetches the current and pending details, generateotp checks
 * the form and asks for an OTP, and upload sends the form together with that OTP. Replies arrive
 * through a local broadcast whose receiver reads mysign.webresult and branches on the shared field
 * qno, which is set just before each request. upload depends on generateotp having run first,
 * because it sends the uid created there.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class upload_contact_details extends AppCompatActivity {
    ImageView imageView, imageView1;
    private Spinner student, subjects;
    private ArrayList<String> results2 = new ArrayList<String>();
    private ArrayList<String> results3 = new ArrayList<String>();
    private ArrayList<String> periods = new ArrayList<String>();
    /**
     * The most recent request object; each request replaces it, and the receiver reads the reply
     * from its webresult.
     */
    private SigninActivity mysign;
    /**
     * Tells the receiver which request the reply belongs to: 1 fetches details, 2 requests an OTP,
     * 3 submits the form.
     */
    int qno;
    private String sect;
    private String clas;
    Uri fileUri;
    TextView tview;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    String regno;
    String who;
    private Navigation_menu nmenu;
    private EditText htext;
    int imagetake = 0;
    boolean isImageFitToScreen,isImageFitToScreen1;
    String s_code;
    Button btpic;
    String otp;
    Button btnup;
    /**
     * Created in generateotp and sent with both the OTP request and the later submit, so both
     * calls carry the same value.
     */
    String uid;
    private int req;
    Context context;
    String staff_no;
    private int stctr;
    private int subctr;

    /**
     * When the call on nmenu.t reports the item handled, it returns at once; otherwise the Up
     * arrow closes this screen and any other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_update);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,rootView);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        context=this;
        imagetake = 0;
        Intent i = getIntent();
        who = i.getStringExtra("who");
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(this);
        s_code = sh_Pref.getString("SCODE", "");
        String sname = sh_Pref.getString("SNAME", "");
        regno = sh_Pref.getString("UNAME", "");

        TextView tv = (TextView) findViewById(R.id.photofor);
        tv.setText("Update Contact Details of " + sname);

        // All three requests share this one receiver, which dismisses the current progress dialog
        // before looking at the reply.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progressDialog.dismiss();
                // "Nonet" and "Error" are checked before qno, so both messages appear whatever
                // request was made.
                if (mysign.webresult.equals("Nonet"))
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                else if (!mysign.webresult.equals("Error")) {
                    if (qno == 1) {
                        try {
                            // The reply must be a JSON object holding the arrays "current" and
                            // "pending". If parsing or a key lookup fails, the empty catch skips
                            // the rest of this block, so neither view's visibility is changed.
                            JSONObject result = new JSONObject(mysign.webresult);
                            JSONArray cur = result.getJSONArray("current");
                            JSONArray pen = result.getJSONArray("pending");
                            // Each element writes into the same five fields, so when the array
                            // holds several entries the last one is what stays on screen.
                            for (int j = 0; j < cur.length(); j++) {
                                JSONObject details = cur.getJSONObject(j);

                                EditText et = (EditText) findViewById(R.id.address);
                                et.setText(details.getString("addr"));
                                et = (EditText) findViewById(R.id.city);
                                et.setText(details.getString("city"));
                                et = (EditText) findViewById(R.id.pin);
                                et.setText(details.getString("pin"));
                                et = (EditText) findViewById(R.id.con1);
                                et.setText(details.getString("contact1"));
                                et = (EditText) findViewById(R.id.con2);
                                et.setText(details.getString("contact2"));

                            }
                            // The pending record fills the separate *1 fields, so it can be shown
                            // beside the current details.
                            for (int j = 0; j < pen.length(); j++) {
                                JSONObject details = pen.getJSONObject(j);

                                EditText et = (EditText) findViewById(R.id.address1);
                                et.setText(details.getString("addr"));
                                et = (EditText) findViewById(R.id.city1);
                                et.setText(details.getString("city"));
                                et = (EditText) findViewById(R.id.pin1);
                                et.setText(details.getString("pin"));
                                et = (EditText) findViewById(R.id.con11);
                                et.setText(details.getString("contact1"));
                                et = (EditText) findViewById(R.id.con21);
                                et.setText(details.getString("contact2"));

                            }
                            // When a change is already waiting, only the pending view is shown;
                            // otherwise the upload form is shown. For example, an empty "pending"
                            // array opens the upload form straight away.
                            if(pen.length()>0){
                                LinearLayout ll = (LinearLayout) findViewById(R.id.pendingview);
                                ll.setVisibility(View.VISIBLE);
                            }
                            else {
                                LinearLayout ll = (LinearLayout) findViewById(R.id.uploadview);
                                ll.setVisibility(View.VISIBLE);
                            }

                        }
                        catch (Exception e){

                        }
                    }
                    else if(qno==2){
                        TextView otpt = (TextView) findViewById(R.id.otptext);
                        // The reply body here is shown as the number the OTP went to, not parsed.
                        otpt.setText("OTP sent on Registered Number " + mysign.webresult+" and is valid for 5 Minutes." );
                        LinearLayout otpv = (LinearLayout) findViewById(R.id.otpview);
                        otpv.setVisibility(View.VISIBLE);
                        final EditText otpet =  findViewById(R.id.otp);

                        otpet.requestFocus();
                    }
                    else if(qno==3){
                        // "NO" and "OTP" are the two failure replies; any other text counts as
                        // success and closes the screen.
                        if(mysign.webresult.equals("NO"))
                            Toast.makeText(context, "Data Not Available ! \n Please Try Later !", Toast.LENGTH_SHORT).show();
                        else if(mysign.webresult.equals("OTP"))
                            Toast.makeText(context, "Invalid or Expired OTP !", Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(context, "Details Added / Updated Successfully !", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                }
                else
                    Toast.makeText(context, "Internet Connection Error ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
            }
        };

        ///////////////////// getting details if available ///////////////////////////

        qno=1;
        // Builds a form body such as regno=...&who=...&qtype=contact, with every key and value
        // URL-encoded.
        String data = "";
        try {
            data += URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(regno, "UTF-8");
            data += "&" + URLEncoder.encode("who", "UTF-8") + "=" + URLEncoder.encode(who, "UTF-8");
            data += "&" + URLEncoder.encode("qtype", "UTF-8") + "=" + URLEncoder.encode("contact", "UTF-8");

        } catch (Exception e) {

        }
        // The host is built from the stored school code used as a subdomain, followed by
        // QuickstartPreferences.url_name and the script name.
        mysign = new SigninActivity(this, 1, "https://"+s_code+"." + QuickstartPreferences.url_name + "app_check_selfcare.php", data);
        mysign.execute(regno, s_code);
        // The receiver dismisses this dialog when the reply comes in.
        progressDialog = new ProgressDialog(upload_contact_details.this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is resumed, and unregistered in onPause, so replies
        // are handled only while the screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }


    /**
     * Repeats the checks from generateotp on the current field values, then requires an OTP before
     * sending everything with the uid from the last generateotp call.
     */
    public void upload(View v) {
        String con1 = ((EditText) findViewById(R.id.con1)).getText().toString().trim();
        String con2 = ((EditText) findViewById(R.id.con2)).getText().toString().trim();
        String add = ((EditText) findViewById(R.id.address)).getText().toString().trim();
        String city= ((EditText) findViewById(R.id.city)).getText().toString().trim();
        String pin= ((EditText) findViewById(R.id.pin)).getText().toString().trim();
        // Checks lengths after trimming: the address needs more than 10 characters and the city
        // more than 4, so an 11-character address passes and a 10-character one fails.
        if(add.trim().length()<=10){
            Toast.makeText(context, "Invalid Address !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(city.trim().length()<=4){
            Toast.makeText(context, "Invalid City !", Toast.LENGTH_SHORT).show();
            return;
        }
        // The pincode may be left empty; otherwise it must be exactly 6 characters long, so a
        // 5-digit pin is rejected.
        if(pin.trim().length()!=6&&pin.length()>0){
            Toast.makeText(context, "Invalid Pincode !", Toast.LENGTH_SHORT).show();
            return;
        }
        // The primary number must be exactly 10 characters. The secondary one, like the pin, may
        // be empty, but when given it must also be 10.
        if(con1.trim().length()!=10){
            Toast.makeText(context, "Invalid Primary Number !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(con2.trim().length()!=10&&con2.length()>0){
            Toast.makeText(context, "Invalid Secondary Number !", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText et=findViewById(R.id.otp);
        otp=et.getText().toString().trim();
        // Submitting with an empty OTP box stops here, before qno changes or any request starts.
        if(otp.equals("")){
            Toast.makeText(context, "Please Enter OTP !", Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the request so the receiver treats the reply as the result of the submit.
        qno=3;
        String data = "";
        try {
            data += URLEncoder.encode("con1", "UTF-8") + "=" + URLEncoder.encode(con1, "UTF-8");
            data += "&" + URLEncoder.encode("con2", "UTF-8") + "=" + URLEncoder.encode(con2, "UTF-8");
            data += "&" + URLEncoder.encode("add", "UTF-8") + "=" + URLEncoder.encode(add, "UTF-8");
            data += "&" + URLEncoder.encode("city", "UTF-8") + "=" + URLEncoder.encode(city, "UTF-8");
            data += "&" + URLEncoder.encode("pin", "UTF-8") + "=" + URLEncoder.encode(pin, "UTF-8");
            data += "&" + URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(regno, "UTF-8");
            data += "&" + URLEncoder.encode("who", "UTF-8") + "=" + URLEncoder.encode(who, "UTF-8");
            data += "&" + URLEncoder.encode("uid", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");
            data += "&" + URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(otp, "UTF-8");

        } catch (Exception ex) {}
        req=4;
        // Sent to the same host as the other calls, with all five fields, regno, who, uid and the
        // OTP in one form body.
        mysign = new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"selfcare_st_photo.php",data);
        mysign.execute("aaa","bbb");
        progressDialog = new ProgressDialog(this,1);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save file url in bundle
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Android calls this only when a saved state exists, so savedInstanceState is not null here.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // get the file url
        fileUri = savedInstanceState.getParcelable("file_uri");
    }
    /**
     * Runs the same validation as upload. When it passes, it creates a fresh uid and asks the
     * server to send an OTP, and the reply then shows the OTP entry view.
     */
    public void generateotp(View v){
        String con1 = ((EditText) findViewById(R.id.con1)).getText().toString().trim();
        String con2 = ((EditText) findViewById(R.id.con2)).getText().toString().trim();
        String add = ((EditText) findViewById(R.id.address)).getText().toString().trim();
        String city= ((EditText) findViewById(R.id.city)).getText().toString().trim();
        String pin= ((EditText) findViewById(R.id.pin)).getText().toString().trim();
        if(add.trim().length()<=10){
            Toast.makeText(context, "Invalid Address !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(city.trim().length()<=4){
            Toast.makeText(context, "Invalid City !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(pin.trim().length()!=6&&pin.length()>0){
            Toast.makeText(context, "Invalid Pincode !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(con1.trim().length()!=10){
            Toast.makeText(context, "Invalid Primary Number !", Toast.LENGTH_SHORT).show();
            return;
        }
        if(con2.trim().length()!=10&&con2.length()>0){
            Toast.makeText(context, "Invalid Secondary Number !", Toast.LENGTH_SHORT).show();
            return;
        }
        // A random UUID's 36-character text has its four hyphens removed and is upper-cased,
        // giving 32 uppercase hexadecimal characters.
        uid = UUID.randomUUID().toString();
        uid = uid.replaceAll("-","");
        uid = uid.toUpperCase();

        ///////Generate OTP/////////////////////

        qno=2;
        String data = "";
        try {
            data += URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(regno, "UTF-8");
            // The who value from the launching intent is sent under the key "forwhat" here, but
            // under "who" in the other two requests.
            data += "&" + URLEncoder.encode("forwhat", "UTF-8") + "=" + URLEncoder.encode(who, "UTF-8");
            data += "&" + URLEncoder.encode("uid", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");

        } catch (Exception ex) {}
        mysign = new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"selfcare_gen_otp.php",data);
        mysign.execute(regno,s_code);
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();

    }

    /**
     * Lets the user leave the pending-details view and open the upload form even while a pending
     * change exists.
     */
    public void showuploadview(View view) {

                LinearLayout ll = (LinearLayout) findViewById(R.id.pendingview);
                ll.setVisibility(View.GONE);
                LinearLayout ll2 = (LinearLayout) findViewById(R.id.uploadview);
                ll2.setVisibility(View.VISIBLE);

    }
}
