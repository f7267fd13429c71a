/*
 * Runs one check of the started activity: it is live and timed, holds the engine view two levels
 * down, and has set up analytics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obmedor.videodirector.AnalyticsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends AppTest {

	@Test
	public void mainStartsWithTheEngineViewAndAnswersTheNativeSide () {
		assertFalse (activity.isFinishing ());
		assertTrue (activity.getStartTimeMs () > 0);
		assertSame (activity.m_FrameLayout, activity.getContentLayout ().getChildAt (0));
		assertSame (activity.m_View, activity.m_FrameLayout.getChildAt (0));
		assertEquals (activity.getFilesDir ().getAbsolutePath (), director.GetFileDir ());
		assertNotNull (AnalyticsUtils.getTacker (activity));
		// The FlurryAgent stub logs this text only when onStartSession follows init with that key.
		assertTrue (ShadowLog.getLogsForTag ("FlurryAgent").toString ().contains ("session started for local-flurry-key"));
	}
}
