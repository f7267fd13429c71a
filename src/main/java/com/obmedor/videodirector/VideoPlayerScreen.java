/*
 * Hosts the VideoPlayer's player view inside a screen layout and manages the controls and buttons
 * around it. The constructors inflate the screen layout into this view, move the player view into
 * the screen's player container, and attach tap listeners to the player view and to each of the
 * new, cancel, edit, share and delete buttons that the layout contains. Child views are looked up
 * by id name through PackageUtils on every call, so a view the layout lacks comes back null and is
 * skipped. Tapping the player either pauses it and shows the overlay controls, or starts it and
 * hides them; these show and hide animations share one ViewAnimationRunner field. When the media
 * player is prepared, its frame size is pushed to the aspect-ratio containers, and window focus
 * starts or stops the share button's background animation.
 */
package com.obmedor.videodirector;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class VideoPlayerScreen extends VideoPlayer 
{
	protected static final String	LOG_TAG = "VideoPlayerScreen";
	protected static final String	SCREEN_NAME = "Video Player";
	
	protected static final String	ID_NAME_SCREEN_PLAYER_CONTAINER = "screen_player_container";
	protected static final String	ID_NAME_SCREEN_PLAYER_OVERLAY = "screen_player_overlay";
	protected static final String	ID_NAME_SCREEN_CONTROLS_CONTAINER = "screen_controls_container";
	protected static final String	ID_NAME_BORDER_LEFT = "border_left";
	protected static final String	ID_NAME_BORDER_RIGHT = "border_right";

	protected static final String	ID_NAME_BUTTON_NEW = "button_new";
	protected static final String	ID_NAME_BUTTON_CANCEL = "button_cancel";
	protected static final String	ID_NAME_BUTTON_DELETE = "button_delete";
	protected static final String	ID_NAME_BUTTON_EDIT = "button_edit";
	protected static final String	ID_NAME_BUTTON_SHARE = "button_share";
	
	protected static final String	CONTROLS_SHOW_ANIMATION = "zoom_enter_in";
	protected static final String	CONTROLS_HIDE_ANIMATION = "zoom_enter_out";


	protected int					m_idScreenLayout;
	
	/**
	 * Frame size used for the aspect-ratio containers until onPrepared reports a nonzero size.
	 */
	protected int					m_iVideoFrameWidth = 720;
	protected int					m_iVideoFrameHeight = 480;

	/**
	 * Keeps startShareButtonAnimation from posting another start while one is marked running; only
	 * stopShareButtonAnimation clears it.
	 */
	protected boolean				m_fRunningShareButtonAnimation = false;

	/**
	 * The current show or hide runner for the controls container; showControls, hideControls and
	 * destroy cancel it before replacing or dropping it.
	 */
	protected ViewAnimationRunner	m_oContolsAnimationRunner;
	
	/**
	 * Passes null for the URI and for the last VideoPlayer argument, then builds the screen around
	 * the player view that the base constructor set up.
	 */
	public VideoPlayerScreen(Context context, int idPlayerLayout, int idScreenLayout)
	{
		super(context, idPlayerLayout, null, null);
		initialize(idScreenLayout);
	}

	public VideoPlayerScreen(Context context, int idPlayerLayout, int idScreenLayout, Uri uri)
	{
		super(context, idPlayerLayout, uri, null);
		initialize(idScreenLayout);
	}

	/**
	 * Runs after the VideoPlayer constructor, since it moves m_oPlayerLayoutView. Inflating with
	 * this as the root attaches the screen layout as children of this view. The player view is
	 * then taken off this view and re-parented into screen_player_container, which must exist
	 * because its lookup result is used without a null check.
	 */
	private void initialize(int idScreenLayout)
	{
		m_idScreenLayout = idScreenLayout;
		View oView = LayoutInflater.from(getContext()).inflate(m_idScreenLayout, this);
		if (oView == null)
		{
			Log.e(LOG_TAG, "View layout could not be found!");
		}		
		
		// Remove player view from current location.
		removeView(m_oPlayerLayoutView);

		// Add player view to our container in this screen layout.
		getScreenPlayerContainer().addView(m_oPlayerLayoutView);

		// Taps are ignored while the screen is inactive; when start fails, the controls stay as
		// they are.
		m_oPlayerLayoutView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				if (isActive())
				{
					if (isPlayingVideo())
					{
						pauseVideo();
						showControls();
					}
					else if (startVideo())
					{
						hideControls();
					}
				}
			}
		});
		
		// Each add call attaches a listener only when the layout defines that button; the success
		// flags are not needed here.
		addNewButton();
		addCancelButton();
		addEditButton();
		addShareButton();
		addDeleteButton();
	}

	@Override
	public String getScreenName() 
	{
		return SCREEN_NAME;
	}
	
	@Override
	public void activate(boolean fActivate)
	{
		super.activate(fActivate);
	}
	
	/**
	 * Cancels any running controls animation before the base class tears the player down.
	 */
	@Override
	public void destroy() 
	{
		if (m_oContolsAnimationRunner != null)
		{
			m_oContolsAnimationRunner.cancel();
			m_oContolsAnimationRunner = null;
		}
		
		super.destroy();
	}
	
	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		
		if (hasWindowFocus)
		{
			startShareButtonAnimation();
		}
		else
		{
			stopShareButtonAnimation();
		}
	}

	@Override
	public void onScreenAdded()
	{
		super.onScreenAdded();
		
		startShareButtonAnimation();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		super.onPrepared(mp);
		
		// Dynamically adjust the size of the player container and player view based on the video aspect ratio.
		setVideoFrameSize(mp.getVideoWidth(), mp.getVideoHeight());
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		boolean fHandled = super.onError(mp, what, extra);

		// Remove the current video view - it is no longer valid.
		if (m_oVideoView != null)
		{
			getPlayerContainer().removeView(m_oVideoView);
			m_oVideoView = null;
			m_oMediaPlayer = null;
			
		}
		
		return fHandled;
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		super.onCompletion(mp);		
	}

	/**
	 * A zero width or height (for example, the 0x0 that MediaPlayer reports when the size is not
	 * known) is ignored, so the last size is kept. A 1920x1080 report is stored and pushed to
	 * every container.
	 */
	public void setVideoFrameSize(int iVideoFrameWidth, int iVideoFrameHeight)
	{
		if (iVideoFrameWidth != 0 && iVideoFrameHeight !=0)
		{
			m_iVideoFrameWidth = iVideoFrameWidth;
			m_iVideoFrameHeight = iVideoFrameHeight;
			updateAspectRatioLayouts();
		}
	}
	
	/**
	 * Pushes the same width and height to the screen player container and, where present, to the
	 * overlay, the controls container and both borders.
	 */
	protected void updateAspectRatioLayouts()
	{
		getScreenPlayerContainer().setAspectRatio(m_iVideoFrameWidth, m_iVideoFrameHeight);		
		// The overlay, controls and borders are skipped when the layout lacks them.
		if (getPlayerOverlay() != null) getPlayerOverlay().setAspectRatio(m_iVideoFrameWidth, m_iVideoFrameHeight);	
		if (getControlsContainer() != null) getControlsContainer().setAspectRatio(m_iVideoFrameWidth, m_iVideoFrameHeight);	
		if (getPlayerBorderLeft() != null) getPlayerBorderLeft().setAspectRatio(m_iVideoFrameWidth, m_iVideoFrameHeight);
		if (getPlayerBorderRight() != null) getPlayerBorderRight().setAspectRatio(m_iVideoFrameWidth, m_iVideoFrameHeight);
	}
	
	/**
	 * Every view getter resolves the id name on each call. A resource id of 0 means the name is
	 * undefined and yields null, and findViewById also yields null when the id exists but this
	 * layout lacks the view.
	 */
	protected AspectRatioInverseLayout getPlayerBorderLeft()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_BORDER_LEFT);
		return ((iResourceId == 0) ? null : (AspectRatioInverseLayout)findViewById(iResourceId));	
	}
	
	protected AspectRatioInverseLayout getPlayerBorderRight()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_BORDER_RIGHT);
		return ((iResourceId == 0) ? null : (AspectRatioInverseLayout)findViewById(iResourceId));	
	}
	
	protected AspectRatioLayout getScreenPlayerContainer()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_SCREEN_PLAYER_CONTAINER);
		return ((iResourceId == 0) ? null : (AspectRatioLayout)findViewById(iResourceId));	
	}

	protected Button getNewButton()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_BUTTON_NEW);
		return ((iResourceId == 0) ? null : (Button)findViewById(iResourceId));	
	}

	/**
	 * Returns true once the button exists and has its listener; clicks are forwarded only while
	 * the screen is active.
	 */
	protected boolean addNewButton()
	{
		boolean fSuccess = false;

		Button oNewButton = getNewButton();
		if (oNewButton != null)
		{
			oNewButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if (isActive())
					{
						onButtonNewClicked();
					}
				}
			});

			fSuccess = true;
		}
		
		return fSuccess;
	}
	
	protected void onButtonNewClicked()
	{
		// Override as needed.
	}

	/**
	 * New and cancel share one slot: showing one makes the other INVISIBLE, which keeps its layout
	 * space. For example, showButtonNew(false) hides new and shows cancel.
	 */
	public void showButtonNew(boolean fShowButtonNew)
	{
		if (getNewButton() != null) getNewButton().setVisibility(fShowButtonNew ? View.VISIBLE : View.INVISIBLE);
		if (getCancelButton() != null) getCancelButton().setVisibility(fShowButtonNew ? View.INVISIBLE : View.VISIBLE);
	}

	protected Button getCancelButton()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_BUTTON_CANCEL);
		return ((iResourceId == 0) ? null : (Button)findViewById(iResourceId));	
	}

	protected boolean addCancelButton()
	{
		boolean fSuccess = false;

		Button oCancelButton = getCancelButton();
		if (oCancelButton != null)
		{
			oCancelButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if (isActive())
					{
						onButtonCancelClicked();
					}
				}
			});

			fSuccess = true;
		}
		
		return fSuccess;
	}
	
	protected void onButtonCancelClicked()
	{
		// Override as needed.
	}

	/**
	 * Delegates with the flag inverted, so true shows cancel and hides new.
	 */
	public void showButtonCancel(boolean fShowButtonCancel)
	{
		showButtonNew(!fShowButtonCancel);
	}

	protected Button getDeleteButton()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_BUTTON_DELETE);
		return ((iResourceId == 0) ? null : (Button)findViewById(iResourceId));	
	}

	protected boolean addDeleteButton()
	{
		boolean fSuccess = false;

		Button oDeleteButton = getDeleteButton();
		if (oDeleteButton != null)
		{
			oDeleteButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if (isActive())
					{
						onButtonDeleteClicked();
					}
				}
			});

			fSuccess = true;
		}
		
		return fSuccess;
	}
	
	/**
	 * Empty hook for subclasses, called from the delete listener only while the screen is active;
	 * the edit and share hooks work the same way.
	 */
	protected void onButtonDeleteClicked()
	{
	}

	protected Button getEditButton()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_BUTTON_EDIT);
		return ((iResourceId == 0) ? null : (Button)findViewById(iResourceId));	
	}

	protected boolean addEditButton()
	{
		boolean fSuccess = false;

		Button oEditButton = getEditButton();
		if (oEditButton != null)
		{
			oEditButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if (isActive())
					{
						onButtonEditClicked();
					}
				}
			});

			fSuccess = true;
		}
		
		return fSuccess;
	}
	
	protected void onButtonEditClicked()
	{
	}

	/**
	 * INVISIBLE rather than GONE, so hiding the edit button does not shift the rest of the layout.
	 */
	public void showButtonEdit(boolean fShowButtonEdit)
	{
		if (getEditButton() != null) getEditButton().setVisibility(fShowButtonEdit ? View.VISIBLE : View.INVISIBLE);
	}

	protected Button getShareButton()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_BUTTON_SHARE);
		return ((iResourceId == 0) ? null : (Button)findViewById(iResourceId));	
	}

	protected boolean addShareButton()
	{
		boolean fSuccess = false;

		Button oShareButton = getShareButton();
		if (oShareButton != null)
		{
			oShareButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v)
				{
					if (isActive())
					{
						onButtonShareClicked();
					}
				}
			});

			fSuccess = true;
		}
		
		return fSuccess;
	}

	/**
	 * Acts only when the share button's background is a DrawableContainer, such as a state-list
	 * drawable. Its current drawable is checked and started inside a posted Runnable, so the start
	 * runs later on the UI thread instead of during the focus or add callback. The running flag is
	 * set as soon as a container is found.
	 */
	protected void startShareButtonAnimation()
	{
		Button oShareButton = getShareButton();
		if (oShareButton != null && !m_fRunningShareButtonAnimation)
		{
			Drawable drawable = oShareButton.getBackground();
			if (drawable instanceof android.graphics.drawable.DrawableContainer)
			{
				final android.graphics.drawable.DrawableContainer container = (android.graphics.drawable.DrawableContainer)drawable;
				if (container != null)
				{
					m_fRunningShareButtonAnimation = true;
					post(new Runnable()
					{
						@Override
						public void run()
						{
							if (container != null)
							{
								if (container.getCurrent() instanceof AnimationDrawable)
								{
									AnimationDrawable animation = (AnimationDrawable)container.getCurrent();
									if (animation != null)
									{
										animation.start();
									}
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Clears the running flag only when the current background drawable is an AnimationDrawable
	 * and has been stopped.
	 */
	protected void stopShareButtonAnimation()
	{
		Button oShareButton = getShareButton();
		if (oShareButton != null)
		{
			android.graphics.drawable.Drawable drawable = oShareButton.getBackground();
			if (drawable instanceof android.graphics.drawable.DrawableContainer)
			{
				final android.graphics.drawable.DrawableContainer container = (android.graphics.drawable.DrawableContainer)drawable;
				if (container != null)
				{
					if (container.getCurrent() instanceof AnimationDrawable)
					{
						AnimationDrawable animation = (AnimationDrawable)container.getCurrent();
						if (animation != null)
						{
							animation.stop();
							m_fRunningShareButtonAnimation = false;
						}
					}
				}
			}
		}
	}

	protected void onButtonShareClicked()
	{
	}
	
	protected AspectRatioLayout getPlayerOverlay()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_SCREEN_PLAYER_OVERLAY);
		return ((iResourceId == 0) ? null : (AspectRatioLayout)findViewById(iResourceId));	
	}	

	protected AspectRatioLayout getControlsContainer()
	{
		int iResourceId = PackageUtils.GetResourceId(getContext(), ID_NAME_SCREEN_CONTROLS_CONTAINER);
		return ((iResourceId == 0) ? null : (AspectRatioLayout)findViewById(iResourceId));	
	}	

	@Override
	protected void showPlayerCover(boolean fShow)
	{
		super.showPlayerCover(fShow);
		
		if (fShow)
		{
			showControls();
		}
		else
		{
			hideControls();
		}
	}
	
	/**
	 * Does nothing unless the layout has an overlay. The overlay appears at once. The controls
	 * container is animated in only if it is not already VISIBLE, so repeated calls do not restart
	 * the animation. Its visibility is set before start so that the animation is drawn.
	 */
	protected void showControls()
	{
		ViewGroup oOverlay = getPlayerOverlay();
		if (oOverlay != null)
		{
			oOverlay.setVisibility(View.VISIBLE);
			
			final ViewGroup oControlsContainer = getControlsContainer();
			if (oControlsContainer != null)
			{
				if (m_oContolsAnimationRunner != null)
				{
					m_oContolsAnimationRunner.cancel();
					m_oContolsAnimationRunner = null;
				}
				
				if (oControlsContainer.getVisibility() != View.VISIBLE)
				{
					m_oContolsAnimationRunner = new ViewAnimationRunner(oControlsContainer, CONTROLS_SHOW_ANIMATION);
					oControlsContainer.setVisibility(View.VISIBLE);
					m_oContolsAnimationRunner.start();
				}
			}
		}
	}

	/**
	 * The overlay hides at once, but the controls container stays visible while the hide animation
	 * plays and is made INVISIBLE by the completion listener. If the container is already
	 * INVISIBLE, no animation runs.
	 */
	protected void hideControls()
	{
		ViewGroup oOverlay = getPlayerOverlay();
		if (oOverlay != null)
		{
			oOverlay.setVisibility(View.INVISIBLE);
			
			final ViewGroup oControlsContainer = getControlsContainer();
			if (oControlsContainer != null)
			{
				if (m_oContolsAnimationRunner != null)
				{
					m_oContolsAnimationRunner.cancel();
					m_oContolsAnimationRunner = null;
				}
				
				if (View.INVISIBLE != oControlsContainer.getVisibility())
				{
					m_oContolsAnimationRunner = new ViewAnimationRunner(oControlsContainer, CONTROLS_HIDE_ANIMATION);
					m_oContolsAnimationRunner.setOnAnimationCompletionListener(new ViewAnimationRunner.OnAnimationCompletionListener() 
					{
						@Override
						public void onAnimationRunnerCompleted(ViewAnimationRunner runner) 
						{
							// Looks the container up again at completion time and skips it if the
							// layout no longer has it.
							if (getControlsContainer() != null)
								getControlsContainer().setVisibility(View.INVISIBLE);
						}
					});
					m_oContolsAnimationRunner.start();
				}
			}
		}
	}
	
}
