/*
 * Robolectric test of the Details screen. It stores an email preference, saves an entry through
 * HistoryTest.save and writes a 37 by 23 image over that entry's file. It then opens Details with
 * the image path, name and date extras. It checks that the image view shows the bitmap at its full
 * size. It also checks that the email menu item starts a chooser wrapping a multi-attachment send
 * intent that carries the file, text with the name and date, and the stored recipient, and that
 * the activity finishes afterwards.
 */
package com.talbemex.maskme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@Test
	public void showsPictureAndMailsIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The preference file and key are the ones whose value the test later expects as the
		// recipient; commit writes synchronously, so the value exists before Details starts.
		context.getSharedPreferences("emailedittext", Context.MODE_PRIVATE).edit()
				.putString("emailedittext_value", "friend@example.org").commit();
		File picture = HistoryTest.save("01-03-2026 11:00:00", "party");
		// save leaves a zero-length file, so a real JPEG is written over it to give the decoded
		// bitmap known dimensions.
		MaskMeTest.writePicture(picture, 37, 23);
		Intent open = new Intent(context, Details.class)
				.putExtra("imagePath", picture.getPath())
				.putExtra("nameString", "party")
				.putExtra("datetimeString", "01-03-2026 11:00:00");
		Details activity = Robolectric.buildActivity(Details.class, open).setup().get();

		BitmapDrawable shown = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.imagePath)).getDrawable();
		assertEquals(37, shown.getBitmap().getWidth());
		assertEquals(23, shown.getBitmap().getHeight());

		shadowOf(activity).clickMenuItem(R.id.email);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		List<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Uri.fromFile(picture), streams.get(0));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("party") && text.contains("01-03-2026 11:00:00"));
		assertEquals("friend@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(activity.isFinishing());
	}
}
