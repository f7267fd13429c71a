/*
 * Checks the hits that the tracking calls produce by reading them back from the log: lines tagged
 * "GAv4" for the Analytics hits sent on dispatch and "FlurryAgent" for the Flurry side. Each test
 * tracks some calls, dispatches once through dispatched, and checks which query parameters each
 * hit carries or leaves out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends AppTest {

	@Before
	public void clearHits () {
		director.TrackingDispatch (); // the tracker is static: drop hits of earlier tests
		ShadowLog.clear ();
	}

	/** Dispatches and returns the hits logged, and the Flurry lines, then clears the log. */
	private List<String> dispatched () {
		director.TrackingDispatch ();
		List<String> asLines = new ArrayList<String> ();
		// Keeps the log order, so a test can check which line came first.
		for (ShadowLog.LogItem oItem : ShadowLog.getLogs ()) {
			if (oItem.tag.equals ("GAv4") || oItem.tag.equals ("FlurryAgent")) asLines.add (oItem.tag + " " + oItem.msg);
		}
		ShadowLog.clear ();
		return asLines;
	}

	@Test
	public void screenViewIsKeptUntilDispatchAndReachesFlurry () {
		director.TrackScreenView ("Gallery");
		// Nothing is logged under GAv4 until TrackingDispatch runs.
		assertTrue (ShadowLog.getLogsForTag ("GAv4").isEmpty ());
		List<String> asLines = dispatched ();
		assertEquals (asLines.toString (), 3, asLines.size ());
		// The two Flurry lines come before the hit. The screen name reaches Flurry as a
		// Screen_Name parameter and reaches the hit as &cd.
		assertTrue (asLines.get (0), asLines.get (0).startsWith ("FlurryAgent page view"));
		assertEquals ("FlurryAgent event Screen_View {Screen_Name=Gallery}", asLines.get (1));
		assertTrue (asLines.get (2), asLines.get (2).startsWith ("GAv4 Dispatch hit "));
		assertTrue (asLines.get (2).contains ("&t=screenview") && asLines.get (2).contains ("&cd=Gallery"));
		// A second dispatch finds nothing left, so each hit is sent once.
		assertTrue (dispatched ().isEmpty ());
	}

	@Test
	public void eventLeavesOffEmptyLabelAndMinusOneAndTimingKeepsItsFields () {
		director.TrackEvent ("ui_action", "tap", "", -1);
		director.TrackEvent ("ui_action", "tap", "share", 0);
		director.TrackTiming ("user_wait", 1500, "app_loading", "");
		List<String> asLines = dispatched ();
		// There are five lines: one Flurry event for each TrackEvent and one hit for each of the
		// three calls. The timing call gets no Flurry line.
		assertEquals (asLines.toString (), 5, asLines.size ());
		// The event action becomes the Flurry event name; with an empty label, only the category
		// is passed.
		assertEquals ("FlurryAgent event tap {EventCategory=ui_action}", asLines.get (0));
		assertTrue (asLines.get (1).contains ("EventCategory=ui_action") && asLines.get (1).contains ("EventLabel=share"));
		String strBare = asLines.get (2), strFull = asLines.get (3), strTiming = asLines.get (4);
		assertTrue (strBare, strBare.contains ("&t=event") && strBare.contains ("&ec=ui_action") && strBare.contains ("&ea=tap"));
		// An empty label and a value of -1 leave &el and &ev out, while a value of 0 is kept as
		// &ev=0.
		assertFalse (strBare, strBare.contains ("&el=") || strBare.contains ("&ev="));
		assertTrue (strFull, strFull.contains ("&el=share") && strFull.contains ("&ev=0"));
		assertTrue (strTiming, strTiming.contains ("&t=timing") && strTiming.contains ("&utc=user_wait")
			&& strTiming.contains ("&utt=1500") && strTiming.contains ("&utv=app_loading"));
		// The timing call's empty label leaves &utl out.
		assertFalse (strTiming, strTiming.contains ("&utl="));
	}

	@Test
	public void purchaseClickAndCheckoutSendProductHits () {
		director.TrackPurchase ("T-17", "store", "sku_pack", "Pack", 2000000);
		director.TrackProductActionClick ("store_list", "sku_pack", "Pack", 500000, "");
		director.TrackProductActionCheckout ("store_list", "card", "", 1);
		List<String> asLines = dispatched ();
		// Purchase, click and checkout give three hits and no Flurry line.
		assertEquals (asLines.toString (), 3, asLines.size ());
		String strPurchase = asLines.get (0), strClick = asLines.get (1), strCheckout = asLines.get (2);
		// Prices are divided by a million: 2000000 becomes 2.0 in &tr and &pr1pr, and the click's
		// 500000 becomes 0.5.
		assertTrue (strPurchase, strPurchase.contains ("&pa=purchase") && strPurchase.contains ("&ti=T-17")
			&& strPurchase.contains ("&tr=2.0") && strPurchase.contains ("&pr1pr=2.0") && strPurchase.contains ("&cd=_transaction"));
		assertTrue (strClick, strClick.contains ("&pa=click") && strClick.contains ("&pr1pr=0.5") && strClick.contains ("&prc=1"));
		assertTrue (strCheckout, strCheckout.contains ("&pa=checkout") && strCheckout.contains ("&cd=_checkout"));
	}
}
