import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obmedor.fxguru.Main;
import com.obmedor.videodirector.PackageUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts Main as the engine does, with a back camera, and the native side's stand-in in place of
 * the native game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<Main> controller;
	protected Main activity;
	protected NativeVideoDirector director;

	@Before
	public void startApp () {
		Camera.CameraInfo oBackCamera = new Camera.CameraInfo ();
		oBackCamera.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo (0, oBackCamera);
		controller = Robolectric.buildActivity (Main.class).setup ();
		activity = controller.get ();
		director = new NativeVideoDirector ();
	}

	/** The view on top of the content layout. */
	protected View top () {
		ViewGroup oContent = activity.getContentLayout ();
		return oContent.getChildAt (oContent.getChildCount () - 1);
	}

	/** The view of a screen found by its id name. */
	protected View view (View oScreen, String strId) {
		return oScreen.findViewById (PackageUtils.GetResourceId (activity, strId));
	}

	/** Runs what the main thread has queued, delayed tasks within ms included. */
	protected void idle (long ms) {
		shadowOf (Looper.getMainLooper ()).idleFor (java.time.Duration.ofMillis (ms));
	}
}
