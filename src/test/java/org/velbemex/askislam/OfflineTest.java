/*
 * Checks saving questions for offline use. Saving writes the audio into app files and the question
 * into the database, and saving a saved question removes both. Save and share do nothing until the
 * question has loaded, and a failed audio download saves nothing. The Downloaded screen lists
 * saved questions and plays their local files, and database reads close their cursors. FAJR is a
 * question the site serves; fajr() builds the same item directly so tests can seed the database
 * without a download.
 */
package org.velbemex.askislam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.velbemex.askislam.data.DataInteraction;
import org.velbemex.askislam.data.DatabaseHelper;
import org.velbemex.askislam.data.QuestionItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;

public class OfflineTest extends AppUnderTest {
    private static final String FAJR = "/prayer/times/fajr/";
    private static final String FAJR_TEXT = "When does the time for the dawn prayer end?";

    /** The fajr question as the stand-in site gives it, before it is saved. */
    private static QuestionItem fajr() {
        // Its key and audio address are full URLs built from home(); the saved audio file is
        // looked up by the address's last segment, fajr.mp3.
        return new QuestionItem(home() + FAJR, FAJR_TEXT, "01:50", "2015-01-20",
                "Ustadh Yusuf Khan", "English", "London, UK", home() + "/audio/fajr.mp3", false);
    }

    @Test
    public void savingKeepsTheAudioAndTheQuestionAndSavingAgainRemovesBoth() throws Exception {
        launch(questionIntent(FAJR));
        // Saving downloads the audio; once settled, the file holds exactly the bytes the site
        // served.
        clickMenu(R.id.menu_item_saveQuestion);
        File audio = new File(activity.getFilesDir(), "fajr.mp3");
        assertEquals("ID3 audio of fajr\n", new String(Files.readAllBytes(audio.toPath()), "UTF-8"));
        DatabaseHelper database = DatabaseHelper.getInstance(activity);
        // Saved questions are stored under the full key, home() plus the path.
        assertEquals(FAJR_TEXT, database.getQuestionItemByKey(home() + FAJR).getText());

        // The same question is reopened before the second save, which then removes both the file
        // and the row.
        controller.newIntent(questionIntent(FAJR));
        Start.settle();
        clickMenu(R.id.menu_item_saveQuestion);
        assertFalse(audio.exists());
        assertNull(database.getQuestionItemByKey(home() + FAJR));
    }

    @Test
    public void saveAndShareDoNothingUntilTheQuestionHasLoaded() throws Exception {
        // No settle yet, so the question's load is still queued and the menu clicks arrive before
        // any data.
        controller = Robolectric.buildActivity(QuestionListActivity.class, questionIntent(FAJR)).setup();
        activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_saveQuestion);
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        // Share started no chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Start.settle();
        assertEquals(FAJR_TEXT, text(R.id.qd_question));
        // After the load finishes, the early save click must not have stored the question.
        assertNull(DatabaseHelper.getInstance(activity).getQuestionItemByKey(home() + FAJR));
    }

    @Test
    public void readingSavedQuestionsClosesTheirCursors() throws Exception {
        DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        database.addQuestionItem(fajr());
        database.getReadableDatabase(); // addQuestionItem closes the database; reopen it before counting
        // ShadowCloseGuard records resources released without being closed. The count must not
        // change across the reads, including the lookup of a key that was never saved.
        int open = ShadowCloseGuard.getErrors().size();
        database.getQuestionItemByKey(home() + FAJR);
        database.getQuestionItemByKey(home() + "/not/saved/");
        database.getQuestionItems();
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void anAudioDownloadThatFailsSavesNothing() throws Exception {
        // This key is not on the site, so it is seeded into the cache; the question then opens,
        // but its audio address returns 404.
        String key = home() + "/prayer/unpublished/";
        DataInteraction.addItem(new QuestionItem(key, "A question whose audio is gone", "00:10",
                "2020-01-01", "Someone", "English", "Here", home() + "/audio/gone.mp3", false));
        launch(questionIntent(key));
        clickMenu(R.id.menu_item_saveQuestion);
        // The toast carries the server's status line, and neither a partial file nor a database
        // row may remain.
        assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "gone.mp3").exists());
        assertNull(DatabaseHelper.getInstance(activity).getQuestionItemByKey(key));
    }

    @Test
    public void downloadedListsTheSavedQuestionsAndPlaysTheirFiles() throws Exception {
        launch();
        drawer(1);
        assertEquals("Downloaded", activity.getSupportActionBar().getTitle());
        assertEquals(0, list().getAdapter().getCount());
        assertEquals("No questions downloaded", ((TextView) list().getEmptyView()).getText().toString());

        // The database row and a one-byte file are added after Downloaded was first shown. Leaving
        // and reopening Downloaded reloads its list.
        DatabaseHelper.getInstance(activity).addQuestionItem(fajr());
        try (FileOutputStream out = activity.openFileOutput("fajr.mp3", 0)) {
            out.write(1);
        }
        drawer(0);
        drawer(1);
        assertEquals(Collections.singletonList(FAJR_TEXT), rows());
        tap(FAJR_TEXT);
        assertEquals("Ustadh Yusuf Khan", text(R.id.qd_author));
        // The last source played is the local file's absolute path, not the site's audio address.
        assertEquals(DataSource.toDataSource(new File(activity.getFilesDir(), "fajr.mp3").getAbsolutePath()),
                played.get(played.size() - 1));
    }

    @Test
    public void shareSendsTheQuestionsKeyAndText() throws Exception {
        launch(questionIntent(FAJR));
        clickMenu(R.id.menu_item_share);
        // Share starts a chooser wrapping ACTION_SEND, with the full key as text and the question
        // as subject.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(home() + FAJR, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(FAJR_TEXT, send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
