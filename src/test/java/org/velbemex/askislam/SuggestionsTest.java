/*
 * Checks that a query returns stored suggestions containing it at any position, newest first, and
 * that inserting a suggestion again leaves one copy at the top.
 */
package org.velbemex.askislam;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.velbemex.askislam.data.DatabaseHelper;
import org.velbemex.askislam.utils.SuggestionSimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsTest extends AppUnderTest {

    @Test
    public void suggestionsMatchAnywhereMostRecentFirstAndAgainMovesToTheTop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper database = DatabaseHelper.getInstance(app);
        for (String word : new String[] {"prayer times", "fasting", "night prayer", "prayer times"}) {
            database.insertSuggestion(word);
            // The pause keeps consecutive inserts from sharing a time, so the most-recent-first
            // order is not decided by ties.
            Thread.sleep(5);
        }

        Cursor cursor = database.getSuggestions("prayer");
        SuggestionSimpleCursorAdapter adapter = new SuggestionSimpleCursorAdapter(app,
                android.R.layout.simple_list_item_1, cursor, new String[] {DatabaseHelper.FIELD_SUGGESTION},
                new int[] {android.R.id.text1}, 0);
        List<CharSequence> shown = new ArrayList<>();
        while (cursor.moveToNext()) {
            shown.add(adapter.convertToString(cursor));
        }
        cursor.close();
        // Of the four inserts, fasting lacks the query, and the second prayer times insert
        // outranks the later night prayer.
        assertEquals(List.of("prayer times", "night prayer"), shown);
    }
}
