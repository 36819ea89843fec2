/*
 * Hosts the navigation drawer and swaps screens in R.id.content_frame. A fresh start shows the
 * home topic list, then opens a question if the launching intent has the GoToQuestion action and
 * an item key; onNewIntent does the same for later intents. Drawer positions 0 to 3 select home,
 * downloaded questions, settings and about, and every screen pushed here uses the back stack name
 * "LIST". setRefreshEnabled drives the refresh menu item; QuestionListFragment turns it on when
 * offline, and tapping it reloads the list shown.
 */
package org.velbemex.askislam;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.velbemex.askislam.utils.Utilities;

/**
 * Main activity hosting the navigation drawer and the question list,
 * question detail, settings and about fragments.
 */
public class QuestionListActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    public static final String ARG_ACTION = "GoToQuestion";
    public static final String ARG_ITEM_KEY = "item_key";

    private boolean refreshEnabled = false;
    private MenuItem mnuRefresh = null;

    // region NavigationDrawerCallbacks
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments

        // root the backstack
        getFragmentManager().popBackStack();

        // Position 0 pops the "LIST" entries, inclusive, returning to the home list added in
        // onCreate without a back stack entry.
        switch (position) {
            case 0:
                getSupportFragmentManager().popBackStack("LIST",FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case 1:
                Utilities.showFragment(getSupportFragmentManager(),
                        QuestionListFragment.getSavedInstance(), R.id.content_frame,"LIST",true,true);
                break;
            // Settings is a platform PreferenceFragment, so it goes through the platform fragment
            // manager; the popBackStack at the top of this method removes it on the next
            // selection.
            case 2:
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new SettingsFragment())
                        .addToBackStack("LIST")
                        .commit();
                break;
            case 3:
                Utilities.showFragment(getSupportFragmentManager(),
                        new AboutActivity.PlaceholderFragment(), R.id.content_frame,"LIST",true,true);
                break;
        }

    }
    // endregion

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the action bar is made: before setContentView,
        // and before super.onCreate restores fragments whose options menus reach the action bar.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // With readAgain false, defaults from the settings XML are written only if they have never
        // been set, so flags such as autoplay have a value when read.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        setContentView(R.layout.activity_question_list);

        // Set up the drawer.
        NavigationDrawerFragment drawerFragment =
                (NavigationDrawerFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.navigation_drawer);
        // The drawer fragment comes from the layout, so it exists only after setContentView.
        drawerFragment.setUp(
                R.id.navigation_drawer,
                findViewById(R.id.drawer_layout));

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setHomeButtonEnabled(true);

        // A recreated activity keeps the screens that the framework restored.
        if (savedInstanceState != null) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_frame, QuestionListFragment.getHomeInstance());
        ft.commit();
        // Runs only on a fresh start; a recreated activity already restored any detail screen that
        // an earlier intent opened.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String key;

        // The action is compared ignoring case; an intent without this action or without a key
        // leaves the current screen as it is.
        if (ARG_ACTION.equalsIgnoreCase(action)) {
            key = intent.getStringExtra(ARG_ITEM_KEY);
            if (key != null) {
                Utilities.showFragment(getSupportFragmentManager(),
                        QuestionDetailFragment.getInstance(key),
                        R.id.content_frame, "LIST",true,true);
            }
        }
    }

    // region Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        mnuRefresh= menu.findItem(R.id.menu_item_refresh);
        // Applies a refresh state that was set before the menu existed.
        setRefreshEnabled(refreshEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_refresh) {
            // Hides refresh at once; a list that fails to load again shows it through
            // setRefreshEnabled(true).
            setRefreshEnabled(false);
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f instanceof  QuestionListFragment) {
                ((QuestionListFragment)f).refresh();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setRefreshEnabled(boolean flag) {
        refreshEnabled = flag;
        if (mnuRefresh == null) return;
        mnuRefresh.setVisible(flag);
    }
    // endregion

    // region Enum
    public enum State {
        Web,
        Downloaded,
    }
    // endregion
}
