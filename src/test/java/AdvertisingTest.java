/*
 * Checks how the ad manager builds its providers from a comma-separated network list and answers
 * each fullscreen show with one completion on the native side, read from director.m_asCalls.
 * Providers are set up through the director and inspected through reflection. The result of a
 * shown video is fed in as an activity result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obmedor.advertising.AdManager;
import com.obmedor.advertising.AdProviderIntegration;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class AdvertisingTest extends AppTest {

	/**
	 * Prefix of each recorded completion; the number in brackets is the result passed with it.
	 */
	private static final String COMPLETION = "AdvertisingFullscreenAdCompletionCallback ";

	private List<?> providers () {
		return ReflectionHelpers.getField (activity.getAdManager (), "m_rAdProviderIntegrations");
	}

	/**
	 * Delivers a result for request code 1001 with the given ENGAGEMENT_STATUS extra through
	 * Robolectric's activity shadow.
	 */
	private void videoClosed (int iResultCode, String strStatus) {
		shadowOf (activity).callOnActivityResult (1001, iResultCode, new Intent ().putExtra ("ENGAGEMENT_STATUS", strStatus));
	}

	@Test
	public void withNoProviderAShowAnswersErrorAtOnce () {
		director.AdvertisingFetchFullscreenAd ();
		// With no provider the show completes with (0) before it returns, and the fetch before it
		// records nothing.
		director.AdvertisingShowFullscreenAd ();
		assertEquals (Arrays.asList (COMPLETION + "(0)"), director.m_asCalls);
		// a list of unknown names leaves no provider either
		director.AdvertisingSetupNetworkSponsorPay ("app-1", "token", "", "");
		// The list replaces the providers: SponsorPay has been set up, yet a list made only of
		// names the manager does not know leaves none.
		director.AdvertisingSetNetworkList ("burstly, brightroll");
		assertTrue (providers ().isEmpty ());
		director.AdvertisingShowFullscreenAd ();
		// The second show again adds its completion at once, without idling.
		assertEquals (2, director.m_asCalls.size ());
	}

	@Test
	public void showsCascadeThroughTheListedProvidersWithOneCompletionPerRun () {
		director.AdvertisingSetupNetworkSponsorPay ("app-1", "token", "", "");
		director.AdvertisingSetupNetworkSponsorPay ("app-2", "token", "", ""); // replaces the first
		assertEquals (1, providers ().size ());
		// Names are trimmed, the unknown one is dropped and the repeated one is kept, so both
		// entries are the same SponsorPay provider.
		director.AdvertisingSetNetworkList ("sponsorpay, unknown ,sponsorpay");
		assertEquals (2, providers ().size ());
		assertEquals (Collections.nCopies (2, providers ().get (0)), providers ());
		director.AdvertisingShowFullscreenAd ();
		director.AdvertisingShowFullscreenAd ();
		// Neither show completes synchronously; the providers' answers arrive only when the looper
		// runs.
		assertEquals (0, director.m_asCalls.size ());
		idle (0); // both providers answer "no offers"
		// The second show, made while the first run was still going, gets no completion of its
		// own. (3) is what a run gets when every listed provider has no offers.
		assertEquals (Arrays.asList (COMPLETION + "(3)"), director.m_asCalls);
		// a prefetch that finds no ad anywhere reaches no one
		director.AdvertisingFetchFullscreenAd ();
		idle (0);
		// A fetch that finds nothing adds no callback. Only the show after it completes, again
		// with (3).
		assertEquals (1, director.m_asCalls.size ());
		director.AdvertisingShowFullscreenAd ();
		idle (0);
		assertEquals (Arrays.asList (COMPLETION + "(3)", COMPLETION + "(3)"), director.m_asCalls);
	}

	@Test
	public void finishedVideoCompletesAndAbortedVideoCancels () {
		director.AdvertisingSetupNetworkSponsorPay ("app-1", "token", "", "");
		director.AdvertisingShowFullscreenAd ();
		videoClosed (Activity.RESULT_CANCELED, "CLOSE_FINISHED"); // ignored
		// Only a RESULT_OK result counts. CLOSE_FINISHED then completes with (1), CLOSE_ABORTED
		// with (2) and ERROR with (0).
		videoClosed (Activity.RESULT_OK, "CLOSE_FINISHED");
		idle (0); // the late "no offers" has no show to answer
		director.AdvertisingShowFullscreenAd ();
		videoClosed (Activity.RESULT_OK, "CLOSE_ABORTED");
		idle (0);
		director.AdvertisingShowFullscreenAd ();
		videoClosed (Activity.RESULT_OK, "ERROR");
		assertEquals (Arrays.asList (COMPLETION + "(1)", COMPLETION + "(2)", COMPLETION + "(0)"), director.m_asCalls);
	}

	@Test
	public void theVideoResultReachesTheProviderThatShowedIt () {
		director.AdvertisingSetupNetworkSponsorPay ("app-1", "token", "", "");
		AdManager oManager = activity.getAdManager ();
		// a provider without ads, listed before SponsorPay
		AdProviderIntegration oNoAds = (AdProviderIntegration) Proxy.newProxyInstance (getClass ().getClassLoader (), new Class<?> [] { AdProviderIntegration.class }, (oProxy, oMethod, aoArgs) -> {
			// Answers a show with NO_ADS at once, from inside showFullScreenAd, and names itself
			// "none"; every other method returns null.
			if ("showFullScreenAd".equals (oMethod.getName ())) oManager.onShowFullScreenAdCompletion (AdProviderIntegration.FullscreenAdResultType.NO_ADS);
			return "getNetworkName".equals (oMethod.getName ()) ? "none" : null;
		});
		// Registered under "none" in the private name map so that the network list can name it.
		ReflectionHelpers.<java.util.Map<String, AdProviderIntegration>> getField (oManager, "m_mapNetworkNameToAdProviderIntegration").put ("none", oNoAds);
		director.AdvertisingSetNetworkList ("none, sponsorpay");
		director.AdvertisingShowFullscreenAd ();
		videoClosed (Activity.RESULT_OK, "CLOSE_FINISHED");
		// The NO_ADS answer moves the run on to SponsorPay without a completion, and the video
		// result reaches SponsorPay, giving the single (1).
		assertEquals (Arrays.asList (COMPLETION + "(1)"), director.m_asCalls);
	}
}
