/*
 * Checks the camera add-on mode through the director. Camera mode depends on the launch intent
 * carrying the add-on extra. After initialization, later intents with that extra are reported. The
 * capturing-mode selector runs as a screen of type 8 whose showing and hiding are reported as
 * transitions. Back, pause and resume close or recreate it, and nothing is reported after
 * Shutdown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.obmedor.fxguru.Main;
import com.obmedor.videodirector.BaseScreen;
import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class SonyCameraModeTest extends AppTest {

	private static final String EXTRA = "com.sonymobile.camera.addon.intent.extra.CAPTURING_MODE";
	/**
	 * Screen type 8 is the selector. These are the transitions reported when it is shown and when
	 * it is hidden.
	 */
	private static final String SHOWN = "ViewTransitionCompletedCallback (8, 0)", HIDDEN = "ViewTransitionCompletedCallback (0, 8)";

	private void back () {
		activity.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private int selectorScreens () {
		int nCount = 0;
		// Counts selector screens among the activity's screens.
		for (BaseScreen oScreen : activity.getViewScreens ()) {
			if (oScreen.getScreenType () == 8) ++nCount;
		}
		return nCount;
	}

	@Test
	public void cameraModeNeedsTheAddOnLaunchExtra () {
		assertTrue (director.SonyCameraModeIsSupported ());
		assertFalse (director.SonyCameraModeIsInCameraMode ());
		// A fresh Main launched with the add-on extra switches to camera mode.
		Robolectric.buildActivity (Main.class, new Intent (Intent.ACTION_MAIN).putExtra (EXTRA, "fx")).setup ();
		assertTrue (director.SonyCameraModeIsInCameraMode ());
	}

	@Test
	public void initializeReportsAnAddOnIntentArrivingLater () {
		controller.newIntent (new Intent ().putExtra (EXTRA, "fx")); // no listener yet
		director.SonyCameraModeInitialize ();
		// An intent without the extra is not reported.
		controller.newIntent (new Intent (Intent.ACTION_VIEW));
		assertTrue (director.m_asCalls.isEmpty ());
		controller.newIntent (new Intent ().putExtra (EXTRA, "fx"));
		assertEquals (Arrays.asList ("SonyCameraModeOnNewIntentCallback ()"), director.m_asCalls);
	}

	@Test
	public void selectorReportsShownAndHiddenAndBackClosesIt () {
		director.SonyCameraModePrepareSelector ();
		director.SonyCameraModePrepareSelector (); // the old selector screen is replaced
		assertEquals (1, selectorScreens ());
		// A selector that was prepared but not shown reports nothing on back.
		back ();
		assertTrue (director.m_asCalls.isEmpty ());
		director.SonyCameraModeShowSelector ();
		assertEquals (Arrays.asList (SHOWN), director.m_asCalls);
		back ();
		back (); // closed by the first
		assertEquals (Arrays.asList (SHOWN, HIDDEN), director.m_asCalls);
		// pausing releases an open selector and says so; resuming makes a new one
		director.SonyCameraModeShowSelector ();
		// Pausing hides the open selector. Resuming builds a new one that is not shown, so the
		// back below reports nothing more.
		controller.pause ().resume ();
		back ();
		assertEquals (Arrays.asList (SHOWN, HIDDEN, SHOWN, HIDDEN), director.m_asCalls);
		// a resume with no pause before releases the selector it replaces
		director.SonyCameraModeShowSelector ();
		CapturingModeSelector oOpen = ReflectionHelpers.getField (director.getSonyCameraManager (), "m_CapturingModeSelector");
		director.getSonyCameraManager ().onActivityResume ();
		// The selector that was open before the resume is closed.
		assertFalse (oOpen.isOpened ());
	}

	@Test
	public void nothingIsHiddenAfterShutdown () {
		director.SonyCameraModeShowSelector ();
		assertEquals (1, selectorScreens ());
		// After Shutdown, neither back nor pause reports HIDDEN, even with the selector screen
		// still present.
		director.Shutdown ();
		back ();
		controller.pause ();
		assertEquals (Collections.singletonList (SHOWN), director.m_asCalls);
	}
}
