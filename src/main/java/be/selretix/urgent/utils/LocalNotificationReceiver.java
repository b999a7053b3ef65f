/*
 * Handles the "ACTION_PAUSE_ENDED" broadcast in two steps. It first forwards the action as an
 * in-process local broadcast, so running screens registered with LocalBroadcastManager learn of
 * it. It then posts a system notification built from the "keyTitle" and "keyText" extras, which
 * the sender must supply. Tapping the notification opens MainActivity with "keyNotification" set
 * to true.
 */
package be.selretix.urgent.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import be.selretix.urgent.R;
import be.selretix.urgent.activities.MainActivity;

public final class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals("ACTION_PAUSE_ENDED")) {
            final Intent localIntent = new Intent("ACTION_PAUSE_ENDED");
            LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            localPushNotification(context, intent);
        }
    }

    private void localPushNotification(Context context, Intent intent) {
        final Bundle bundle     = intent.getExtras();
        final CharSequence title = bundle.getString("keyTitle");
        final CharSequence expanded = bundle.getString("keyText");

        final Intent notifyIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task, which receives
        // the intent in onNewIntent instead of being started again.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyIntent.putExtra("keyNotification", true);

        final PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, notifyIntent, 0);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setSmallIcon(R.drawable.ic_launcher).setTicker(context.getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());

        builder.setContentTitle(title);
        builder.setContentText(expanded);

        // Uses the device's default sound, vibration and light pattern.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        // Auto-cancel removes the notification once it is tapped.
        builder.setAutoCancel(true).setContentIntent(contentIntent);

        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 10 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(10, builder.build());
    }
}
