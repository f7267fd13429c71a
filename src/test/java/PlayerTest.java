/*
 * Robolectric tests of the director's video player. VideoPlay builds either an embedded player at
 * a given rectangle or, with zero size, a full-screen VideoPlayerScreen, and later Video* calls
 * act on that current player. Tests reach views by id through AppTest's view and top helpers. They
 * fire media events by hand through the listeners held by the VideoView's shadow. Callbacks are
 * checked as strings in director.m_asCalls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.obmedor.videodirector.AspectRatioInverseLayout;
import com.obmedor.videodirector.PackageUtils;
import com.obmedor.videodirector.VideoPlayerScreen;
import com.obmedor.videodirector.ViewAnimationRunner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class PlayerTest extends AppTest {

	/**
	 * A clip made again before each test by AppTest's clip helper.
	 */
	private String m_strClip;

	@Before
	public void makeClip () throws Exception {
		m_strClip = clip (2000);
	}

	private VideoView video (View oPlayer) {
		// The VideoView is child 0 of player_container. It is null when the container is empty, as
		// after a full-screen error.
		return (VideoView) ((ViewGroup) view (oPlayer, "player_container")).getChildAt (0);
	}

	/** Does what VideoView does once its source is prepared. */
	private MediaPlayer prepare (View oPlayer) throws Exception {
		MediaPlayer oMediaPlayer = new MediaPlayer ();
		// A real MediaPlayer on the view's URI, prepared and handed to the view's listener, so the
		// director gets a player it can set looping and volume on.
		oMediaPlayer.setDataSource (shadowOf (video (oPlayer)).getVideoURIString ());
		oMediaPlayer.prepare ();
		shadowOf (video (oPlayer)).getOnPreparedListener ().onPrepared (oMediaPlayer);
		return oMediaPlayer;
	}

	private int drawableId (ImageView oImage) {
		// The resource id the bitmap was decoded from, which lets tests match images to drawable
		// names.
		return shadowOf (((BitmapDrawable) oImage.getDrawable ()).getBitmap ()).getCreatedFromResId ();
	}

	@Test
	public void embeddedVideoIsPlacedPlaysWhenPreparedAndAnswersTheVideoCalls () throws Exception {
		// Arguments: source, x 10, y 20, width 200, height 100, four empty image names, two true
		// flags and button flags 0. The wrapper must land on exactly that rectangle, and the
		// prepared player loops.
		director.VideoPlay (m_strClip, 10, 20, 200, 100, "", "", "", "", true, true, 0);
		// idle (100) gives layout and posted view work time to run before positions are read.
		idle (100);
		View oPlayer = top ();
		View oWrapper = view (oPlayer, "player_wrapper");
		assertEquals (Arrays.asList (10, 20, 200, 100), Arrays.asList (oWrapper.getLeft (), oWrapper.getTop (), oWrapper.getWidth (), oWrapper.getHeight ()));
		// Playback starts only once the player is prepared, which also reports
		// VideoOnPreparedCallback.
		assertFalse (director.VideoIsPlaying ());

		MediaPlayer oMediaPlayer = prepare (oPlayer);
		assertEquals (Arrays.asList ("VideoOnPreparedCallback ()"), director.m_asCalls);
		assertTrue (director.VideoIsPlaying ());
		assertTrue (oMediaPlayer.isLooping ());
		director.VideoPause ();
		assertFalse (director.VideoIsPlaying ());
		director.VideoResume ();
		assertTrue (director.VideoIsPlaying ());
		// Volume 50 reaches the media player as 0.5.
		director.VideoSetVolume (50);
		assertEquals (0.5f, shadowOf (oMediaPlayer).getLeftVolume (), 0);
		shadowOf (video (oPlayer)).getOnCompletionListener ().onCompletion (oMediaPlayer);
		assertEquals ("VideoOnCompletionCallback ()", director.m_asCalls.get (1));
		director.VideoStop ();
		assertFalse (director.VideoIsPlaying ());
		VideoView oStopped = video (oPlayer);
		director.VideoSetVolume (100); // the stopped player is not touched
		assertEquals (0.5f, shadowOf (oMediaPlayer).getLeftVolume (), 0);
		director.VideoResume (); // the source is opened again in a new view
		assertNotSame (oStopped, video (oPlayer));
		// Finalizing detaches the player view, after which the calls below have no player to act
		// on.
		director.VideoFinalize ();
		assertNull (oPlayer.getParent ());
		// with no player left the calls do nothing
		director.VideoResume ();
		director.VideoSetVolume (100);
		director.VideoSetVisible (true);
		assertFalse (director.VideoIsPlaying ());
	}

	@Test
	public void fullScreenShowsButtonsByFlagsMutesWaitsForATapAndReportsEachButton () throws Exception {
		// Zero width and height give the full-screen screen. Flags 0x01 show only button_new.
		director.VideoPlay (m_strClip, 0, 0, 0, 0, "", "", "", "", false, false, 0x01);
		idle (100);
		View oScreen = top ();
		assertEquals (View.VISIBLE, view (oScreen, "button_new").getVisibility ());
		assertEquals (View.INVISIBLE, view (oScreen, "button_cancel").getVisibility ());
		assertEquals (View.INVISIBLE, view (oScreen, "button_edit").getVisibility ());

		// A second VideoPlay replaces the old screen, which leaves the view tree. With 0x0F, new
		// is hidden while cancel and edit show.
		director.VideoPlay (m_strClip, 0, 0, 0, 0, "", "", "", "", false, false, 0x0F);
		idle (100);
		assertNull (oScreen.getParent ());
		oScreen = top ();
		assertEquals (View.INVISIBLE, view (oScreen, "button_new").getVisibility ());
		assertEquals (View.VISIBLE, view (oScreen, "button_cancel").getVisibility ());
		assertEquals (View.VISIBLE, view (oScreen, "button_edit").getVisibility ());
		MediaPlayer oMediaPlayer = prepare (oScreen);
		// In this mode the prepared player is muted and not started until the click on the
		// wrapper's parent.
		assertEquals (0f, shadowOf (oMediaPlayer).getLeftVolume (), 0);
		assertFalse (director.VideoIsPlaying ());
		((View) view (oScreen, "player_wrapper").getParent ()).performClick ();
		assertTrue (director.VideoIsPlaying ());

		director.m_asCalls.clear ();
		// Every button reports its ButtonType, including hidden ones, because performClick does
		// not check visibility.
		for (String strButton : new String [] {"new", "cancel", "edit", "share", "delete"}) {
			view (oScreen, "button_" + strButton).performClick ();
		} //for
		assertEquals (Arrays.asList (
			"ButtonClickedCallback (" + VideoDirector.ButtonType.NEW + ")",
			"ButtonClickedCallback (" + VideoDirector.ButtonType.CANCEL + ")",
			"ButtonClickedCallback (" + VideoDirector.ButtonType.EDIT + ")",
			"ButtonClickedCallback (" + VideoDirector.ButtonType.SHARE + ")",
			"ButtonClickedCallback (" + VideoDirector.ButtonType.DELETE + ")"), director.m_asCalls);
	}

	@Test
	public void theBordersTakeTheSpaceBesideTheVideoAndMissingViewsAreSkipped () {
		director.VideoPlay (m_strClip, 0, 0, 0, 0, "", "", "", "", false, false, 0x01);
		idle (100);
		VideoPlayerScreen oScreen = (VideoPlayerScreen) top ();
		View oBorder = view (oScreen, "border_left");
		View oRoot = (View) oBorder.getParent ();
		// With a 360x640 frame the video fills the root's height and is 360*h/640 wide, and each
		// border takes half of what remains. For a 480x800 root: 360*800/640 = 450, so each border
		// is (480-450)/2 = 15.
		oScreen.setVideoFrameSize (360, 640);
		idle (100);
		assertEquals ((oRoot.getWidth () - 360 * oRoot.getHeight () / 640) / 2, oBorder.getWidth ());
		// a border measured before it had a ratio follows the ratio set later
		AspectRatioInverseLayout oInverse = new AspectRatioInverseLayout (activity);
		int iWidth = View.MeasureSpec.makeMeasureSpec (300, View.MeasureSpec.EXACTLY), iHeight = View.MeasureSpec.makeMeasureSpec (400, View.MeasureSpec.EXACTLY);
		// Measured before the ratio is set and again after. With 1:2 and an exact 400 height, the
		// width becomes 400*1/2 = 200.
		oInverse.measure (iWidth, iHeight);
		oInverse.setAspectRatio (1, 2);
		oInverse.measure (iWidth, iHeight);
		assertEquals (200, oInverse.getMeasuredWidth ());

		// a screen layout without borders, overlay and controls
		for (String strId : new String [] {"border_left", "border_right", "screen_player_overlay", "screen_controls_container"}) {
			View oView = view (oScreen, strId);
			((ViewGroup) oView.getParent ()).removeView (oView);
		} //for
		// With borders, overlay and controls removed, the frame size and button calls must cope,
		// and a 640x360 frame gives a container width*360/640 high.
		oScreen.setVideoFrameSize (640, 360);
		oScreen.showButtonCancel (true);
		oScreen.showButtonEdit (true);
		idle (100);
		assertEquals (oRoot.getWidth () * 360 / 640, view (oScreen, "screen_player_container").getHeight ());
		// Cancelling a runner built with null and 0 must not throw.
		new ViewAnimationRunner (null, 0).cancel ();
	}

	@Test
	public void anErrorRemovesTheEmbeddedPlayerBeforeTheCallbackButKeepsTheFullScreenOne () throws Exception {
		// Records whether getVideoPlayer is already null when the error callback runs.
		NativeVideoDirector oDirector = new NativeVideoDirector () {
			@Override public void VideoOnErrorCallback () { record ("VideoOnErrorCallback", getVideoPlayer () == null); }
		};
		oDirector.VideoPlay (m_strClip, 0, 0, 100, 100, "", "", "", "", false, false, 0);
		idle (100);
		View oPlayer = top ();
		// For the embedded player, the error clears the player before the callback (true) and
		// removes its view.
		shadowOf (video (oPlayer)).getOnErrorListener ().onError (new MediaPlayer (), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals (Arrays.asList ("VideoOnErrorCallback (true)"), oDirector.m_asCalls);
		assertNull (oPlayer.getParent ());

		oDirector.VideoPlay (m_strClip, 0, 0, 0, 0, "", "", "", "", false, false, 0x01);
		idle (100);
		oPlayer = top ();
		// For full screen, the player is still set during the callback (false) and the screen
		// stays on top, but its VideoView is removed.
		shadowOf (video (oPlayer)).getOnErrorListener ().onError (new MediaPlayer (), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals ("VideoOnErrorCallback (false)", oDirector.m_asCalls.get (1));
		assertSame (oPlayer, top ());
		assertNull (video (oPlayer));
	}

	@Test
	public void hidingTakesThePlayerOutAndShowingPutsItBackToPrepareAgain () throws Exception {
		director.VideoPlay (m_strClip, 0, 0, 100, 100, "", "", "", "", false, false, 0);
		idle (100);
		View oPlayer = top ();
		VideoView oVideo = video (oPlayer);
		prepare (oPlayer);
		// Hiding takes the view out of the tree, makes it INVISIBLE and stops playback. Showing
		// puts the same view back with a new VideoView that must be prepared again, hence two
		// VideoOnPreparedCallback entries.
		director.VideoSetVisible (false);
		assertNull (oPlayer.getParent ());
		assertEquals (View.INVISIBLE, oPlayer.getVisibility ());
		assertFalse (director.VideoIsPlaying ());

		director.VideoSetVisible (true);
		assertSame (oPlayer, top ());
		assertEquals (View.VISIBLE, oPlayer.getVisibility ());
		assertNotSame (oVideo, video (oPlayer));
		prepare (oPlayer);
		assertEquals (2, director.m_asCalls.stream ().filter ("VideoOnPreparedCallback ()"::equals).count ());
		assertTrue (director.VideoIsPlaying ());
	}

	@Test
	public void coversLoaderAndFrameComeFromDrawableNamesAndUris () {
		String strPackageUri = "android.resource://" + activity.getPackageName ();
		director.VideoPlay ("custom-resource:///raw/fxguru_logo_animation", 0, 0, 100, 100,
			strPackageUri + "/drawable/decal_nuke", "decal_bazooka", "decal_snake", "decal_ufo_sighting", false, false, 0);
		idle (100);
		View oPlayer = top ();
		assertEquals (strPackageUri + "/raw/fxguru_logo_animation", shadowOf (video (oPlayer)).getVideoURIString ());
		assertEquals (PackageUtils.GetDrawableId (activity, "decal_nuke"), drawableId ((ImageView) view (oPlayer, "player_cover_bottom")));
		assertEquals (PackageUtils.GetDrawableId (activity, "decal_bazooka"), drawableId ((ImageView) view (oPlayer, "player_cover_top")));
		assertEquals (PackageUtils.GetDrawableId (activity, "decal_snake"), drawableId ((ImageView) view (oPlayer, "player_loader")));
		assertEquals (PackageUtils.GetDrawableId (activity, "decal_ufo_sighting"), drawableId ((ImageView) view (oPlayer, "player_frame")));
		assertEquals (View.VISIBLE, view (oPlayer, "player_loader").getVisibility ());
		assertEquals (View.VISIBLE, view (oPlayer, "player_frame").getVisibility ());

		// a name with no drawable hides its image
		director.VideoPlay (m_strClip, 0, 0, 100, 100, "", "no_such_cover", "", "no_such_frame", false, false, 0);
		// An unknown name leaves its image without a drawable and INVISIBLE, while the video still
		// loads.
		idle (100);
		oPlayer = top ();
		assertNull (((ImageView) view (oPlayer, "player_cover_top")).getDrawable ());
		assertEquals (View.INVISIBLE, view (oPlayer, "player_cover_top").getVisibility ());
		assertEquals (View.INVISIBLE, view (oPlayer, "player_frame").getVisibility ());
		assertNotNull (video (oPlayer));
	}
}
