/*
 * Lists topics and questions for one level of the site, or the saved questions. A factory fixes
 * each instance's source: the home and topic lists use Web and load by URL, while the saved list
 * uses Downloaded and reads the local database. Loading runs in onCreateView. A Web list uses a
 * stored TopicItem for its URL when there is one, downloads with DownloadTopicListTask when there
 * is none, and asks the activity to show refresh when offline. A tapped topic opens a nested list
 * and any other item opens its question detail, both pushed on the "LIST" back stack.
 */
package org.velbemex.askislam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Objects;

import org.velbemex.askislam.data.DataInteraction;
import org.velbemex.askislam.data.DatabaseHelper;
import org.velbemex.askislam.data.Item;
import org.velbemex.askislam.data.TopicItem;
import org.velbemex.askislam.http.DownloadTopicListTask;
import org.velbemex.askislam.utils.QuestionAdapter;
import org.velbemex.askislam.utils.Utilities;

/**
 * A list fragment showing topics and questions, either loaded from the
 * web or from the downloaded questions.
 */
public class QuestionListFragment extends ListFragment {

    // region Members
    private static final String HOME = System.getProperty("askislam.home", "https://www.askislam.org");
    /**
     * state, key and title are set by the factory methods below and kept in the saved state, as
     * a fragment that the framework recreates comes back through the empty constructor.
     */
    private QuestionListActivity.State state;
    private String key = null;
    private String title = null;
    // endregion

    // region "Constructor"
    public static QuestionListFragment getHomeInstance() {
        // The home list has no key, so load uses HOME itself as its URL.
        QuestionListFragment f = new QuestionListFragment();
        f.state = QuestionListActivity.State.Web;
        f.title = "Ask Islam";
        return f;
    }

    public static QuestionListFragment getListInstance(String key, String text) {
        QuestionListFragment f = new QuestionListFragment();
        f.state = QuestionListActivity.State.Web;
        f.key = key;
        f.title = text;
        return f;
    }

    /**
     * The key "Downloaded" is never used as a URL, since onCreateView and refresh call load only
     * for Web lists.
     */
    public static QuestionListFragment getSavedInstance() {
        QuestionListFragment f = new QuestionListFragment();
        f.state = QuestionListActivity.State.Downloaded;
        f.title ="Downloaded";
        f.key = "Downloaded";
        return  f;
    }
    //endregion

    // region Fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            state = (QuestionListActivity.State) savedInstanceState.getSerializable("state");
            key = savedInstanceState.getString("key");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("state", state);
        outState.putString("key", key);
        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ListFragment builds its own list view with the empty-text area that onViewCreated fills.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Runs each time the view is made, including a return from the back stack, so a Web list
        // checks the store again then.
        switch (state) {
            case Web:
                load(key);
                break;
            case Downloaded:
                loadSaved();
                break;
        }

        // Setting the title here means returning to a list restores its heading in the action bar.
        Objects.requireNonNull(((QuestionListActivity) Objects.requireNonNull(getActivity())).getSupportActionBar())
                .setTitle(title);
        return root;
    }
    // endregion

    // region Loaders
    public void load(String key) {
        // Example: a null key gives HOME, "/topic/x" gives HOME + "/topic/x", and a full URL
        // starting with HOME is kept.
        String url = HOME;
        if (key != null) {
            if (key.startsWith(HOME))
                url = key;
            else
                url = HOME + key;
        }
        Item item = DataInteraction.getItem(getActivity().getApplicationContext(),url);

        if (item == null)
        {
            if (Utilities.hasNetwork(getActivity())) {
                // The last argument is true only for the home list, whose key is null.
                DownloadTopicListTask topicListTask = new DownloadTopicListTask(getActivity(), this,key == null);
                topicListTask.execute(url);
            } else {
                displayNoNetwork();
            }
        } else {
            // Any stored item found for a list URL is cast to TopicItem.
            TopicItem topicItem = (TopicItem)item;
            setListAdapter(new QuestionAdapter(getActivity(), topicItem.getItems()));
        }
    }

    public void loadSaved() {
        // Saved questions are read from the database on each load, with no network access.
        DatabaseHelper localDB = DatabaseHelper.getInstance(getActivity());
        setListAdapter(new QuestionAdapter(getActivity(), localDB.getQuestionItems()));
    }
    // endregion

    // region Privates
    private void displayNoNetwork() {
        ((QuestionListActivity) getActivity()).setRefreshEnabled(true);
        // An empty adapter makes the list show its empty text, the no-connection message set in
        // onViewCreated.
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                new ArrayList<String>()));
    }
    // endregion

    // region Overrides
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // A TopicItem opens a child list titled with its text; any other item opens the detail
        // screen for its key.
        Item item = (Item)listView.getItemAtPosition(position);
        if (item instanceof TopicItem) {
            TopicItem topic = (TopicItem)item;
            Utilities.showFragment(getActivity().getSupportFragmentManager(),
                    QuestionListFragment.getListInstance(topic.getKey(),topic.getText()),
                    R.id.content_frame,"LIST",true,true);

        } else {
            Utilities.showFragment(getActivity().getSupportFragmentManager(),
                    QuestionDetailFragment.getInstance(item.getKey()),
                    R.id.content_frame,"LIST",true,true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (state == QuestionListActivity.State.Downloaded) {
            setEmptyText("No questions downloaded");
        } else {
            setEmptyText("No data connection, hit refresh to try again");
        }
    }
    // endregion

    // region Refresh
    public void refresh() {
        // Only Web lists reload; the Downloaded case has no branch and refresh does nothing for
        // it.
        switch (state) {
            case Web:
                load(key);
                break;
        }
    }
    // endregion
}
