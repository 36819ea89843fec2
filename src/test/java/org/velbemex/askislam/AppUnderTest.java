/*
 * Base for the app's Robolectric tests. Each test prepares the host the way Start does, launches
 * QuestionListActivity, and drives it with taps, drawer entries and menu clicks. Every action is
 * followed by Start.settle, so background loads and main-thread work finish before anything is
 * asserted. launch replaces controller and activity, and the helpers read whichever fragment
 * currently sits in content_frame. After each test the app's static cache and database helper are
 * cleared so one test's data cannot leak into the next.
 */
package org.velbemex.askislam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.velbemex.askislam.data.DataInteraction;
import org.velbemex.askislam.data.DatabaseHelper;
import org.velbemex.askislam.data.Item;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as the start does, against the stand-in site, with helpers that act as a user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppUnderTest {
    protected ActivityController<QuestionListActivity> controller;
    protected QuestionListActivity activity;
    /** What the player was asked to play, in order. */
    protected final List<DataSource> played = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        Start.prepareHost();
        // This replaces the provider prepareHost just set. The duration stays the same, but each
        // source is also recorded, so tests can check what was played and in what order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(Start.AUDIO_DURATION, 0);
        });
    }

    /** The app keeps its cache and database helper in statics, which outlive a test's context. */
    @After
    public void forgetAppState() throws Exception {
        DataInteraction.ITEM_MAP.clear();
        // mInstance is private, so reflection is used to close and clear it. The next getInstance
        // then builds a fresh helper for the next test's context.
        Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        DatabaseHelper database = (DatabaseHelper) instance.get(null);
        if (database != null) database.close();
        instance.set(null, null);
    }

    protected static String home() {
        // The site's base address, read from a system property. Tests prefix it to paths such as
        // "/prayer/times/fajr/" to form full keys.
        return System.getProperty("askislam.home");
    }

    protected static Intent questionIntent(String key) {
        // This is the intent the app treats as "open this item". The key may be just a path, as in
        // questionIntent("/prayer/").
        return new Intent(QuestionListActivity.ARG_ACTION).putExtra(QuestionListActivity.ARG_ITEM_KEY, key);
    }

    protected void launch(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible. settle then runs
        // the background loads those steps queued.
        controller = Robolectric.buildActivity(QuestionListActivity.class, intent).setup();
        activity = controller.get();
        Start.settle();
    }

    protected void launch() throws InterruptedException {
        launch(new Intent(RuntimeEnvironment.getApplication(), QuestionListActivity.class));
    }

    protected Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected ListView list() {
        // The cast fails when content_frame holds a question or About screen, so call this only
        // while a list is shown.
        return ((QuestionListFragment) content()).getListView();
    }

    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Reads the adapter rather than the list's child views, so rows that are off screen are
        // included too.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            rows.add(((Item) list().getAdapter().getItem(i)).getText());
        }
        return rows;
    }

    /** The row as the list shows it. */
    protected View row(String text) {
        // Builds a fresh row view at that index. indexOf gives -1 for a text that is not listed,
        // and getView then fails, so callers must name an existing row.
        return list().getAdapter().getView(rows().indexOf(text), null, list());
    }

    protected void tap(String text) throws InterruptedException {
        int position = rows().indexOf(text);
        // The position doubles as the row id, as the list's click handling receives both.
        list().performItemClick(row(text), position, position);
        Start.settle();
    }

    protected void drawer(int position) throws InterruptedException {
        ListView entries = (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        // A freshly built row view is enough, because the drawer's listener uses only the
        // position.
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        Start.settle();
    }

    protected void clickMenu(int id) throws InterruptedException {
        shadowOf(activity).clickMenuItem(id);
        Start.settle();
    }

    protected boolean menuShows(int id) {
        Toolbar actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        // The support action bar is a Toolbar with this id. findItem returns null for an id
        // missing from the current menu, so this throws instead of returning false.
        return actionBar.getMenu().findItem(id).isVisible();
    }

    protected String text(int id) {
        // The id is looked up in the current content fragment's view, not in the whole window.
        return ((TextView) content().getView().findViewById(id)).getText().toString();
    }

    protected static void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; connected installs a Wi-Fi network in the
        // CONNECTED state.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }
}
