/*
 * Keeps downloaded questions and search suggestions in one SQLite database behind a single shared
 * helper instance. Questions are written by addQuestionItem once their audio has been saved, and
 * are read back by key or all at once through a positional cursor-to-object mapping. Suggestions
 * are stored with a last-used time and queried by substring, newest first. Callers get the
 * instance through getInstance; the constructor is private.
 */
package org.velbemex.askislam.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "AskIslamDb";

	private static final String TABLE_QUESTIONS = "questions";
	private static final String TABLE_SUGGESTIONS = "suggestions";

	public static final String FIELD_ID = "_id";
	public static final String FIELD_SUGGESTION = "suggestion";
	public static final String FIELD_USED = "used";
	
	private static final String KEY_KEY = "key";
	private static final String KEY_TEXT = "text";
	private static final String KEY_LINK = "link";
	private static final String KEY_FILE = "file";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_DATE = "date";
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_LOCATION = "location";

	/**
	 * The order here fixes the cursor indexes that getQuestionItem reads: key, text, duration,
	 * date, author, language, location, then link at index 7; the file column at index 8 is not
	 * read back.
	 */
	private static final String[] COLUMNS = { KEY_KEY, KEY_TEXT, KEY_DURATION,
			KEY_DATE, KEY_AUTHOR, KEY_LANGUAGE, KEY_LOCATION, KEY_LINK,
			KEY_FILE };

	/**
	 * The questions table has no key constraint, so adding a question whose key is already stored
	 * inserts another row, and deleteQuestionItem removes every row with that key.
	 */
	private static final String QUESTIONS_TABLE_CREATE = "CREATE TABLE "
			+ TABLE_QUESTIONS + " (" + KEY_KEY + " TEXT, " + KEY_TEXT
			+ " TEXT, " + KEY_LINK + " TEXT, "
			+ KEY_FILE + " TEXT, " + KEY_DURATION + " TEXT, " + KEY_DATE
			+ " TEXT, " + KEY_AUTHOR + " TEXT, " + KEY_LANGUAGE + " TEXT, "
			+ KEY_LOCATION + " TEXT);";
	/**
	 * Because of the REPLACE conflict rule, inserting an existing suggestion replaces its row,
	 * which refreshes its used time and gives it a new _id, moving it to the front of
	 * getSuggestions.
	 */
	private static final String SUGGESTIONS_TABLE_CREATE = "CREATE TABLE "
			+ TABLE_SUGGESTIONS + " (" + FIELD_ID + " integer primary key autoincrement, " + FIELD_SUGGESTION
			+ " text UNIQUE ON CONFLICT REPLACE, " + FIELD_USED + " integer);";

	private static DatabaseHelper mInstance = null;

	/**
	 * The helper is built once from the application context on the first call; later calls return
	 * that same instance whatever context they pass.
	 */
	public static DatabaseHelper getInstance(Context ctx) {

		// Use the application context, which will ensure that you don't
		// accidentally leak an Activity's context.
		if (mInstance == null) {
			mInstance = new DatabaseHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	private DatabaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(QUESTIONS_TABLE_CREATE);
		db.execSQL(SUGGESTIONS_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 or 2 to 3 adds the suggestions table; for example old 2
		// and new 3 runs the create, while the questions table is left unchanged.
		if (oldVersion < 3 && newVersion == 3) {
			database.execSQL(SUGGESTIONS_TABLE_CREATE);
		}
	}

	public long insertSuggestion(final String word) {
		final SQLiteDatabase db = getWritableDatabase();

		final ContentValues args = new ContentValues();
		args.put(FIELD_SUGGESTION, word);
		// The used column holds the insert time in milliseconds, which getSuggestions sorts on in
		// descending order.
		args.put(FIELD_USED, System.currentTimeMillis());

		return db.insert(TABLE_SUGGESTIONS, null, args);
	}

	public Cursor getSuggestions(String word) {
		final SQLiteDatabase db = getReadableDatabase();
		// The word is wrapped in wildcards so it matches anywhere, for example "pray" matches
		// "daily prayer"; the cursor is returned open and the caller must close it, and it
		// includes _id as Android cursor adapters require.
		return db.query(TABLE_SUGGESTIONS, new String[] { FIELD_ID, FIELD_SUGGESTION }, FIELD_SUGGESTION + " LIKE ?", new String[] { "%" + word + "%" }, null, null, FIELD_USED + " desc");
	}

	public QuestionItem getQuestionItemByKey(String key) {
		SQLiteDatabase db = this.getReadableDatabase();
		if (db == null) {
			return null;
		}

		// Only the first matching row is used; no match gives null, and the cursor is closed in
		// the finally block on every path.
		Cursor cursor =  getCursorForColumn(db, KEY_KEY, key);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				return getQuestionItem(cursor);
			}
		} finally {
			if (cursor != null) cursor.close();
		}

		return null;
	}

	public List<Item> getQuestionItems() {
		SQLiteDatabase db = this.getReadableDatabase();
		if (db == null) {
			return new LinkedList<Item>();
		}
		List<Item> result = new LinkedList<Item>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_QUESTIONS, null);
		// An empty table skips the loop and returns an empty list.
		if (cursor.moveToFirst()) {
			do {
				result.add(getQuestionItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}
	
	public void deleteQuestionItem(String key) {
		SQLiteDatabase db = this.getWritableDatabase();
		if (db == null) {
			return;
		}
		db.delete(TABLE_QUESTIONS, KEY_KEY + " = ?", new String[] { key });
		db.close();
	}

	private Cursor getCursorForColumn(SQLiteDatabase db, String key, String value) {
		return db.query(TABLE_QUESTIONS, COLUMNS, " " + key + " = ?", new String[] { value }, null, null, null, null);
	}

	private QuestionItem getQuestionItem(Cursor cursor) {
		// Reads by index in the COLUMNS order; the item is marked cached because it comes from the
		// database.
		return new QuestionItem(cursor.getString(0), cursor.getString(1),
				cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getString(5), cursor.getString(6), cursor.getString(7), true);
	}

	public void addQuestionItem(QuestionItem item) {
		Log.d("addQuestion", item.toString());
		SQLiteDatabase db = this.getWritableDatabase();
		if (db == null) {
			return;
		}

        ContentValues valuesHash = new ContentValues();
        valuesHash.put(KEY_AUTHOR, item.getAuthor());
        valuesHash.put(KEY_KEY, item.getKey());
        valuesHash.put(KEY_DATE, item.getDate());
        valuesHash.put(KEY_DURATION, item.getDuration());
        // The file name is stored alongside the link, though getQuestionItem rebuilds it from the
        // link instead of reading this column.
        valuesHash.put(KEY_FILE, item.getFileName());
        valuesHash.put(KEY_LANGUAGE, item.getLanguage());
        valuesHash.put(KEY_LINK, item.getAudioLink());
        valuesHash.put(KEY_LOCATION, item.getLocation());
        valuesHash.put(KEY_TEXT, item.getText());
		
        // Inserting Row
        db.insert(TABLE_QUESTIONS, null, valuesHash);
        db.close(); // Closing database connection		
	}

}
