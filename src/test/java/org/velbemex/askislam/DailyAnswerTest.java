/*
 * Follows the daily answer from alarm to screen. AlarmHelper schedules a broadcast to
 * AlarmReceiver; firing it posts notification 101 with a prompt, and after background loads settle
 * the same id carries a question. The question's tap intent and its Share action both carry the
 * question's key. The tap intent is then checked twice: as a fresh launch, and as a new intent
 * delivered to an activity already running.
 */
package org.velbemex.askislam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.velbemex.askislam.utils.AlarmHelper;
import org.velbemex.askislam.utils.AlarmReceiver;

public class DailyAnswerTest extends AppUnderTest {

    @Test
    public void theAlarmGivesTheAnswerOfTheDayWhoseTapOpensTheQuestion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Hour 8 schedules the next 08:00; this test checks only that the alarm targets
        // AlarmReceiver.
        new AlarmHelper(app).setNotifyAlarm(8);
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // send delivers the broadcast as if the alarm fired. Idling the main looper runs the
        // receiver, but not yet the held background tasks.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Only the prompt is posted before settle; the same id 101 is replaced once the load
        // finishes.
        assertEquals("Learn something new with an answer today!",
                notifications.getNotification(101).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Start.settle();
        Notification answer = notifications.getNotification(101);
        assertEquals("Answer of the day", answer.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        String question = answer.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        Intent tap = shadowOf(answer.contentIntent).getSavedIntent();
        assertEquals(QuestionListActivity.ARG_ACTION, tap.getAction());
        String key = tap.getStringExtra(QuestionListActivity.ARG_ITEM_KEY);

        // The Share action's intent wraps the send intent under EXTRA_INTENT, whose text must be
        // the same key the tap opens.
        Notification.Action share = answer.actions[0];
        assertEquals("Share", share.title);
        Intent send = shadowOf(share.actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(key, send.getStringExtra(Intent.EXTRA_TEXT));

        // The question shown must be the one the notification named.
        launch(tap);
        assertEquals(question, text(R.id.qd_question));

        launch();
        // The already running activity must switch to the question on a new intent, not only when
        // first created.
        controller.newIntent(tap);
        Start.settle();
        assertEquals(question, text(R.id.qd_question));
    }
}
