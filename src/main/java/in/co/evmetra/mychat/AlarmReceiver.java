/*
 * Turns a broadcast into a high-importance "Reminder" notification whose text is the intent's
 * "name" extra.
 */
package in.co.evmetra.mychat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("name");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification must belong to a channel. Creating a channel that
        // already exists with the same id changes nothing, so doing it on every broadcast is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("my_channel_01", "my_channel", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "my_channel_01")
                .setSmallIcon(R.drawable.small)
                .setContentTitle("Reminder")
                .setContentText(name)
                .setTicker(name)
                .setAutoCancel(true);
        // The notification id is the current time cut to an int, so reminders that arrive at
        // different moments get different ids and do not replace each other.
        notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
    }
}
