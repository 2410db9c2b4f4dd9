/*
 * Checks that the splash screen shows its drawable as the content background and starts nothing at
 * first. After the time_interval resource's delay in milliseconds, it must open HomeScreen and
 * finish. The splash works on its own thread outside the main looper, so the test polls real time
 * every 50 ms with a 10 second margin.
 */
package com.talbemex.maskme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

	@Test
	public void splashWaitsThenOpensHomeAndFinishes() throws Exception {
		long start = System.currentTimeMillis();
		WelcomeScreen activity = Robolectric.setupActivity(WelcomeScreen.class);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(R.drawable.splash_screen,
				shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
		assertNull(shadowOf(activity).getNextStartedActivity());

		long delay = Long.parseLong(activity.getString(R.string.time_interval));
		// The splash's own thread opens HomeScreen, then finishes the activity.
		while (!activity.isFinishing() && System.currentTimeMillis() - start < delay + 10000) {
			Thread.sleep(50);
		}
		assertTrue(activity.isFinishing());
		// Finishing must not come before the configured delay has passed since the activity was
		// set up.
		assertTrue(System.currentTimeMillis() - start >= delay);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), started.getComponent().getClassName());
	}
}
