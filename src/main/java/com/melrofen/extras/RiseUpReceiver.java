package com.melrofen.extras;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;

/**
 * Based on the alarm exposed in the form for setting a reminder, this
 * class will create a notification based on the message passed in along
 * with the intent.
 * 
 * Tapping the notification opens the main rise up screen (default
 * activity for the app).
 */

public class RiseUpReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Get the alarm message passed in this intent
    String message = intent.getStringExtra("MESSAGE_EXTRA");

    // Create the notification with the message, opening the main screen
    // when it is tapped
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);

    // ACTION_MAIN with CATEGORY_LAUNCHER makes this intent match the one the launcher uses to
    // start the app.
    Intent resultIntent = new Intent(context, RiseUpMainActivity.class);
    resultIntent.setAction(Intent.ACTION_MAIN);
    resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

    // Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses one PendingIntent and
    // refreshes its extras.
    PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
        0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    // Auto cancel removes the notification once it is tapped.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(
        context).setSmallIcon(R.drawable.nav_bar_logo)
        .setContentTitle(
            "Rise Up + Recover "
                + context.getResources().getString(
                    R.string.title_extras_reminder_popup))
        .setContentText(message)
        .setTicker(
            context.getResources().getString(
                R.string.title_extras_reminder_popup)
                + ": " + message).setContentIntent(resultPendingIntent)
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
        .setAutoCancel(true);

    // The fixed id 0 means a new reminder replaces any reminder notification still on screen,
    // rather than adding a second one.
    notificationManager.notify(0, builder.getNotification());
  }
}
