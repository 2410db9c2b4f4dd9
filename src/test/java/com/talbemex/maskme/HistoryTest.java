/*
 * Robolectric tests of the History list and the DBAdapter it reads. The save helper does what the
 * editor does: it creates a file and a database row pointing at it, and other test classes reuse
 * it. The main test checks that rows are listed newest first and that a click opens Details with
 * that entry's extras. It also checks that rows still open their own entries after one is deleted
 * while the activity is paused, that the email menu item opens RemovingIssues, and that back
 * returns to HomeScreen with CLEAR_TOP. Further tests cover an empty list and the adapter's
 * answers to unknown or empty input.
 */
package com.talbemex.maskme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/** Saves a picture file and its row as the editor does; gives the file. */
	static File save(String date, String name) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = File.createTempFile(name, ".png", context.getCacheDir());
		// A zero-length file is enough for the path to exist on disk; callers that need pixels
		// overwrite it.
		new FileOutputStream(file).close();
		// open() is chained, so it hands back the adapter itself; the connection is closed once
		// the single row is inserted.
		DBAdapter db = new DBAdapter(context).open();
		db.insertIssue(date, name, file.getPath());
		db.close();
		return file;
	}

	/**
	 * Reads the text of a TextView found by id inside one list row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsSavedPicturesNewestFirstAndOpensOne() throws Exception {
		File first = save("01-02-2026 10:00:00", "first");
		File second = save("01-03-2026 11:00:00", "second");
		ActivityController<History> controller = Robolectric.buildActivity(History.class).setup();
		History activity = controller.get();

		LinearLayout rows = activity.findViewById(R.id.linearLayoutb);
		// Two saves give two rows, and the later save is listed first.
		assertEquals(2, rows.getChildCount());
		assertEquals("second", text(rows.getChildAt(0), R.id.issueLocation));
		assertEquals("01-03-2026 11:00:00", text(rows.getChildAt(0), R.id.issueTime));
		assertEquals("first", text(rows.getChildAt(1), R.id.issueLocation));
		assertEquals("01-02-2026 10:00:00", text(rows.getChildAt(1), R.id.issueTime));

		rows.getChildAt(0).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Details.class.getName(), details.getComponent().getClassName());
		assertEquals(second.getPath(), details.getStringExtra("imagePath"));
		assertEquals("second", details.getStringExtra("nameString"));
		assertEquals("01-03-2026 11:00:00", details.getStringExtra("datetimeString"));

		// Back from removing the newest entry, a row still on screen opens its own entry.
		controller.pause();
		ArrayList<String> removed = new ArrayList<String>();
		// Entries come back newest first, so index 0 is the second save; its row id is what delete
		// takes.
		removed.add(new DBAdapter(activity).getAllIssuesInDB().get(0).getRowId());
		new DBAdapter(activity).delete(removed);
		controller.resume();
		// Row 1 still shows the first entry, and after resume its click must open the first file's
		// path rather than a shifted or removed entry.
		rows.getChildAt(1).performClick();
		assertEquals(first.getPath(), shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath"));

		shadowOf(activity).clickMenuItem(R.id.email);
		assertEquals(RemovingIssues.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void emptyHistorySaysSo() {
		History activity = Robolectric.setupActivity(History.class);
		LinearLayout rows = activity.findViewById(R.id.linearLayoutb);
		// With no rows stored, the list holds a single TextView with a message instead of row
		// views.
		assertEquals(1, rows.getChildCount());
		assertEquals("Empty List", ((TextView) rows.getChildAt(0)).getText().toString());
	}

	@Test
	public void unknownRowAndEmptyDeleteAreReported() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// An unknown row id gives null, and both an empty list and a null list make delete return
		// -1 instead of a count.
		assertNull(db.getIssueByRowId("42"));
		assertEquals(-1, db.delete(new ArrayList<String>()));
		assertEquals(-1, db.delete(null));
	}
}
