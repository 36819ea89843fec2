package org.velbemex.askislam.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Schedules and cancels the daily alarm that AlarmReceiver turns into the answer of the day.
 */
public class AlarmHelper {
    private final AlarmManager alarmManager;
    private final PendingIntent alarmIntent;

    public AlarmHelper(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Repeats daily from the next time the clock shows that hour, replacing any earlier alarm.
     */
    public void setNotifyAlarm(int hour) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = (Calendar) now.clone();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (!calendar.after(now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public void cancelAlarm() {
        alarmManager.cancel(alarmIntent);
    }
}
