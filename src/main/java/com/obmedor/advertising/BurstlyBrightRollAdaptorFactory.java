/*
 * Creates BurstlyBrightRollAdaptor instances for the Burstly SDK and reports the adaptor and SDK
 * versions that the adaptor class declares. initialize and destroy do nothing.
 */
package com.obmedor.advertising;

import android.content.Context;

import com.burstly.lib.component.IBurstlyAdaptor;
import com.burstly.lib.feature.networks.IAdaptorFactory;

import java.util.Map;

public class BurstlyBrightRollAdaptorFactory implements IAdaptorFactory {
	
	protected final static String LOG_TAG = "BurstlyBrightRollAdaptorFactory";
	
	protected static final String PARAM_KEY_ADAPTOR_NAME = "adaptorName"; ///< Adaptor Name
    protected static final String PARAM_KEY_CONTEXT = "context"; ///< The context
    protected static final String PARAM_KEY_VIEW_ID = "viewId"; ///< String ViewId
	
	/**
	 * Reads the context, view id and adaptor name from the options map by the keys above, passing
	 * null for any that are missing. The adaptor name becomes the network name the adaptor
	 * reports. Each call builds a new adaptor.
	 */
	public IBurstlyAdaptor createAdaptor(Map<String, ?> options) {
		Context oContext = (Context) options.get(PARAM_KEY_CONTEXT);
		String strViewId = (String) options.get(PARAM_KEY_VIEW_ID);
		String strAdaptorName = (String) options.get(PARAM_KEY_ADAPTOR_NAME);
        
		BurstlyBrightRollAdaptor oAdaptor = new BurstlyBrightRollAdaptor(oContext, strViewId, strAdaptorName);
		return oAdaptor;
	}

	public void destroy() {
		
	}

	public String getAdaptorVersion() {
		return BurstlyBrightRollAdaptor.ADAPTOR_VERSION;
	}

	public String getSdkVersion() {
		return BurstlyBrightRollAdaptor.SDK_VERSION;
	}

	public void initialize(Map<String, ?> options)
			throws IllegalArgumentException {
		
	}

}
