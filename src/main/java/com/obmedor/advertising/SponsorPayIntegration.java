/*
 * Wraps the SponsorPay BrandEngage video offer flow as an ad provider for AdManager. The
 * constructor loads the mediation config files and starts SponsorPay. fetchFullScreenAd asks for
 * an offer intent, and the request-listener callbacks either store it in m_oCurrentAd or report
 * NO_ADS or ERROR to the listener. showFullScreenAd either launches the stored intent or counts a
 * pending show and fetches, so an offer that arrives later plays at once. The outcome returns
 * through onActivityResult, which maps the engagement status to a result type.
 */
package com.obmedor.advertising;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obmedor.videodirector.FileUtils;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.mediation.SPMediationConfigurationFiles;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.mbe.SPBrandEngageClient;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayIntegration implements AdProviderIntegration, SPBrandEngageRequestListener, SPCurrencyServerListener {
	
	protected final static String LOG_TAG = "SponsorPayIntegration";
	protected final static String NETWORK_NAME = "sponsorpay";

	Intent m_oCurrentAd;
	Activity m_oActivity;
	AdProviderIntegrationListener m_oIntegrationListener;
	/**
	 * Counts show requests made before an offer arrived; any positive value makes
	 * onSPBrandEngageOffersAvailable show the offer immediately, and show, error, no-offer and
	 * stop all reset it to zero.
	 */
	int m_iPendingShowRequests = 0;
	boolean m_fShowingAd = false;
	
	public SponsorPayIntegration(Activity activity, AdProviderIntegrationListener adProviderListener, String appId, String securityToken, String adaptersInfoFilePath, String adaptersConfigFilePath) {
		m_oActivity = activity;
		m_oIntegrationListener = adProviderListener;
		// Setup failures are only logged here, not thrown, so the caller still receives an
		// instance.
		try {
			// get string of file resources
			String adaptersInfoFileContent = FileUtils.ReadFromfile(adaptersInfoFilePath, activity);
			String adaptersConfigFileContent = FileUtils.ReadFromfile(adaptersConfigFilePath, activity);
			
			// set our initial directory files
		    SPMediationConfigurationFiles.setAdaptersInfo(adaptersInfoFileContent);
			SPMediationConfigurationFiles.setAdaptersConfig(adaptersConfigFileContent);
			
			SponsorPay.start(appId, null, securityToken, activity);
			SPBrandEngageClient.INSTANCE.setShowRewardsNotification(false);
		} catch (RuntimeException ex) {
			Log.e(LOG_TAG, ex.toString());
			ex.printStackTrace();
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Error initializing location data");
			ex.printStackTrace();
		}
	}
	
	@Override
	public String getNetworkName() {
		return NETWORK_NAME;
	}
	
	@Override
	public void destroy() {
		m_oIntegrationListener = null;
	}
	
	@Override
	public void stop() {
		m_oCurrentAd = null;
		m_iPendingShowRequests = 0;		
	}
	
	@Override
	public void setIntegrationListener(AdProviderIntegrationListener listener) {
		m_oIntegrationListener = listener;
	}
	
	@Override
	public void onActivityResume() {
	}
	
	@Override
	public void onActivityPause() {
	}
	
	@Override
	public void onActivityDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result with the request code that showAd passes to startActivityForResult is
		// mapped; other results produce no listener callback.
		if (Activity.RESULT_OK == resultCode && AdManager.RequestCodeType.SPONSORPAY_BRAND_ENGAGE_PLAY_VIDEO == requestCode) {
			m_fShowingAd = false;
			if(m_oIntegrationListener != null) {
				String videoEndStatus = data.getStringExtra("ENGAGEMENT_STATUS");
				
				if("CLOSE_FINISHED".equals(videoEndStatus)) {
					m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.COMPLETED);
				} else if("CLOSE_ABORTED".equals(videoEndStatus)) {
					m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.CANCELLED);
				} else {
					m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.ERROR);
				}
			}
		}
	}
	
	@Override
	public void fetchFullScreenAd() {
		// No new request is made while an offer intent is held, so repeated fetches reuse the
		// stored offer.
		if(m_oCurrentAd == null) {
			SponsorPayPublisher.getIntentForMBEActivity(m_oActivity, this, this);
		}
	}

	@Override
	public void showFullScreenAd() {
		if (m_oCurrentAd != null) {
			showAd(m_oCurrentAd);
			// Clearing the intent after launch means each offer is shown once, and the next show
			// starts a fresh fetch.
			m_oCurrentAd = null;
			m_iPendingShowRequests = 0;
		} else {
			// With no offer yet, the request is remembered; for example, two shows before the
			// offer arrives give a count of 2, the offer still plays once, and the count drops
			// back to 0.
			m_iPendingShowRequests++;
			fetchFullScreenAd();
		}
	}
	
	protected void showAd(Intent intent) {
		if (intent != null) {
			m_fShowingAd = true;
			m_oActivity.startActivityForResult(intent, AdManager.RequestCodeType.SPONSORPAY_BRAND_ENGAGE_PLAY_VIDEO);
		}
	}

	@Override
	public void onSPBrandEngageError(String errorMessage) {
		
		// Clearing the held offer and pending count here drops any waiting show, so the ERROR
		// report is the only response that request gets.
		m_oCurrentAd = null;
		m_iPendingShowRequests = 0;
		if ( m_oIntegrationListener != null ) {
			m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.ERROR);
		}
	}

	@Override
	public void onSPBrandEngageOffersAvailable(Intent offerIntent) {
		
		m_oCurrentAd  = offerIntent;
	
		// Without a pending show the offer is just kept for a later showFullScreenAd; with one,
		// showFullScreenAd now takes its stored-intent branch.
		if (m_iPendingShowRequests > 0) {
			showFullScreenAd();
		}
	}

	@Override
	public void onSPBrandEngageOffersNotAvailable() {
		
		m_oCurrentAd = null;
		m_iPendingShowRequests = 0;
		if (m_oIntegrationListener != null) {
			// NO_ADS is not COMPLETED, so AdManager advances to the next provider or reports
			// failure.
			m_oIntegrationListener.onShowFullScreenAdCompletion(AdProviderIntegration.FullscreenAdResultType.NO_ADS);
		}
	}

	/**
	 * The currency server callbacks are required by the listener interface but take no action
	 * here.
	 */
	@Override
	public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse response) {
	}

	@Override
	public void onSPCurrencyServerError(SPCurrencyServerErrorResponse response) {
	}
}
