import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obmedor.videodirector.PackageUtils;
import com.obmedor.videodirector.VideoRecorderScreen;

import org.junit.Test;

public class RecorderScreenTest extends AppTest {

	@Test
	public void startVideoRecorderPutsARecorderWithTheEffectsDecalOnTop () {
		director.StartVideoRecorder ("", 24, 720, 480, 3000, 10, 20, 0, 1, true, 2, "");
		idle (100);

		ViewGroup oContent = activity.getContentLayout ();
		VideoRecorderScreen oScreen = (VideoRecorderScreen) oContent.getChildAt (oContent.getChildCount () - 1);
		ImageView oDecal = (ImageView) oScreen.findViewById (PackageUtils.GetResourceId (activity, "camera_overlay_decal"));
		assertTrue (oDecal.getDrawable () instanceof BitmapDrawable);
		assertEquals (PackageUtils.GetDrawableId (activity, "decal_double_missiles"),
			shadowOf (((BitmapDrawable) oDecal.getDrawable ()).getBitmap ()).getCreatedFromResId ());
	}
}
