/*
 * Offers buttons that open contact, photo and document upload screens, plus one request posting
 * the user's registration number and stored token to selfcare_push_remove_me.php. Each navigation
 * handler only starts an activity, some with a "who" extra. removeme reads preferences at click
 * time, starts a SigninActivity request and shows a progress dialog. The receiver built in
 * onCreate closes the dialog and reports the outcome by toast when a CUSTOM_INTENT broadcast
 * arrives. It is registered only while the activity is resumed.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLEncoder;

public class self_care_main extends AppCompatActivity {

    private BroadcastReceiver receiver;
    private SigninActivity mysign;
    private Navigation_menu nmenu;
    private ProgressDialog progressDialog;
    /**
     * Filled only inside removeme, from preferences read at click time.
     */
    private String uname, token, s_code;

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
        setContentView(R.layout.self_care_main);

        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dismisses the dialog created in removeme before reporting the outcome.
                progressDialog.dismiss();
                if (mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context, "Internet Connection Not Available ! \n Can not Add Student !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("Error")) {
                    Toast.makeText(context, "Connection Error !", Toast.LENGTH_SHORT).show();
                } else if (mysign.webresult.equals("NO")) {
                } else {

                    // Any reply other than the three sentinels counts as success; its content is
                    // not parsed.
                    Toast.makeText(context, "Removed from Other Devices Success !", Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

    /**
     * Opens upload_contact_details with who set to "uc".
     */
    public void achange(View v) {
        Intent intent = new Intent(this, upload_contact_details.class);
        intent.putExtra("who", "uc");
        startActivity(intent);
    }

    /**
     * Each photo handler opens the same uploadPhoto screen and differs only in its who extra: "s"
     * here, "f" and "m" below.
     */
    public void sphoto(View v) {
        Intent intent = new Intent(this, uploadPhoto.class);
        intent.putExtra("who", "s");
        startActivity(intent);
    }

    public void fphoto(View v) {
        Intent intent = new Intent(this, uploadPhoto.class);
        intent.putExtra("who", "f");
        startActivity(intent);
    }

    public void documentupload(View view) {
        startActivity(new Intent(this, up_docu_main.class));
    }

    public void mphoto(View v) {
        Intent intent = new Intent(this, uploadPhoto.class);
        intent.putExtra("who", "m");
        startActivity(intent);
    }

    public void removeme(View view) {
        String data = "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys read as empty strings, which are still encoded and sent.
        uname = prefs.getString("UNAME", "");
        s_code = prefs.getString("SCODE", "");
        token = prefs.getString("TAG", "");

        try {
            data = URLEncoder.encode("regno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            // The body becomes "regno=<uname>&token=<TAG value>", each part URL-encoded as UTF-8.
            data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
        } catch (Exception exception) {
        }

        mysign = new SigninActivity(this, 1, "https://" + s_code + "." + QuickstartPreferences.url_name + "selfcare_push_remove_me.php", data);
        // Unlike the other requests, the stored username is passed as the first execute argument.
        mysign.execute(uname, "password");

        // Each tap creates a new dialog and request; the receiver dismisses the one stored in
        // progressDialog.
        progressDialog = new ProgressDialog(this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replies that arrive while the activity is paused get no toast and no dialog dismissal
        // from this receiver.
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

}
