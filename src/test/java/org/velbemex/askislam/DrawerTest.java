/*
 * Checks the drawer and the screens it opens. The home button toggles the drawer; Settings
 * schedules, replaces and cancels the daily alarm and turns on auto play; About shows the version;
 * Home returns to the home list from deeper screens. Settings lives in the framework fragment
 * manager, while lists and questions live in the support one. Both managers use content_frame at
 * different times, and the last test checks that going home clears the framework one.
 */
package org.velbemex.askislam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DrawerTest extends AppUnderTest {

    @Test
    public void theHomeButtonOpensAndClosesTheDrawer() throws Exception {
        launch();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // android.R.id.home is the button the drawer toggle handles in
        // NavigationDrawerFragment.onOptionsItemSelected.
        clickMenu(android.R.id.home);
        drawFrames();
        assertTrue(drawerLayout.isDrawerOpen(Gravity.START));
        clickMenu(android.R.id.home);
        drawFrames();
        // isDrawerVisible is false only once the drawer is fully closed, not while it is still
        // sliding shut.
        assertFalse(drawerLayout.isDrawerVisible(Gravity.START));
    }

    /** The drawer slides as the window is drawn, which the host does not do by itself. */
    private void drawFrames() {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give about 960 ms of animation time, with a draw after each step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    @Test
    public void settingsScheduleReplaceAndCancelTheDailyAlarm() throws Exception {
        launch();
        // Position 2 is Settings in the drawer's entries.
        drawer(2);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        ((CheckBoxPreference) settings.findPreference(SettingsFragment.KEY_PREF_NOTIFY)).setChecked(true);
        Start.settle();
        assertDailyAt(8, alarms.getScheduledAlarms());

        ListPreference time = (ListPreference) settings.findPreference(SettingsFragment.KEY_PREF_NOTIFY_TIME);
        // The value is the hour as a string. The summary follows it, and the earlier alarm is
        // replaced rather than joined, since exactly one alarm must remain.
        time.setValue("20");
        Start.settle();
        assertEquals("Receive Answer of the Day at Night.", time.getSummary());
        assertDailyAt(20, alarms.getScheduledAlarms());

        ((CheckBoxPreference) settings.findPreference(SettingsFragment.KEY_PREF_NOTIFY)).setChecked(false);
        Start.settle();
        // Turning notifications off cancels the alarm, leaving none scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private static void assertDailyAt(int hour, List<ShadowAlarmManager.ScheduledAlarm> scheduled) {
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        // The trigger time is read back in the local time zone, the same zone setNotifyAlarm's
        // Calendar used.
        at.setTimeInMillis(scheduled.get(0).triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The alarm must fall within the next day. For example, at 21:00 an 8 o'clock alarm lands
        // tomorrow at 08:00, 11 hours ahead; at 07:00 it lands today, one hour ahead.
        assertTrue(scheduled.get(0).triggerAtTime > System.currentTimeMillis());
        assertTrue(scheduled.get(0).triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).interval);
    }

    @Test
    public void autoPlayStartsPlaybackOncePrepared() throws Exception {
        launch();
        drawer(2);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        ((CheckBoxPreference) settings.findPreference(SettingsFragment.KEY_PREF_AUTO_PLAY)).setChecked(true);
        // Auto play is on before the question arrives, so after settle the player should already
        // be playing once prepared.
        controller.newIntent(questionIntent("/prayer/times/fajr/"));
        Start.settle();
        assertTrue(((QuestionDetailFragment) content()).isPlaying());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() throws Exception {
        launch();
        drawer(3);
        assertTrue(content() instanceof AboutActivity.PlaceholderFragment);
        // The expected text assumes the build's VERSION_NAME is "2.1".
        assertEquals("Version 2.1", text(R.id.about_version));
        assertTrue(((TextView) content().getView().findViewById(R.id.about_version)).isShown());
    }

    @Test
    public void homeReturnsToTheHomeListFromDeeperScreens() throws Exception {
        launch();
        tap("Prayer");
        tap("Prayer Times");
        tap("When does the time for the dawn prayer end?");
        // Home from a question three levels deep must restore the home list and title.
        drawer(0);
        assertEquals("Ask Islam", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Prayer", "Fasting"), rows());

        drawer(2);
        drawer(0);
        // Going home from Settings must remove the Settings fragment, which lives in the framework
        // fragment manager.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.content_frame));
        assertEquals(Arrays.asList("Prayer", "Fasting"), rows());
    }
}
