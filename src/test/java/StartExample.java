import android.view.ViewGroup;

import org.junit.Test;

/**
 * The start: does the engine's part and no more. Run it with
 * mvn -B test -Dtest=StartExample
 */
public class StartExample extends AppTest {

	@Test
	public void start () {
		System.out.println ("GetFileDir () = " + director.GetFileDir ());
		System.out.println ("GetStringProperty (1) = " + director.GetStringProperty (1));

		director.AddSplashScreen ();
		idle (1000);
		director.RemoveSplashScreen ();
		idle (100);
		// the recorder with built-in effect 1, positionable, with the orientation button (flag 2)
		director.StartVideoRecorder ("", 24, 720, 480, 3000, 50, 50, 0, 1, true, 2, "");
		idle (1000);

		ViewGroup oContent = activity.getContentLayout ();
		System.out.println ("On top: " + oContent.getChildAt (oContent.getChildCount () - 1).getClass ().getSuperclass ().getSimpleName ());
		System.out.println ("Native callbacks received: " + director.m_asCalls);
	}
}
