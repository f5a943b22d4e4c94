/*
 * Handles Firebase Cloud Messaging events. New registration tokens are stored in the default
 * shared preferences, and each data message is turned into local storage and a notification. The
 * message's "mtype" field picks the path. "R" removes a user through DBHelper. Any other type is
 * saved to the notif table through Noti_save and then posted. "P" also stores a reminder through
 * DBPtm and sets an alarm for AlarmReceiver. "L" opens zoom_class instead of Push_Notc. "V"
 * streams an audio file one second after posting. Every message must carry "mtype", since each
 * branch calls equals on it.
 */
package in.co.evmetra.mychat;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MyGcmListenerService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onNewToken(String s) {
        // The token is stored under the literal preference key "TAG".
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("TAG", s).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Calling method to generate bundle of key value pair of pushes
        Bundle bundle = new Bundle();
        // Copies each data pair into a Bundle so later steps read fields by key; a key that was
        // not sent reads back as null.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // "R" messages only remove a user by message text and school code; nothing is stored and
        // no notification is posted.
        if (bundle.getString("mtype").equals("R")) {
            DBHelper mydb = new DBHelper(this);
            mydb.removeuser(bundle.getString("message"), bundle.getString("scode"));
        } else {
            Noti_save mydb = new Noti_save(this);
            // The stored text appends class and section, e.g. message "Exam", sclass "5" and
            // ssection "A" give "Exam\nFor 5 A".
            mydb.insertnotice(bundle.getString("message") + "\nFor " + bundle.getString("sclass") + " " + bundle.getString("ssection"), bundle.getString("title"),
                    bundle.getString("subtitle"), bundle.getString("tickerText"), bundle.getString("scode"));
            if (bundle.getString("mtype").equals("P")) {
                // "time" must be an epoch-millisecond string, since Long.parseLong throws on a
                // missing or non-numeric value.
                long ptime = Long.parseLong(bundle.getString("time"));
                long curr = System.currentTimeMillis();
                // A time already past skips the reminder row and the alarm, but the notice is
                // still saved and shown.
                if (ptime > curr) {
                    // The truncated current time is used as the broadcast request code, so
                    // reminders from different messages get separate PendingIntents instead of
                    // replacing one another.
                    int alarmcode = (int) System.currentTimeMillis();
                    DBPtm mdb = new DBPtm(this);
                    mdb.insert_alarm(bundle.getString("time"), "PTM Reminder\nFor " + bundle.getString("sclass") + " " + bundle.getString("ssection"), bundle.getString("scode"), bundle.getString("schoolname"));
                    Intent intent = null;
                    String txt = "PTM Reminder\nFor " + bundle.getString("sclass") + " " + bundle.getString("ssection") + "\nRegards, " + bundle.getString("schoolname");
                    intent = new Intent(getBaseContext(), AlarmReceiver.class);
                    intent.putExtra("name", txt);
                    // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmcode, intent, PendingIntent.FLAG_ONE_SHOT);
                    AlarmManager alarmManager = (AlarmManager) (this.getSystemService(Context.ALARM_SERVICE));
                    // RTC_WAKEUP compares ptime with wall-clock time and wakes the device when it
                    // is reached; the system may defer the delivery of an alarm set this way.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, ptime, pendingIntent);
                }
            }
            sendNotification(bundle);
        }
    }

    private void sendNotification(Bundle bundle) {
        String messageBody = bundle.getString("message");

        // Overwrites the "SCODE" preference with this message's school code, the same key that
        // MyTimeTable, NextTest and Navigation_menu read.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("SCODE", bundle.getString("scode")).apply();
        Intent intent;
        if (bundle.getString("mtype").equals("L")) {
            intent = new Intent(this, zoom_class.class);
        } else {
            intent = new Intent(this, Push_Notc.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and no flags, every notification aimed at the same activity shares
        // one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, 0);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // An mtype not listed below keeps an empty title; the body text comes from tickerText in
        // every case.
        String title = "";
        if (bundle.getString("mtype").equals("N")) {
            title = "School Notice " + messageBody;
        } else if (bundle.getString("mtype").equals("H")) {
            title = "School Homework " + messageBody;
        } else if (bundle.getString("mtype").equals("C")) {
            title = "School Circular " + messageBody;
        } else if (bundle.getString("mtype").equals("P")) {
            title = "School PTM Notice " + messageBody;
        } else if (bundle.getString("mtype").equals("V")) {
            title = "School Voice Notice " + messageBody;
        } else if (bundle.getString("mtype").equals("L")) {
            title = "LIVE CLASS " + messageBody;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0 (API 26). Creating an existing channel
        // id again does not change its sound or vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The values alternate between off and on durations, in milliseconds.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                .setSmallIcon(R.drawable.small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.snoti))
                .setContentTitle(title)
                .setContentText(bundle.getString("tickerText"))
                .setTicker(bundle.getString("tickerText"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Using the current time as the id gives each notification its own id, so a new one is
        // added instead of replacing an earlier one.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        if (bundle.getString("mtype").equals("V")) {
            // The audio URL is the webpath field followed directly by the subtitle field.
            final String url = bundle.getString("webpath") + bundle.getString("subtitle");
            Timer timer = new Timer();
            // The task runs on the Timer's own thread one second after posting, so the blocking
            // prepare below does not hold up the service's thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel(); // the one task has started: end the timer's thread
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Releases the player when playback ends; the catch releases it when loading
                    // or starting fails.
                    mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                    try {
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepare(); // might take long! (for buffering, etc)
                        mediaPlayer.setVolume(1, 1);
                        mediaPlayer.start();
                    } catch (Exception e) {
                        mediaPlayer.release();
                    }
                }
            }, 1000);
        }
    }
}
