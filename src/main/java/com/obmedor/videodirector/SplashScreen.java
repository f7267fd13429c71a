/*
 * Plays a video bundled with the app as a splash screen, inside a layout inflated onto this
 * screen. The VideoView is looked up by its resource name on every access through
 * getSplashContent, so each method reaches the same view. The screen listens to its own video: on
 * completion it can seek back to a loop position and play again, giving an endless tail after the
 * intro. Deactivating stops playback, and destroy detaches both listeners before stopping and
 * clearing the URI.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

public class SplashScreen extends BaseScreen implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener 
{
	protected static final String SCREEN_NAME																			= "Loader Splash";

	protected static final String ID_NAME_SPLASH_CONTENT																= "splash_content";
	protected static final String LOG_TAG 																				= "SplashScreen";

	public SplashScreen(Context oContext, int idLayout, String strUrl) 
	{
		super(oContext);
    
		// A loop position of -1 means no looping, so onCompletion leaves the video stopped at its
		// end.
		initialize(idLayout, strUrl, -1);
	}
	
	public SplashScreen(Context oContext, int idLayout, String strUrl, int iLoopPosition) 
	{
		super(oContext);
    
		initialize(idLayout, strUrl, iLoopPosition);
	}
	
	private void initialize(int idLayout, String strUrl, int iLoopPosition)
	{
		m_idLayout = idLayout;
		m_iLoopPosition = iLoopPosition;
		
		//  Show the Splash Screen
		View oView = LayoutInflater.from(getContext()).inflate(m_idLayout, this);
		if (oView == null)
			Log.e(LOG_TAG, "View layout could not be found!");

		//  Keep the screen turned on
		setKeepScreenOn(true);
		
		//  Link the splash screen video to the file
		String strVideoPath = "android.resource://" + getContext().getPackageName() + strUrl;
		getSplashContent().setVideoURI(Uri.parse(strVideoPath));
		// VideoView holds this start request until the video is prepared, so calling it before the
		// listeners are set still plays.
		getSplashContent().start();
		// Puts the video surface above the window so it draws over the other views of this screen.
		getSplashContent().setZOrderOnTop(true);
		getSplashContent().setOnPreparedListener(this);
		getSplashContent().setOnCompletionListener(this);
	}

	@Override
	public String getScreenName() 
	{
		return SCREEN_NAME;
	}

	@Override
	public int getScreenType() 
	{
		return ScreenType.SPLASH;
	}

	@Override
	public void onActivityCreate(Bundle oSavedInstanceState) 
	{
		super.onActivityCreate(oSavedInstanceState);
	}

	@Override
	public void onActivityResume() 
	{
		super.onActivityResume();
	}

	@Override
	public void activate(boolean fActivate) 
	{
		super.activate(fActivate);
		if (!fActivate)
		{
			getSplashContent().stopPlayback();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean fHasFocus)
	{
		super.onWindowFocusChanged(fHasFocus);
	}
	

	@Override
	public void destroy() 
	{
		//  Release the listeners on the splash content
		getSplashContent().setOnPreparedListener(null);
		getSplashContent().setOnCompletionListener(null);

		//  Stop playback and clear the video URI
		getSplashContent().stopPlayback();
		// A failure while clearing the URI is only logged, so teardown still reaches
		// super.destroy.
		try
		{
			getSplashContent().setVideoURI(null);
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "Error freeing Splashscreen URI");
			e.printStackTrace();
		}
		m_oMediaPlayer = null;
		
		super.destroy();
	}

	@Override
	public void onPrepared(MediaPlayer oMediaPlayer) 
	{
		m_oMediaPlayer = oMediaPlayer;
	}
	
	//  Called when the splash video is done playing
	@Override
	public void onCompletion(MediaPlayer oMediaPlayer) 
	{
		//  If we have a looping position, then loop back to that position
		if (m_iLoopPosition >= 0)
		{
			// Replays from the loop position on each completion, e.g. 2000 repeats everything
			// after the first two seconds.
			getSplashContent().seekTo(m_iLoopPosition);
			getSplashContent().start();
		}
	}


	//  Protected properties
	//----------------------------------------------------------------->
	protected VideoView getSplashContent()
	{
        int idSplashContent = PackageUtils.GetResourceId(getContext(), ID_NAME_SPLASH_CONTENT);
        // A resource id of 0 means no view of that name exists, so null is returned.
        return idSplashContent == 0 ? null : (VideoView) findViewById(idSplashContent);
	}
	
	protected int m_idLayout;
	protected int m_iLoopPosition;											//  Position in milliseconds for looping. -1 if no looping
	protected MediaPlayer m_oMediaPlayer;
}
