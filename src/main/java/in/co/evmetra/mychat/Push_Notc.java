/*
 * Turns the extras of an incoming notice into stored data and then lists every saved notice for
 * the current school. The extra "mtype" picks the path. "R" removes a record through DBHelper. Any
 * other type saves the text through Noti_save, and "P" also stores a reminder in DBPtm and sets an
 * alarm for AlarmReceiver if its time lies ahead. "V" also plays audio from a URL after a short
 * delay. The list is built only after these writes, so a notice that has just been saved already
 * shows in it.
 */
package in.co.evmetra.mychat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Push_Notc extends AppCompatActivity  {
    private Navigation_menu nmenu;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu helper's t is asked first: if it returns true, handling stops here, so the home
        // case and the superclass only see items it declines.
        if(nmenu.t.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {

            // The Up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns
            // to the screen below.
            case android.R.id.home:

                finish();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push__noti);
        View rootView = getWindow().getDecorView().getRootView();
        nmenu = new Navigation_menu(this, rootView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Whenever extras are present, they must carry mtype, because its value is compared
            // directly. For "R", only message and scode go to removeuser and no notice is saved.
            if (bundle.getString("mtype").equals("R")) {
                DBHelper dbHelper = new DBHelper(this);
                dbHelper.removeuser(bundle.getString("message"), bundle.getString("scode"));
            } else {
                Noti_save noti = new Noti_save(this);
                // The class and section are appended to the stored text: message "Holiday
                // tomorrow", sclass "5" and ssection "B" are saved as "Holiday tomorrow\nFor 5 B".
                noti.insertnotice(bundle.getString("message") + "\nFor "
                                + bundle.getString("sclass") + " " + bundle.getString("ssection"),
                        bundle.getString("title"),
                        bundle.getString("subtitle"),
                        bundle.getString("tickerText"),
                        bundle.getString("scode"));
                if (bundle.getString("mtype").equals("P")) {
                    // time is epoch milliseconds, so it can be compared with currentTimeMillis. A
                    // value that isn't numeric makes parseLong throw NumberFormatException.
                    long sendtime = Long.parseLong(bundle.getString("time"));
                    long current_time = System.currentTimeMillis();
                    // A reminder whose time has passed is kept only as the notice saved above: no
                    // alarm row and no alarm.
                    if (sendtime > current_time) {
                        // The request code is the current millis cut to an int, so it differs
                        // between calls. Alarms set at different moments then don't match each
                        // other's PendingIntent and don't replace it.
                        int req_time = (int) System.currentTimeMillis();
                        DBPtm dbPtm = new DBPtm(this);
                        dbPtm.insert_alarm(bundle.getString("time"),
                                "PTM Reminder\nFor " + bundle.getString("sclass") + " " + bundle.getString("ssection"),
                                bundle.getString("scode"),
                                bundle.getString("schoolname"));
                        String message ="PTM Reminder\nFor " + bundle.getString("sclass") + " " + bundle.getString("ssection")+
                                "\nRegards, " + bundle.getString("schoolname");
                        Intent myIntent = new Intent(getBaseContext(), AlarmReceiver.class);
                        myIntent.putExtra("name", message);
                        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, req_time, myIntent, PendingIntent.FLAG_ONE_SHOT);
                        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // RTC_WAKEUP fires at wall-clock time sendtime and wakes the device if it
                        // is asleep.
                        am.set(AlarmManager.RTC_WAKEUP, sendtime, pendingIntent);
                    }
                }else if (bundle.getString("mtype").equals("V")){
                    // The URL is a plain join, so webpath must end where the file name in subtitle
                    // begins, for example with a trailing slash.
                    final String url = bundle.getString("webpath") + bundle.getString("subtitle");
                    Timer timer = new Timer();
                    TimerTask loadMedia = new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel(); // the one task has started: end the timer's thread
                            // This runs on the Timer's own thread, so the blocking prepare() call,
                            // which fetches the stream, never holds up the UI thread.
                            final MediaPlayer mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // The player is released when playback ends, and the catch below
                            // releases it on any failure, so each player created here is released
                            // on both paths.
                            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                            try {
                                mediaPlayer.setDataSource(url);
                                mediaPlayer.prepare();
                                mediaPlayer.setVolume(1f, 1f);
                                mediaPlayer.start();
                            }catch (Exception ex){ mediaPlayer.release(); }
                        }
                    };
                    // A single run, 500 ms after onCreate.
                    timer.schedule(loadMedia, 500);
                }
            }
        }
        ArrayList listData = getListData();
        final ListView lv1 = (ListView) findViewById(R.id.custom_list);
        CustomListAdapter customListAdapter = new CustomListAdapter(this, listData);
        lv1.setAdapter(customListAdapter);
        // Selecting the last position scrolls to the newest notice, which sits at the end of the
        // list.
        lv1.setSelection(customListAdapter.getCount() - 1);
        lv1.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> a, final View v, int position, long id) {
                        Object o = lv1.getItemAtPosition(position);
                    }
                }
        );
    }

    /**
     * Reads the school code saved under SCODE and returns the notices that Noti_save holds for
     * that code.
     */
    private ArrayList getListData() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String s_code = preferences.getString(QuickstartPreferences.SCODE, "");
        Noti_save my_noti = new Noti_save(this);
        return my_noti.getAllnotice(s_code);
    }
}
