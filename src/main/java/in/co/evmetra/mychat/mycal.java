/*
 * Fetches the student's attendance and holiday dates and marks them on a CalendarView. onCreate
 * reads the registration number, class name and school code from default preferences and adds the
 * class to the title. It sends regno to get_absent.php through SigninActivity and shows a progress
 * dialog. The receiver, registered between onResume and onPause, parses mysign.webresult into
 * absent and holiday date sets. It saves the adate string under the stdob key, passes all three to
 * the calendar and attaches a long-press handler.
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class mycal extends AppCompatActivity {

    private ArrayList<String> results = new ArrayList<>();
    private Navigation_menu nmenu;
    private SigninActivity mysign;
    private ProgressDialog progressDialog;
    String s_code;
    private BroadcastReceiver receiver;
    private CalendarView cv;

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
        setContentView(R.layout.activity_mycal);
        View rootView = this.getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this,rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // New sets are made for each broadcast. Being sets, a date listed twice in the
                // reply is held only once.
                HashSet<Date> events = new HashSet<>();
                HashSet<Date> holi = new HashSet<>();
                // Dates must be given as two-digit day, two-digit month and four-digit year,
                // joined by dashes. SimpleDateFormat is lenient by default, so "31-02" with a year
                // rolls over into March instead of failing.
                SimpleDateFormat ds = new SimpleDateFormat ("dd-MM-yyyy");
                progressDialog.dismiss();
                int i;
                String adate;
                String dstr;
                Date ds1;
                if(mysign.webresult.equals("Nonet")) {
                    Toast.makeText(context,"Internet Connection Not Available ! \n Can not Fetch Attendance Data !" , Toast.LENGTH_SHORT).show();
                } else if(mysign.webresult.equals("Error")) {
                    Toast.makeText(context,"Error Connecting Server !" ,Toast.LENGTH_LONG).show();
                }   else
                if(!mysign.webresult.equals("NO")) {
                    // Reset so the calendar receives an empty string if parsing fails before adate
                    // is read.
                    adate = "";
                    // Any exception, from JSON or from date parsing, stops collecting at that
                    // point. The dates gathered so far are still drawn below.
                    try {
                        JSONObject object = new JSONObject(mysign.webresult);
                        JSONArray students = object.getJSONArray("absent");
                        JSONArray hh = object.getJSONArray("holiday");
                        adate = object.getString("adate");
                        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(context);
                        // adate is saved before the date loops, so it is stored even if a later
                        // date fails to parse. apply() writes in the background.
                        pref.edit().putString("stdob",adate).apply();
                        for (i = 0; i < students.length(); i++) {
                            JSONObject student = students.getJSONObject(i);
                            dstr = student.getString("abs");
                            ds1 = ds.parse(dstr);
                            events.add(ds1);
                        }
                        for (i = 0; i< hh.length(); i++) {
                            JSONObject hho = hh.getJSONObject(i);
                            dstr = hho.getString("hname");
                            ds1 = ds.parse(dstr);
                            holi.add(ds1);
                        }
                    } catch (Exception e) {
                    }
                    // Runs for every reply that is not a sentinel, including one whose JSON failed
                    // to parse.
                    cv = (CalendarView)findViewById(R.id.calendar_view);
                    cv.updateCalendar(events,holi,adate);
                    // assign event handler
                    cv.setEventHandler(new CalendarView.EventHandler()
                    {
                        @Override
                        public void onDayLongPress(Date date)
                        {
                            // show returned day
                            DateFormat df = SimpleDateFormat.getDateInstance();
                            // getDateInstance uses the device's default locale and its default
                            // date style.
                            Toast.makeText(mycal.this, df.format(date), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(context,"Currently No Data Available !",Toast.LENGTH_LONG).show();
                }
            }
        };
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(this);
        String sreg = pref.getString("UNAME","");
        String cls = pref.getString("SNAME","");
        s_code = pref.getString("SCODE","");
        // A title "X" with SNAME "5A" becomes "X (5A)".
        String title = getTitle() +" (" + cls + ")";
        setTitle(title);
        String urls,urlParameters = "";
        try {
            // The only parameter is regno, set to the stored UNAME.
            urlParameters = URLEncoder.encode("regno","UTF-8") + "=" + URLEncoder.encode(sreg,"UTF-8");
        } catch (Exception e) { }
        // Built like the other screens' URLs: the school code is the host prefix, followed by
        // url_name and the script name.
        urls = "https://"+ s_code + "."+ QuickstartPreferences.url_name + "get_absent.php";
        mysign = new SigninActivity(this,1,urls, urlParameters);
        mysign.execute("aaa","bbb");
        progressDialog = new ProgressDialog(this,R.style.MyTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please Wait...");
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
