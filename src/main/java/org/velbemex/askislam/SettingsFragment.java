/*
 * Shows the settings screen from R.xml.settings and keeps the notification alarm in step with it.
 * While resumed it listens for preference changes: turning notifications off cancels the alarm and
 * turning them on schedules it for the stored hour. Changing the time reschedules the alarm and
 * rewrites the time preference's summary to describe the chosen hour.
 */
package org.velbemex.askislam;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import org.velbemex.askislam.utils.AlarmHelper;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_PREF_NOTIFY ="pref_notify";
    public static final String KEY_PREF_NOTIFY_TIME = "pref_notify_time";
    public static final String KEY_PREF_AUTO_PLAY = "pref_auto_play";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        updateNotifyTimeSummary();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null)
            view.setBackgroundColor(Color.WHITE);
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(KEY_PREF_NOTIFY)) {
            AlarmHelper alarmHelper = new AlarmHelper(getActivity());

            if (!sharedPreferences.getBoolean(KEY_PREF_NOTIFY,false)) {
                alarmHelper.cancelAlarm();
            } else {
                // The time is stored as a string holding an hour, "8" if unset, and parsed to an
                // int for the alarm.
                String time = sharedPreferences.getString(KEY_PREF_NOTIFY_TIME,"8");
                alarmHelper.setNotifyAlarm(Integer.parseInt(time));
            }
        } else if (key.equals(KEY_PREF_NOTIFY_TIME)) {
            updateNotifyTimeSummary();

            AlarmHelper alarmHelper = new AlarmHelper(getActivity());
            String time = sharedPreferences.getString(KEY_PREF_NOTIFY_TIME,"8");
            alarmHelper.setNotifyAlarm(Integer.parseInt(time));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed in onPause, so changes made
        // while paused are not handled here.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private void updateNotifyTimeSummary() {
        Preference pref = findPreference(KEY_PREF_NOTIFY_TIME);
        if (pref == null) return;

        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        String time = sharedPreferences.getString(KEY_PREF_NOTIFY_TIME,"");
        String summary = "Receive Answer of the Day ";
        // Hours 8, 13, 16 and 20 get a phrase each; any other number leaves the summary as the
        // bare prefix.
        int t = Integer.parseInt(time);
        switch(t) {
            case 8:
                summary += "in the Morning.";
                break;
            case 13:
                summary += "around Lunchtime.";
                break;
            case 16:
                summary += "in the Afternoon.";
                break;
            case 20:
                summary += "at Night.";
                break;
        }
        pref.setSummary(summary);
    }
}
