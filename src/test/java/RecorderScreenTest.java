/*
 * Drives the video recorder screen the way the native side does, then follows it through preview,
 * recording, stopping and cancelling. The helpers open a screen, simulate the first camera frame,
 * and press record, reading the camera and MediaRecorder out of private fields. Each test then
 * checks what the native side is told through the calls logged in director.m_asCalls. After a
 * stop, it also checks which screen ends on top: the editor when a positionable effect ran past
 * the minimum length, otherwise the native view.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmedor.videodirector.CameraPreview;
import com.obmedor.videodirector.PackageUtils;
import com.obmedor.videodirector.VideoEditorScreen;
import com.obmedor.videodirector.VideoRecorderScreen;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

public class RecorderScreenTest extends AppTest {

	/** StartVideoRecorder as the native game calls it: effect 1 for 3 s at offsets 10 %, 20 %. */
	private VideoRecorderScreen open (int iOrientation, boolean fPositionable, int iFlags) {
		director.StartVideoRecorder ("", 24, 720, 480, 3000, 10, 20, iOrientation, 1, fPositionable, iFlags, "");
		// The 100 ms idle lets the screen's show transition finish before the topmost screen is
		// read.
		idle (100);
		return (VideoRecorderScreen) top ();
	}

	private Bitmap decal (View oScreen) {
		// Throws ClassCastException if the decal's drawable is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) view (oScreen, "camera_overlay_decal")).getDrawable ()).getBitmap ();
	}

	/** The camera's part: the preview surface comes up and its first frame lifts the cover. */
	private CameraPreview showPreview (VideoRecorderScreen oScreen) {
		// The CameraPreview is the only child the screen places in the camera_preview container.
		CameraPreview oPreview = (CameraPreview) ((ViewGroup) view (oScreen, "camera_preview")).getChildAt (0);
		oPreview.surfaceCreated (oPreview.getHolder ());
		// The frame's content is irrelevant, so an empty array is enough to fire the preview
		// callback.
		shadowOf ((Camera) ReflectionHelpers.getField (oScreen, "m_oCamera")).invokePreviewCallback (new byte [0]);
		idle (100);
		return oPreview;
	}

	/**
	 * The preview is brought up first so the record button acts on a live camera. The recorder is
	 * read only after the click, because the field is filled when recording starts.
	 */
	private MediaRecorder record (VideoRecorderScreen oScreen) {
		showPreview (oScreen);
		view (oScreen, "button_record").performClick ();
		return ReflectionHelpers.getField (oScreen, "m_oMediaRecorder");
	}

	@Test
	public void startVideoRecorderPutsARecorderWithTheEffectsDecalOnTop () {
		director.StartVideoRecorder ("", 24, 720, 480, 3000, 10, 20, 0, 1, true, 2, "");
		idle (100);

		ViewGroup oContent = activity.getContentLayout ();
		// The last child of the content layout is the screen drawn on top.
		VideoRecorderScreen oScreen = (VideoRecorderScreen) oContent.getChildAt (oContent.getChildCount () - 1);
		ImageView oDecal = (ImageView) oScreen.findViewById (PackageUtils.GetResourceId (activity, "camera_overlay_decal"));
		assertTrue (oDecal.getDrawable () instanceof BitmapDrawable);
		assertEquals (PackageUtils.GetDrawableId (activity, "decal_double_missiles"),
			shadowOf (((BitmapDrawable) oDecal.getDrawable ()).getBitmap ()).getCreatedFromResId ());
	}

	@Test
	public void recordingPastTheMinimumWithAPositionableEffectOpensTheEditor () {
		VideoRecorderScreen oScreen = open (0, true, 0);
		CameraPreview oPreview = showPreview (oScreen);
		assertTrue (shadowOf ((Camera) ReflectionHelpers.getField (oScreen, "m_oCamera")).isPreviewing ());
		View oDecal = view (oScreen, "camera_overlay_decal");
		// The decal is scrolled by minus the offset percentage of the preview's size, using
		// integer division: a measured width of 450 gives -10 * 450 / 100 = -45.
		assertEquals (-10 * oPreview.getMeasuredWidth () / 100, oDecal.getScrollX ());
		assertEquals (-20 * oPreview.getMeasuredHeight () / 100, oDecal.getScrollY ());

		view (oScreen, "button_record").performClick ();
		MediaRecorder oRecorder = ReflectionHelpers.getField (oScreen, "m_oMediaRecorder");
		ShadowMediaRecorder oShadow = shadowOf (oRecorder);
		assertEquals (ShadowMediaRecorder.STATE_RECORDING, oShadow.getState ());
		// The file lands in a Movies directory and is named VID_ plus an 8-digit date and 6-digit
		// time, followed by the effect's name.
		assertTrue (oShadow.getOutputPath (), oShadow.getOutputPath ().matches (".*/Movies/VID_\\d{8}_\\d{6}-double_missiles\\.mp4"));
		// Opening the recorder and starting to record each report a transition, here from type 3
		// to 0 and back.
		assertEquals (Arrays.asList ("ViewTransitionCompletedCallback (3, 0)", "ViewTransitionCompletedCallback (0, 3)"), director.m_asCalls);
		// counts down 3 s + 0.5 s; the decal's colours and the counter's colour swap at the first tick past 3 s
		TextView oChronometer = (TextView) view (oScreen, "camera_chronometer");
		assertEquals ("00:03", oChronometer.getText ().toString ());
		// After one second the counter shows 2 s left, and the decal is still unfiltered.
		idle (1000);
		assertEquals ("00:02", oChronometer.getText ().toString ());
		assertNull (((ImageView) oDecal).getColorFilter ());
		// The total is now 4.5 s, past the 3 s + 0.5 s countdown, so the colour swap is applied.
		idle (3500);
		assertNotNull (((ImageView) oDecal).getColorFilter ());
		ColorMatrix oSwap = new ColorMatrix ();
		((ColorMatrixColorFilter) ((ImageView) oDecal).getColorFilter ()).getColorMatrix (oSwap);
		float [] afSwap = oSwap.getArray (); // red from blue, green kept, blue from red
		// A ColorMatrix is 4 rows of 5. Index 2 is red-from-blue, 6 is green-from-green, and 10 is
		// blue-from-red, so all three set to 1 means a red/blue swap.
		assertEquals (Arrays.asList (1f, 1f, 1f), Arrays.asList (afSwap [2], afSwap [6], afSwap [10]));
		// The counter's colour changes to opaque green at the same tick.
		assertEquals (0xFF00E676, oChronometer.getCurrentTextColor ());
		assertEquals (2f, oChronometer.getShadowRadius (), 0f); // the layout's radius stays

		view (oScreen, "button_record").performClick ();
		idle (100);
		// Stopping past the minimum releases the recorder instead of only stopping it.
		assertEquals (ShadowMediaRecorder.STATE_RELEASED, oShadow.getState ());
		// The third call is the transition from the recorder (type 3) to the editor (type 4). No
		// StartVideoRecorderCallback is sent, because the editor takes the file.
		assertEquals ("ViewTransitionCompletedCallback (4, 3)", director.m_asCalls.get (2));
		assertEquals (3, director.m_asCalls.size ());
		assertTrue (top () instanceof VideoEditorScreen);
		assertNull (oScreen.getParent ());
		assertTrue (ShadowLog.getLogsForTag ("GAv4").stream ().anyMatch (oItem -> oItem.msg.contains ("&utv=recording")));
	}

	@Test
	public void stoppingBeforeTheMinimumOrWithAFixedEffectHandsTheFileToTheNativeSide () {
		// The positionable run stops at 1 s, before the 3 s minimum. The fixed run stops at 4.5 s,
		// past it. Both must skip the editor.
		for (boolean fPositionable : new boolean [] { true, false }) {
			// Cleared each pass because the assertion compares the whole call list.
			director.m_asCalls.clear ();
			VideoRecorderScreen oScreen = open (0, fPositionable, 0);
			MediaRecorder oRecorder = record (oScreen);
			idle (fPositionable ? 1000 : 4500);
			view (oScreen, "button_record").performClick ();
			idle (100);
			// Open, record and stop each report a transition, and then the file path goes to the
			// native side with 0 and true.
			assertEquals (Arrays.asList ("ViewTransitionCompletedCallback (3, 0)", "ViewTransitionCompletedCallback (0, 3)",
				"ViewTransitionCompletedCallback (0, 3)", "StartVideoRecorderCallback (" + shadowOf (oRecorder).getOutputPath () + ", 0, true)"),
				director.m_asCalls);
			assertSame (activity.getMarmaladeView (), top ());
		}
	}

	@Test
	public void orientationOneFlipsTheDecalAndTheChosenOrientationGoesBackOnTheBackKey () {
		// With orientation 0 and flags 0x01 the orientation button stays hidden. The next screen,
		// with orientation 1 and flags 0x02, shows it.
		assertEquals (View.INVISIBLE, view (open (0, true, 0x01), "button_orientation").getVisibility ());

		VideoRecorderScreen oScreen = open (1, true, 0x02);
		View oButton = view (oScreen, "button_orientation");
		assertEquals (View.VISIBLE, oButton.getVisibility ());
		Bitmap oFlipped = decal (oScreen);
		float [] afMatrix = new float [9];
		shadowOf (oFlipped).getCreatedFromMatrix ().getValues (afMatrix);
		// An x scale of -1 in the creating matrix means the decal was mirrored horizontally from
		// the resource bitmap.
		assertEquals (-1f, afMatrix [Matrix.MSCALE_X], 0f);
		assertEquals (PackageUtils.GetDrawableId (activity, "decal_double_missiles"), shadowOf (shadowOf (oFlipped).getCreatedFromBitmap ()).getCreatedFromResId ());
		oButton.performClick ();
		// Pressing the orientation button puts back the unmirrored source bitmap itself, not a
		// copy.
		assertSame (shadowOf (oFlipped).getCreatedFromBitmap (), decal (oScreen));

		director.m_asCalls.clear ();
		// onKeyDown returns true, meaning the activity consumed the back key.
		assertTrue (activity.onKeyDown (KeyEvent.KEYCODE_BACK, new KeyEvent (KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle (100);
		// Backing out reports a transition from 3 to 5 and then a recorder callback with an empty
		// path and false, meaning no video.
		assertEquals (Arrays.asList ("ViewTransitionCompletedCallback (5, 3)", "StartVideoRecorderCallback (, 0, false)"), director.m_asCalls);
		assertNull (oScreen.getParent ());
	}

	@Test
	public void cancelWhileRecordingStopsTheRecorderAndReportsNoVideo () {
		VideoRecorderScreen oScreen = open (0, true, 0);
		MediaRecorder oRecorder = record (oScreen);
		director.m_asCalls.clear ();
		view (oScreen, "button_cancel").performClick ();
		idle (100);
		// Cancel releases a recording MediaRecorder, the same as a normal stop.
		assertEquals (ShadowMediaRecorder.STATE_RELEASED, shadowOf (oRecorder).getState ());
		assertEquals (Arrays.asList ("ViewTransitionCompletedCallback (5, 3)", "StartVideoRecorderCallback (, 0, false)"), director.m_asCalls);
		assertSame (activity.getMarmaladeView (), top ());
	}

	@Test
	public void theFlashButtonShowsOnlyWithATorchAndTheTargetButtonShowsTheDecal () {
		// The shadow camera lists no flash modes by default, so the flash button stays hidden.
		assertEquals (View.INVISIBLE, view (open (0, true, 0), "button_flash").getVisibility ());

		Camera oCamera = Camera.open (0);
		// The supported modes are set on a camera opened and released before the screen opens its
		// own.
		shadowOf (oCamera.getParameters ()).setSupportedFlashModes (Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		oCamera.release ();
		VideoRecorderScreen oScreen = open (0, true, 0);
		View oFlash = view (oScreen, "button_flash");
		assertEquals (View.VISIBLE, oFlash.getVisibility ());
		Camera.Parameters oParameters = ((Camera) ReflectionHelpers.getField (oScreen, "m_oCamera")).getParameters ();
		// Each press toggles between torch and off on the screen's camera parameters.
		oFlash.performClick ();
		assertEquals (Camera.Parameters.FLASH_MODE_TORCH, oParameters.getFlashMode ());
		oFlash.performClick ();
		assertEquals (Camera.Parameters.FLASH_MODE_OFF, oParameters.getFlashMode ());

		// The target button hides the target overlay and shows the effect decal built from the
		// effect's resource.
		view (oScreen, "button_target").performClick ();
		assertEquals (View.INVISIBLE, view (oScreen, "camera_overlay_target").getVisibility ());
		assertEquals (View.VISIBLE, view (oScreen, "camera_overlay_decal").getVisibility ());
		assertEquals (PackageUtils.GetDrawableId (activity, "decal_double_missiles"), shadowOf (decal (oScreen)).getCreatedFromResId ());
	}

	@Test
	public void maxDurationAndMaxSizeInfoStopTheRecording () {
		for (int iInfo : new int [] { MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED }) {
			MediaRecorder oRecorder = record (open (0, true, 0));
			ShadowMediaRecorder oShadow = shadowOf (oRecorder);
			// The recorder is capped at 60000 ms and 128 MiB, that is 134217728 bytes.
			assertEquals (60000, oShadow.getMaxDuration ());
			assertEquals (128 * 1024 * 1024, oShadow.getMaxFileSize ());
			// Info codes other than the two limits leave the recording running.
			oShadow.getInfoListener ().onInfo (oRecorder, MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN, 0);
			assertEquals (ShadowMediaRecorder.STATE_RECORDING, oShadow.getState ());
			oShadow.getInfoListener ().onInfo (oRecorder, iInfo, 0);
			idle (100);
			assertEquals (ShadowMediaRecorder.STATE_RELEASED, oShadow.getState ());
			// Hitting either limit ends the recording like a stop past the minimum with a fixed
			// effect: the file goes to the native side with 0 and true.
			assertEquals ("StartVideoRecorderCallback (" + oShadow.getOutputPath () + ", 0, true)", director.m_asCalls.get (director.m_asCalls.size () - 1));
		}
	}
}
