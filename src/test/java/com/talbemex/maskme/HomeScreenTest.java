/*
 * Clicks each home button in turn and checks that the next started activity names MaskMe and then
 * History. getNextStartedActivity consumes each intent it returns, so the second check sees only
 * the second click.
 */
package com.talbemex.maskme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void buttonsOpenEditorAndHistory() {
		HomeScreen activity = Robolectric.setupActivity(HomeScreen.class);

		activity.findViewById(R.id.maskMeButton).performClick();
		assertEquals(MaskMe.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.historyButton).performClick();
		assertEquals(History.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
