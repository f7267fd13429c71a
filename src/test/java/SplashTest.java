/*
 * Tests the splash screen added and removed from the native side. It is added at most once, plays
 * the logo animation, and restarts the video when it completes. Removing it stops the video and
 * logs the loading time. It also sends that time as an analytics timing hit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.VideoView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.obmedor.videodirector.PackageUtils;
import com.obmedor.videodirector.SplashScreen;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

public class SplashTest extends AppTest {

	private VideoView addSplash () {
		director.AddSplashScreen ();
		ViewGroup oContent = activity.getContentLayout ();
		// The splash is the topmost child, and its VideoView is the splash_content view inside it.
		return (VideoView) oContent.getChildAt (oContent.getChildCount () - 1).findViewById (PackageUtils.GetResourceId (activity, "splash_content"));
	}

	@Test
	public void theSplashIsShownOnceAndItsRemovalTracksTheLoadingTime () {
		VideoView oVideo = addSplash ();
		director.AddSplashScreen ();
		ViewGroup oContent = activity.getContentLayout ();
		// The second add was ignored: the content holds one other child plus the splash.
		assertEquals (2, oContent.getChildCount ());
		assertTrue (oContent.getChildAt (1) instanceof SplashScreen);
		assertEquals ("android.resource://com.obmedor.fxguru/raw/fxguru_logo_animation", shadowOf (oVideo).getVideoURIString ());
		assertEquals (ShadowVideoView.START, shadowOf (oVideo).getCurrentVideoState ());

		// Earlier hits are flushed so that, after the clear, the first GAv4 line is the timing
		// hit.
		GoogleAnalytics.getInstance (activity).dispatchLocalHits ();
		ShadowLog.clear ();
		// 1500 ms pass before removal, so the logged loading time must be at least 1500.
		idle (1500);
		director.RemoveSplashScreen ();
		// A second removal changes nothing.
		director.RemoveSplashScreen ();
		assertEquals (1, oContent.getChildCount ());
		assertEquals (ShadowVideoView.STOP, shadowOf (oVideo).getCurrentVideoState ());
		assertNull (shadowOf (oVideo).getVideoURIString ());
		List<ShadowLog.LogItem> aoLogs = ShadowLog.getLogsForTag ("VideoDirector");
		assertEquals (1, aoLogs.size ());
		// Keeps only the number from "Loading Time: N ms".
		String strLoadingTimeMs = aoLogs.get (0).msg.replaceAll ("Loading Time: (\\d+) ms", "$1");
		assertTrue (aoLogs.get (0).msg, Integer.parseInt (strLoadingTimeMs) >= 1500);
		GoogleAnalytics.getInstance (activity).dispatchLocalHits ();
		String strHit = ShadowLog.getLogsForTag ("GAv4").get (0).msg;
		// The hit carries the user_wait category and the app_loading variable. Its time equals the
		// logged value and is followed by a comma or a closing brace.
		assertTrue (strHit, strHit.contains ("&utc=user_wait") && strHit.contains ("&utv=app_loading") && strHit.matches (".*&utt=" + strLoadingTimeMs + "[,}].*"));
	}

	@Test
	public void theSplashVideoStartsAgainFromTheBeginningWhenItEnds () {
		VideoView oVideo = addSplash ();
		oVideo.seekTo (1500);
		oVideo.pause ();
		// Even after a seek and a pause, completion rewinds to 0 and starts the video again.
		shadowOf (oVideo).getOnCompletionListener ().onCompletion (null);
		assertEquals (0, oVideo.getCurrentPosition ());
		assertEquals (ShadowVideoView.START, shadowOf (oVideo).getCurrentVideoState ());
	}
}
