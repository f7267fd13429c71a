/*
 * Tests three separate behaviours. An install-referrer broadcast reaches both the analytics
 * receiver and a second receiver, and each logs under its own tag. The proxy activity finishes
 * during creation. The activity's alert helper keeps only one alert showing at a time. The alert
 * test walks the dialog's view tree to find its button, and it checks that a replaced alert's
 * later cancel does not hide a newer one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obmedor.videodirector.ProxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class ReceiverAndProxyTest extends AppTest {

	@Test
	public void installReferrerBroadcastReachesBothReceivers () {
		// Cleared so that index 0 of each tag's log is the line this broadcast produced.
		ShadowLog.clear ();
		activity.sendBroadcast (new Intent ("com.android.vending.INSTALL_REFERRER").putExtra ("referrer", "utm_source=friend"));
		idle (0);
		// The receiver logs the referrer extra verbatim after a fixed prefix, and the same holds
		// for the second tag below.
		assertEquals ("Campaign referrer: utm_source=friend", ShadowLog.getLogsForTag ("GAv4").get (0).msg);
		assertEquals ("Install referrer: utm_source=friend", ShadowLog.getLogsForTag ("SponsorPay").get (0).msg);
	}

	@Test
	public void proxyActivityFinishesAtOnce () {
		assertTrue (Robolectric.buildActivity (ProxyActivity.class).create ().get ().isFinishing ());
	}

	/**
	 * Depth-first search that returns the first Button found in pre-order, or null when the
	 * subtree holds none.
	 */
	private static Button okButton (View oView) {
		if (oView instanceof Button) return (Button)oView;
		// The instanceof test sits in the loop condition, so a leaf that is not a ViewGroup skips
		// the loop and is never cast.
		for (int i = 0; oView instanceof ViewGroup && i < ((ViewGroup)oView).getChildCount (); ++i) {
			Button oFound = okButton (((ViewGroup)oView).getChildAt (i));
			if (oFound != null) return oFound;
		}
		return null;
	}

	@Test
	public void alertMessageKeepsOneAlertAtATime () {
		activity.showAlertMessage ("Shared!", "Your video was successfully shared.");
		AlertDialog oFirst = ShadowAlertDialog.getLatestAlertDialog ();
		activity.showAlertMessage ("Error :-(", "There was an error sharing your video.");
		AlertDialog oSecond = ShadowAlertDialog.getLatestAlertDialog ();
		// Each call builds a new dialog instead of reusing the old one, and showing the second
		// hides the first.
		assertNotSame (oFirst, oSecond);
		assertFalse (oFirst.isShowing ());
		assertTrue (oSecond.isShowing ());
		assertEquals ("There was an error sharing your video.", shadowOf (oSecond).getMessage ().toString ());
		// The alert's content sits under android.R.id.custom, and the first Button found there is
		// the one that dismisses it.
		okButton (oSecond.getWindow ().getDecorView ().findViewById (android.R.id.custom)).performClick ();
		assertFalse (oSecond.isShowing ());
		// a replaced alert's cancel listener runs later and leaves the newer alert known
		activity.showAlertMessage ("Shared!", "Again.");
		activity.showAlertMessage ("Shared!", "Once more.");
		// idle (0) runs the cancel listener of the replaced third alert before the fourth is read,
		// so that listener cannot clear the record of the fourth.
		idle (0);
		AlertDialog oFourth = ShadowAlertDialog.getLatestAlertDialog ();
		activity.showAlertMessage ("Shared!", "Last.");
		// The fourth alert being hidden shows the activity still knew it as current when the fifth
		// was shown.
		assertFalse (oFourth.isShowing ());
	}
}
