/*
 * Posts a prepared form body over HTTPS to a given link in the background. It keeps the outcome in
 * webresult: the first response line on HTTP 200, "Error" for any other status and "Nonet" for any
 * exception. When the task ends, it broadcasts in.co.evmetra.mychat.CUSTOM_INTENT through
 * LocalBroadcastManager. The intent carries no extras, so the result has to be read from
 * webresult. A caller may instead poll webresult, as RegistrationIntentService does.
 */
package in.co.evmetra.mychat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class SigninActivity extends AsyncTask<String,Void,String> {
    private Context context;
    private int byGetOrPost = 0;
    private String data;
    private String link;
    private EditText statusField,roleField;
    /**
     * Volatile, so threads other than the task's see the write. It stays at its initial value
     * until doInBackground stores an outcome.
     */
    public volatile String webresult="";

    public SigninActivity(Context context,int flag,String link,String data) {
        this.context = context;
        byGetOrPost = flag;
        this.link=link;
        this.data=data;
    }

    protected void onPreExecute(){

    }

    @Override
    protected String doInBackground(String... arg0) {
        try{
            // Two arguments are required: with fewer, the index throws, the catch runs and
            // webresult becomes "Nonet".
            String username = arg0[0];
            String password = arg0[1];
            URL url = new URL(link);
            // The cast requires an https link. An http URL gives a different connection class, the
            // cast throws, and the result is "Nonet".
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            // 15 s to connect and 15 s per read. A timeout throws and also ends in "Nonet".
            conn.setReadTimeout(15000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            // write parameters
            wr.write(data);
            wr.flush();
            StringBuilder sb = new StringBuilder();
            // Reading the response code sends the request and waits for the status line.
            int HttpResult = conn.getResponseCode();
            if (HttpResult ==HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                // only the first line of the response is used
                String line = br.readLine();
                if (line != null) {
                    sb.append(line);
                }
                webresult=sb.toString();
            }else{
                webresult="Error";
            }

            return new String(sb.toString());

        }catch(Exception e){
            webresult="Nonet";
            return new String("Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String result){
        // The action string must match the one that receivers register for.
        Intent messageIntent = new Intent("in.co.evmetra.mychat.CUSTOM_INTENT");
        // a screen listens only while resumed: one that is paused hears its reply when it resumes
        if (context instanceof LifecycleOwner && !((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner screen, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_RESUME) {
                        // The observer removes itself on the first resume, so the reply is
                        // broadcast exactly once.
                        screen.getLifecycle().removeObserver(this);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
                    }
                }
            });
            return;
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(messageIntent);
    }

}
