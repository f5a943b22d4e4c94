/*
 * Loads the signed-in user's profile from the server, schedules a wake-up alarm for each future
 * "alaram" time in the reply, and refreshes the locally stored profile. onCreate reads the cached
 * rows through DBHelper into array_list, starts one app_get_profile.php request held in mysign and
 * shows a progress dialog. The broadcast receiver is registered only between onResume and onPause,
 * and it reads mysign.webresult. When a cached row exists, the reply is written back through
 * updateContact and the rows are reloaded; the three image paths at the end are fetched with
 * DownloadImageTask, and the remaining rows fill the list view. A health chart page for the same
 * user is then loaded into a WebView.
 */
package in.co.evmetra.mychat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class profile extends AppCompatActivity {

    /**
     * The current request; the receiver reads its webresult.
     */
    private SigninActivity mysign;
    private BroadcastReceiver receiver;
    private DBHelper mydb;
    private Navigation_menu nmenu;
    private String uname;
    String s_code;
    private ProgressDialog progressDialog;
    /**
     * Holds the cached profile rows from getAllCotacts1. When it is empty, the reply is neither
     * written back nor shown in the list.
     */
    private ArrayList array_list;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // nmenu.t is offered the item first; true there ends handling.
        if (nmenu.t.onOptionsItemSelected(item)) {
            return true;
        }
        if(item.getItemId()==android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        final View view = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(profile.this, view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progressDialog.dismiss();
                // The sentinels "Nonet", "Error" and "NO" are checked before parsing; "NO" is
                // reported as a login mismatch.
                if(mysign.webresult.equals("Nonet"))
                {
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Show Profile !",Toast.LENGTH_SHORT).show();
                } else {
                    if (!mysign.webresult.equals("Error")) {
                        if (!mysign.webresult.equals("NO")) {
                            try {
                                JSONObject jsonRootObject = new JSONObject(mysign.webresult);
                                JSONArray jsonArray = jsonRootObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // "alaram" must be a decimal millisecond time, because
                                    // Long.parseLong throws NumberFormatException otherwise and
                                    // the JSONException handler below does not catch it. Only
                                    // times later than now get an alarm.
                                    long mlong = Long.parseLong(jsonObject.getString("alaram"));
                                    if (mlong > System.currentTimeMillis()) {
                                        // The cast keeps only the low 32 bits of the millisecond
                                        // time as the request code.
                                        int alarmId = (int) mlong; // one alarm a birthday: opening the profile again replaces it
                                        Intent myIntent = new Intent(getBaseContext(), AlarmReceiver.class);
                                        myIntent.putExtra("name", "Happy Birthday");
                                        // AlarmReceiver gets the extra "name" set to "Happy
                                        // Birthday". FLAG_ONE_SHOT lets this PendingIntent be sent
                                        // only once.
                                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, myIntent, PendingIntent.FLAG_ONE_SHOT);
                                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                        // RTC_WAKEUP treats mlong as wall-clock milliseconds and
                                        // wakes the device when that time is reached.
                                        am.set(AlarmManager.RTC_WAKEUP, mlong, pendingIntent);
                                    }

                                    // Write-back runs only when array_list is non-empty. If
                                    // "result" holds several objects, each one updates the same
                                    // user and the list is rebuilt each time.
                                    if (array_list.size() > 0) {
                                        //update
                                        mydb.updateContact(uname, jsonObject.getString("name"), jsonObject.getString("fname"), jsonObject.getString("mname"), jsonObject.getString("gender"), jsonObject.getString("sclass"), jsonObject.getString("ssection"),jsonObject.getString("sdob"), jsonObject.getString("contact1"), jsonObject.getString("contact2"), jsonObject.getString("addr"), jsonObject.getString("photop"), jsonObject.getString("fphotop"), jsonObject.getString("mphotop"), s_code);
                                        // Reloading picks up the values just written. The steps
                                        // below need at least three entries, and they treat the
                                        // last three as relative image paths.
                                        array_list = mydb.getAllCotacts1(uname, s_code);
                                        // For a reloaded list of 14 entries, indices 11, 12 and 13
                                        // go to imageView, imageView1 and imageView2. An empty
                                        // path leaves that view as it was.
                                        if (!array_list.get(array_list.size() - 3).equals(""))
                                            new DownloadImageTask((ImageView) findViewById(R.id.imageView)).execute("https://" + s_code +"."+QuickstartPreferences.url_name + array_list.get(array_list.size() - 3));
                                        if (!array_list.get(array_list.size() - 2).equals(""))
                                            new DownloadImageTask((ImageView) findViewById(R.id.imageView1)).execute("https://" + s_code +"."+QuickstartPreferences.url_name + array_list.get(array_list.size() - 2));
                                        if (!array_list.get(array_list.size() - 1).equals(""))
                                            new DownloadImageTask((ImageView) findViewById(R.id.imageView2)).execute("https://" + s_code +"."+QuickstartPreferences.url_name + array_list.get(array_list.size() - 1));
                                        // Removing from the end three times drops exactly those
                                        // image paths, so the 14-entry example shows 11 rows.
                                        array_list.remove(array_list.size() - 1);
                                        array_list.remove(array_list.size() - 1);
                                        array_list.remove(array_list.size() - 1);
                                        ListView stdlist = (ListView) findViewById(R.id.pro_list);
                                        // ArrayAdapter shows each entry's toString in
                                        // list_layout_1.
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(context, R.layout.list_layout_1, array_list);
                                        stdlist.setAdapter(arrayAdapter);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                            // Runs for any reply other than the sentinels, even if parsing stopped
                            // early. The chart URL passes uname as regno in the query string.
                            String sample = "https://" + s_code +"."+QuickstartPreferences.url_name +"app_graph_health.php?regno="+uname;
                            WebView webView=(WebView)findViewById(R.id.hchart);
                            // JavaScript is enabled before loadUrl so that it applies to this
                            // page.
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.loadUrl(sample);

                        } else
                        {
                            // Uses the application context, not the receiver's context, for the
                            // toast.
                            Toast.makeText(getApplication(),"Username and password doesn't match",Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(getApplication(),"Connection Error !",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // The helper must exist before getAllCotacts1 below and before any broadcast reaches the
        // receiver, which uses mydb.
        mydb=new DBHelper(this);
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(profile.this);
        uname = preferences.getString("UNAME", "");
        String sname = preferences.getString("SNAME", "");
        s_code = preferences.getString("SCODE", "");
        // Appends the stored SNAME in parentheses to the activity title.
        setTitle(getTitle() + " (" + sname + ")");
        array_list = mydb.getAllCotacts1(uname,s_code);
        String rsq = "";
        try {
            // Builds the form body "rno=<uname>" with both parts URL-encoded; URLEncoder turns a
            // space into "+", so "A 1" becomes "rno=A+1".
            String data = URLEncoder.encode("rno", "UTF-8") + "=" + URLEncoder.encode(uname, "UTF-8");
            rsq = data;
        } catch (Exception ignored) {}

        mysign = new SigninActivity(profile.this,1,"https://" + s_code +"."+QuickstartPreferences.url_name +"app_get_profile.php",rsq);
        mysign.execute(uname,s_code);
        progressDialog = new ProgressDialog(profile.this, R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait while Authenticating ...");
        progressDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is active only while this screen is resumed.
        LocalBroadcastManager.getInstance(profile.this).registerReceiver((receiver),
                new IntentFilter("in.co.evmetra.mychat.CUSTOM_INTENT")
        );
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(profile.this).unregisterReceiver(receiver);
        super.onPause();
    }
    /**
     * Downloads one image on a background thread and sets it on the given ImageView on the UI
     * thread. One task is used per image.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null bitmap from a failed download leaves the view with no image.
            bmImage.setImageBitmap(result);
        }
    }
}
