package com.obmedor.videodirector;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps one MediaPlayer. Once the player is released by completion, error, stop or a failed load,
 * isValid is false and every call becomes a no-op.
 */
public class Soundtrack implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener 
{
	protected static final String LOG_TAG 																		= "Soundtrack";
	/**
	 * 33 ms per step gives about 30 volume updates per second.
	 */
	protected static final int FADE_STEP_TIME_MS 																= 33;
	
	
	//  Public interface
	//------------------------------------------------------------------------------------------------------------>
	public interface OnSountrackCompletionListener 
	{
		void onSoundtrackCompleted(String strSoundtrack, MediaPlayer oMediaPlayer);
	}
    
	
	//  Public methods
	//------------------------------------------------------------------------------------------------------------>
	public Soundtrack(Context context, String strSoundUrl, float ftVolume, boolean fIsLooping)
	{
		//  Clamp the volume value within a 0.0-1.0 range 
		m_ftVolume = Math.max(0.0f, Math.min(1.0f, ftVolume));
		
		m_strSoundUrl = strSoundUrl;
		// Handler() binds to the constructing thread's Looper, so fades run on that thread, and it
		// must have a Looper.
		m_oHandler = new Handler();

		//  Prepare the media player for playing once or for looping
		m_oMediaPlayer = new MediaPlayer();
		// prepare() is synchronous, so a remote URL blocks the constructor. A failed load leaves
		// m_oMediaPlayer null instead of throwing.
		try 
        {
			//  Load the asset if it is an 'android-asset' URL, otherwise try loading the sound from an URL
			if (strSoundUrl.startsWith("file:///android_asset/"))
			{
				//  Load sound from Android asset
				String strAssetPath = strSoundUrl.replace("file:///android_asset/", "");
				AssetFileDescriptor oAssetFileDecriptor = context.getAssets().openFd(strAssetPath);

				m_oMediaPlayer.setDataSource(oAssetFileDecriptor.getFileDescriptor(), oAssetFileDecriptor.getStartOffset(), oAssetFileDecriptor.getLength());
				oAssetFileDecriptor.close();
			}
			else
			{
				//  Load sound from an URL
				m_oMediaPlayer.setDataSource(context, Uri.parse(PackageUtils.parseURL(context, m_strSoundUrl)));
			}
			
			//  Let the MediaPlayer pre-fetch and buffer the audio
            m_oMediaPlayer.prepare();
        } 
        catch (IllegalStateException e) 
        {
        	//  The sound could not be loaded
        	m_oMediaPlayer.release();
        	m_oMediaPlayer = null;
			Log.d(LOG_TAG, "IllegalStateException preparing MediaPlayer: " + e.getMessage());
			e.printStackTrace();
        } 
        catch (IOException e)
        {
        	//  The sound could not be loaded
        	m_oMediaPlayer.release();
        	m_oMediaPlayer = null;
			Log.d(LOG_TAG, "m_oMediaPlayer preparing MediaPlayer: " + e.getMessage());
			e.printStackTrace();
		}

		
		if (m_oMediaPlayer != null)
		{
	        //  Make the sound loop or play once
	        m_oMediaPlayer.setLooping(fIsLooping);
	        
	        //  Listen if there is an error while playing the sound so we can properly handle the event
	        m_oMediaPlayer.setOnErrorListener(this);
	        
	        //  Listen for the Complete event, so we can remove the sound from cache
	        m_oMediaPlayer.setOnCompletionListener(this);
		}
	}

	/*
	 * Fires an event when a sound play is complete and pre-processes for the handling routine to avoid disparities between handling with and without the event firing
	 */
    public void onCompletion(MediaPlayer oMediaPlayer) 
    {
    	onSoundtrackCompleted();
    }
	

	/**
	 * Called on MediaPlayer error. We can't do much recovery so we release the MediaPlayer
	 */
	@Override
	public boolean onError(MediaPlayer oMediaPlayer, int what, int extra) 
	{
    	onSoundtrackCompleted();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}


	/*
	 * Event that is fired when a sound as completed
	 */
	protected void onSoundtrackCompleted()
	{
		// The listener receives the player before cleanup releases it and nulls the field.
		if (m_oSountrackCompletionListener != null)
			m_oSountrackCompletionListener.onSoundtrackCompleted(m_strSoundUrl, m_oMediaPlayer);
    	cleanup();
	}

	/*
	 * Free the resources of this object as we need to stop the player
	 */
	protected void cleanup()
	{
		if (m_oMediaPlayer != null)
		{
    		// The listener is cleared so that completion is reported at most once.
    		m_oSountrackCompletionListener = null;
			m_oMediaPlayer.release();
			m_oMediaPlayer.setOnErrorListener(null);
			m_oMediaPlayer.setOnCompletionListener(null);
			m_oMediaPlayer = null;
			m_oFadeRunner = null;
	        m_oHandler = null;
		}
	}

	/**
	 * Checks whether the MediaPlayer is in a valid state, independently of it's current status (playing, pause, stopped)
	 */
	public boolean isValid()
	{
		return m_oMediaPlayer != null;
	}

	/**
	 * Registers a callback to listen when the play of the sound as completed
	 */
	public void setOnSountrackCompletionListener(OnSountrackCompletionListener oOnSountrackCompletionListener)
	{
		m_oSountrackCompletionListener = oOnSountrackCompletionListener;
	}

	/*
	 * Start/resume sound at its current value
	 */
	public boolean start()
	{
		return start(m_ftVolume);
	}

	/*
	 * Starts the sound at the given volume
	 */
	public boolean start(float ftVolume)
	{
		boolean fIsSuccess = false;
		if (isValid())
		{
			m_ftVolume = ftVolume;
			m_oMediaPlayer.setVolume(m_ftVolume, m_ftVolume);
			
			//  Start the player
			m_oMediaPlayer.start();
			fIsSuccess = true;
		}
		
		return fIsSuccess;
	}

	/**
	 * Resume playing the sound 
	 */
	public void resume()
	{
		if (m_oMediaPlayer != null)
			m_oMediaPlayer.start();
	}

	/**
	 * Pause the sound 
	 */
	public void pause()
	{
		if (m_oMediaPlayer != null)
			m_oMediaPlayer.pause();
	}

	/**
	 * Stop the sound and clear the media player
	 */
	public void stop()
	{
		if (m_oMediaPlayer != null)
		{
			m_oMediaPlayer.stop();
			cleanup();
		}
	}
	
    /**
     * Steps are (iDuration / 33) + 1, e.g. 500 ms gives 16 steps, taking 1.0 to 0.0 at -0.0625
     * each. The +1 keeps a zero duration from dividing by zero.
     */
    public void fadeTo(final float ftFinalVolume, int iDuration, final boolean fReleaseWhenDone)
    {
    	if (m_oHandler != null)
    	{
    		//  Fade using steps of FADE_STEP_TIME_MS milliseconds
        	final int iNumSteps = (iDuration / FADE_STEP_TIME_MS) + 1;
        	final float ftDeltaStep = (ftFinalVolume - m_ftVolume) / iNumSteps;

        	m_oFadeRunner = new Runnable()
        	{
	    		int m_iStepIndex = 0;
	    		
	    		public void run() 
	    		{
	    			// Starting a new fade replaces m_oFadeRunner, so an older runner stops at its
	    			// next tick. cleanup ends any fade the same way.
	    			if (m_oHandler != null && m_oMediaPlayer != null && this == m_oFadeRunner)
	    			{
	    				if (m_iStepIndex >= iNumSteps)
	    				{
	    					if (fReleaseWhenDone)
	    					{
	    						// onSoundtrackCompleted already releases the player, so the
	    						// following stop finds it null and does nothing.
	    						onSoundtrackCompleted();
	    						stop();
	    					}
	    				}
	    				else
	    				{
	    					//  Advance one fade step
	    					m_iStepIndex++;

	    					//  Advance the volume level using a try/catch block in case the MediaPlayer is not in a valid state
	    					try 
	    					{
	    						m_ftVolume += ftDeltaStep;
	    						// The volume is clamped because float steps can overshoot 0.0 or
	    						// 1.0.
	    						m_ftVolume = Math.max(0.0f, Math.min(1.0f, m_ftVolume));
	    						m_oMediaPlayer.setVolume(m_ftVolume, m_ftVolume);
	    					}
	    					catch (Exception e)
	    					{
		    		            //  Report the handled exception
		    		            BaseScreen.sendException(e);
	    					}

	    					//  Wait for the next step in the fading
	    					m_oHandler.postDelayed(m_oFadeRunner, FADE_STEP_TIME_MS);
	    				}
	    			}
	    		}
        	};
        	
        	//  Trigger first handle
        	m_oHandler.postDelayed(m_oFadeRunner, 0);
    	}
    }
    

	//  Protected members
    //------------------------------------------------------------------------------------------------------------>
	String m_strSoundUrl;

    float m_ftVolume = 1.0f;
	MediaPlayer m_oMediaPlayer;
	OnSountrackCompletionListener m_oSountrackCompletionListener;
	
	Handler m_oHandler;
	Runnable m_oFadeRunner;
}
