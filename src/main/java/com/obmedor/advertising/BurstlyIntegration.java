/*
 * Serves interstitial ads through the Burstly convenience layer behind the AdProviderIntegration
 * interface and relays results to an AdProviderIntegrationListener. The constructor initializes
 * Burstly with the app id. fetchFullScreenAd creates a BurstlyInterstitial for the zone and view
 * name and registers this object for its events, and showFullScreenAd displays it. m_oCurrentAd is
 * the shared state: dismissal, failure or stop clears it so the next fetch builds a fresh
 * interstitial. Dismissal reports COMPLETED, and failures report NO_ADS or ERROR.
 */
package com.obmedor.advertising;

import android.app.Activity;
import android.util.Log;

import com.burstly.lib.conveniencelayer.Burstly;
import com.burstly.lib.conveniencelayer.BurstlyBaseAd;
import com.burstly.lib.conveniencelayer.BurstlyInterstitial;
import com.burstly.lib.conveniencelayer.IBurstlyListener;
import com.burstly.lib.conveniencelayer.events.AdCacheEvent;
import com.burstly.lib.conveniencelayer.events.AdClickEvent;
import com.burstly.lib.conveniencelayer.events.AdDismissFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdFailEvent;
import com.burstly.lib.conveniencelayer.events.AdHideEvent;
import com.burstly.lib.conveniencelayer.events.AdPresentFullscreenEvent;
import com.burstly.lib.conveniencelayer.events.AdShowEvent;
import com.obmedor.videodirector.BaseScreen;

public class BurstlyIntegration implements AdProviderIntegration, IBurstlyListener {
	
	protected final static String LOG_TAG = "BurstlyIntegration";
	
	/**
	 * Passed to the BurstlyInterstitial constructor as its automatic-caching flag.
	 */
	protected final static boolean USE_AUTOMATIC_CACHING = false;
	
	protected final static String NETWORK_NAME = "burstly";
	
	Activity m_oActivity;
	
	AdProviderIntegrationListener m_oIntegrationListener;
	
	/**
	 * At most one interstitial is held at a time; null means the next fetch creates a new one.
	 */
	BurstlyInterstitial m_oCurrentAd;
	
	String m_strAppId;
	String m_strZoneId;
	String m_strViewName;
	
	
	/**
	 * Holds the wall-clock milliseconds recorded when an ad goes full screen.
	 */
	long m_lAdStartTime = 0;
	
	public BurstlyIntegration(Activity oActivity, AdProviderIntegrationListener oIntegrationListener, String strAppId, String strZoneId, String strViewName) {
		
		m_oActivity = oActivity;
		m_oIntegrationListener = oIntegrationListener;
		m_strAppId = strAppId;
		m_strZoneId = strZoneId;
		m_strViewName = strViewName;
		initialize();
	}
	
	private void initialize() {
		Burstly.init(m_oActivity, m_strAppId);
	}

	@Override
	public void destroy() {
		
		// Clears only the listener, so later callbacks report nothing; any pending ad reference is
		// kept.
		m_oIntegrationListener = null; 
	}

	@Override
	public void stop() {
		
		// Dropping the reference makes the next fetch or show create a new interstitial.
		if (m_oCurrentAd!=null) {
			m_oCurrentAd = null;
		}
	}
	
	@Override
	public void setIntegrationListener(AdProviderIntegrationListener oIntegrationListener) {
		m_oIntegrationListener = oIntegrationListener;
	}

	@Override
	public void onActivityResume() {
		Burstly.onResumeActivity(m_oActivity);

	}

	@Override
	public void onActivityPause() {
		Burstly.onPauseActivity(m_oActivity);

	}

	@Override
	public void onActivityDestroy() {
		Burstly.onDestroyActivity(m_oActivity);

	}

	@Override
	public void showFullScreenAd() {
		// Reuses a pending ad if one exists; otherwise it creates one first.
		fetchFullScreenAd();
		// the fetch may have failed and already been reported through onFail
		if (m_oCurrentAd!=null) {
			m_oCurrentAd.showAd();
		}
	}
	
	@Override
	public void fetchFullScreenAd() {
		// Because of this guard, repeated fetches while an ad is pending reuse that ad instead of
		// creating another.
		if (m_oCurrentAd==null) {
			// No automatic caching
			try {
				m_oCurrentAd = new BurstlyInterstitial(m_oActivity, m_strZoneId, m_strViewName, USE_AUTOMATIC_CACHING);
				m_oCurrentAd.addBurstlyListener(this);
			}
			catch (Exception e) {
				Log.e(LOG_TAG, "Error Initializing Burstly Interstitial");
				e.printStackTrace();
				BaseScreen.sendException(e);
				
				// A construction failure is reported like any other failure: with a null event it
				// yields ERROR.
				onFail(null, null);
			}
		}
	}

	@Override
	public void onCache(BurstlyBaseAd baseAd, AdCacheEvent event) {
	}

	@Override
	public void onClick(BurstlyBaseAd baseAd, AdClickEvent event) {

	}
	
	@Override
	public void onDismissFullscreen(BurstlyBaseAd baseAd,
			AdDismissFullscreenEvent event) {
		// The ad is cleared before the listener is told, so a fetch made from inside that callback
		// builds a new interstitial.
		m_oCurrentAd = null;
		if (m_oIntegrationListener!=null) {
			// the ad was shown and dismissed
			m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.COMPLETED);
		}
	}

	@Override
	public void onFail(BurstlyBaseAd baseAd, AdFailEvent event) {
		m_oCurrentAd = null;
		if (m_oIntegrationListener!=null) {
			// Throttled requests report NO_ADS, and every other failure reports ERROR. COMPLETED
			// comes only from onDismissFullscreen.
			if (event!=null && event.wasRequestThrottled()) {
				m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.NO_ADS);
			}
			else {
				m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.ERROR);
			}
		}
	}

	@Override
	public void onHide(BurstlyBaseAd baseAd, AdHideEvent event) {
	}

	@Override
	public void onPresentFullscreen(BurstlyBaseAd baseAd,
			AdPresentFullscreenEvent event) {
		// Recorded at presentation rather than at fetch, so the value marks when the ad actually
		// appeared.
		m_lAdStartTime = System.currentTimeMillis();
	}

	@Override
	public void onShow(BurstlyBaseAd baseAd, AdShowEvent event) {
	}

	@Override
	public String getNetworkName() {
		
		// This fixed name is returned no matter which zone or view is configured.
		return NETWORK_NAME;
	}
	

}
