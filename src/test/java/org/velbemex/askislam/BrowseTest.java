/*
 * Checks browsing the question tree: the home list with its sub-topic summaries, opening a topic
 * and going back, a question's details and audio player, surviving activity recreation, offline
 * refresh, and topics the site lacks. Every test launches through AppUnderTest and asserts only
 * after settle, so the expected titles, rows and texts are the ones the site served by SiteServer
 * yields.
 */
package org.velbemex.askislam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;
import org.velbemex.askislam.data.DataInteraction;
import org.velbemex.askislam.data.TopicItem;

import java.util.Arrays;

public class BrowseTest extends AppUnderTest {

    @Test
    public void startShowsTheHomeTopicsWithTheirSubTopics() throws Exception {
        launch();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer)
                instanceof NavigationDrawerFragment);
        assertEquals("Ask Islam", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Prayer", "Fasting"), rows());
        // The subtitle of a home row is expected to join the topic's sub-topic names with ", " and
        // end with "...".
        assertEquals("Prayer Times, Prayer on a Journey...",
                ((TextView) row("Prayer").findViewById(R.id.rowSubTitle)).getText().toString());
    }

    @Test
    public void aTopicShowsItsSubTopicsAndQuestionsAndBackUsesTheCache() throws Exception {
        launch();
        tap("Prayer");
        assertEquals("Prayer", activity.getSupportActionBar().getTitle());
        // A topic lists its sub-topics before its questions.
        assertEquals(Arrays.asList("Prayer Times", "Prayer on a Journey", "Can a missed prayer be made up later?",
                "Is praying in congregation better than praying alone?"), rows());
        assertEquals("2", ((TextView) row("Prayer Times").findViewById(R.id.rowCount)).getText().toString());

        // Going offline before pressing back means the home list can only come from what was
        // cached at launch; a fresh fetch would leave the list empty.
        setNetwork(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        Start.settle();
        assertEquals("Ask Islam", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Prayer", "Fasting"), rows());
    }

    @Test
    public void aQuestionShowsItsDetailsAndPlaysItsAudio() throws Exception {
        launch();
        tap("Prayer");
        tap("Can a missed prayer be made up later?");
        assertEquals("Can a missed prayer be made up later?", text(R.id.qd_question));
        assertEquals("Sheikh Ahmad Saad", text(R.id.qd_author));
        assertEquals("2014-03-02", text(R.id.qd_date));
        assertEquals("Cairo, Egypt", text(R.id.qd_location));
        assertEquals("English", text(R.id.qd_language));
        // played.get(0) is the first source given to the player, so opening the question must
        // prepare the site's audio address before anything else.
        assertEquals(DataSource.toDataSource(home() + "/audio/missed-prayer.mp3"), played.get(0));
        // AUDIO_DURATION is 125000 ms, which is 125 s or 2 min 5 s, shown as "02:05".
        assertEquals("02:05", text(R.id.qd_duration));

        QuestionDetailFragment question = (QuestionDetailFragment) content();
        View playPause = content().getView().findViewById(R.id.qd_playPause);
        // The first click starts playback and the second pauses it, so one view toggles both ways.
        playPause.performClick();
        assertTrue(question.isPlaying());
        playPause.performClick();
        assertFalse(question.isPlaying());

        SeekBar seekBar = content().getView().findViewById(R.id.qd_seekBar);
        // The seek bar's maximum equals the reported duration in milliseconds, so progress values
        // are milliseconds into the track.
        assertEquals(Start.AUDIO_DURATION, seekBar.getMax());
        // fromUser is true, as for a drag. 60000 is one minute into the 125000 ms track, and the
        // player must seek there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        Start.settle();
        assertEquals(60000, question.getCurrentPosition());
    }

    @Test
    public void aRecreatedScreenKeepsTheListOrQuestionItShowed() throws Exception {
        launch();
        tap("Prayer");
        // Recreation destroys and rebuilds the activity, as a rotation would; the title and rows
        // must come back from saved state.
        recreate();
        assertEquals("Prayer", activity.getSupportActionBar().getTitle());
        assertEquals("Prayer Times", rows().get(0));

        tap("Can a missed prayer be made up later?");
        recreate();
        assertEquals("Can a missed prayer be made up later?", text(R.id.qd_question));
    }

    private void recreate() throws InterruptedException {
        controller.recreate();
        // After recreate the controller holds a new activity instance; without this the field
        // would still point at the destroyed one.
        activity = controller.get();
        Start.settle();
    }

    @Test
    public void withoutConnectionAListOffersRefreshAndLoadsOnceTheNetworkIsBack() throws Exception {
        setNetwork(false);
        launch();
        // With no connection nothing loads, and the list's empty view explains why instead.
        assertEquals(0, list().getAdapter().getCount());
        assertEquals("No data connection, hit refresh to try again",
                ((TextView) list().getEmptyView()).getText().toString());
        // The refresh item appears only while a load has failed.
        assertTrue(menuShows(R.id.menu_item_refresh));

        setNetwork(true);
        // Once the network is back, refresh loads the home list and hides the item again.
        clickMenu(R.id.menu_item_refresh);
        assertEquals(Arrays.asList("Prayer", "Fasting"), rows());
        assertFalse(menuShows(R.id.menu_item_refresh));
    }

    @Test
    public void withoutConnectionAQuestionOffersRefreshAndLoadsOnceTheNetworkIsBack() throws Exception {
        setNetwork(false);
        // Opening a question directly while offline shows noNetworkLayout instead of details, with
        // its own refresh item.
        launch(questionIntent("/prayer/times/fajr/"));
        assertEquals(View.VISIBLE, content().getView().findViewById(R.id.noNetworkLayout).getVisibility());
        assertTrue(menuShows(R.id.menu_item_refreshQuestion));

        setNetwork(true);
        clickMenu(R.id.menu_item_refreshQuestion);
        assertEquals("When does the time for the dawn prayer end?", text(R.id.qd_question));
        assertEquals(View.GONE, content().getView().findViewById(R.id.noNetworkLayout).getVisibility());
        assertFalse(menuShows(R.id.menu_item_refreshQuestion));
    }

    @Test
    public void aPageWithoutQuestionDetailsOffersRefresh() throws Exception {
        // "/prayer/" is a topic page, so read as a question it yields an empty question text, and
        // refresh is still offered.
        launch(questionIntent("/prayer/"));
        assertEquals("", text(R.id.qd_question));
        assertTrue(menuShows(R.id.menu_item_refreshQuestion));
    }

    @Test
    public void aTopicTheSiteDoesNotHoldShowsAnEmptyList() throws Exception {
        // Seeds the cache with a home topic whose only child is a key the site does not serve, so
        // the home list shows "Missing" without a fetch that could fail.
        TopicItem cachedHome = new TopicItem(home(), "Home", null, null);
        cachedHome.addItem(new TopicItem("/no-such-topic/", "Missing", "", null));
        DataInteraction.addItem(cachedHome);
        launch();
        tap("Missing");
        assertEquals("Missing", activity.getSupportActionBar().getTitle());
        // The failed load leaves an empty list, while the title still takes the tapped row's text.
        assertEquals(0, list().getAdapter().getCount());
    }
}
