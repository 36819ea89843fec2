/*
 * Builds the drawer's list in code from four fixed entries and hands each tap to the host activity
 * by list position, closing the drawer first. onAttach takes the host itself as the callback
 * target. The host must call setUp once its views exist. Before setUp, taps still reach the host,
 * but the drawer is not closed and the home button is not handled here, because the drawer fields
 * are still null.
 */
package org.velbemex.askislam;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/**
 * The navigation drawer: a list of the app's screens. A tap closes the drawer and hands the
 * entry's position to the host activity, which shows that screen.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the host activity. The positions follow the order of the entries.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * position is the index into ENTRIES: 0 Home, 1 Downloaded, 2 Settings, 3 About, as the
         * tests use with drawer(2) for Settings and drawer(3) for About.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * The order here defines the positions the host receives, so reordering or inserting an entry
     * changes which screen each position opens.
     */
    private static final String[] ENTRIES = {"Home", "Downloaded", "Settings", "About"};

    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onOptionsItemSelected below would not receive the home button's clicks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list has no layout resource. The white background keeps the content behind the
        // drawer from showing through.
        ListView listView = new ListView(inflater.getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(),
                android.R.layout.simple_list_item_1, android.R.id.text1, ENTRIES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ArrayAdapter is backed directly by ENTRIES, so the clicked position equals
                // the entry's index.
                selectItem(position);
            }
        });
        return listView;
    }

    /**
     * Joins the drawer to the action bar's home button.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // closeDrawer needs this view to know which drawer to close, so fragmentId must name the
        // view that holds this fragment.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toggle draws the home icon and opens or closes the drawer. syncState makes the icon
        // match the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    private void selectItem(int position) {
        // Still null if setUp was never called; the host is told of the tap either way.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle returns true only when the item was the home button and it moved the drawer;
        // any other item goes to the default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
