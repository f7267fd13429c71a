package com.obmedor.videodirector;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface that displays the given MediaPlayer's video. The player is attached once the surface
 * exists.
 */
public class MediaPlayerPreview extends SurfaceView implements SurfaceHolder.Callback
{
	//====================
	// CONSTANTS
	//====================

	protected static final String	LOG_TAG = "CameraPreview";

	//====================
	// DATA MEMBERS
	//====================

	protected MediaPlayer m_oMediaPlayer;
	protected SurfaceHolder m_oHolder;

	//====================
	// CONSTRUCTOR / INITIALISATION
	//====================

	public MediaPlayerPreview(Context pContext, MediaPlayer pMediaPlayer)
	{
		super(pContext);
		m_oMediaPlayer = pMediaPlayer;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		m_oHolder = getHolder();
		m_oHolder.addCallback(this);
		// Before Honeycomb, video output needs push buffers. Later versions set this
		// automatically.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			// Deprecated setting
			m_oHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Places this surface above another SurfaceView, such as a camera preview, in the same
		// window.
		setZOrderMediaOverlay(true);
	}

	//====================
	// SurfaceHolder.Callback methods
	//====================

	@Override
	public void	surfaceCreated(SurfaceHolder pHolder)
	{
		// The Surface has been created, now connect the video player to it
		if (m_oMediaPlayer != null)
			m_oMediaPlayer.setDisplay(pHolder);
	}

	@Override
	public void	surfaceDestroyed(SurfaceHolder pHolder)
	{
		// Nothing to do
	}

	@Override
	public void	surfaceChanged(SurfaceHolder pHolder, int iFormat, int iWidth, int iHeight)
	{
		if ((m_oHolder == null) || (m_oHolder.getSurface() == null))
		{
			// Preview surface does not exist
			return;
		}
	}

	//====================
	// Public methods
	//====================

	public void	freePlayer()
	{
		// Only drops the references and does not release the player, which the caller still owns.
		// Afterwards surfaceCreated attaches nothing.
		m_oHolder = null;
		m_oMediaPlayer = null;
	}
}
