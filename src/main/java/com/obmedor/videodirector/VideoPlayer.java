/*
 * Plays one video URI inside a screen and manages the image overlays drawn around it. The
 * constructors inflate a player layout, and the views in it are found at runtime by resource name
 * through PackageUtils. preparePlayer builds a fresh RobustVideoView in the container, registers
 * this screen as its listener and sets the source. releasePlayer stops it and flags that it is
 * spent, so the next startVideo prepares again. Activation and window focus drive prepare and
 * release, while completion, error and stop show the top and bottom covers and startVideo hides
 * them.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * The four MediaPlayer listener interfaces are registered on the video view in preparePlayer,
 * except the seek listener, which onPrepared sets on the player itself.
 */
public class VideoPlayer extends BaseScreen 
	implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
	protected static final String LOG_TAG = "VideoPlayer";
	protected static final String SCREEN_NAME = "Video Player";


	// ===========================================================
	// Constructor
	// ===========================================================

	public VideoPlayer(Context context, int idPlayerLayout)
	{
		super(context);
		// Passing this screen as the container inflates the layout into the screen itself, so the
		// findViewById lookups below search that layout.
		initialize(idPlayerLayout, null, this);
	}

	public VideoPlayer(Context context, int idPlayerLayout, Uri uriVideo)
	{
		super(context);
		initialize(idPlayerLayout, uriVideo, this);
	}

	/**
	 * With a separate container the layout is attached there instead, and the name lookups still
	 * go through this screen's findViewById.
	 */
	public VideoPlayer(Context context, int idPlayerLayout, Uri uriVideo, ViewGroup oPlayerContainer)
	{
		super(context);
		initialize(idPlayerLayout, uriVideo, oPlayerContainer);
	}

	/**
	 * Keeps the layout id and source, then inflates; the video view itself is created later by
	 * preparePlayer.
	 */
	private void initialize(int idPlayerLayout, Uri uriVideo, ViewGroup oPlayerContainer)
	{
		m_idPlayerLayout = idPlayerLayout;
		m_uriVideoSource = uriVideo;
		// With a non-null root, inflate attaches the layout and returns that root, so the field
		// holds the container; only with a null container is it the inflated layout's own root.
		m_oPlayerLayoutView = LayoutInflater.from(this.getContext()).inflate(m_idPlayerLayout, oPlayerContainer);

		if(m_oPlayerLayoutView == null) Log.e(LOG_TAG, "Player layout view could not be found!");
	}


	// ===========================================================
	// Constants
	// ===========================================================

	protected static final String ID_NAME_PLAYER_WRAPPER = "player_wrapper";
	/**
	 * Each ID_NAME constant is a resource name the player layout must define; the getters resolve
	 * it on every call, and a missing name gives id 0 and a null view.
	 */
	protected static final String ID_NAME_PLAYER_CONTAINER = "player_container";
	protected static final String ID_NAME_PLAYER_FRAME = "player_frame";
	protected static final String ID_NAME_PLAYER_COVER_TOP = "player_cover_top";
	protected static final String ID_NAME_PLAYER_COVER_BOTTOM = "player_cover_bottom";
	protected static final String ID_NAME_PLAYER_LOADER = "player_loader";


	// ===========================================================
	// Overriden Screen methods
	// ===========================================================

	@Override
	public String getScreenName()
	{
		return SCREEN_NAME;
	}

	@Override
	public int getScreenType()
	{
		return ScreenType.VIDEO_PLAYER;
	}


	/**
	 * Superclass state is updated first; activating only prepares a new video view, and
	 * deactivating releases it and shows the covers.
	 */
	@Override
	public void activate(boolean bActive)
	{
		super.activate(bActive);

		if(bActive) startPlayer();
		else stopPlayer();
	}

	/**
	 * The four image getters can return null when the layout lacks the id, so each one is checked
	 * before its bitmap is cleared.
	 */
	@Override
	public void destroy()
	{
		//Clear image memory
		ImageView oImageView;

		oImageView = getPlayerFrame();
		if(oImageView != null) oImageView.setImageBitmap(null);

		oImageView = getPlayerLoader();
		if(oImageView != null) oImageView.setImageBitmap(null);

		oImageView = getPlayerCoverTop();
		if(oImageView != null) oImageView.setImageBitmap(null);

		oImageView = getPlayerCoverBottom();
		if(oImageView != null) oImageView.setImageBitmap(null);

		//Remove references
		m_oPlayerLayoutView = null;

		//Super call
		super.destroy();
	}


	// ===========================================================
	// Overriden Screen Activity event methods
	// ===========================================================

	@Override
	public void onActivityCreate(Bundle savedInstanceState)
	{
		// do nothing

		super.onActivityCreate(savedInstanceState);
	}

	@Override
	public void onActivityResume()
	{
		// do nothing

		super.onActivityResume();
	}

	/**
	 * Focus changes and activate both call startPlayer, which is harmless because preparePlayer
	 * first removes any earlier video view.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if(hasFocus)
			startPlayer();
		else
			stopPlayer();
	}

	@Override
	public void onActivityPause()
	{
		// do nothing

		super.onActivityPause();
	}

	@Override
	public void onActivityStop()
	{
		// do nothing

		super.onActivityStop();
	}


	// ===========================================================
	// Overriden MediaPlayer event methods
	// ===========================================================

	@Override
	public void onPrepared(MediaPlayer oMediaPlayer)
	{
		// The MediaPlayer only exists once the view has prepared, so it is cached here and the
		// volume saved by setVolume is applied. For example, setVolume(0.5f) before preparation
		// takes effect at this point on both channels.
		Log.i(LOG_TAG, "Video player prepared");

		//Cache MediaPlayer
		m_oMediaPlayer = oMediaPlayer;

		//Register seek complete event listener
		m_oMediaPlayer.setOnSeekCompleteListener(this);

		//Set volume
		m_oMediaPlayer.setVolume(m_ftVolume, m_ftVolume);
	}

	/**
	 * An error covers the video the same way completion does; returning false reports the error as
	 * not handled here.
	 */
	@Override
	public boolean onError(MediaPlayer oMediaPlayer, int iWhat, int iExtra)
	{
		showPlayerCover(true);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer oMediaPlayer)
	{
		//Show player cover
		showPlayerCover(true);
	}

	@Override
	public void onSeekComplete(MediaPlayer oMediaPlayer)
	{

	}


	// ===========================================================
	// Implemented Screen abstract tracking
	// ===========================================================

	@Override
	public void trackScreenView()
	{
	}


	// ===========================================================
	// Public video player methods
	// ===========================================================

	public boolean startVideo()
	{
		// Returns false when there is no video view, and the covers stay as they are in that case.
		boolean bStarted = false;

		// A view whose player stopVideo or releasePlayer released gets its source prepared again
		// in a new view first.
		if(m_fPlayerReleased) preparePlayer();

		// After stopVideo the view stays in this field though released, so this check alone does
		// not show that it can play; the re-prepare above covers that case.
		if(m_oVideoView != null)
		{
			//Start playback
			m_oVideoView.start();

			bStarted = true;

			// Hiding the covers also hides the loader animation through showPlayerCover.
			showPlayerCover(false);
		}

		return bStarted;
	}

	/**
	 * Without a video view this reports false instead of failing.
	 */
	public boolean isPlayingVideo()
	{
		return m_oVideoView == null ? false : m_oVideoView.isPlaying();
	}

	/**
	 * Identical to startVideo apart from the dropped result, so after a stop it also goes through
	 * preparePlayer and a new view.
	 */
	public void resumeVideo()
	{
		//Restart player
		startVideo();
	}

	/**
	 * Reports true whenever a view exists, even when it is not playing or was already released.
	 */
	public boolean pauseVideo()
	{
		boolean bPaused = false;

		if(m_oVideoView == null)
		{
			bPaused = false;
		}
		else
		{
			m_oVideoView.pause();
			bPaused = true;
		}

		return bPaused;
	}

	/**
	 * The view is released and covered but not removed or nulled, so repeated calls keep returning
	 * true.
	 */
	public boolean stopVideo()
	{
		boolean bStopped = false;

		if(m_oVideoView == null)
		{
			bStopped = false;
		}
		else
		{
			stopPlayer();
			bStopped = true;
		}

		return bStopped;
	}


	// ===========================================================
	// Protected video player methos
	// ===========================================================

	protected void startPlayer()
	{
		// Only prepares the source and never calls start, so playback still needs startVideo.
		preparePlayer();
	}

	/**
	 * Each call replaces the video view, so any earlier view and its cached MediaPlayer reference
	 * are dropped, and onPrepared supplies the new player.
	 */
	protected void preparePlayer()
	{
		// With no source nothing is created and any existing view is kept as it is.
		if(m_uriVideoSource != null)
		{
			//Remove any former existing video view
			if(m_oVideoView != null)
			{
				// Requires the layout to define the container id; otherwise getPlayerContainer
				// returns null and this call throws.
				getPlayerContainer().removeView(m_oVideoView);
				m_oVideoView = null;
				m_oMediaPlayer = null;
			}

			//Create video view in safe mode
			try {
				m_oVideoView = null;
				m_oVideoView = new RobustVideoView(getContext());
			}
			catch(Exception e) {
				// A failure with the screen's context is reported, and construction is retried
				// below with the container's context; an exception from that retry is not caught.
				BaseScreen.sendException(e);
			}

			//Check if robust video view is still null
			if(m_oVideoView == null)
			{
				//Create video view with the container's context
				m_oVideoView = new RobustVideoView(getPlayerContainer().getContext());
			}
			// Cleared here so startVideo will not prepare this new view a second time.
			m_fPlayerReleased = false;

			//Overlay video over all other element in the view hierarchy
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			{
				// Applied only below Android O (API level 26); from O on the view keeps the
				// default surface ordering.
				m_oVideoView.setZOrderMediaOverlay(true);
			}

			//Register on prepared listener
			m_oVideoView.setOnPreparedListener(this);

			//Register on error listener
			m_oVideoView.setOnErrorListener(this);

			//Register on completion listener
			m_oVideoView.setOnCompletionListener(this);

			//Append to container
			getPlayerContainer().addView(m_oVideoView);

			//Set video source
			m_oVideoView.setVideoURI(m_uriVideoSource);

			Log.i(LOG_TAG, "Preparing video player...");
		}
	}

	/**
	 * Covering after release keeps the last frame or an empty surface from showing.
	 */
	protected void stopPlayer()
	{
		releasePlayer();
		showPlayerCover(true);
	}

	/**
	 * Safe to call with no view or no player, since each part is checked separately.
	 */
	protected void releasePlayer()
	{
		//Remove video view listener
		if(m_oVideoView != null)
		{
			// Set only when a view exists; startVideo reads it to decide whether to build a new
			// view.
			m_fPlayerReleased = true;
			m_oVideoView.stopPlayback();
			m_oVideoView.setOnPreparedListener(null);
			m_oVideoView.setOnErrorListener(null);
			m_oVideoView.setOnCompletionListener(null);
		}

		//Remove media player listener
		if(m_oMediaPlayer != null)
		{
			// The seek listener lives on the MediaPlayer rather than the view, so it is removed
			// here; nulling the field also stops setVolume from touching a released player.
			m_oMediaPlayer.setOnSeekCompleteListener(null);
			m_oMediaPlayer.release();
			m_oMediaPlayer = null;
		}
	}


	// ===========================================================
	// Public video player settings
	// ===========================================================

	public void setVolume(float ftVolume)
	{
		//Change cached volume for further preparation setup
		m_ftVolume = ftVolume;

		//Change volume on playing player
		if(m_oMediaPlayer != null)
			m_oMediaPlayer.setVolume(m_ftVolume, m_ftVolume);
	}

	public Uri getVideoSource()
	{
		return m_uriVideoSource;
	}

	/**
	 * Unlike stopPlayer this does not show the covers. With a null source the old view is released
	 * and stays in the container, and no new one is made.
	 */
	public void setVideoSource(Uri uriVideoSource)
	{
		//Release former video (e.g. stop loading, playback and free resources)
		releasePlayer();

		//Set new video source
		m_uriVideoSource = uriVideoSource;

		//Prepare player with new video source
		preparePlayer();
	}


	// ===========================================================
	// Basic view
	// ===========================================================

	protected VideoView getVideoView()
	{
		return m_oVideoView;
	}

	/**
	 * The id is looked up by name on every call; id 0 means the layout has no such resource, and
	 * null is returned.
	 */
	protected ViewGroup getPlayerContainer()
	{
		int idWidget = PackageUtils.GetResourceId(getContext(),  ID_NAME_PLAYER_CONTAINER);

		return (idWidget == 0) ? null : (ViewGroup)findViewById(idWidget);
	}

	protected ViewGroup getPlayerWrapper()
	{
		int idWidget = PackageUtils.GetResourceId(getContext(),  ID_NAME_PLAYER_WRAPPER);

		return (idWidget == 0) ? null : (ViewGroup)findViewById(idWidget);
	}

	/**
	 * Requires the wrapper to exist and already have layout params, which are edited in place.
	 */
	public void setPosition(int iLeft, int iTop, int iWidth, int iHeight)
	{
		//Get player wrapper
		ViewGroup oPlayerWrapper = this.getPlayerWrapper();

		//Create layout params with desired width and height
		ViewGroup.LayoutParams params = oPlayerWrapper.getLayoutParams();
		// For example, setPosition(10, 20, 640, 360) sizes the wrapper to 640 by 360 and, with
		// margin params, offsets it 10 from the left and 20 from the top.
		params.width = iWidth;
		params.height = iHeight;

		//Add margin as well if possible
		if (params instanceof ViewGroup.MarginLayoutParams)
		{
			// Left and top are ignored when the parent's params carry no margins; only width and
			// height change.
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
			marginParams.leftMargin = iLeft;
			marginParams.topMargin = iTop;
		}

		//Apply new position
		oPlayerWrapper.setLayoutParams(params);
		// Reassigning the params and requesting layout makes the edited values take effect.
		oPlayerWrapper.requestLayout();
	}


	// ===========================================================
	// Player covers (top + bottom)
	// ===========================================================

	protected boolean isPlayerCoverVisible()
	{
		// True when either cover is visible; both cover views must exist.
		return (getPlayerCoverBottom().getVisibility() == View.VISIBLE || getPlayerCoverTop().getVisibility() == View.VISIBLE);
	}

	/**
	 * Showing the covers does not show the loader, but hiding them always hides it.
	 */
	protected void showPlayerCover(boolean bVisible)
	{
		showPlayerCoverBottom(bVisible);
		showPlayerCoverTop(bVisible);

		//Automatically hide loading animation
		if(!bVisible) showPlayerLoader(false);
	}

	/**
	 * The runnable runs on this view's message queue after iDelay milliseconds and is never
	 * cancelled, so it can override a later immediate call.
	 */
	protected void showPlayerCover(final boolean bVisible, final int iDelay)
	{
		if(bVisible)
		{
			VideoPlayer.this.postDelayed(new Runnable() {
				@Override
				public void run() {

					//Show player cover
					showPlayerCover(true);
				}
			}, iDelay);
		}
		else
		{
			VideoPlayer.this.postDelayed(new Runnable() {
				@Override
				public void run() {

					//Hide player cover
					showPlayerCover(false);
				}
			}, iDelay);
		}
	}


	// ===========================================================
	// Player cover (bottom)
	// ===========================================================

	protected ImageView getPlayerCoverBottom()
	{
		int idWidget = PackageUtils.GetResourceId(getContext(),  ID_NAME_PLAYER_COVER_BOTTOM);

		return (idWidget == 0) ? null : (ImageView)findViewById(idWidget);
	}

	/**
	 * Hiding uses INVISIBLE, so the cover keeps its space in the layout; the cover view must
	 * exist.
	 */
	protected void showPlayerCoverBottom(boolean bVisible)
	{
		if(bVisible)
		{
			getPlayerCoverBottom().setVisibility(View.VISIBLE);
			getPlayerCoverBottom().requestLayout();
		}
		else
		{
			getPlayerCoverBottom().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The string chooses the loader: an Android asset URI is decoded to a bitmap, any other string
	 * containing a slash is parsed as a URI, and anything else is a drawable resource name. Only
	 * the resource-name path changes visibility. The string must not be null.
	 */
	public void setPlayerCoverBottom(String sPlayerCoverBottom)
	{
		if(sPlayerCoverBottom.startsWith("file:///android_asset/"))
		{
			Bitmap oPlayerCoverBottomBackgroundBitmap = PackageUtils.GetBitmapAsset(getContext(), sPlayerCoverBottom);
			getPlayerCoverBottom().setImageBitmap(oPlayerCoverBottomBackgroundBitmap);
		}
		else if(sPlayerCoverBottom.contains("/"))
		{
			//Interpret source as URI
			getPlayerCoverBottom().setImageURI(Uri.parse(sPlayerCoverBottom));
		}
		else
		{
			//Interpret source as drawable resource name
			setPlayerCoverBottom(PackageUtils.GetDrawable(getContext(), sPlayerCoverBottom));
		}
	}

	/**
	 * A null drawable clears the image and hides the bottom cover.
	 */
	public void setPlayerCoverBottom(Drawable oDrawable)
	{
		getPlayerCoverBottom().setImageDrawable(oDrawable);

		this.showPlayerCoverBottom(oDrawable != null);
	}


	// ===========================================================
	// Player cover (top)
	// ===========================================================

	protected ImageView getPlayerCoverTop()
	{
		int idWidget = PackageUtils.GetResourceId(getContext(),  ID_NAME_PLAYER_COVER_TOP);

		return (idWidget == 0) ? null : (ImageView)findViewById(idWidget);
	}

	protected void showPlayerCoverTop(boolean bVisible)
	{
		if(bVisible)
		{
			getPlayerCoverTop().setVisibility(View.VISIBLE);
			getPlayerCoverTop().requestLayout();
		}
		else
		{
			getPlayerCoverTop().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Unlike the bottom cover there is no URI branch, so any non-asset string is treated as a
	 * drawable resource name.
	 */
	public void setPlayerCoverTop(String sPlayerCoverTop)
	{
		if(sPlayerCoverTop.startsWith("file:///android_asset/"))
		{
			Bitmap oPlayerCoverTopBackgroundBitmap = PackageUtils.GetBitmapAsset(getContext(), sPlayerCoverTop);
			getPlayerCoverTop().setImageBitmap(oPlayerCoverTopBackgroundBitmap);
		}
		else
		{
			setPlayerCoverTop(PackageUtils.GetDrawable(getContext(), sPlayerCoverTop));
		}
	}

	public void setPlayerCoverTop(Drawable oDrawable)
	{
		getPlayerCoverTop().setImageDrawable(oDrawable);

		this.showPlayerCoverTop(oDrawable != null);
	}


	// ===========================================================
	// Player loader
	// ===========================================================

	protected ImageView getPlayerLoader()
	{
		int idWidget = PackageUtils.GetResourceId(getContext(),  ID_NAME_PLAYER_LOADER);

		return (idWidget == 0) ? null : (ImageView)findViewById(idWidget);
	}

	protected boolean isPlayerLoaderVisible()
	{
		// Unlike showPlayerLoader this does not check for a missing loader view.
		return (getPlayerLoader().getVisibility() == View.VISIBLE);
	}

	protected void showPlayerLoader(boolean bVisible)
	{
		if(getPlayerLoader() != null)
		{
			if(bVisible)
			{
				getPlayerLoader().setVisibility(View.VISIBLE);
				getPlayerLoader().requestLayout();
			}
			else
			{
				getPlayerLoader().setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setPlayerLoader(String sPlayerLoader)
	{
		setPlayerLoader(PackageUtils.GetDrawable(getContext(), sPlayerLoader));
	}

	/**
	 * A missing loader view is tolerated here; a null drawable hides the loader.
	 */
	public void setPlayerLoader(Drawable oDrawable)
	{
		if(getPlayerLoader() != null)
			getPlayerLoader().setImageDrawable(oDrawable);

		this.showPlayerLoader(oDrawable != null);

		//Animating loader later
		final Runnable oRunnable = new Runnable()
		{
			// Posted so it runs after this call returns on the view's queue; only an
			// AnimationDrawable is started, and other drawables are left static.
			@Override
			public void run()
			{
				ImageView oPlayerLoader = getPlayerLoader();
				if(oPlayerLoader != null && oPlayerLoader.getDrawable() instanceof AnimationDrawable)
				{
					AnimationDrawable oAnimationDrawable = (AnimationDrawable)oPlayerLoader.getDrawable();
					if(oAnimationDrawable != null) oAnimationDrawable.start();
				}
			}
		};

		this.post(oRunnable);
	}


	// ===========================================================
	// Player frame control (hide/show)
	// ===========================================================

	protected ImageView getPlayerFrame()
	{
		int idWidget = PackageUtils.GetResourceId(getContext(),  ID_NAME_PLAYER_FRAME);

		return (idWidget == 0) ? null : (ImageView)findViewById(idWidget);
	}

	protected boolean isPlayerFrameVisible()
	{
		return (getPlayerFrame().getVisibility() == View.VISIBLE);
	}

	protected void showPlayerFrame(boolean bVisible)
	{
		if(bVisible)
		{
			getPlayerFrame().setVisibility(View.VISIBLE);
			getPlayerFrame().requestLayout();
		}
		else
		{
			getPlayerFrame().setVisibility(View.INVISIBLE);
		}
	}

	public void setPlayerFrame(String sPlayerFrame)
	{
		setPlayerFrame(PackageUtils.GetDrawable(getContext(), sPlayerFrame));
	}

	public void setPlayerFrame(Drawable oDrawable)
	{
		getPlayerFrame().setImageDrawable(oDrawable);
		// The frame is visible exactly when a drawable is set.
		this.showPlayerFrame(oDrawable != null);
	}


	// ===========================================================
	// Members
	// ===========================================================

	protected int m_idPlayerLayout;
	/**
	 * Holds what inflate returned, the container or the inflated root; destroy drops it.
	 */
	protected View m_oPlayerLayoutView;

	/**
	 * The current video view, replaced by each preparePlayer and kept after release.
	 */
	protected VideoView m_oVideoView;
	protected Uri m_uriVideoSource;
	/**
	 * Set only in onPrepared and cleared by releasePlayer and preparePlayer, so null means no
	 * prepared player is known.
	 */
	protected MediaPlayer m_oMediaPlayer;
	/**
	 * The volume used for both channels, 1 by default; setVolume stores it here and applies it to
	 * a cached player at once, otherwise onPrepared applies it later.
	 */
	protected float m_ftVolume = 1.f;
	/**
	 * True after releasePlayer ran on a view and before the next preparePlayer built one.
	 */
	protected boolean m_fPlayerReleased = false;
}
