/*
 * Robolectric test of the RemovingIssues screen, whose list loads in an AsyncTask. Routing those
 * tasks to a single-thread executor lets settle() wait for a load and then run the UI work it
 * posts to the main looper. The test checks that toggling a checkbox twice clears it and that
 * delete removes only the checked entries' files and rows. It also checks that the button reads
 * Done once no entry is left and then returns home, and that cancel opens History.
 */
package com.talbemex.maskme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RemovingIssuesTest {

	final ExecutorService background = Executors.newSingleThreadExecutor();

	/** Lets the list's background load finish, then runs what it posts to the main thread. */
	void settle() throws Exception {
		// The executor has one thread, so this empty task completes only after every task queued
		// before it.
		background.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deletesCheckedPicturesUntilNoneIsLeft() throws Exception {
		File first = HistoryTest.save("01-02-2026 10:00:00", "first");
		File second = HistoryTest.save("01-03-2026 11:00:00", "second");
		// Must run before the activity is built, so its load task goes to this executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		RemovingIssues activity = Robolectric.setupActivity(RemovingIssues.class);
		settle();

		LinearLayout rows = activity.findViewById(R.id.linearLayoutb);
		Button delete = activity.findViewById(R.id.deletebtn);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteLayout).getVisibility());
		assertEquals("Delete", delete.getText().toString());
		assertEquals(2, rows.getChildCount());

		// Two clicks leave row 1 unchecked again, so only row 0, the newest entry, is checked when
		// delete is pressed.
		rows.getChildAt(1).findViewById(R.id.selectCheckBox).performClick();
		rows.getChildAt(1).findViewById(R.id.selectCheckBox).performClick();
		rows.getChildAt(0).findViewById(R.id.selectCheckBox).performClick();
		delete.performClick();
		settle();
		// Only the checked entry's file is removed, and the reloaded list shows the one entry
		// left.
		assertFalse(second.exists());
		assertTrue(first.exists());
		assertEquals(1, rows.getChildCount());
		assertEquals("first", HistoryTest.text(rows.getChildAt(0), R.id.issueLocation));
		assertEquals("Delete", delete.getText().toString());

		rows.getChildAt(0).findViewById(R.id.selectCheckBox).performClick();
		delete.performClick();
		settle();
		assertFalse(first.exists());
		assertEquals(0, rows.getChildCount());
		// With no entries left, the button's label turns from Delete to Done.
		assertEquals("Done", delete.getText().toString());

		// Done goes to HomeScreen with CLEAR_TOP set.
		delete.performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		activity.findViewById(R.id.cancelbtn).performClick();
		assertEquals(History.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
