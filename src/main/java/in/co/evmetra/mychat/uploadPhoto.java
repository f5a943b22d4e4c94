/*
 * Screen where a student or parent replaces a photo or document image after confirming with a
 * one-time password. It makes three posts through SigninActivity: on opening, a check for the
 * current and pending image; after a picture is taken or chosen, a request for an OTP tied to a
 * fresh uid; and finally the JPEG with that uid and the typed OTP. Every reply arrives at one
 * local broadcast receiver that reads mysign.webresult and uses qno to pick the branch. qno is set
 * just before each request, and the receiver listens only while the screen is resumed.
 */
package in.co.evmetra.mychat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class uploadPhoto extends AppCompatActivity {
    ImageView imageView, imageView1;
    private SigninActivity mysign;
    /**
     * Picks the receiver's branch: 1 for the status check, 2 for the OTP request, 3 for the
     * upload.
     */
    int qno;
    private ProgressDialog progressDialog;
    private BroadcastReceiver receiver;
    String regno;
    String who;
    private Navigation_menu nmenu;
    /**
     * Becomes 1 once onActivityResult has a bitmap; generateotp and upload both refuse to run
     * while it is 0.
     */
    int imagetake = 0;
    Bitmap photo;
    String s_code;
    String otp;
    /**
     * Made by generateotp and sent again by upload, so the upload carries the uid of the latest
     * OTP request.
     */
    String uid;
    Context context;
    String qtype = "photo";
    String what = "Upload Photo of ";

    public boolean onOptionsItemSelected(MenuItem item) {
        if (nmenu.t.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first because the button handlers use it for their toasts.
        context=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,rootView);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        imagetake = 0;
        Intent i = getIntent();
        // Posted as who in the status check and the upload, and as forwhat in the OTP request.
        who = i.getStringExtra("who");
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(this);
        s_code = sh_Pref.getString("SCODE", "");
        String sname = sh_Pref.getString("SNAME", "");
        regno = sh_Pref.getString("UNAME", "");
        imageView = (ImageView) findViewById(R.id.imageView);
        imageView1 = (ImageView) findViewById(R.id.imageView1);

        TextView tv = (TextView) findViewById(R.id.photofor);
        tv.setText(what + sname);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismissed first, so the dialog closes on every outcome, success or failure.
                progressDialog.dismiss();
                // Nonet and Error are the two failure strings; any other text is a reply that is
                // handled according to qno.
                if (mysign.webresult.equals("Nonet"))
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Fetch Data !", Toast.LENGTH_SHORT).show();
                else if (!mysign.webresult.equals("Error")) {
                    if (qno == 1) {
                        int pending = 0;
                        try {
                            JSONObject result = new JSONObject(mysign.webresult);
                            JSONArray cur = result.getJSONArray("current");
                            JSONArray pen = result.getJSONArray("pending");
                            // The current image goes into imageView and the pending one into
                            // imageView1, each loaded from the school's host plus the stored path.
                            // An empty photop leaves that view as it is.
                            if (cur.length() > 0 && !cur.getJSONObject(0).getString("photop").equals(""))
                                Picasso.with(context).load("https://" + s_code + "." + QuickstartPreferences.url_name + cur.getJSONObject(0).getString("photop"))
                                        .placeholder(R.drawable.pbar).into(imageView);
                            if (pen.length() > 0 && !pen.getJSONObject(0).getString("photop").equals(""))
                                Picasso.with(context).load("https://" + s_code + "." + QuickstartPreferences.url_name + pen.getJSONObject(0).getString("photop"))
                                        .placeholder(R.drawable.pbar).into(imageView1);
                            // A parse failure skips this line, so pending stays 0 and the upload
                            // panel is shown.
                            pending = pen.length();
                        }
                        catch (Exception e){

                        }
                        // Exactly one of the two panels is revealed: pendingview when a pending
                        // image exists, otherwise uploadview.
                        LinearLayout ll = (LinearLayout) findViewById(pending > 0 ? R.id.pendingview : R.id.uploadview);
                        ll.setVisibility(View.VISIBLE);
                    }
                    else if(qno==2){
                        TextView otpt = (TextView) findViewById(R.id.otptext);
                        // On success the reply text is the number the OTP was sent to, and it is
                        // shown exactly as received.
                        otpt.setText("OTP sent on Registered Number " + mysign.webresult+" and is valid for 5 Minutes." );
                        LinearLayout otpv = (LinearLayout) findViewById(R.id.otpview);
                        otpv.setVisibility(View.VISIBLE);
                        findViewById(R.id.otp).requestFocus();
                    }
                    else if(qno==3){
                        // NO and OTP are the two refusal replies; any other reply counts as
                        // success and closes the screen.
                        if(mysign.webresult.equals("NO"))
                            Toast.makeText(context, "Data Not Available ! \n Please Try Later !", Toast.LENGTH_SHORT).show();
                        else if(mysign.webresult.equals("OTP"))
                            Toast.makeText(context, "Invalid or Expired OTP !", Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(context, "Uploaded Successfully ! \n Pending for Approval !", Toast.LENGTH_SHORT).show();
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
        // The form body is made of URL-encoded key=value pairs joined by &.
        String data = "";
        try {
            data += URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(regno, "UTF-8");
            data += "&" + URLEncoder.encode("who", "UTF-8") + "=" + URLEncoder.encode(who, "UTF-8");
            data += "&" + URLEncoder.encode("qtype", "UTF-8") + "=" + URLEncoder.encode(qtype, "UTF-8");

        } catch (Exception e) {

        }
        // The school code becomes a subdomain of url_name.
        mysign = new SigninActivity(this, 1, "https://"+s_code+"." + QuickstartPreferences.url_name + "app_check_selfcare.php", data);
        mysign.execute(regno, s_code);
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so this receiver handles no replies while the
        // screen is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    public void takepicture(View v) {
        // Request code 1: the camera returns a small bitmap in the data extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    public void choosepicture(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2: the chosen image is read through its content URI.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves any earlier picture and imagetake unchanged.
        if (resultCode != RESULT_OK || data == null)
            return;
        Bitmap bm = null;
        try {
            if (requestCode == 1)
                bm = (Bitmap) data.getExtras().get("data");
            else
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    bm = BitmapFactory.decodeStream(in);
                }
        } catch (Exception e) {
        }
        if (bm != null) {
            photo = bm;
            imageView.setImageBitmap(photo);
            imagetake = 1;
        }
    }

    public void upload(View v) {
        if(imagetake==0){
            Toast.makeText(context, "Please Take or Choose a Picture !", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText et=findViewById(R.id.otp);
        otp=et.getText().toString().trim();
        if(otp.equals("")){
            Toast.makeText(context, "Please Enter OTP !", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The image is sent as JPEG at quality 90. NO_WRAP keeps the Base64 text on one line, and
        // URL encoding then escapes its +, / and = for the form body.
        photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        String image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);

        // qno is set before the post so the reply takes the upload branch.
        qno=3;
        String data = "";
        try {
            data += URLEncoder.encode("image", "UTF-8") + "=" + URLEncoder.encode(image, "UTF-8");
            data += "&" + URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(regno, "UTF-8");
            data += "&" + URLEncoder.encode("who", "UTF-8") + "=" + URLEncoder.encode(who, "UTF-8");
            data += "&" + URLEncoder.encode("uid", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");
            data += "&" + URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(otp, "UTF-8");

        } catch (Exception ex) {}
        mysign = new SigninActivity(this,1,"https://"+s_code+"."+QuickstartPreferences.url_name+"selfcare_st_photo.php",data);
        mysign.execute("aaa","bbb");
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
    }

    public void generateotp(View v){
        if(imagetake==0){
            Toast.makeText(context, "Please Take or Choose a Picture !", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each press makes a new uid of 32 uppercase hex characters (a UUID without its four
        // dashes). upload sends the latest uid, so the OTP typed should be the one from the latest
        // request.
        uid = UUID.randomUUID().toString();
        uid = uid.replaceAll("-","");
        uid = uid.toUpperCase();

        ///////Generate OTP/////////////////////

        qno=2;
        String data = "";
        try {
            data += URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(regno, "UTF-8");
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

    public void showuploadview(View view) {
        // Hides the pending panel and shows the upload panel, so the user can start a new upload
        // while one is pending.
        LinearLayout ll = (LinearLayout) findViewById(R.id.pendingview);
        ll.setVisibility(View.GONE);
        LinearLayout ll2 = (LinearLayout) findViewById(R.id.uploadview);
        ll2.setVisibility(View.VISIBLE);
    }
}
