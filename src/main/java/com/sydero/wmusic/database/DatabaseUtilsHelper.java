/*
 * Opens "wmusic.db" at version 1 through SQLiteOpenHelper, which calls onCreate to build the
 * melodies table the first time. persistMelody writes a Melody, and getMelodiesList reads every
 * row back into new Melody objects. All columns but _id are TEXT, so the delay goes in and comes
 * out as a string.
 */
package com.sydero.wmusic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the melodies in SQLite on the device.
 */
public class DatabaseUtilsHelper extends SQLiteOpenHelper {

	private static final String TABLE = "melodies";

	public DatabaseUtilsHelper(Context context) {
		super(context, "wmusic.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "name TEXT, melody TEXT, delay TEXT, image_path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Inserts a melody that was never stored and gives it its id; updates the row of one that was.
	 */
	public void persistMelody(Melody melody) {
		ContentValues values = new ContentValues();
		values.put("name", melody.getName());
		values.put("melody", melody.getMelody());
		values.put("delay", melody.getDelay());
		values.put("image_path", melody.getImagePath());
		SQLiteDatabase db = getWritableDatabase();
		// AUTOINCREMENT ids start at 1, so 0 can only mean the melody was never stored.
		if (melody.getId() == 0) {
			melody.setId(db.insert(TABLE, null, values));
		} else {
			// Rewrites all four columns, so a null field replaces the stored value with NULL.
			db.update(TABLE, values, "_id = ?", new String[] { String.valueOf(melody.getId()) });
		}
	}

	/**
	 * All melodies in the order they were first stored, so a position in the list stays valid.
	 */
	public List<Melody> getMelodiesList() {
		List<Melody> melodies = new ArrayList<Melody>();
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[] { "_id", "name", "melody", "delay", "image_path" },
				null, null, null, null, "_id");
		// Indexes 0 to 4 follow the projection above; an empty table gives an empty list.
		while (cursor.moveToNext()) {
			Melody melody = new Melody(cursor.getString(1));
			melody.setId(cursor.getLong(0));
			melody.setMelody(cursor.getString(2));
			melody.setDelay(cursor.getString(3));
			melody.setImagePath(cursor.getString(4));
			melodies.add(melody);
		}
		cursor.close();
		return melodies;
	}
}
