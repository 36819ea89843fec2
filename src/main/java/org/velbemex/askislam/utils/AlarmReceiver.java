/*
 * On each alarm broadcast, posts a generic notification at once, then starts the download task,
 * whose answer notification later replaces it.
 */
package org.velbemex.askislam.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.velbemex.askislam.http.GetDailyAnswerTask;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.openAppNotification(context);
        new GetDailyAnswerTask(context).execute();
    }
}
