/*
 * On a worker thread, reads the username, the stored token and the school code from the default
 * preferences. If no token is stored, it fetches one from Firebase. It then posts the token and
 * the username to the school's cloudtoken.php through SigninActivity, records the outcome and
 * broadcasts REGISTRATION_COMPLETE. The instance fields carry these values from onHandleIntent
 * into sendRegistrationToServer and the success listener. rresult is set inside
 * sendRegistrationToServer, so it is read only after that call returns.
 */
package in.co.evmetra.mychat;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.net.URLEncoder;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    private SharedPreferences sharedPreferences;
    private String uname;
    private String token;
    private String s_code;
    private String rresult;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        uname = sharedPreferences.getString(QuickstartPreferences.USERNAME, "");
        // The token is read from the key TAG, the same key it is written back to below.
        token = sharedPreferences.getString(QuickstartPreferences.TAG, "");
        s_code = sharedPreferences.getString(QuickstartPreferences.SCODE, "");
        try {



            if (token.isEmpty()) {
                Toast.makeText(this, "EMPTY TOKEN", Toast.LENGTH_LONG).show();
                // The listener runs later, on the main thread, possibly after onHandleIntent has
                // returned, so the surrounding catch does not cover anything thrown inside it.
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        token = instanceIdResult.getToken();
                        sharedPreferences.edit().putString(QuickstartPreferences.TAG, token).apply();
                        sendRegistrationToServer(token, uname);
                        // The flag is set to true whatever the server answered. The actual outcome
                        // goes into REG_ID_MY as "Server Success" or "Server Not Success".
                        sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
                        sharedPreferences.edit().putString(QuickstartPreferences.REG_ID_MY, rresult).apply();
                        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
                        LocalBroadcastManager.getInstance(RegistrationIntentService.this).sendBroadcast(registrationComplete);
                    }
                });
            } else {

                // Takes the same steps as the listener, in the same order, but directly on the
                // service's worker thread.
                sharedPreferences.edit().putString(QuickstartPreferences.TAG, token).apply();
                sendRegistrationToServer(token, uname);
                sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
                sharedPreferences.edit().putString(QuickstartPreferences.REG_ID_MY, rresult).apply();
                Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
                LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
            }
        } catch (Exception e) {
            // Any exception on the direct path records that the token was not sent.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
    }

    /**
     * Sends the registration and waits for the result. Only an exact "OK" first line from the
     * server counts as success; then DBHelper marks the registration for this number and school,
     * and rresult is set to match.
     */
    private void sendRegistrationToServer(String gtoken, String regno) {
        String data ="";
        try{
            // Builds a form body, so a regno of "A 12" and a token "xyz" become
            // "rno=A+12&gtoken=xyz".
            data = URLEncoder.encode("rno", "UTF-8") + "=" + URLEncoder.encode(regno, "UTF-8");
            data += "&" + URLEncoder.encode("gtoken", "UTF-8") + "=" + URLEncoder.encode(gtoken, "UTF-8");
        }catch (Exception ex){}
        String link="https://" +s_code + "." + QuickstartPreferences.url_name + "cloudtoken.php";
        SigninActivity simpleWebRequest = new SigninActivity(this, 1, link, data);
        simpleWebRequest.execute(regno, gtoken);
        // wait until the request has stored a result
        while (simpleWebRequest.webresult.equals("")){

        }
        DBHelper dbHelper = new DBHelper(this);
        if (simpleWebRequest.webresult.equals("OK")){
            rresult="Server Success";
            dbHelper.setregstatus(regno, s_code);
        }else {
            rresult="Server Not Success";
        }
    }


    /**
     * Subscribes to each entry in TOPICS, adding the "/topics/" prefix to each name.
     */
    private void subscribeTopics(String token) throws IOException {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        for (String topic : TOPICS) {
            pubSub.subscribeToTopic("/topics/" + topic);
        }
    }

}
