/*
 * Keeps the truths and dares in an SQLite table created and filled on first open. Each row has a
 * category, a dirtiness level, flags and a last-used time. The game reads the least recently used
 * challenge and stamps it when played, so challenges rotate before they repeat. The file can
 * refill an empty table and counts rows by flag.
 */
package com.melnobex.library.truthordare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mangoes.truthordare.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The challenges, filled from res/raw/challenges.txt (lines of category|dirtiness|text).
 */
public class ChallengeStore extends SQLiteOpenHelper {
	/**
	 * Table name joined into the SQL strings below, so queries stay in line with onCreate.
	 */
	private static final String TABLE = "challenges";
	private final Context context;

	public ChallengeStore(Context context) {
		// Database version 1; onUpgrade does nothing, so changing this number leaves the old table
		// as it is.
		super(context, "challenges.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, category TEXT NOT NULL,"
				+ " dirtiness INTEGER NOT NULL, text TEXT NOT NULL, custom INTEGER NOT NULL DEFAULT 0,"
				+ " modified INTEGER NOT NULL DEFAULT 0, last_used INTEGER NOT NULL DEFAULT 0)");
		// Fills in the same transaction that creates the table, so a first open always has the
		// file's rows.
		fill(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds the challenges of the data file.
	 */
	public void fill(SQLiteDatabase db) {
		// Lines are read as UTF-8, and try-with-resources closes the raw resource when reading
		// ends.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.challenges), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit of 3 keeps any further "|" inside the text; "truth|2|Yes|no?" gives
				// text "Yes|no?".
				String[] fields = line.split("\\|", 3);
				// Lines with fewer than three fields, such as blank lines, are skipped; a
				// non-numeric dirtiness makes parseInt throw NumberFormatException.
				if (fields.length == 3) {
					ContentValues values = new ContentValues();
					values.put("category", fields[0]);
					values.put("dirtiness", Integer.parseInt(fields[1]));
					values.put("text", fields[2]);
					db.insert(TABLE, null, values);
				}
			}
		} catch (IOException e) {
			// A read failure becomes unchecked, so it also aborts table creation in onCreate.
			throw new IllegalStateException("Unable to read the challenges", e);
		}
	}

	public boolean isEmpty() {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE) == 0;
	}

	/**
	 * The least recently used challenge of the category with the given dirtiness,
	 * random among equals, or null when none fits.
	 */
	public Challenge findLeastUsed(String category, int dirtiness, boolean customOnly) {
		// Never-used rows keep last_used 0 and so come first; RANDOM() breaks ties among rows with
		// equal times. The category and level go in as bound arguments.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT id, text FROM " + TABLE
				+ " WHERE category = ? AND dirtiness = ?" + (customOnly ? " AND custom = 1" : "")
				+ " ORDER BY last_used, RANDOM() LIMIT 1",
				new String[] {category, String.valueOf(dirtiness)});
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Categories other than "truth" are all built as dares.
			return TruthChallenge.getCategory().equals(category)
					? new TruthChallenge(cursor.getLong(0), cursor.getString(1))
					: new DareChallenge(cursor.getLong(0), cursor.getString(1));
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stamps the challenge as used now; true when its row changed.
	 */
	public boolean updateLastUsed(Challenge challenge) {
		ContentValues values = new ContentValues();
		values.put("last_used", System.currentTimeMillis());
		// A challenge with id 0 matches no row, since AUTOINCREMENT ids start at 1, so it returns
		// false and nothing is stamped.
		return getWritableDatabase().update(TABLE, values, "id = ?",
				new String[] {String.valueOf(challenge.id)}) == 1;
	}

	public int countCustom(String category) {
		return count(category, "custom");
	}

	public int countModified(String category) {
		return count(category, "modified");
	}

	/**
	 * The flag is joined straight into the SQL, so it must be a column name; callers here pass
	 * only "custom" or "modified".
	 */
	private int count(String category, String flag) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE,
				"category = ? AND " + flag + " = 1", new String[] {category});
	}
}
