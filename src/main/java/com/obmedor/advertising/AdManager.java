package com.obmedor.advertising;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obmedor.videodirector.BaseScreen;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tries ad providers in list order. Any result other than COMPLETED moves on to the next provider.
 * The listener hears once per run of show requests.
 */
public class AdManager implements AdProviderIntegration.AdProviderIntegrationListener{

    public final static boolean VERBOSE_DEBUG = false;	
    protected final static String LOG_TAG = "AdManager";
    
	public interface AdManagerListener {
	    public void onShowFullScreenAdCompletion(int resultType);
	}

	Activity m_oActivity;
	AdManagerListener m_oAdManagerListener;
	/**
	 * Counts show calls since the last report. Reporting resets it to zero, so calling
	 * showFullScreenAd several times still produces a single listener callback.
	 */
	int m_iPendingShowRequest = 0;
	/**
	 * Index into m_rAdProviderIntegrations of the provider now tried. It reaches size() once every
	 * provider has failed.
	 */
	int m_iCurrentIntegrationIndex = 0;
	ArrayList<AdProviderIntegration> m_rAdProviderIntegrations;
	HashMap<String, AdProviderIntegration> m_mapNetworkNameToAdProviderIntegration;
	
	public AdManager(Activity activity, AdManagerListener adManagerListener) {
		
		m_oActivity = activity;
		m_oAdManagerListener = adManagerListener;
		m_rAdProviderIntegrations = new ArrayList<AdProviderIntegration>();
		m_mapNetworkNameToAdProviderIntegration = new HashMap<String, AdProviderIntegration>();
		
	}
	
	public class RequestCodeType {
		public static final int SPONSORPAY_BRAND_ENGAGE_PLAY_VIDEO = 1001;
	}

	@Override
	public void onShowFullScreenAdCompletion(int resultType) {
		
		// CANCELLED, NO_ADS, ERROR and UNKNOWN all fall through to the next provider.
		if (AdProviderIntegration.FullscreenAdResultType.COMPLETED == resultType) {
			reportFullScreenAdCompletion(resultType);
		} else {
			// The index can already be at or past the end, for example after setNetworkList
			// shortened the list, so it is checked before get().
			if (m_iCurrentIntegrationIndex < m_rAdProviderIntegrations.size()) {
				Log.d(LOG_TAG, "onShowFullScreenAdCompletion, no ad: " + m_rAdProviderIntegrations.get(m_iCurrentIntegrationIndex).getNetworkName());
			}
			m_iCurrentIntegrationIndex++;
			if (m_iCurrentIntegrationIndex >= m_rAdProviderIntegrations.size()) {
				// If no show is pending this reports nothing. A prefetch that fails on every
				// provider therefore reaches no listener.
				reportFullScreenAdCompletion(resultType);
			} else {
				// With a show pending, the next provider is asked to show. Otherwise it only
				// prefetches, and its completion callback continues the cascade.
				if (m_iPendingShowRequest > 0) {
					m_rAdProviderIntegrations.get(m_iCurrentIntegrationIndex).showFullScreenAd();
				} else {
					m_rAdProviderIntegrations.get(m_iCurrentIntegrationIndex).fetchFullScreenAd();
				}
			}
		}
	}

	@Override
	public void onAdFetched() {
		// not currently used
	}

	public void onActivityResume() {
		// non-operation if integration does not override
		for(AdProviderIntegration integration : m_rAdProviderIntegrations){
			integration.onActivityResume();
		}
	}
	
	public void onActivityPause() {
		// non-operation if integration does not override
		for(AdProviderIntegration integration : m_rAdProviderIntegrations){
			integration.onActivityPause();
		}
	}
	
	public void onActivityDestroy() {
		// non-operation if integration does not override
		for(AdProviderIntegration integration : m_rAdProviderIntegrations){
			integration.onActivityDestroy();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // only called when Activity for activity starts another activity, ie SponsorPayActivity
		// route to the provider now tried, which is the one that started the activity; if it
		// reports no completion the cascade goes on from there
		if(m_iCurrentIntegrationIndex < m_rAdProviderIntegrations.size()) {
			m_rAdProviderIntegrations.get(m_iCurrentIntegrationIndex).onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setAdManagerListener(AdManagerListener adManagerListener) {
		m_oAdManagerListener = adManagerListener;
	}
	
	// fetch content commands, called during pre-show
	public void fetchFullScreenAd() {
	    // route to first index, if that doesn't fetch it will start a cascade through all
	    // ad providers until it is fetched
		m_iCurrentIntegrationIndex = 0;
		
		if(m_rAdProviderIntegrations.size() > 0) {
			m_rAdProviderIntegrations.get(m_iCurrentIntegrationIndex).fetchFullScreenAd();
		} 
	}
	
	// show requested content 
	// Note: state behaviour is to wait for content to display if already fetching, otherwise
	// fetch if content not yet in an show-able state
	public void showFullScreenAd() {
		if(m_rAdProviderIntegrations.size() <= 0) {
			// if no integrations, quick fail workflow and respond with an error
			m_iPendingShowRequest++;
			reportFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.ERROR);
		} else {
			// if no pending show requests, start folow from beginning of integration list
			if(m_iPendingShowRequest <= 0) {
				// The index is kept while a show is pending, so a repeat call asks the same
				// provider again instead of restarting the cascade.
				m_iCurrentIntegrationIndex = 0;
			} 
		    m_iPendingShowRequest++;
		    m_rAdProviderIntegrations.get(m_iCurrentIntegrationIndex).showFullScreenAd();
		}
	}

    protected void reportFullScreenAdCompletion(int fullscreenAdResultType) {
		// For example, three showFullScreenAd calls followed by one completion give one callback,
		// and the count drops from 3 to 0.
		if (m_iPendingShowRequest > 0) {
			if (m_oAdManagerListener != null) {
			    m_oAdManagerListener.onShowFullScreenAdCompletion(fullscreenAdResultType);
			}
			m_iPendingShowRequest = 0;
		}
    }
    
    public void setNetworkList(String networkListString) {
    	/**
    	 * Sets our order setting for ads from a comma-delimeted list of network names.
    	 * 
    	 * Order provided will attempt to fetch/display ads in order of list.
    	 */
    	
    	/* Manually parse and convert to our AdProvider list */
    	String[] networkList = networkListString.split(",");
    	
    	// An empty string or a string of only unknown names still replaces the list, leaving it
    	// empty. showFullScreenAd then reports ERROR at once.
    	if (networkList.length > 0) {
    		ArrayList<AdProviderIntegration> reorderedList = new ArrayList<AdProviderIntegration>();
    		for(String networkTypeRaw : networkList) {
    			String networkType = networkTypeRaw.trim();
    			
    			//Validate entries then add to list order
    			AdProviderIntegration provider = m_mapNetworkNameToAdProviderIntegration.get(networkType);
    			// Unknown names are dropped. A name listed twice adds the same provider twice.
    			if(provider != null) {
    				reorderedList.add(provider);
    			}
    		}
    		// replace the order list with the known networks extracted from call
    		m_rAdProviderIntegrations = reorderedList;
    	}
    }
    
	public void setupNetworkSponsorPay(String appId, String securityToken, String adaptersInfoFilePath, String adaptersConfigFilePath) {
		Exception ex = null;
		try {
			AdProviderIntegration adIntegration = new SponsorPayIntegration(m_oActivity, this, appId, securityToken, adaptersInfoFilePath, adaptersConfigFilePath);
			// put returns the provider previously registered under this name, or null. Removing it
			// keeps one list entry per network.
			AdProviderIntegration adIntegrationExisting = m_mapNetworkNameToAdProviderIntegration.put(adIntegration.getNetworkName(), adIntegration);
			
			/* Removing existing entries */
			m_rAdProviderIntegrations.remove(adIntegrationExisting);
			m_rAdProviderIntegrations.add(adIntegration);
			// Returning here keeps the error reporting below for the exception path only.
			return;
		} catch(Exception e) {
			ex = e;
		} 
		
		if(ex != null) {
			Log.e(LOG_TAG, "Error Initializing SpondorPay");
			ex.printStackTrace();
			BaseScreen.sendException(ex);
		}
	}
}
