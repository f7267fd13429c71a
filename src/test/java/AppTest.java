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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

	/** An empty file under the files folder that Robolectric's MediaPlayer knows as a clip of ms. */
	protected String clip (int ms) throws java.io.IOException {
		java.io.File oClip = new java.io.File (activity.getFilesDir (), "clip.mp4");
		oClip.createNewFile ();
		ShadowMediaPlayer.addMediaInfo (DataSource.toDataSource (oClip.getAbsolutePath ()), new ShadowMediaPlayer.MediaInfo (ms, 0));
		return oClip.getAbsolutePath ();
	}

	/** A content provider that answers nothing; tests override what they need. */
	public static class EmptyProvider extends android.content.ContentProvider {
		@Override public boolean onCreate () { return true; }
		@Override public android.database.Cursor query (android.net.Uri u, String [] p, String s, String [] a, String o) { return null; }
		@Override public String getType (android.net.Uri u) { return null; }
		@Override public android.net.Uri insert (android.net.Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete (android.net.Uri u, String s, String [] a) { return 0; }
		@Override public int update (android.net.Uri u, android.content.ContentValues v, String s, String [] a) { return 0; }
	}

	/** Runs what the main thread has queued, delayed tasks within ms included. */
	protected void idle (long ms) {
		shadowOf (Looper.getMainLooper ()).idleFor (java.time.Duration.ofMillis (ms));
	}
}
