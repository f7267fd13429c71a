/*
 * Checks how Main routes key events and lifecycle calls to the screens in its content layout, and
 * on to its sounds, its ad providers and its engine view. Each Screen appends what reaches it to
 * the shared events list, so a test compares one ordered list with the expected sequence. Keys go
 * in as down events through dispatchKeyEvent, and lifecycle steps come from the Robolectric
 * controller that AppTest sets up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;

import com.ideaworks3d.marmalade.LoaderView;
import com.obmedor.advertising.AdManager;
import com.obmedor.advertising.AdProviderIntegration;
import com.obmedor.videodirector.BaseScreen;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class ActivityRoutingTest extends AppTest {

	/**
	 * Shared by every Screen of a test and by the ad proxy, so its order shows the order in which
	 * calls arrived across all of them. JUnit builds a new instance for each test method, so each
	 * test starts with an empty list.
	 */
	final List<String> events = new ArrayList<String> ();

	/** A screen that notes what reaches it and consumes the keys it is told to. */
	class Screen extends BaseScreen {
		final String m_strName;
		final List<Integer> m_aiConsumed;
		Screen (Context oContext, String strName, Integer... aiConsumed) {
			super (oContext);
			m_strName = strName;
			m_aiConsumed = Arrays.asList (aiConsumed);
		}
		/**
		 * Records the key, then consumes it only if its code was listed at construction; a Screen
		 * built with no codes consumes nothing.
		 */
		boolean key (KeyEvent oEvent) {
			events.add (m_strName + " key " + oEvent.getKeyCode ());
			return m_aiConsumed.contains (oEvent.getKeyCode ());
		}
		@Override public boolean onActivityKeyBackDown (KeyEvent oEvent) { return key (oEvent); }
		@Override public boolean onActivityKeyCameraDown (KeyEvent oEvent) { return key (oEvent); }
		@Override public boolean onActivityKeyFocusDown (KeyEvent oEvent) { return key (oEvent); }
		@Override public void onActivityStart () { events.add (m_strName + " start"); }
		@Override public void onActivityRestart () { events.add (m_strName + " restart"); }
		@Override public void onActivityResume () { events.add (m_strName + " resume"); }
		@Override public void onActivityWindowFocusChanged (boolean fFocus) { events.add (m_strName + " focus " + fFocus); }
		@Override public void onActivityPause () { events.add (m_strName + " pause"); }
		@Override public void onActivityStop () { events.add (m_strName + " stop"); }
		@Override public void onActivityDestroy () { events.add (m_strName + " destroy"); }
		@Override public int getScreenType () { return 0; }
		@Override public String getScreenName () { return m_strName; }
	}

	/**
	 * Returns whether the activity reports the down event as handled.
	 */
	private boolean press (int iKeyCode) {
		return activity.dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_DOWN, iKeyCode));
	}

	@Test
	public void keysReachTheTopmostScreenFirst () {
		activity.addToContentLayout (new Screen (activity, "lower", KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_FOCUS));
		activity.addToContentLayout (new Screen (activity, "upper", KeyEvent.KEYCODE_CAMERA));
		// Here 27 is KEYCODE_CAMERA, 4 is KEYCODE_BACK and 80 is KEYCODE_FOCUS. Upper consumes the
		// camera key, so lower never sees it, while back and focus pass through upper to lower,
		// which consumes them.
		assertTrue (press (KeyEvent.KEYCODE_CAMERA));
		assertTrue (press (KeyEvent.KEYCODE_BACK));
		assertTrue (press (KeyEvent.KEYCODE_FOCUS));
		// The volume key leaves no entry, because Screen records only the back, camera and focus
		// hooks; its result is not checked.
		press (KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals (Arrays.asList ("upper key 27", "upper key 4", "lower key 4", "upper key 80", "lower key 80"), events);
		// A back key that a screen consumes does not finish the activity.
		assertFalse (activity.isFinishing ());
	}

	@Test
	public void unconsumedBackFallsThroughToTheActivity () {
		activity.addToContentLayout (new Screen (activity, "only"));
		// The only screen records the down and does not consume it. The up that follows leaves no
		// entry, and after it the test expects the activity to be finishing.
		press (KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent (new KeyEvent (KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals (Arrays.asList ("only key 4"), events);
		assertTrue (activity.isFinishing ());
	}

	@Test
	public void lifecycleReachesScreensSoundsAndAds () throws Exception {
		activity.addToContentLayout (new Screen (activity, "a"));
		activity.addToContentLayout (new Screen (activity, "b"));
		final String strSound = "/sdcard/game/loop.ogg";
		// Registering media info for the sound path lets the shadow player accept that path as a
		// 60 s clip.
		ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (activity, Uri.parse (strSound)), new MediaInfo (60000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer> ();
		// Captures the shadow of each player created from here on, so players.get(0) is the one
		// that SoundPlay makes.
		ShadowMediaPlayer.setCreateListener ((oPlayer, oShadow) -> players.add (oShadow));
		director.SoundPlay (strSound, 100, true);
		// The ad manager's provider list is private. The proxy added to it records, by name, each
		// method called on it and returns null.
		Field oList = AdManager.class.getDeclaredField ("m_rAdProviderIntegrations");
		oList.setAccessible (true);
		@SuppressWarnings ("unchecked")
		List<AdProviderIntegration> aoAds = (List<AdProviderIntegration>) oList.get (activity.getAdManager ());
		aoAds.add ((AdProviderIntegration) Proxy.newProxyInstance (getClass ().getClassLoader (),
			new Class<?> [] {AdProviderIntegration.class}, (oProxy, oMethod, aoArgs) -> {
				events.add ("ads " + oMethod.getName ());
				return null;
			}));

		// Pausing the activity pauses the looping sound and resuming starts it again; losing
		// window focus also pauses it.
		controller.pause ();
		assertEquals (State.PAUSED, players.get (0).getState ());
		controller.resume ();
		assertEquals (State.STARTED, players.get (0).getState ());
		controller.windowFocusChanged (false);
		assertEquals (State.PAUSED, players.get (0).getState ());
		controller.windowFocusChanged (true);
		// Each controller call returns the controller, so this line runs a full pause, stop,
		// restart, resume, pause, stop and destroy. After destroy the sound's player is in its END
		// state.
		controller.pause ().stop ().restart ().resume ().pause ().stop ().destroy ();
		assertEquals (State.END, players.get (0).getState ());
		// Screens get each step in the order they were added, ahead of the ad providers. The
		// providers hear only pause, resume and destroy, and restart reaches the screens before
		// start.
		assertEquals (Arrays.asList (
			"a pause", "b pause", "ads onActivityPause",
			"a resume", "b resume", "ads onActivityResume",
			"a focus false", "b focus false", "a focus true", "b focus true",
			"a pause", "b pause", "ads onActivityPause", "a stop", "b stop",
			"a restart", "b restart", "a start", "b start", "a resume", "b resume", "ads onActivityResume",
			"a pause", "b pause", "ads onActivityPause", "a stop", "b stop",
			"a destroy", "b destroy", "ads onActivityDestroy"), events);
	}

	@Test
	public void fixOrientationPausesRebuildsTheEngineViewAndResumes () {
		activity.addToContentLayout (new Screen (activity, "s"));
		LoaderView oOldView = activity.m_View;
		// The rebuild is posted, so the old engine view stays in place until the main looper
		// idles.
		director.FixOrientation ();
		assertSame (oOldView, activity.m_View);
		idle (0);
		assertNotSame (oOldView, activity.m_View);
		// The new view takes the old one's place as the frame layout's only child, and the screen
		// sees exactly one pause and one resume around the swap.
		assertSame (activity.m_View, activity.m_FrameLayout.getChildAt (0));
		assertEquals (1, activity.m_FrameLayout.getChildCount ());
		assertEquals (Arrays.asList ("s pause", "s resume"), events);
	}
}
