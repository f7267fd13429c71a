/*
 * Checks the rating prompt: when event and launch reports bring it up, what each of its three
 * buttons stores in the "appirater" preferences and tracks, and that Rate opens the store. Reports
 * are posted, so prompted idles the main looper before it looks for a newly shown dialog, and
 * tracked searches the dispatched hits in the log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class AppiraterTest extends AppTest {

	private SharedPreferences m_oPrefs;

	@Before
	public void initPrompt () {
		// first event prompt at 3 events, then every 2; launch prompt at 2 launches and 5 days
		director.AppiraterInit ("com.example.rated", 3, 2, 2, 5, "Rate us", "Like it?", "Rate", "Later", "Never");
		// The counters and flags checked below are read directly from this preferences file.
		m_oPrefs = activity.getSharedPreferences ("appirater", Context.MODE_PRIVATE);
		director.TrackingDispatch (); // hits of earlier tests leave the static tracker
		ShadowLog.clear ();
	}

	/** Reports, runs the posted report, and says whether a new prompt is showing. */
	private boolean prompted (boolean fLaunch) {
		// A prompt counts as new only if the latest dialog has changed and is showing, so a dialog
		// left over from an earlier report does not count.
		Dialog oBefore = ShadowDialog.getLatestDialog ();
		if (fLaunch) director.AppiraterReportLaunch (); else director.AppiraterReportEvent ();
		idle (0);
		Dialog oDialog = ShadowDialog.getLatestDialog ();
		return oDialog != oBefore && oDialog.isShowing ();
	}

	/**
	 * Searches depth first under the view for a button with this text and returns null if none
	 * matches.
	 */
	private static Button button (View oView, String strText) {
		if (oView instanceof Button && strText.equals (((Button)oView).getText ().toString ())) return (Button)oView;
		if (oView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)oView).getChildCount (); ++i) {
				Button oFound = button (((ViewGroup)oView).getChildAt (i), strText);
				if (oFound != null) return oFound;
			}
		}
		return null;
	}

	private void press (String strText) {
		Dialog oDialog = ShadowDialog.getLatestDialog ();
		button (oDialog.getWindow ().getDecorView (), strText).performClick ();
		// Each button dismisses the dialog.
		assertFalse (oDialog.isShowing ());
	}

	private boolean tracked (String strAction) {
		director.TrackingDispatch ();
		return ShadowLog.getLogsForTag ("GAv4").toString ().contains ("&ea=" + strAction);
	}

	@Test
	public void showMessageOffersThreeButtonsAndRateOpensTheStore () {
		director.AppiraterShowMessage ();
		idle (0);
		Dialog oDialog = ShadowDialog.getLatestDialog ();
		assertTrue (oDialog.isShowing ());
		press ("Rate");
		Intent oMarket = shadowOf (activity).getNextStartedActivity ();
		// The market link carries the package name that was passed to AppiraterInit.
		assertEquals ("market://details?id=com.example.rated", oMarket.getDataString ());
		assertTrue (m_oPrefs.getBoolean ("has_rated", false));
		assertTrue (tracked ("appirater_chose_rate"));
		// once rated, reports count nothing and never prompt
		for (int i = 0; i < 4; ++i) assertFalse (prompted (false));
		assertFalse (prompted (true));
		assertEquals (0, m_oPrefs.getLong ("event_count", 0));
		assertEquals (0, m_oPrefs.getLong ("launch_count", 0));
	}

	@Test
	public void rateOnADeviceWithoutAStoreStillStoresTheChoice () {
		// With checkActivities on, Robolectric fails startActivity for an intent that no activity
		// resolves, so the market link cannot open, yet the choice must still be saved.
		shadowOf (activity.getApplication ()).checkActivities (true);
		director.AppiraterShowMessage ();
		idle (0);
		press ("Rate");
		assertTrue (m_oPrefs.getBoolean ("has_rated", false));
	}

	@Test
	public void eventsPromptAtTheFirstThresholdThenAtThePeriodAfterLater () {
		assertFalse (prompted (false));
		assertFalse (prompted (false));
		// The third event report reaches the first threshold.
		assertTrue (prompted (false));
		assertTrue (tracked ("appirater_message_shown_for_event_first"));
		// Set to 1 so the check below can show that Later moves the reference date to now.
		m_oPrefs.edit ().putLong ("launch_ref_date", 1).commit ();
		long lBefore = System.currentTimeMillis ();
		press ("Later");
		// Later also resets the event count to 0, so the repeat prompt comes two events later.
		assertEquals (0, m_oPrefs.getLong ("event_count", -1));
		long lRefDate = m_oPrefs.getLong ("launch_ref_date", 0);
		assertTrue (lBefore <= lRefDate && lRefDate <= System.currentTimeMillis ());
		assertTrue (tracked ("appirater_chose_later"));
		assertFalse (prompted (false));
		assertTrue (prompted (false));
		assertTrue (tracked ("appirater_message_shown_for_event_repeat"));
		// cancelling counts as Later
		ShadowDialog.getLatestDialog ().cancel ();
		idle (0);
		// As with Later, the count is back at 0, and one more event does not prompt.
		assertEquals (0, m_oPrefs.getLong ("event_count", -1));
		assertFalse (prompted (false));
	}

	@Test
	public void launchesPromptOnlyOnceBothCountAndDaysAreReachedAndNeverStopsAll () {
		assertFalse (prompted (true));
		assertFalse (prompted (true));
		// Two launches reach the launch count but not the 5 days, so neither one prompts.
		assertEquals (2, m_oPrefs.getLong ("launch_count", 0));
		// the prompt reads the wall clock: the reference date is moved 5 days back
		long lRefDate = m_oPrefs.getLong ("launch_ref_date", 0);
		// 5 * 86400000 ms is five days, so the third launch meets both conditions.
		m_oPrefs.edit ().putLong ("launch_ref_date", lRefDate - 5 * 86400000L).commit ();
		assertTrue (prompted (true));
		assertTrue (m_oPrefs.getBoolean ("saw_dialog", false));
		assertTrue (tracked ("appirater_message_shown_for_num_launches"));
		press ("Never");
		assertTrue (m_oPrefs.getBoolean ("dont_show_again", false));
		assertTrue (tracked ("appirater_chose_never"));
		// A reference date of 1 puts the day rule far behind, so only the Never choice keeps the
		// prompt away.
		m_oPrefs.edit ().putLong ("launch_ref_date", 1).commit ();
		for (int i = 0; i < 3; ++i) assertFalse (prompted (true) || prompted (false));
		// After Never, three more launches leave the count at 3, and no store link has been
		// opened.
		assertEquals (3, m_oPrefs.getLong ("launch_count", 0));
		assertNull (shadowOf (activity).getNextStartedActivity ());
	}
}
