/*
 * Plays one view animation resource on a view and reports its end to an optional one-shot
 * listener. The animation id is either given directly or resolved from a name through
 * PackageUtils. start loads the animation and launches it with this runner as the Animation
 * listener. When there is no view or no id, it calls the start and end callbacks directly, so
 * completion work still happens. onAnimationEnd notifies and then clears the listener, detaches
 * itself from the Animation, and calls cleanup, a hook that subclasses extend.
 */
package com.obmedor.videodirector;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class ViewAnimationRunner implements Animation.AnimationListener
{
	protected static final String	LOG_TAG = "ViewAnimationRunner";

	protected View					m_oView;
	protected int					m_iAnimationId;
	
	protected OnAnimationCompletionListener	m_onAnimationCompletionListener;
	
	public ViewAnimationRunner(View oView, int iAnimationId)
	{
		m_oView = oView;
		m_iAnimationId = iAnimationId;
	}

	/**
	 * With a null view the id stays 0. A name that cannot be resolved gives 0 and is logged, and
	 * start then falls back to immediate completion.
	 */
	public ViewAnimationRunner(View oView, String strAnimationName)
	{
		m_oView = oView;
		if (m_oView != null)
		{
			m_iAnimationId = PackageUtils.GetAnimId(m_oView.getContext(), strAnimationName);
			if (m_iAnimationId == 0)
			{
				Log.e(LOG_TAG, "Error retrieving Animation ID for " + strAnimationName);
			}
		}
	}
	
	public void start()
	{
		startAnimation();
	}
	
	/**
	 * Cancels whatever animation is currently attached to the view, whether or not this runner
	 * started it.
	 */
	public void cancel()
	{
		if (m_oView != null && m_oView.getAnimation() != null)
			m_oView.getAnimation().cancel();
	}

	protected void startAnimation()
	{
		if (m_oView != null && m_iAnimationId != 0)
		{
	        Animation anim = AnimationUtils.loadAnimation(m_oView.getContext(), m_iAnimationId);
	        anim.setAnimationListener(this);
	        m_oView.startAnimation(anim);
	    }
		else
		{
			// No animation - simulate start/end to clean up.
			onAnimationStart(null);
			onAnimationEnd(null);
		}
	}
	
	@Override
	public void onAnimationEnd(Animation arg0)
	{
		// The listener is cleared after one call, so a later end callback does not notify it
		// again.
		if (m_onAnimationCompletionListener != null)
		{
			m_onAnimationCompletionListener.onAnimationRunnerCompleted(this);
			m_onAnimationCompletionListener = null;
		}
		
		if (arg0 != null)
		{
			arg0.setAnimationListener(null);
		}
		
		cleanup();
	}

	protected void cleanup()
	{
	}

	@Override
	public void onAnimationRepeat(Animation arg0)
	{
	}

	@Override
	public void onAnimationStart(Animation arg0)
	{
	}

	public void setOnAnimationCompletionListener(OnAnimationCompletionListener onCompeletionListener)
	{
		m_onAnimationCompletionListener = onCompeletionListener;
	}

	public View getView()
	{
		return m_oView;
	}

	/**
	 * Besides the completion callback, holds two screen-type ints for the listener's own use; both
	 * start at ScreenType.UNDEFINED.
	 */
	public static abstract class OnAnimationCompletionListener
	{
		protected int m_typeCurrentDefault = ScreenType.UNDEFINED;
		protected int m_typePreviousDefault = ScreenType.UNDEFINED;

		public OnAnimationCompletionListener()
		{
		}
		
		public OnAnimationCompletionListener(int typeCurrent, int typePrevious)
		{
			m_typeCurrentDefault = typeCurrent;
			m_typePreviousDefault = typePrevious;
		}
		
		public void setCurrentTypeDefault(int type)
		{
			m_typeCurrentDefault = type;
		}
		
		public int getCurrentTypeDefault()
		{
			return m_typeCurrentDefault;
		}
		
		public void SetPreviousTypeDefault(int type)
		{
			m_typePreviousDefault = type;
		}
		
		public int getPreviousTypeDefault()
		{
			return m_typePreviousDefault;
		}
		
		public abstract void onAnimationRunnerCompleted(ViewAnimationRunner runner);
	}
}
