/*
 * Builds and posts the app's single notification. sendDailyAnswerNotification clears existing
 * notifications, creates the channel on Android O and later, and points a tap at the app's launch
 * activity. Given a QuestionItem, it adds the item key, a titled big-text body and a share action;
 * without one it shows a generic prompt. openAppNotification is the null-item form, and both post
 * under the same id, so a later call replaces the earlier notification.
 */
package org.velbemex.askislam.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import org.velbemex.askislam.QuestionListActivity;
import org.velbemex.askislam.R;
import org.velbemex.askislam.data.QuestionItem;

public class NotificationHelper {

    /**
     * Both notification kinds use this id, so notify updates the existing entry instead of adding
     * a second one.
     */
    private static final int mNotificationId = 101;
    private static final String CHANNEL_ID = "ask_islam_channel_01";

    public static void sendDailyAnswerNotification(Context context, @Nullable QuestionItem item) {
        final Resources res = context.getResources();
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted before the new one is shown.
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "ask_islam_channel";
            String CHANNEL_DESC = "Ask Islam's notification channel";

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(false);
            // Creating a channel that already exists does not duplicate it, so calling this for
            // every notification is allowed.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (item != null)
        {
            // The launched activity receives the item's key under ARG_ITEM_KEY together with
            // ARG_ACTION; a null item leaves the plain launch intent.
            activityIntent.putExtra(QuestionListActivity.ARG_ITEM_KEY, item.getKey());
            activityIntent.setAction(QuestionListActivity.ARG_ACTION);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a tap
        // carries the latest item's key rather than an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, -1, activityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        @SuppressLint("ResourceType") NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(contentIntent);
        if (item != null) {
            // The share chooser sends the item key as the message text and the item text as the
            // subject.
            builder.setContentTitle("Answer of the day")
                    .setContentText(item.getText())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(item.getText()))
                    .addAction(R.drawable.ic_share, res.getString(R.string.action_share),
                            PendingIntent.getActivity(context, 0,
                                    Intent.createChooser(new Intent(Intent.ACTION_SEND)
                                            .setType("text/plain")
                                            .putExtra(Intent.EXTRA_TEXT, item.getKey())
                                            .putExtra(Intent.EXTRA_SUBJECT, item.getText()),
                                            "Share question"),
                                    PendingIntent.FLAG_UPDATE_CURRENT));

        }
        else
        {
            // Without an item no title is set; only this prompt is shown.
            builder.setContentText("Learn something new with an answer today!");
        }
        notificationManager.notify(mNotificationId, builder.build());
    }

    public static void openAppNotification(Context context) {
        sendDailyAnswerNotification(context, null);
    }
}
