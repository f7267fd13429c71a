/*
 * Checks the video editor screen: what Next and Back hand to the native side or open next, how its
 * TimingSeekBar limits and draws positions, and how it drives its VideoView through seeks, pauses
 * and resumes. The tests play the view's part by hand: prepare hands a MediaPlayer that knows the
 * clip from makeClip to the view's prepared listener, and finishSeek completes the seeks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.obmedor.videodirector.PackageUtils;
import com.obmedor.videodirector.TimingSeekBar;
import com.obmedor.videodirector.VideoEditorScreen;
import com.obmedor.videodirector.VideoRecorderScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class EditorScreenTest extends AppTest {

	private String m_strClip;

	/** A 5 s clip the player knows; the editor's seek task runs at once on the main thread. */
	@Before
	public void makeClip () throws Exception {
		m_strClip = clip (5000);
		ShadowPausedAsyncTask.overrideExecutor (Runnable::run);
	}

	private VideoView video (View oEditor) {
		// The VideoView is the first child of the player_preview container.
		return (VideoView) ((ViewGroup) view (oEditor, "player_preview")).getChildAt (0);
	}

	/** Does what VideoView does once its file is prepared. */
	private MediaPlayer prepare (View oEditor) throws Exception {
		MediaPlayer oPlayer = new MediaPlayer ();
		// The player opens the path that the view was given, so it picks up the 5 s media info.
		oPlayer.setDataSource (shadowOf (video (oEditor)).getVideoPath ());
		oPlayer.prepare ();
		// Passing the player to the view's prepared listener lets the editor set it up as it would
		// after a real prepare.
		shadowOf (video (oEditor)).getOnPreparedListener ().onPrepared (oPlayer);
		return oPlayer;
	}

	/** Does what VideoView does with a seek: the player seeks and reports it done. */
	private void finishSeek (View oEditor, MediaPlayer oPlayer) {
		// Seeks the player to where the view was last told to go, and idle(50) lets its seek
		// completion run.
		oPlayer.seekTo (video (oEditor).getCurrentPosition ());
		idle (50);
	}

	private static void touch (SeekBar oBar, float ftFraction) {
		// x is the left padding plus this fraction of the track between the paddings; on a 300 px
		// bar with no padding, 0.5 gives x = 150.
		float ftX = oBar.getPaddingLeft () + ftFraction * (oBar.getWidth () - oBar.getPaddingLeft () - oBar.getPaddingRight ());
		oBar.onTouchEvent (MotionEvent.obtain (0, 0, MotionEvent.ACTION_DOWN, ftX, 1, 0));
		oBar.onTouchEvent (MotionEvent.obtain (0, 0, MotionEvent.ACTION_UP, ftX, 1, 0));
	}

	@Test
	public void nextGivesTheEditorCallbackOnceWithTheSeekBarPosition () throws Exception {
		director.StartVideoEditor (m_strClip, 1000, 0, 0, 1, 2, 0, "");
		idle (100);
		View oEditor = top ();
		prepare (oEditor);
		SeekBar oBar = (SeekBar) view (oEditor, "seekbar_position");
		// The bar's maximum is the clip's 5000 ms length.
		assertEquals (5000, oBar.getMax ());
		touch (oBar, 1);
		// A touch at the very end gives 4000, not 5000. This matches a reserved time of 1000, the
		// second argument: 5000 - 1000 = 4000.
		assertEquals (4000, oBar.getProgress ());

		view (oEditor, "button_next").performClick ();
		idle (100);
		// Next gives exactly one editor callback, carrying the bar position 4000 and true. The
		// editor then leaves the layout and the engine view is back on top.
		assertEquals (1, director.m_asCalls.stream ().filter (s -> s.startsWith ("StartVideoEditorCallback")).count ());
		assertEquals ("StartVideoEditorCallback (" + m_strClip + ", 1, 4000, true)", director.m_asCalls.get (1));
		assertNull (oEditor.getParent ());
		assertSame (activity.getMarmaladeView (), top ());
	}

	@Test
	public void backGoesToANewRecorderInCameraModeAndToTheNativeSideInFileMode () throws Exception {
		// camera path (0x01), effect 54 with offsets and no orientation button; back is ignored
		// until the editor is active
		director.StartVideoEditor (m_strClip, 1000, 10, 20, 0, 54, 0x01, "");
		View oEditor = top ();
		activity.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle (100);
		assertSame (oEditor, top ());
		assertEquals (View.INVISIBLE, view (oEditor, "button_orientation").getVisibility ());
		activity.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle (100);
		assertNull (oEditor.getParent ());
		// The editor is replaced by a new recorder screen, identified by its decal provider's id
		// name, and no editor callback reaches the native side.
		assertEquals ("nuke", ((VideoRecorderScreen) top ()).getCameraDecalProvider ().getIdName ());
		assertFalse (director.m_asCalls.toString ().contains ("StartVideoEditorCallback"));

		// file mode with the orientation button (0x02): a flip is reported with the cancel
		director.StartVideoEditor (m_strClip, 1000, 10, 20, 0, 54, 0x02, "");
		idle (100);
		oEditor = top ();
		assertEquals (View.VISIBLE, view (oEditor, "button_orientation").getVisibility ());
		view (oEditor, "button_orientation").performClick ();
		view (oEditor, "button_back").performClick ();
		idle (100);
		// Back in file mode reports an empty path, position 0 and false. The second field reads 1
		// after the flip of the 0 that was passed in.
		assertEquals ("StartVideoEditorCallback (, 1, 0, false)", director.m_asCalls.get (director.m_asCalls.size () - 1));
		assertSame (activity.getMarmaladeView (), top ());
		// the seven-argument editor keeps its orientation too
		assertEquals (1, new VideoEditorScreen (activity, PackageUtils.GetLayoutId (activity, "video_editor_screen"), new File (m_strClip), 1000, 10, 20, 1).getEffectOrientation ());
	}

	@Test
	public void timingSeekBarKeepsPositionPlusReservedTimeWithinTheMaximum () {
		TimingSeekBar oBar = new TimingSeekBar (activity);
		oBar.layout (0, 0, 300, 40);
		oBar.setMax (1000);
		oBar.setReservedTime (300);
		touch (oBar, 0.5f);
		assertEquals (500, oBar.getProgress ());
		touch (oBar, 0.9f);
		// A touch at 0.9 would give 900, but 900 + 300 is more than 1000, so the position is held
		// at 700.
		assertEquals (700, oBar.getProgress ());
		oBar.setReservedTime (1200);
		touch (oBar, 0.5f);
		// With 1200 reserved, which is more than the maximum, no position fits and the bar stays
		// at 0.
		assertEquals (0, oBar.getProgress ());
		oBar.setReservedTime (TimingSeekBar.RESERVED_TIME_DEFAULT);
		touch (oBar, 1);
		// The default reserved time leaves the whole range reachable, so a touch at the end gives
		// 1000.
		assertEquals (1000, oBar.getProgress ());

		// drawn at twice a 150 x 20 reference size, the reserved span starts at the progress end
		// and is as wide as the reserved time
		oBar = new TimingSeekBar (activity);
		// The private reference size sets the drawing scale: a 300 x 40 layout is twice 150 x 20.
		ReflectionHelpers.setField (oBar, "m_iReferenceWidth", 150);
		ReflectionHelpers.setField (oBar, "m_iReferenceHeight", 20);
		oBar.setPadding (0, 0, 0, 0);
		oBar.layout (0, 0, 300, 40);
		oBar.setMax (1000);
		oBar.setReservedDrawable (new ColorDrawable (0xFFFF0000));
		oBar.setReservedTime (300);
		oBar.setProgress (500);
		List<Rect> aoClips = new ArrayList<Rect> ();
		oBar.draw (new Canvas (Bitmap.createBitmap (300, 40, Bitmap.Config.ARGB_8888)) {
			@Override public boolean clipRect (Rect oRect) { aoClips.add (new Rect (oRect)); return super.clipRect (oRect); }
		});
		// The last clip is the reserved span. Progress 500 of 1000 ends at 150 px of the 300 px
		// width, and the 300 reserved spans 90 px, so the span runs from 150 to 240.
		Rect oReserved = aoClips.get (aoClips.size () - 1);
		assertEquals (Arrays.asList (150, 240), Arrays.asList (oReserved.left, oReserved.right));
	}

	@Test
	public void seeksFollowTheBarOneAtATimeAndStartOverAfterAPauseMidSeek () throws Exception {
		director.StartVideoEditor (m_strClip, 1000, 0, 0, 0, 2, 0, "");
		idle (100);
		View oEditor = top ();
		View oCover = view (oEditor, "player_cover");
		SeekBar oBar = (SeekBar) view (oEditor, "seekbar_position");
		MediaPlayer oPlayer = prepare (oEditor);
		// the first seek shows the first frame and reveals the video
		finishSeek (oEditor, oPlayer);
		// The cover hides the video until the first seek is done.
		assertEquals (View.INVISIBLE, oCover.getVisibility ());
		// a move while a seek runs waits for it
		touch (oBar, 0.5f);
		touch (oBar, 0.2f);
		// Neither move has reached the view yet, so its position is still 0.
		assertEquals (0, video (oEditor).getCurrentPosition ());
		finishSeek (oEditor, oPlayer);
		// Once the running seek completes, the view ends at the bar's latest progress.
		assertEquals (oBar.getProgress (), video (oEditor).getCurrentPosition ());

		// paused with that seek unfinished: after resume the editor seeks on the new view again
		touch (oBar, 0.4f);
		VideoView oOldVideo = video (oEditor);
		controller.pause ();
		// Pausing covers the video again.
		assertEquals (View.VISIBLE, oCover.getVisibility ());
		controller.resume ();
		// Resume brings a new VideoView. Once prepared, it is already at the bar position,
		// although the old seek never finished.
		assertNotSame (oOldVideo, video (oEditor));
		oPlayer = prepare (oEditor);
		assertEquals (oBar.getProgress (), video (oEditor).getCurrentPosition ());
		finishSeek (oEditor, oPlayer);
		// Finishing that seek uncovers the video.
		assertEquals (View.INVISIBLE, oCover.getVisibility ());
	}
}
