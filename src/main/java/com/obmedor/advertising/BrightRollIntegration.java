package com.obmedor.advertising;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.brightroll.androidsdk.Ad;
import com.brightroll.androidsdk.AdDelegate;
import com.brightroll.androidsdk.RTB;

/***********
 * AdProviderIntegration implementation for BrightRoll ads
 * using the BrightRoll Android SDK.
 */
public class BrightRollIntegration implements AdProviderIntegration, AdDelegate
{	
	protected static final String NETWORK_NAME 		= "brightroll";
	protected static final String LOG_TAG 			= "BrightRollIntegration";
	/**
	 * Used by the five-argument constructor when no categories are passed.
	 */
	public static final String[] IAB_APP_CATHEGOIRIES_DEFAULT = new String[] {
		// Arts & Entertainment
		"Arts & Entertainment",
		"Humor",
		"Movies",
		"Sci-Fi & Fantasy",
		"Video & Computer Games",
		// Computers & Consumer Electronics
		"3-D Graphics",
		"Animation",
		"Graphics Software",
		"Technology & Computing",
		"Portable Entertainment",
		"Cameras & Camcorders",
		"Cell Phones",		
		// Hobbies & Interests
		"Art/Technology",
		"U.S. Military",
		"College Life",
		"Magic & Illusion",
		"Comic Books",
		"Advertising",
		// Hobby & Leisure
		"Auto Racing",
		"Car Culture",
		"Reptiles",
		"Contests & Freebies",
		// Travel
		"Travel",
		"Adventure Travel"
	};
	
	Context 				m_oContext;
	String 					m_strSiteId;
	String 					m_strAppUrl;
	String 					m_strAppName;
	String[] 				m_rIABAppCategories;
	
	AdProviderIntegrationListener 	m_oIntegrationListener;
	LocationManager 		m_oLocationManager;
	String 					m_strLocationProvider;
	/**
	 * Only compared with zero and reset to zero, so several show requests made during one fetch
	 * lead to a single show.
	 */
	int						m_iPendingShowRequests	= 0;
	Ad 						m_oCurrentAd;
	/**
	 * True once m_oCurrentAd has been fetched. Each new Ad starts as not fetched.
	 */
	boolean					m_fCurrentAdFetched		= false;
	Address 				m_oAddress;
	Location				m_oLocation;
	long 					m_lStartTime;
	
	/***
	 * Constructor
	 * 
	 * @param oContext Context of the hosting application
	 * @param oIntegrationListener Integration listener
	 * @param strSiteId BrightRoll site placement id
	 * @param strAppUrl Application url to use for reporting and targeting 
	 * @param strAppName Application name to use for reporting and targeting
	 */
	public BrightRollIntegration(Context oContext, AdProviderIntegrationListener oIntegrationListener, String strSiteId, String strAppUrl, String strAppName)
	{
		initialize(oContext, oIntegrationListener, strSiteId, strAppUrl, strAppName, IAB_APP_CATHEGOIRIES_DEFAULT);
	}
	
	/***
	 * Constructor
	 * 
	 * @param oContext Context of the hosting application
	 * @param oIntegrationListener Integration listener
	 * @param strSiteId BrightRoll site placement id
	 * @param strAppUrl Application url to use for reporting and targeting 
	 * @param strAppName Application name to use for reporting and targeting
	 * @param rIABAppCategories Array of IAB AppCategories to use for reporting and targeting
	 */
	public BrightRollIntegration(Context oContext, AdProviderIntegrationListener oIntegrationListener, String strSiteId, String strAppUrl, String strAppName, String[] rIABAppCategories)
	{
		initialize(oContext, oIntegrationListener, strSiteId, strAppUrl, strAppName, rIABAppCategories);
	}
	
	/***
	 * Initializer
	 */
	private void initialize(Context oContext, AdProviderIntegrationListener oIntegrationListener, String strSiteId, String strAppUrl, String strAppName, String[] rIABAppCategories)
	{
		m_oContext = oContext;
		m_oIntegrationListener = oIntegrationListener;
		m_strSiteId = strSiteId;
		m_strAppUrl = strAppUrl;
		m_strAppName = strAppName;
		// The array is stored by reference, so later changes by the caller reach every following
		// fetch.
		m_rIABAppCategories = rIABAppCategories;
		
		// Save start time
		m_lStartTime = System.currentTimeMillis();
	}
	
	
	/***
	 * Returns a unique identifier for the ad mediation provider integration
	 */
	public String getNetworkName()
	{
		return NETWORK_NAME;
	}
	
	/***
	 * Destroy provider integration and unregister IntegrationListener
	 */
	public void destroy() 
	{
		// Every listener call checks for null, so callbacks that arrive after this are ignored.
		m_oIntegrationListener = null;
	}
	
	/***
	 * Drop the current ad and reset pending show requests
	 */
	public void stop()
	{
		// Only local state is cleared. A dropped Ad still has this object as its delegate.
		m_oCurrentAd = null;
		m_iPendingShowRequests = 0;
	}
	
	/***
	 * Sets a AdProviderIntegrationListener instance
	 * 
	 * @param oIntegrationListener
	 */
	public void setIntegrationListener(AdProviderIntegrationListener oIntegrationListener) 
	{
		m_oIntegrationListener = oIntegrationListener;
	}
	
	/***
	 * Called when the hosting Activity pauses.
	 */
	public void onActivityPause()
	{
	}
	
	/***
	 * Called when the hosting Activity resumes. 
	 */
	public void onActivityResume()
	{
		// Update start time
		m_lStartTime = System.currentTimeMillis();
	}
	
	/***
	 * Called when the hosting Activity is being destroyed. 
	 */
	public void onActivityDestroy ()
	{
	}
	
	/***
	 * Called with the result of an Activity opened by the hosting Activity.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	
	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * when the currently playing ad completes.
	 */
	public void adDidCompletion() 
	{
	}
	
	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * when the ad is dismissed.
	 */
	public void adDismissed(Ad ad) 
	{
		// ad dismissed
		if (m_oIntegrationListener != null)
			m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.COMPLETED);
	}
	
	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * if the fetch request attempted on a playable ad is unsuccessful.
	 */
	public void adFetchFailed(Ad ad) 
	{
		// Clearing the ad lets the next fetch start over, and any pending show request is dropped.
		m_oCurrentAd = null;
		m_iPendingShowRequests = 0;
		
		// no ad fetched
		if (m_oIntegrationListener != null)
			m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.NO_ADS);
	}
	
	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * when the fetch request for a playable ad is successful.
	 */
	public void adFetched(Ad ad) 
	{
		// Set ad views to take the back button
		ad.setSupressesBackBeforeCompletion(true);
		ad.setSupressesBackDuringLoad(true);
		
		// If there are pending ad requests, show ad and clear state
		if (m_iPendingShowRequests > 0)
		{
			ad.show();
			
			// Cleared so the next fetch builds a new Ad instead of reusing the one just shown.
			m_oCurrentAd = null;
			m_iPendingShowRequests = 0;
		}
		else
		{
			// With no pending show, the ad stays in m_oCurrentAd until showFullScreenAd shows it.
			m_fCurrentAdFetched = true;
			if (m_oIntegrationListener != null) 
				m_oIntegrationListener.onAdFetched();	
		}
	}

	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * when the ad is clicked.
	 */
	public void adDidClick() 
	{
	}
	
	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * when the first quartile of the ad is reached.
	 */
	public void adDidFirstQuartile() 
	{
	}

	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * when an ad impression is recorded.
	 */
	public void adDidImpression() 
	{
	}

	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * when an mid point is reached.
	 */
	public void adDidMidpoint() 
	{
	}

	/***
	 * Brightroll AdDelegate implementation - called by Brightroll SDK
	 * when the third quartile of the ad is reached.
	 */
	public void adDidThirdQuartile() 
	{
	}
	
	/***
	 * Returns the current ad Activity
	 */
	public Activity getAdActivity()
	{
		// Null when the context given to the constructor is not an Activity.
		return m_oContext instanceof Activity ? (Activity) m_oContext : null;
	}
	
	
	/***
	 * Shows the current ad. In case no ad is available yet, a show request
	 * is marked as pending and fetchFullScreenAd is executed.
	 */
	@Override
	public void showFullScreenAd() 
	{
		// Only a fetched ad is shown. One that is still fetching is shown by adFetched.
		if (m_oCurrentAd != null && m_fCurrentAdFetched) {
			m_oCurrentAd.show();
			
			m_oCurrentAd = null;
			m_iPendingShowRequests = 0;
		}
		else {
			// If not ready to show ad yet, mark as pending request and start fetching
			m_iPendingShowRequests++;
			// A fetch already running is not started again.
			fetchFullScreenAd();
		}
	}
	
	
	/***
	 * Starts the fetching of a full screen ad, unless an ad is already present.
	 * The result is reported through the AdDelegate callbacks.
	 */
	@Override
	public void fetchFullScreenAd() 
	{
		// A non-null ad means one is being fetched or is waiting to be shown, so a second call
		// starts no new fetch.
		if (m_oCurrentAd == null) 
		{
			// Fetch ad content
			m_oCurrentAd = new Ad();
			m_fCurrentAdFetched = false;
			m_oCurrentAd.setDelegate(this);
			try {
				// A null or non-numeric site id throws NumberFormatException. No fetch is made
				// then, and the failure is reported as a failed fetch.
				m_oCurrentAd.setSitePlacementId(Integer.parseInt(m_strSiteId));
			} catch (Exception e) {
				e.printStackTrace();
				adFetchFailed(m_oCurrentAd);
				return;
			}
			
			// Set RTB params before fetch
			RTB rtb = m_oCurrentAd.getRTB();
			rtb.setAppUrl(m_strAppUrl);
			rtb.setAppName(m_strAppName);
			rtb.setHasPrivacyPolicy(true);
			rtb.setPaid(false);
			rtb.setAppCategories(m_rIABAppCategories);
			// Seconds since construction or the last resume. Each time is truncated to whole
			// seconds before subtracting, so a start of 1000900 ms and a now of 1005100 ms give
			// 1005 - 1000 = 5, not 4.2.
			rtb.setAdDisplayTime(String.valueOf(((System.currentTimeMillis() / 1000) - (m_lStartTime / 1000)))); // Seconds since start or last resume
			
			m_oCurrentAd.fetch();
		}
	}

}
