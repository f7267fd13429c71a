package com.obmedor.advertising;

import android.content.Intent;

// interface for advertising provider integrations
public interface AdProviderIntegration {

	public abstract String getNetworkName();
	
	public abstract void destroy();
	
	public abstract void stop();
	
	public abstract void setIntegrationListener(AdProviderIntegrationListener listener);
	
	// used when Activity starts another Activity, ie SponsorPayActivity
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	
	// fetch content commands, called during pre-show
	public void fetchFullScreenAd();

	// show the content
	public void showFullScreenAd();

	// Activity lifecycle events forwarded to the integration
	public void onActivityResume();
	public void onActivityPause();
	public void onActivityDestroy();

	/**
	 * Implementations also report failed fetches through onShowFullScreenAdCompletion, not only
	 * failed shows.
	 */
	public interface AdProviderIntegrationListener {
		public void onShowFullScreenAdCompletion(int resultType);
		public void onAdFetched();
	}
	
	/**
	 * Only COMPLETED stops AdManager's cascade. Every other value makes it try the next provider.
	 */
	public class FullscreenAdResultType {
		public static final int ERROR = 0;
		public static final int COMPLETED = 1;
		public static final int CANCELLED = 2;
		public static final int NO_ADS = 3;
		public static final int UNKNOWN = 4;
	}

}
