/*
 * Checks that the referral calls from the native side reach the activity's ReferralsManager once
 * one has been created. Before ReferralsInit the calls do nothing. Afterwards, tags are split on
 * commas and JSON that is not an object is treated as an empty object. The manager's
 * initialization listener relays its data as a native callback.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.obmedor.videodirector.ReferralsManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class ReferralsTest extends AppTest {

	/** The app's manager, keeping what it is handed. */
	static class KeptReferralsManager extends ReferralsManager {
		/**
		 * Records every call it receives as one string, in call order.
		 */
		final ArrayList<String> m_asKept = new ArrayList<String> ();
		KeptReferralsManager () { super (null, null); }
		@Override public void identifyUser (String strUserId) { m_asKept.add ("user " + strUserId); }
		@Override public void reportEvent (String strEvent, JSONObject oJson) { m_asKept.add ("event " + strEvent + " " + oJson); }
		@Override public void createReferralLink (ArrayList<String> oTags, JSONObject oJson, ReferralLinkCreationListener oListener) {
			m_asKept.add ("link " + oTags + " " + oJson);
			// The base class still handles the link and its listener, which produces the callbacks
			// checked in director.m_asCalls.
			super.createReferralLink (oTags, oJson, oListener);
		}
	}

	@Test
	public void initCreatesTheManagerWithItsKeyAndListener () throws JSONException {
		director.ReferralsIdentifyUser ("u1"); // nothing to do before init
		director.ReferralsCreateReferralLink ("a", "{}");
		director.ReferralsReportEvent ("e", "{}");
		assertNull (activity.getReferralsManager ());
		ShadowLog.clear ();
		director.ReferralsInit ("key_live_1");
		ReferralsManager oManager = activity.getReferralsManager ();
		// The key handed to ReferralsInit is stored on the manager unchanged.
		assertEquals ("key_live_1", ReflectionHelpers.getField (oManager, "m_strApiKey"));
		assertEquals ("ReferralManager: BranchIO SDK has been removed", ShadowLog.getLogsForTag ("ReferralsManager").get (0).msg);
		ReferralsManager.InitializationListener oListener = ReflectionHelpers.getField (oManager, "m_oInitializationListener");
		// A JSON result is passed on as its text, and a null result as empty parentheses.
		oListener.onInitializationCompleted (new JSONObject ("{\"+clicked_branch_link\":false}"));
		oListener.onInitializationCompleted (null);
		assertEquals (Arrays.asList ("ReferralsInitDataReceivedCallback ({\"+clicked_branch_link\":false})", "ReferralsInitDataReceivedCallback ()"), director.m_asCalls);
		// no referral service runs: the session itself reports nothing
		controller.pause ().stop ().restart ().start ().resume ();
		idle (100);
		assertEquals (2, director.m_asCalls.size ());
		director.ReferralsInit ("key_live_2");
		// Each init builds a fresh manager rather than reusing the old one.
		assertNotSame (oManager, activity.getReferralsManager ());
	}

	@Test
	public void callsReachTheManagerWithTagsSplitAndBadJsonAsEmpty () {
		director.ReferralsInit ("key_live_1");
		KeptReferralsManager oKept = new KeptReferralsManager ();
		// Swapped in through reflection after init, so later calls land in the recording subclass.
		ReflectionHelpers.setField (activity, "m_oReferralsManager", oKept);
		director.ReferralsIdentifyUser ("user-9");
		director.ReferralsCreateReferralLink ("video,,fx,", "{\"effect\":\"laser\"}");
		director.ReferralsCreateReferralLink ("", "{not json");
		director.ReferralsReportEvent ("shared", "[1]");
		// "video,,fx," yields [video, , fx]: the inner empty tag is kept and the trailing one
		// dropped. An empty string gives no tags. Malformed text and a JSON array both become {}.
		assertEquals (Arrays.asList ("user user-9", "link [video, , fx] {\"effect\":\"laser\"}", "link [] {}", "event shared {}"), oKept.m_asKept);
		// Only link creation calls back, once per request. Identifying a user and reporting an
		// event send nothing.
		assertEquals (Arrays.asList ("ReferralsCreateReferralLinkCallback (http://www.app.example)", "ReferralsCreateReferralLinkCallback (http://www.app.example)"), director.m_asCalls);
	}
}
