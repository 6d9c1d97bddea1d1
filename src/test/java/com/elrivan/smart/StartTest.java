/*
 * Walks the start sequence from WelcomeActivity. After the splash, a first launch goes through the
 * guide and clears the aishua "first" flag, and a later launch goes straight to log-in. When the
 * server reports a newer version, a dialog is shown before any screen starts: the positive answer
 * opens the download, and the negative one goes on to the guide.
 */
package com.elrivan.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ViewFlipper;

import com.elrivan.smart.activity.name.GuideActivity;
import com.elrivan.smart.activity.name.LoginActivity;
import com.elrivan.smart.activity.name.WelcomeActivity;
import com.elrivan.smart.config.AppState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's start: splash, version check, guide on a first launch, then the log-in screen. */
public class StartTest extends AppTest {

	/**
	 * Prints each screen's class name as the test passes through it.
	 */
	private static Activity show(Activity screen) {
		System.out.println("screen: " + screen.getClass().getSimpleName());
		return screen;
	}

	@Test
	public void firstLaunchShowsSplashGuideThenLogin() throws Exception {
		Activity welcome = show(start(WelcomeActivity.class));
		// After the splash the longitude reads "0.0".
		assertEquals("0.0", AppState.longitude);
		Activity guide = show(follow(welcome));
		assertTrue(guide instanceof GuideActivity);
		assertTrue(welcome.isFinishing());

		ViewFlipper flipper = view(guide, "flipper");
		// A swipe from x 400 to 100 shows the next guide page, so two swipes reach child 2 and the
		// reverse swipe steps back to 1.
		swipe(flipper, 400, 100);
		swipe(flipper, 400, 100);
		assertEquals(2, flipper.getDisplayedChild());
		swipe(flipper, 100, 400);
		assertEquals(1, flipper.getDisplayedChild());

		click(guide, "goBtn");
		Activity login = show(follow(guide));
		assertTrue(login instanceof LoginActivity);
		// Leaving the guide clears the first-launch flag, so the next start skips it.
		assertFalse(guide.getSharedPreferences("aishua", 0).getBoolean("first", true));
	}

	@Test
	public void laterLaunchGoesStraightToLogin() throws Exception {
		// With the flag already false, the guide is skipped.
		RuntimeEnvironment.getApplication().getSharedPreferences("aishua", 0).edit()
				.putBoolean("first", false).commit();
		Activity welcome = show(start(WelcomeActivity.class));
		assertTrue(show(follow(welcome)) instanceof LoginActivity);
	}

	@Test
	public void newerVersionIsOfferedBeforeTheFirstScreen() throws Exception {
		backend.versions.currentCode = 2;
		Activity welcome = start(WelcomeActivity.class);
		// While the update dialog is up, no next screen has started.
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		assertTrue(dialog().isShowing());

		answer(DialogInterface.BUTTON_POSITIVE);
		Intent download = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(backend.versions.downloadUrl, download.getDataString());

		// A second start is answered with the negative button and goes on to the guide.
		welcome = start(WelcomeActivity.class);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(follow(welcome) instanceof GuideActivity);
	}
}
