/*
 * Robolectric tests of the director's Facebook calls. Each test drives director methods such as
 * PicaFacebookLogin or PicaFacebookShowDialog, then checks three things: the static Session, the
 * views of the latest dialog, and the callback strings that director collects in m_asCalls. Dialog
 * views are reached through child, and the setup method closes any open session before each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Arrays;

import obmedor.com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class FacebookTest extends AppTest {

	/** The active session is static: every test starts logged out. */
	@Before
	public void logOut () {
		// The null check covers a run in which no session has been created yet.
		if (null != Session.getActiveSession ()) Session.getActiveSession ().closeAndClearTokenInformation ();
	}

	/** The stand-in dialog's text (child 0) or its button with the given text. */
	static View child (Dialog oDialog, String strText) {
		// The content view holds one layout whose child 0 is the text view and whose later
		// children are buttons. The loop starts at 1 so the message text is never matched as a
		// button, and asking for "" falls through to child 0 because no button has empty text.
		ViewGroup oLayout = (ViewGroup) ((ViewGroup) oDialog.findViewById (android.R.id.content)).getChildAt (0);
		for (int i = 1; i < oLayout.getChildCount (); ++i) {
			if (((TextView) oLayout.getChildAt (i)).getText ().toString ().equals (strText)) return oLayout.getChildAt (i);
		}
		return oLayout.getChildAt (0);
	}

	@Test
	public void initializeTracksAnEventOnlyWhenASessionIsOpen () {
		GoogleAnalytics.getInstance (activity).dispatchLocalHits ();
		// Initialize runs once with no session, then login, then initialize again. Exactly one
		// "facebook_logged_in_auto" hit is expected, so only the initialize made with an open
		// session tracks the event.
		director.PicaFacebookInitialize ();
		director.PicaFacebookLogin ();
		director.PicaFacebookInitialize ();
		GoogleAnalytics.getInstance (activity).dispatchLocalHits ();
		int iAuto = 0;
		// Counts GAv4-tagged log lines naming the event, after the dispatch just above has pushed
		// queued hits out.
		for (ShadowLog.LogItem oItem : ShadowLog.getLogsForTag ("GAv4")) {
			if (oItem.msg.contains ("facebook_logged_in_auto")) ++iAuto;
		}
		assertEquals (1, iAuto);
	}

	@Test
	public void loginAnswersOnceAndAnOpenSessionAnswersAtOnce () {
		director.PicaFacebookLogin ();
		// The login answer is checked only after idle (0) has run what is due on the main looper.
		idle (0);
		assertEquals (Arrays.asList ("PicaFacebookLoginCallback (true)"), director.m_asCalls);
		Session oSession = Session.getActiveSession ();
		// With the session already open, a second login keeps the same Session and answers again,
		// which gives the second "(true)" entry.
		director.PicaFacebookLogin ();
		assertSame (oSession, Session.getActiveSession ());
		// the first login's status callback is gone: closing the session reports nothing
		director.PicaFacebookLogout ();
		assertEquals (Arrays.asList ("PicaFacebookLoginCallback (true)", "PicaFacebookLoginCallback (true)"), director.m_asCalls);
	}

	@Test
	public void logoutEndsTheSessionAndTheUserInfo () {
		// Before any login the user info data is the empty string, and logout returns it to that.
		assertEquals ("", director.PicaFacebookGetUserInfo ().m_strData);
		director.PicaFacebookLogin ();
		idle (0);
		assertTrue (director.PicaFacebookIsLoggedIn ());
		assertTrue (director.PicaFacebookGetUserInfo ().m_strData.contains ("\"name\":\"Local User\""));
		director.PicaFacebookLogout ();
		assertFalse (director.PicaFacebookIsLoggedIn ());
		assertEquals ("", director.PicaFacebookGetUserInfo ().m_strData);
	}

	@Test
	public void showDialogPassesParameterPairsAndPostsTheId () {
		director.PicaFacebookLogin ();
		// Parameters are taken as key/value pairs, so the trailing "k3" with no value is dropped.
		director.PicaFacebookShowDialog ("feed", new String [] { "k1", "v1", "k2", "v2", "k3" });
		Dialog oDialog = ShadowDialog.getLatestDialog ();
		// The text starts with the dialog method name and a space, followed by the pairs as
		// key=value.
		String strText = ((TextView) child (oDialog, "")).getText ().toString ();
		assertTrue (strText, strText.startsWith ("feed ") && strText.contains ("k1=v1") && strText.contains ("k2=v2"));
		assertFalse (strText.contains ("k3"));
		// Post dismisses the dialog and reports success with an id of "post_" and digits. The
		// result is at index 1 because the login answer is entry 0.
		child (oDialog, "Post").performClick ();
		assertFalse (oDialog.isShowing ());
		assertTrue (director.m_asCalls.get (1), director.m_asCalls.get (1).matches ("PicaFacebookShowDialogCallback \\(true, post_\\d+\\)"));
	}

	@Test
	public void oneDialogAtATimeAndACancelledOneFails () {
		// No login first: the dialog opens without a session.
		director.PicaFacebookShowDialog ("feed", new String [0]);
		Dialog oDialog = ShadowDialog.getLatestDialog ();
		// While one dialog is open, a second request is ignored and reports nothing, as the single
		// recorded callback shows.
		director.PicaFacebookShowDialog ("apprequests", new String [0]);
		assertSame (oDialog, ShadowDialog.getLatestDialog ());
		// Cancel reports failure with an empty id, and after it a new dialog can be shown.
		child (oDialog, "Cancel").performClick ();
		idle (0);
		director.PicaFacebookShowDialog ("apprequests", new String [0]);
		assertTrue (ShadowDialog.getLatestDialog ().isShowing ());
		assertEquals (Arrays.asList ("PicaFacebookShowDialogCallback (false, )"), director.m_asCalls);
	}

	@Test
	public void openDialogIsDismissedOnStopAndShownAgainOnStart () {
		director.PicaFacebookShowDialog ("feed", new String [] { "k1", "v1" });
		Dialog oDialog = ShadowDialog.getLatestDialog ();
		// Stopping dismisses the dialog without a callback. Restarting shows it again with the
		// same parameters, and Post then yields exactly one callback.
		controller.pause ().stop ();
		assertFalse (oDialog.isShowing ());
		controller.restart ().resume ();
		Dialog oShown = ShadowDialog.getLatestDialog ();
		assertTrue (oShown.isShowing ());
		assertTrue (((TextView) child (oShown, "")).getText ().toString ().contains ("k1=v1"));
		child (oShown, "Post").performClick ();
		assertEquals (1, director.m_asCalls.size ());
		assertTrue (director.m_asCalls.get (0).startsWith ("PicaFacebookShowDialogCallback (true, post_"));
	}
}
