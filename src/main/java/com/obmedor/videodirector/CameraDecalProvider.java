/*
 * Abstract source of decal bitmaps shown over the camera image: subclasses supply the current
 * bitmap and its offset, getNext returns the current bitmap unless overridden, and the context is
 * kept only until destroy.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

public abstract class CameraDecalProvider {

	protected static final String LOG_TAG = "CameraDecalProvider";

	Context m_oContext;

	// ////////////////////////////////////////////////////////////////////////////
	// Lifecycle

	public CameraDecalProvider(Context context) {
		m_oContext = context;
	}

    public void destroy() {
    	m_oContext = null;
    }

	// ////////////////////////////////////////////////////////////////////
	// Accessing
	
	public Context getContext() {
		return m_oContext;
	}

	public String getIdName() {
		// An empty id unless a subclass overrides this.
		return "";
	}
	
///////////////////////////////////////////////////////////////
// Commands

	public abstract Bitmap getCurrent();
	
	public Bitmap getNext(){
		return getCurrent();
	} 

	public abstract Point getEffectOffset();
}
