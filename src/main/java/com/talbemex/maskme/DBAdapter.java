/*
 * Stores image entries, each with a date-time text, a name and an image path, in one SQLite table,
 * and reads them back as Issue objects. The helper and the database handle are static, so all
 * instances share them, and each constructor call replaces the helper. The read and delete methods
 * call open() themselves and close() before returning. insertIssue only uses db as it stands, so
 * open() must have run with no close() since.
 */
package com.talbemex.maskme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBAdapter {
	
	public static final String KEY_NAME = "Name";
	public static final String KEY_DATE_TIME = "CreatedDateTime";
	public static final String KEY_IMAGEPATH = "ImagePath";
	public static final String KEY_NO = "_id";
	public static final String DATABASE_TABLE = "DetailsTable";
	private Context context = null;
	/**
	 * Static, so creating a second DBAdapter swaps the helper used by every other instance.
	 */
	private static DatabaseHelper DBHelper = null;
	private static SQLiteDatabase db = null;
	private static final String DATABASE_NAME = "MaskMeDB";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Builds a table with an autoincrement _id key and three text columns.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE
			+ "( " + KEY_NO + " integer primary key autoincrement, "
			+ KEY_DATE_TIME + " text," + KEY_NAME +" text,"+KEY_IMAGEPATH +" text);";

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	// ---opens the database---
	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	// ---closes the database---
	public void close() {
		DBHelper.close();
	}
	
	public long insertIssue(String datetime, String nameString, String imagepath) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DATE_TIME, datetime);
		initialValues.put(KEY_NAME, nameString);
		initialValues.put(KEY_IMAGEPATH, imagepath);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Returns rows newest first because of the _id descending order, or an empty list when the
	 * table is empty.
	 */
	public List<Issue> getAllIssuesInDB() {
		List<Issue> newIssueList = new ArrayList<Issue>();
		open();
		Cursor cursor = db.query(DATABASE_TABLE,
				new String[] { KEY_NO, KEY_DATE_TIME, KEY_NAME,
									KEY_IMAGEPATH }, null, null, null, null,
				KEY_NO + " desc");

		// moveToFirst is only reached when rows exist, so the do/while never reads an empty
		// cursor.
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			do {
				Issue issue = new Issue();
				issue.setRowId(cursor.getString(0));
				issue.setDateTime(cursor.getString(1));
				issue.setName(cursor.getString(2));
				issue.setImagePath(cursor.getString(3));
				newIssueList.add(issue);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return newIssueList;
	}

	/**
	 * Returns null when no row has the given _id, after closing the database either way.
	 */
	public Issue getIssueByRowId(String rowid) throws SQLException {
		open();
		Cursor cursor = db.query(true, DATABASE_TABLE, new String[] { KEY_NO,
				KEY_DATE_TIME, KEY_NAME, KEY_IMAGEPATH },
				KEY_NO + "=" + rowid, null, null, null, null,
				null);

		Issue issue = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			issue = new Issue();
			issue.setRowId(cursor.getString(0));
			issue.setDateTime(cursor.getString(1));
			issue.setName(cursor.getString(2));
			issue.setImagePath(cursor.getString(3));
			cursor.close();
		}
		close();
		return issue;
	}
	
	// ---deletes the given rows together with their image files---
	public int delete(ArrayList<String> deleteList) 
	{
		open();
		// Stays -1 for a null or empty list; otherwise it holds the count from the last delete
		// only, typically 1, not a total.
		int rows = -1;
		if (deleteList != null && !deleteList.isEmpty()) 
		{
			Iterator<String> iterator = deleteList.iterator();
			while (iterator.hasNext()) {
				String rowId = iterator.next();

				Cursor mCursor = db.query(true, DATABASE_TABLE,
						new String[] { KEY_IMAGEPATH }, KEY_NO + "=?",
						new String[] { rowId }, null, null, null, null);
				mCursor.moveToFirst();
				// The stored path is read before the row goes, because the file is removed first
				// and then its row.
				String imagePath = mCursor.getString(mCursor.getColumnIndex(KEY_IMAGEPATH));
				mCursor.close();
				File file = new File(imagePath);
				if(file.exists())
					file.delete();
				rows = db.delete(DATABASE_TABLE,KEY_NO + "=?" ,new String[] { rowId });
			}
		}
		close();
		return rows;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		/**
		 * Any version change discards all stored rows and recreates the empty table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}
}
