/*
 * Extends ViewAnimationRunner to move from a previous view to a new one. start deactivates the
 * previous view if it is a BaseScreen, then runs the animation on the new view either at once or
 * after a posted delay. When the animation ends, the previous view is destroyed if it is a
 * BaseScreen, removed from its parent, and its drawing cache dropped. The new view is then
 * activated, at once or after the activation delay, and finally the base end handling runs
 * cleanup, which releases the previous-view reference.
 */
package com.obmedor.videodirector;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

public class ViewTransitionRunner extends ViewAnimationRunner
{
	protected static final String	LOG_TAG = "ViewTransitionRunner";
	protected static final boolean	VERBOSE_DEBUG = false;

	/**
	 * Milliseconds to wait after the animation ends before activating the new view; 0 activates it
	 * synchronously.
	 */
	int m_iActivationDelay = 0;
	View m_oPreviousView = null;
	
	public ViewTransitionRunner(View oView, int iAnimationId)
	{
		super(oView, iAnimationId);
		initialize(null, 0);
	}

	public ViewTransitionRunner(View oView, int iAnimationId, View oPreviousView, int iActivationDelay)
	{
		super(oView, iAnimationId);
		initialize(oPreviousView, iActivationDelay);
	}

	public ViewTransitionRunner(View oView, String strAnimationName)
	{
		super(oView, strAnimationName);
		initialize(null, 0);
	}

	public ViewTransitionRunner(View oView, String strAnimationName, View oPreviousView, int iActivationDelay)
	{
		super(oView, strAnimationName);
		initialize(oPreviousView, iActivationDelay);
	}

	private void initialize(View oPreviousView, int iActivationDelay)
	{
		m_oPreviousView = oPreviousView;
		m_iActivationDelay = iActivationDelay;
	}
	
	@Override
	protected void finalize()
	{
		try 
		{
			super.finalize();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationEnd(Animation arg0)
	{
		// Cleanup any previous view.
		if (m_oPreviousView != null)
		{
			if (m_oPreviousView instanceof BaseScreen)
				((BaseScreen)m_oPreviousView).destroy();
			
			if (m_oPreviousView.getParent() instanceof ViewGroup)
				((ViewGroup)m_oPreviousView.getParent()).removeView(m_oPreviousView);
			
			m_oPreviousView.destroyDrawingCache();
		}
		
		// Activate the new view.
		if (m_oView != null)
		{
			if (m_iActivationDelay == 0)
			{
				if (m_oView instanceof BaseScreen)
					((BaseScreen)m_oView).activate(true);
			}
			else
			{
				// The posted Runnable reads m_oView when it runs, not when it is posted.
				m_oView.postDelayed(new Runnable()
				{
					public void run() 
					{
						if (m_oView instanceof BaseScreen)
							((BaseScreen)m_oView).activate(true);
					}
				}, m_iActivationDelay);
			}
		}

		// Call the base class method.
		super.onAnimationEnd(arg0);
		
		// Request collection of unused resources.
		System.gc();
	}

	@Override
	protected void cleanup()
	{
		m_oPreviousView = null;
		
		super.cleanup();
	}
	
	@Override
	public void onAnimationStart(Animation arg0)
	{
	}

	public void start()
	{
		// Deactivate the previous view.
		deactivatePreviousView();
		
		startAnimation();
	}
	
	/**
	 * Unlike start(), a null view here means nothing is posted and no end callback ever fires,
	 * although the previous view has already been deactivated.
	 */
	public void start(final int iAnimationDelay)
	{
		// Deactivate the previous view.
		deactivatePreviousView();
		
		if (m_oView != null)
		{
			m_oView.postDelayed(new Runnable()
			{
				public void run() 
				{
					startAnimation();
				}
			}, iAnimationDelay);
		}
	}
	
	private void deactivatePreviousView()
	{
		if (m_oPreviousView instanceof BaseScreen)
			((BaseScreen)m_oPreviousView).activate(false);
	}
	
	public View getPreviousView()
	{
		return m_oPreviousView;
	}
}
