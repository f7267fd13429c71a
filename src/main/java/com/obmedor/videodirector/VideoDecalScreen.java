/*
 * Abstract BaseScreen that holds a CameraDecalProvider which callers set and read. The reference
 * is cleared in destroy before the parent's cleanup runs.
 */
package com.obmedor.videodirector;

import android.app.Activity;
import android.content.Context;

public abstract class VideoDecalScreen extends BaseScreen 
{
	// Logging
	protected static final String LOG_TAG = "VideoDecalScreen";		

	// Member Vars
	protected CameraDecalProvider m_oCameraDecalProvider;
	
	
	public VideoDecalScreen(Context context) 
	{
		super(context);
	}
	
	public VideoDecalScreen(Activity activity)
	{
		// The application context is passed, not the activity itself.
		super(activity.getApplicationContext());
	}
	
	@Override
	public void destroy()
	{
		m_oCameraDecalProvider = null;
		
		super.destroy();
	}

	public CameraDecalProvider getCameraDecalProvider()
	{
		return m_oCameraDecalProvider;
	}

	public void setCameraDecalProvider(CameraDecalProvider decalProvider) 
	{
		m_oCameraDecalProvider = decalProvider;
	}

	
}
