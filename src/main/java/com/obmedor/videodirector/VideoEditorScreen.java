/*
 * Previews a recorded video file as a paused, scrubbable frame with a decal image overlaid on it,
 * and reports when the user accepts or cancels the timing edit. Activation or resume calls
 * startEditor, which builds a fresh video view on the file. The prepared callback captures that
 * view's MediaPlayer, sizes the layouts and seek bar from it, and starts seeking. seekTo stores a
 * single pending position while the player is unprepared or busy, or otherwise starts a background
 * task that plays and seeks the view; onSeekComplete pauses playback, reveals the video after the
 * first seek and replays any pending position. Pause or deactivation calls stopEditor, which
 * covers the player, cancels the task and releases the player, resetting the flags so the next
 * start repeats the same sequence.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import java.io.File;

public class VideoEditorScreen extends VideoDecalScreen implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, SeekBar.OnSeekBarChangeListener {
	final protected static String LOG_TAG = "VideoEditorScreen";
	final protected static String SCREEN_NAME = "Video Editor";

	/**
	 * Step the seek bar moves per key press; its max is the duration in milliseconds, so one step
	 * is 100 ms of video.
	 */
	final protected static int SEEK_BAR_PROGRESS_INCREMENT_MS = 100;

	/**
	 * Compile-time switches: the first decides whether the status text view is shown, and the
	 * second gates every VideoView code path below.
	 */
	public static final boolean VERBOSE_SHOW_STATUS_TEXT = false;
	protected static final boolean VIDEO_VIEW_ENABLED = true;

	/**
	 * Resource id names, resolved at runtime by the getters below; a layout lacking one of these
	 * views makes its getter return null.
	 */
	protected static final String ID_NAME_BUTTON_NEXT = "button_next";
	protected static final String ID_NAME_BUTTON_BACK = "button_back";
	protected static final String ID_NAME_BUTTON_ORIENTATION = "button_orientation";
	protected static final String ID_NAME_SEEKBAR_POSITION = "seekbar_position";
	protected static final String ID_NAME_BORDER_LEFT = "border_left";
	protected static final String ID_NAME_BORDER_RIGHT = "border_right";
	protected static final String ID_NAME_PLAYER_ASPECT_WRAPPER = "player_aspect_wrapper";
	protected static final String ID_NAME_PLAYER_PREVIEW = "player_preview";
	protected static final String ID_NAME_PLAYER_OVERLAYS = "player_overlay_wrapper";
	protected static final String ID_NAME_PLAYER_DECAL = "player_overlay_decal";
	protected static final String ID_NAME_PLAYER_COVER = "player_cover";
	protected static final String ID_NAME_PLAYER_STATUS_TEXT = "player_status_text";
	protected static final String ID_NAME_CONTROLS_WRAPPER = "controls_wrapper";

	protected int m_idLayout;

	protected VideoView m_oVideoView;
	protected File m_fileSource;

	/**
	 * Passed to the seek bar when it is a TimingSeekBar; -1 is the value given by the shorter
	 * constructors.
	 */
	protected int m_iReservedTimeMs = -1;
	/**
	 * Decal offsets are percentages of the measured video view size, applied in
	 * updateDecalsPositions.
	 */
	protected int m_iEffectOffsetX;
	protected int m_iEffectOffsetY;
	protected int m_iEffectOrientationType = VideoRecorderScreen.EffectOrientationType.REGULAR;
	protected int m_iVideoFrameWidth = 720; // Used to size the video layout (for preconfiguration or incase the actual size is not given to us)
	protected int m_iVideoFrameHeight = 480; // Used to size the video layout (for preconfiguration or incase the actual size is not given to us)
	
	protected MediaPlayer m_oMediaPlayer;
	/**
	 * Set by onPrepared and cleared by startEditor and releaseMediaPlayer; while false, seeks are
	 * only queued.
	 */
	protected boolean m_fMediaPlayerPrepared = false;
	protected boolean m_fMediaPlayerSeeking = false;
	protected int m_iVideoPositionMs = 0;
	/**
	 * Latest queued seek position, or -1 when none; each new request overwrites it, so only the
	 * most recent one survives.
	 */
	protected int m_iPendingSeekToMs = -1;
	/**
	 * True until the first seek after preparing completes; that completion removes the player
	 * cover.
	 */
	protected boolean m_fFirstSeek = true;
	/**
	 * True from the start of a background seek until onSeekComplete; requests made meanwhile are
	 * queued instead.
	 */
	protected boolean m_fSeeking = false;
	/**
	 * Set by onPrepareEditingCompleted; nothing in this class clears it again.
	 */
	protected boolean m_fPreparedEditingCompletion = false;

	protected MediaPlayerSeekTo m_oMediaPlayerSeekTo;

	/**
	 * The shorter constructors use reserved time -1, zero offsets, orientation type 0 and a
	 * 720x480 frame.
	 */
	public VideoEditorScreen(Context context, int idLayout, File fileSource) {
		super(context);
		
		initialize(idLayout, fileSource, -1, 0, 0, 0, 720, 480);
	}

	public VideoEditorScreen(Context context, int idLayout, File fileSource, int iReservedTimeMs) {
		super(context);
		
		initialize(idLayout, fileSource, iReservedTimeMs, 0, 0, 0, 720, 480);
	}

	public VideoEditorScreen(Context context, int idLayout, File fileSource, int iReservedTimeMs, int iEffectOffsetX, int iEffectOffsetY, int iEffectOrientationType) {
		super(context);
		
		initialize(idLayout, fileSource, iReservedTimeMs, iEffectOffsetX, iEffectOffsetY, iEffectOrientationType, 720, 480);
	}

	public VideoEditorScreen(Context context, int idLayout, File fileSource, int iReservedTimeMs, int iEffectOffsetX, int iEffectOffsetY, int iEffectOrientationType, int iVideoFrameWidth, int iVideoFrameHeight) {
		super(context);
		
		initialize(idLayout, fileSource, iReservedTimeMs, iEffectOffsetX, iEffectOffsetY, iEffectOrientationType, iVideoFrameWidth, iVideoFrameHeight);
	}

	/**
	 * Order matters: setEffectOffsets only stores the offsets here, since no video view exists
	 * yet, and the layout must be inflated before the frame size, buttons and seek bar are looked
	 * up in it.
	 */
	private void initialize(int idLayout, File fileSource, int iReservedTimeMs, int iEffectOffsetX, int iEffectOffsetY, int iEffectOrientationType, int iVideoFrameWidth, int iVideoFrameHeight) {
		m_idLayout = idLayout;
		m_fileSource = fileSource;
		m_iReservedTimeMs = iReservedTimeMs;

		setEffectOffsets(iEffectOffsetX, iEffectOffsetY); 
		
		m_iEffectOrientationType = iEffectOrientationType;

		Object oView = LayoutInflater.from(getContext()).inflate(m_idLayout, this);
		if (oView == null) {
			Log.e(LOG_TAG, "View layout could not be found!");
		}
		
		setVideoFrameSize(iVideoFrameWidth, iVideoFrameHeight);

		// Add buttons
		addBackButton();
		addNextButton();
		addOrientationButton();

		showPlayerStatusText(VideoEditorScreen.VERBOSE_SHOW_STATUS_TEXT);

		// The seek bar drives seeking through onProgressChanged; a TimingSeekBar also receives the
		// reserved time.
		SeekBar oSeekBar = getPositionSeekBar();
		if (oSeekBar != null) {
			oSeekBar.setOnSeekBarChangeListener(this);
			if (oSeekBar instanceof TimingSeekBar) {
				((TimingSeekBar) oSeekBar).setReservedTime(m_iReservedTimeMs);
			}
		}
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}

	@Override
	public int getScreenType() {
		return ScreenType.VIDEO_EDITOR;
	}

	@Override
	public void activate(boolean fActivate) {
		super.activate(fActivate);

		if (fActivate) {
			// Start editing
			startEditor();

			if (m_oCameraDecalProvider != null) {
				trackEvent("content_usage", "timing_editor_opened", m_oCameraDecalProvider.getIdName());
			}
		} else {
			// Stop editing
			stopEditor();
		}
	}

	@Override
	public void destroy() {
		if (VideoEditorScreen.VIDEO_VIEW_ENABLED) {
			if (m_oVideoView != null) {
				m_oVideoView.setOnPreparedListener(null);
				m_oVideoView = null;
			}
		}

		if (getPositionSeekBar() != null) {
			getPositionSeekBar().setOnSeekBarChangeListener(null);
		}
		
		if (getPlayerPreviewContainer() != null) {
			getPlayerPreviewContainer().removeAllViews();
		}

		if (getPlayerDecal() != null) {
			getPlayerDecal().setImageBitmap(null);
		}

		super.destroy();
		
		removeAllViews();
	}

	@Override
	public void onActivityCreate(Bundle oBundle) {
		super.onActivityCreate(oBundle);
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		startEditor();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		stopEditor();
	}

	@Override
	public boolean onActivityKeyBackDown(KeyEvent oEvent) {
		boolean fConsumed = false;
		if (isActive()) {
			onDoCancel();
			fConsumed = true;
		}
		return fConsumed;
	}
	
	@Override
	public boolean onError(MediaPlayer oMediaPlayer, int iWhat, int iExtra) {
		boolean fConsumed = false;
		
		if (m_oCameraDecalProvider != null) {
			trackEvent("content_usage", "timing_editor_errored", m_oCameraDecalProvider.getIdName());
		}
		 
		return fConsumed;
	}

	public void setEffectOffsets(int x, int y) {
		m_iEffectOffsetX = x;
		m_iEffectOffsetY = y;

		updateDecalsPositions();
	}

	/**
	 * A zero width or height, as a player reports when it has no video size, is ignored so the
	 * previous or default 720x480 frame stays in use.
	 */
	public void setVideoFrameSize(int iWidth, int iHeight) {
		if ((iWidth != 0) && (iHeight != 0)) {
			m_iVideoFrameWidth = iWidth;
			m_iVideoFrameHeight = iHeight;

			updateAspectRatioLayouts();
		}
	}

	/**
	 * Offsets are percentages: with offset X 10 and a measured width of 720, scrollTo receives
	 * -72, shifting the decal 72 px right. The overlay container is then sized to match the video
	 * view so the decal covers the same area.
	 */
	protected void updateDecalsPositions() {
		if (m_oVideoView != null) {
			int iWidth = m_oVideoView.getMeasuredWidth();
			int iHeight = m_oVideoView.getMeasuredHeight();

			getPlayerDecal().scrollTo(-m_iEffectOffsetX * iWidth / 100, -m_iEffectOffsetY * iHeight / 100);

			ViewGroup.LayoutParams oLayoutParams = getPlayerOverlays().getLayoutParams();
			oLayoutParams.width = iWidth;
			oLayoutParams.height = iHeight;
			getPlayerOverlays().setLayoutParams(oLayoutParams);
		}
	}

	/**
	 * The video wrapper and both side borders get the same ratio so they divide the space
	 * consistently.
	 */
	protected void updateAspectRatioLayouts() {
		getPlayerAspectWrapper().setAspectRatio(m_iVideoFrameWidth, m_iVideoFrameHeight);
		getPlayerBorderLeft().setAspectRatio(m_iVideoFrameWidth, m_iVideoFrameHeight);
		getPlayerBorderRight().setAspectRatio(m_iVideoFrameWidth, m_iVideoFrameHeight);
	}

	/**
	 * Clearing the flags makes the next onPrepared accepted and the next completed seek reveal the
	 * video again.
	 */
	protected void startEditor() {
		// Reset the player to initially show the first frame
		m_fFirstSeek = true;
		m_fMediaPlayerPrepared = false;
		m_fMediaPlayerSeeking = false;

		prepareMediaPlayer();
	}
	
	/**
	 * Each call discards the previous view and builds a new one, so the preview container holds
	 * one video view at a time. With no source file nothing is created and seeks stay queued.
	 */
	protected void prepareMediaPlayer() {
		if (m_fileSource != null) {
			// Try instantiating again
			if (VideoEditorScreen.VIDEO_VIEW_ENABLED) {
				if (m_oVideoView != null) {
					getPlayerPreviewContainer().removeView(m_oVideoView);
				}

				// If construction with this screen's context throws, the error is reported and a
				// second attempt uses the preview container's context.
				try {
					m_oVideoView = null;
					m_oVideoView = new RobustVideoView(getContext());
				} catch (Exception e) {
					BaseScreen.sendException(e);
				}

				if (m_oVideoView == null) {
					m_oVideoView = new RobustVideoView(getPlayerPreviewContainer().getContext());
				}

				m_oVideoView.setZOrderMediaOverlay(true); // Fix for slowly
															// updating texture
				m_oVideoView.setOnPreparedListener(this);
				m_oVideoView.setOnErrorListener(this);

				getPlayerPreviewContainer().addView(m_oVideoView);
				// Setting the path starts asynchronous preparation; onPrepared continues the
				// setup.
				m_oVideoView.setVideoPath(m_fileSource.getAbsolutePath());
			}
		}
	}

	protected void stopEditor() {
		stopEditor(true);
	}

	/**
	 * The cover is shown first so stale frames are hidden while the player is torn down.
	 */
	protected void stopEditor(boolean fShowPlayerCover) {
		// Hide the video from the previous frames since we are going to be
		// showing totally new frames
		if (fShowPlayerCover) {
			showPlayerCover(true);
		}

		cancelPendingTasks();

		releaseMediaPlayer();
	}

	/**
	 * The MediaPlayer held here is the one the video view passed to onPrepared; its seek listener
	 * is removed before release so no late completion reaches this screen.
	 */
	protected void releaseMediaPlayer() {
		if (VideoEditorScreen.VIDEO_VIEW_ENABLED) {
			if (m_oVideoView != null) {
				m_oVideoView.stopPlayback();
			}
		}

		if (m_oMediaPlayer != null) {
			m_oMediaPlayer.setOnSeekCompleteListener(null);
			m_oMediaPlayer.release();
			m_oMediaPlayer = null;
		}

		m_fSeeking = false;
		m_fMediaPlayerPrepared = false;
		m_fFirstSeek = true;
	}

	@Override
	public void onPrepared(MediaPlayer oMediaPlayer) {
		if (!m_fMediaPlayerPrepared) {
			m_fMediaPlayerPrepared = true;
			m_oMediaPlayer = oMediaPlayer;
			m_oMediaPlayer.setOnSeekCompleteListener(this);

			setVideoFrameSize(oMediaPlayer.getVideoWidth(), oMediaPlayer.getVideoHeight());

			SeekBar skbPositionSeekBar = getPositionSeekBar();
			if (skbPositionSeekBar != null) {
				skbPositionSeekBar.setMax(oMediaPlayer.getDuration());
				skbPositionSeekBar.setKeyProgressIncrement(VideoEditorScreen.SEEK_BAR_PROGRESS_INCREMENT_MS);
			}

			// A position requested before preparation wins; otherwise playback starts from the
			// stored position.
			if (m_iPendingSeekToMs >= 0) {
				seekTo(m_iPendingSeekToMs);
			} else {
				seekTo(m_iVideoPositionMs);
			}

			setPlayerStatusTextValue("Video @ " + m_oMediaPlayer.getVideoWidth() + "x" + m_oMediaPlayer.getVideoHeight());
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer oMediaPlayer) {
		if (VideoEditorScreen.VIDEO_VIEW_ENABLED) {
			if (m_oVideoView != null) {
				m_oVideoView.pause();
				m_fSeeking = false;
				
				// The cover is hidden 33 ms later, about one frame at 30 frames per second, then
				// one more seek to the stored position follows.
				if (m_fFirstSeek) {
					// Show the video for the first time
					showPlayerCover(false, 33);
					
					m_fFirstSeek = false;

					seekTo(m_iVideoPositionMs);
				} else {
					// A request that arrived while this seek ran is carried out now; for example
					// drags to 1000, 1200 and 1500 ms during one seek leave only 1500 to run here.
					if (m_iPendingSeekToMs >= 0) {
						seekTo(m_iPendingSeekToMs);
					}
				}
			}
		}
	}

	/**
	 * Dispatching clears the pending value and marks the player busy before the task starts, so
	 * requests arriving before onSeekComplete are queued rather than overlapping.
	 */
	public void seekTo(int iVideoPositionMs) {
		// Cache request
		if (VideoEditorScreen.VIDEO_VIEW_ENABLED) {
			if ((!m_fMediaPlayerPrepared) || (m_fSeeking)) {
				m_iPendingSeekToMs = iVideoPositionMs;
			} else {
				m_iPendingSeekToMs = -1;
				m_fSeeking = true;

				cancelMediaPlayerSeekTo();

				m_oMediaPlayerSeekTo = (MediaPlayerSeekTo) new MediaPlayerSeekTo().execute(iVideoPositionMs);
			}
		}
	}

	/**
	 * Runs start and then seekTo on the video view off the UI thread; the pause in onSeekComplete
	 * stops playback once the seek lands. Exceptions are reported instead of thrown.
	 */
	protected class MediaPlayerSeekTo extends AsyncTask<Integer, Void, Void> {

		// The view is taken when the task is made, on the UI thread, which may replace or clear
		// the field meanwhile.
		protected final VideoView m_oTaskVideoView = m_oVideoView;

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				m_oTaskVideoView.start();
				m_oTaskVideoView.seekTo(params[0]);
			} catch (Exception e) {
				BaseScreen.sendException(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	protected void cancelPendingTasks() {
		cancelMediaPlayerSeekTo();
	}

	/**
	 * A running task is cancelled with interruption and forgotten; a finished one stays referenced
	 * until the next seek replaces it.
	 */
	protected void cancelMediaPlayerSeekTo() {
		if (m_oMediaPlayerSeekTo != null) {
			if (m_oMediaPlayerSeekTo.getStatus() != AsyncTask.Status.FINISHED) {
				m_oMediaPlayerSeekTo.cancel(true);
				m_oMediaPlayerSeekTo = null;
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar skbSwipe, int iProgress, boolean fFromUser) {
		seekTo(iProgress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar skbSwipe) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar skbSwipe) {
	}

	protected SeekBar getPositionSeekBar() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_SEEKBAR_POSITION);
		SeekBar skbPositionSeekbar = null;
		if (idResource != 0) {
			skbPositionSeekbar = (SeekBar) findViewById(idResource);
		}
		return skbPositionSeekbar;
	}

	/**
	 * Reports the seek bar position rather than asking the player, and 0 when the layout has no
	 * seek bar.
	 */
	public int getPositionMs() {
		return getPositionSeekBar() == null ? 0 : getPositionSeekBar().getProgress();
	}

	public File getFileSource() {
		return m_fileSource;
	}

	public int getEffectOrientation() {
		return m_iEffectOrientationType;
	}

	protected AspectRatioInverseLayout getPlayerBorderLeft() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_BORDER_LEFT);
		AspectRatioInverseLayout oBorderView = null;
		if (idResource != 0) {
			oBorderView = (AspectRatioInverseLayout) findViewById(idResource);
		}
		return oBorderView;
	}

	protected AspectRatioInverseLayout getPlayerBorderRight() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_BORDER_RIGHT);
		AspectRatioInverseLayout oBorderView = null;
		if (idResource != 0) {
			oBorderView = (AspectRatioInverseLayout) findViewById(idResource);
		}
		return oBorderView;
	}

	protected AspectRatioLayout getPlayerAspectWrapper() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_PLAYER_ASPECT_WRAPPER);
		AspectRatioLayout oVideoContainer = null;
		if (idResource != 0) {
			oVideoContainer = (AspectRatioLayout) (findViewById(idResource));
		}
		return oVideoContainer;
	}

	protected ViewGroup getPlayerPreviewContainer() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_PLAYER_PREVIEW);
		ViewGroup oVideoContainer = null;
		if (idResource != 0) {
			oVideoContainer = (ViewGroup) (findViewById(idResource));
		}
		return oVideoContainer;
	}

	protected ViewGroup getPlayerOverlays() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_PLAYER_OVERLAYS);
		ViewGroup oOverlayContainer = null;
		if (idResource != 0) {
			oOverlayContainer = (ViewGroup) (findViewById(idResource));
		}
		return oOverlayContainer;
	}

	protected ImageView getPlayerDecal() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_PLAYER_DECAL);
		ImageView oImageView = null;
		if (idResource != 0) {
			oImageView = (ImageView) (findViewById(idResource));
		}
		return oImageView;
	}

	protected void showPlayerDecal(boolean fVisible) {
		if (getPlayerDecal() != null) {
			if (fVisible) {
				getPlayerDecal().setVisibility(View.VISIBLE);
				getPlayerDecal().requestLayout();
			} else {
				getPlayerDecal().setVisibility(View.INVISIBLE);
			}
		}
	}

	protected View getPlayerCover() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_PLAYER_COVER);
		View oPlayerCoverView = null;
		if (idResource != 0) {
			oPlayerCoverView = findViewById(idResource);
		}
		return oPlayerCoverView;
	}

	/**
	 * Before uncovering, the decal is repositioned so the overlay matches the current measured
	 * video size.
	 */
	public void showPlayerCover(boolean fVisible) {

		if (getPlayerCover() != null) {
			if (fVisible) {
				getPlayerCover().setVisibility(View.VISIBLE);
				getPlayerCover().requestLayout();
			} else {
				updateDecalsPositions();
				getPlayerCover().setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Both branches post the same call with the visibility flag after iDelayMs on this view's
	 * message queue.
	 */
	protected void showPlayerCover(final boolean fVisible, final int iDelayMs) {
		if (fVisible) {
			// Hide the video from the previous frames since we are going to be
			// showing totally new frames
			postDelayed(new Runnable() {
				public void run() {
					showPlayerCover(true);
				}
			}, iDelayMs);
		} else {
			postDelayed(new Runnable() {
				public void run() {
					showPlayerCover(false);
				}
			}, iDelayMs);
		}
	}

	protected TextView getPlayerStatusText() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_PLAYER_STATUS_TEXT);
		TextView oStatusText = null;
		if (idResource != 0) {
			oStatusText = (TextView) findViewById(idResource);
		}
		return oStatusText;
	}

	protected void setPlayerStatusTextValue(String value) {
		getPlayerStatusText().setText(value);
	}

	protected void showPlayerStatusText(boolean fVisible) {
		if (getPlayerStatusText() != null) {
			if (fVisible) {
				getPlayerStatusText().setVisibility(View.VISIBLE);
			} else {
				getPlayerStatusText().setVisibility(View.INVISIBLE);
			}
		}
	}

	protected Button getNextButton() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_BUTTON_NEXT);
		Button oButton = null;
		if (idResource != 0) {
			oButton = (Button) findViewById(idResource);
		}
		return oButton;
	}

	/**
	 * The listener acts only while the screen is active: it accepts the edit and records analytics
	 * events. Returns whether the button was found.
	 */
	protected boolean addNextButton() {
		boolean fAdded = false;

		Button oButton = getNextButton();
		if (oButton != null) {
			oButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View oButton) {
					if (isActive()) {
						postOnEditingCompleted(true);
						trackEvent("ui_action", "button_pressed", "timing_editor-button_continue");

						if (m_oCameraDecalProvider != null) {
							trackEvent("content_usage", "timing_editor_completed", m_oCameraDecalProvider.getIdName());
						}
					}
				}
			});
			fAdded = true;
		}
		return fAdded;
	}

	protected Button getBackButton() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_BUTTON_BACK);
		Button oButton = null;
		if (idResource != 0) {
			oButton = (Button) findViewById(idResource);
		}
		return oButton;
	}

	protected boolean addBackButton() {
		boolean fAdded = false;

		Button oButton = getBackButton();
		if (oButton != null) {
			oButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View oButton) {
					onDoCancel();
				}
			});
			fAdded = true;
		}
		return fAdded;
	}

	/**
	 * Shared by the back button and the back key; does nothing when the screen is inactive.
	 */
	protected void onDoCancel() {
		if (isActive()) {
			postOnEditingCompleted(false);
			trackEvent("ui_action", "button_pressed", "timing_editor-button_cancel");

			if (m_oCameraDecalProvider != null) {
				trackEvent("content_usage", "timing_editor_cancelled", m_oCameraDecalProvider.getIdName());
			}
		}
	}

	/**
	 * Hides with INVISIBLE, so the button keeps its space in the layout.
	 */
	public void showOrientationButton(boolean fVisible) {
		getOrientationButton().setVisibility(fVisible ? View.VISIBLE : View.INVISIBLE);
	}

	protected ToggleButton getOrientationButton() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_BUTTON_ORIENTATION);
		ToggleButton oButton = null;
		if (idResource != 0) {
			oButton = (ToggleButton) findViewById(idResource);
		}
		return oButton;
	}

	protected void setOrientationButtonText(String sText) {
		Button oButton = getOrientationButton();
		if (oButton != null) {
			oButton.setText(sText);
		}
	}

	protected boolean addOrientationButton() {
		boolean fAdded = false;

		ToggleButton oButton = getOrientationButton();
		if (oButton != null) {
			oButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View oButton) {
					if (isActive()) {
						toggleEffectOrientation();
					}
				}
			});
			fAdded = true;
		}
		return fAdded;
	}

	/**
	 * Requires both a decal view and a provider; otherwise the orientation value is left
	 * unchanged.
	 */
	protected void toggleEffectOrientation() {
		ImageView ivDecal = getPlayerDecal();
		if (ivDecal != null && m_oCameraDecalProvider != null) {
			// FLIP shows the decal flipped, REGULAR shows it as is
			if (VideoRecorderScreen.EffectOrientationType.FLIP == m_iEffectOrientationType) {
				m_iEffectOrientationType = VideoRecorderScreen.EffectOrientationType.REGULAR;
			} else {
				m_iEffectOrientationType = VideoRecorderScreen.EffectOrientationType.FLIP;
			}
			// The bitmap is fetched fresh from the provider every time, so toggling back to REGULAR
			// shows the unflipped original, not a twice-flipped copy.
			Bitmap oBitmap = m_oCameraDecalProvider.getCurrent();
			if (VideoRecorderScreen.EffectOrientationType.FLIP == m_iEffectOrientationType) {
				// The view's current image is cleared before the flipped copy is built.
				ivDecal.setImageBitmap(null);
				oBitmap = flipBitmap(oBitmap);
			}
			ivDecal.setImageBitmap(oBitmap);
		}
	}

	protected ViewGroup getControlsWrapper() {
		int idResource = PackageUtils.GetResourceId(getContext(), ID_NAME_CONTROLS_WRAPPER);
		ViewGroup oControlsContainer = null;
		if (idResource != 0) {
			oControlsContainer = (ViewGroup) (findViewById(idResource));
		}
		return oControlsContainer;
	}

	/**
	 * Empties the controls container; the next, back and orientation views there are removed with
	 * it when they sit inside it.
	 */
	public void removeControls() {
		if (getControlsWrapper() != null) {
			getControlsWrapper().removeAllViews();
		}
	}

	public void freeDecals() {
		if (getPlayerDecal() != null) {
			getPlayerDecal().setImageBitmap(null);
		}
	}
	
	public boolean hasPreparedEditingCompletion() {
		return m_fPreparedEditingCompletion;
	}

	/**
	 * Runs synchronously before the delayed onEditingCompleted, so hasPreparedEditingCompletion is
	 * already true during the 33 ms wait.
	 */
	protected void onPrepareEditingCompleted(boolean fAccepted) {
		m_fPreparedEditingCompletion = true;
	}

	protected void onEditingCompleted(boolean fAccepted) {
		// Override this to implement own behavior
	}

	/**
	 * The cover appears at once, then the subclass hook runs 33 ms later with whether the edit was
	 * accepted; the two branches differ only in that flag.
	 */
	protected void postOnEditingCompleted(final boolean fAccepted) {
		// Hide the video from the previous frames since we are going to be
		// showing totally new frames
		showPlayerCover(true);

		onPrepareEditingCompleted(fAccepted);

		if (fAccepted) {
			postDelayed(new Runnable() {
				public void run() {
					onEditingCompleted(true);
				}
			}, 33);

		} else {
			postDelayed(new Runnable() {
				public void run() {
					onEditingCompleted(false);
				}
			}, 33);
		}
	}

	@Override
	public void setCameraDecalProvider(CameraDecalProvider oCameraDecalProvider) {
		super.setCameraDecalProvider(oCameraDecalProvider);

		// Some precaching
		if (oCameraDecalProvider != null) {
			ImageView ivDecal = getPlayerDecal();
			Bitmap oBitmap = oCameraDecalProvider.getCurrent();
			if (VideoRecorderScreen.EffectOrientationType.FLIP == m_iEffectOrientationType) {
				ivDecal.setImageBitmap(null);
				oBitmap = flipBitmap(oBitmap);
			}
			ivDecal.setImageBitmap(oBitmap);
			
			Point oEffectOffset = oCameraDecalProvider.getEffectOffset();
			setEffectOffsets(oEffectOffset.x, oEffectOffset.y);
		}
	}
}
