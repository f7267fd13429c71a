/*
 * Adapts a BrightRoll full-screen ad integration to Burstly's adaptor interface, so the Burstly
 * SDK can drive it as an interstitial network. startTransaction must run first. It reads the site
 * and app parameters from the options map, builds the BrightRollIntegration, and installs a
 * listener that turns its callbacks into Burstly listener events. Until then, fetch, show, pause,
 * resume, stop and destroy calls never reach an integration. getNewAd and precacheInterstitialAd
 * both start a fetch and differ only in m_fShowOnFetch, which the fetch callback reads to decide
 * whether to display the ad at once.
 */
package com.obmedor.advertising;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.component.IBurstlyAdaptorListener;

import java.util.ArrayList;
import java.util.Map;

public class BurstlyBrightRollAdaptor implements IBurstlyAdaptor {
	
	protected final static String LOG_TAG = "BurstlyBrightRollAdaptor";
	
	public final static String SDK_VERSION = "20130822";
	public final static String ADAPTOR_VERSION = "0.0.1";
	
    /**
     * Option keys read by startTransaction. The site id, app URL and app name are required, and
     * the category list is optional.
     */
    protected static final String PARAM_KEY_SITE_ID = "siteId"; ///< site Id in the BrightRoll network
	protected static final String PARAM_KEY_APP_URL = "appUrl"; ///< application URL
    protected static final String PARAM_KEY_APP_NAME = "appName"; ///< application Name
    protected static final String PARAM_KEY_IAB_APP_CATEGORIES = "iabAppCategories"; ///< list of IAB App Categories.  
    
    /**
     * Receives load, show, dismiss and failure reports. It is set through setAdaptorListener and
     * called from the integration callbacks built in startTransaction.
     */
    IBurstlyAdaptorListener m_oBurstlyAdaptorListener;
    
    Context m_oContext;
    String m_strAdaptorName;
    /**
     * Created only by startTransaction and cleared by destroy. While it is null, the methods that
     * forward to it skip the call.
     */
    BrightRollIntegration m_oBrightRollIntegration;
    /**
     * False while a precached interstitial waits for showPrecachedInterstitialAd.
     */
    boolean m_fShowOnFetch = true;
    
    /**
     * strViewId is accepted but not stored.
     */
    public BurstlyBrightRollAdaptor(Context oContext,
			String strViewId, String strAdaptorName) {
	
		m_oContext = oContext;
		m_strAdaptorName = strAdaptorName;
	}
    
    /**
     * Nulling the integration after destroying it turns later fetch and show calls into no-ops
     * until startTransaction builds a new one.
     */
    public void destroy() {
    	if (m_oBrightRollIntegration!=null) {
    		m_oBrightRollIntegration.destroy();
    		m_oBrightRollIntegration = null;
    	}
    }
	

	public void endTransaction(TransactionCode oTransactionCode) {
		
	}

	public void endViewSession() {
		
	}

	public BurstlyAdType getAdType() {
		return BurstlyAdType.INTERSTITIAL_AD_TYPE;
	}

	public String getNetworkName() {
		return m_strAdaptorName;
	}

	/**
	 * Returns null because the integration displays the ad full screen rather than as a View.
	 * Setting the flag to true makes onAdFetched show the ad as soon as it arrives.
	 */
	public View getNewAd() {
		m_fShowOnFetch = true;
		if (m_oBrightRollIntegration!=null) {
			m_oBrightRollIntegration.fetchFullScreenAd();
		}
		return null;
	}

	public void pause() {
		if (m_oBrightRollIntegration!=null) {
			m_oBrightRollIntegration.onActivityPause();
		}
	}

	/**
	 * Routes through getNewAd, so this ad is shown as soon as it is fetched, unlike one from
	 * precacheInterstitialAd.
	 */
	public View precacheAd() {
		getNewAd();
		return null;
	}
	
	public void precacheInterstitialAd() {
		// Cleared so that onAdFetched only reports didLoad and leaves display to
		// showPrecachedInterstitialAd.
		m_fShowOnFetch = false;
		if (m_oBrightRollIntegration!=null) {
			m_oBrightRollIntegration.fetchFullScreenAd();
		}
	}

	public void resume() {
		if (m_oBrightRollIntegration!=null) {
			m_oBrightRollIntegration.onActivityResume();
		}
	}

	/**
	 * A null listener only triggers a warning and is still stored.
	 */
	public void setAdaptorListener(IBurstlyAdaptorListener oAdaptorListener) {
    	if (oAdaptorListener==null)
    	{
    		Log.w(LOG_TAG, "IBurstlyAdaptorListener should not be null"); 
    	}
    	
		m_oBurstlyAdaptorListener = oAdaptorListener;
	}

	/**
	 * onShow is reported to Burstly before the integration displays the ad.
	 */
	public void showPrecachedInterstitialAd() {
		if (m_oBrightRollIntegration!=null) {
			m_oBurstlyAdaptorListener.onShow(m_strAdaptorName);
			m_oBrightRollIntegration.showFullScreenAd();
		}		
	}

	/**
	 * Throws IllegalArgumentException when the site id, app URL or app name is missing. Validation
	 * comes before the integration is built, so a rejected call leaves any earlier integration in
	 * place.
	 */
	public void startTransaction(Map<String, ?> options)
			throws IllegalArgumentException {
    	
    	String siteId = (String) options.get(PARAM_KEY_SITE_ID);
    	String appUrl = (String) options.get(PARAM_KEY_APP_URL);
    	String appName = (String) options.get(PARAM_KEY_APP_NAME);
    	
    	// Falls back to the defaults when the categories are absent, are not an ArrayList, form an
    	// empty list, or fail to copy. For example, a list of two strings becomes a two-element
    	// array, while an empty list yields the defaults. A non-String element makes toArray
    	// throw, and the catch block then restores the defaults.
    	String[] iabAppCategories = BrightRollIntegration.IAB_APP_CATHEGOIRIES_DEFAULT;
    	try {
	    	Object listObj  = options.get(PARAM_KEY_IAB_APP_CATEGORIES);
	    	if (listObj!=null && listObj instanceof ArrayList<?>) {
	    		iabAppCategories = new String[((ArrayList<?>)listObj).size()];
	    		((ArrayList<?>) listObj).toArray(iabAppCategories);
	    		
	    		if (iabAppCategories.length<=0) {
	    			iabAppCategories = BrightRollIntegration.IAB_APP_CATHEGOIRIES_DEFAULT;
	    		}
	    	}
    	}
    	catch (Exception exc) {
    		exc.printStackTrace();
    		iabAppCategories = BrightRollIntegration.IAB_APP_CATHEGOIRIES_DEFAULT;
    	}
    	
    	if ((siteId==null) || (appUrl==null) || (appName==null) || (iabAppCategories==null))
    	{
    		throw new IllegalArgumentException();
    	}
    	
    	AdProviderIntegration.AdProviderIntegrationListener oBrightRollIntegrationListener = new AdProviderIntegration.AdProviderIntegrationListener() {

			@Override
			public void onShowFullScreenAdCompletion(
					int nShowFullScreenAdCompletionResult) {
				// Reports are dropped when no Burstly listener is set.
				if (m_oBurstlyAdaptorListener!=null) {
					// the ad was shown and dismissed
					if (AdProviderIntegration.FullscreenAdResultType.COMPLETED==nShowFullScreenAdCompletionResult) {
						// COMPLETED is reported as shown and then dismissed, both after the ad
						// has closed. Any other result becomes a failed load.
						m_oBurstlyAdaptorListener.shownFullscreen(new IBurstlyAdaptorListener.FullscreenInfo(m_strAdaptorName, true));
						m_oBurstlyAdaptorListener.dismissedFullscreen(new IBurstlyAdaptorListener.FullscreenInfo(m_strAdaptorName, true));
					}
					else {
						m_oBurstlyAdaptorListener.failedToLoad(m_strAdaptorName, true, "No Ad Available.");
					}
				}
				
			}

			@Override
			public void onAdFetched() {
				// A fetched ad is reported as loaded. An ad from getNewAd is then reported as shown
				// and displayed at once; a precached one waits for showPrecachedInterstitialAd.
				m_oBurstlyAdaptorListener.didLoad(m_strAdaptorName, true);
				if (m_fShowOnFetch) {
					m_oBurstlyAdaptorListener.onShow(m_strAdaptorName);
				
					//Now show it!
					m_oBrightRollIntegration.showFullScreenAd();
				}
			}
    		
    	};
    	
    	// The listener above reads m_oBrightRollIntegration when it calls showFullScreenAd, so the
    	// field must hold this instance before any fetch completes.
    	m_oBrightRollIntegration = new BrightRollIntegration(m_oContext, oBrightRollIntegrationListener, siteId, appUrl, appName, iabAppCategories);
    	
	}

	public void startViewSession() {
		
	}

	public void stop() {
    	
    	if (m_oBrightRollIntegration!=null) {
			m_oBrightRollIntegration.stop();
		}
	}
	
	/**
	 * Claims support for every option name.
	 */
	public boolean supports(String optionName) {
		return true;
	}
}
