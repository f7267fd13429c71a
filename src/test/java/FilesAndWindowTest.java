/*
 * Robolectric tests of director helpers for files, media scans, window flags, toasts, logging,
 * sound, crash handler setup and pending notification data. Each test calls a director method and
 * checks the effect on Android state (files dir, window attributes, toast and log shadows) or on
 * director.m_asCalls. MediaProvider, registered under the "media" authority, records the calls it
 * gets into the static s_asScanned list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.internal.os.BackgroundThread;
import com.obmedor.videodirector.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FilesAndWindowTest extends AppTest {

	/**
	 * Filled with each index cast to a byte, so the values cycle through all 256 byte values and a
	 * shifted or truncated copy fails the comparison.
	 */
	private static final byte [] CLIP = new byte [3000];
	static { for (int i = 0; i < CLIP.length; i++) CLIP [i] = (byte) i; }

	@Test
	public void makeFileReadableRewritesAFileOfTheFilesDir () throws Exception {
		File oClip = new File (activity.getFilesDir (), "clip.mp4");
		Files.write (oClip.toPath (), CLIP);
		// The rewrite in place must keep every byte and leave no ".tmp" sibling behind.
		assertTrue (director.MakeFileReadable ("clip.mp4"));
		assertArrayEquals (CLIP, Files.readAllBytes (oClip.toPath ()));
		assertFalse (new File (activity.getFilesDir (), "clip.mp4.tmp").exists ());
		// only a bare name of an existing file
		assertFalse (director.MakeFileReadable ("sub/clip.mp4"));
		assertFalse (director.MakeFileReadable ("missing.mp4"));
	}

	@Test
	public void copyToReadableFileCopiesIntoTheFilesDir () throws Exception {
		File oSource = new File (activity.getCacheDir (), "source.mp4");
		Files.write (oSource.toPath (), CLIP);
		// The source is an absolute path in the cache dir, and the destination is a bare name
		// placed in the files dir.
		assertTrue (director.CopyFileToReadableFile (oSource.getAbsolutePath (), "copy.mp4"));
		assertArrayEquals (CLIP, Files.readAllBytes (new File (activity.getFilesDir (), "copy.mp4").toPath ()));
		// A missing source returns false and creates no destination file.
		assertFalse (director.CopyFileToReadableFile (oSource.getAbsolutePath () + ".gone", "copy2.mp4"));
		assertFalse (new File (activity.getFilesDir (), "copy2.mp4").exists ());
		// a disk that fills up while the last bytes are written out fails the copy
		android.content.ContextWrapper oFullDisk = new android.content.ContextWrapper (activity) {
			@Override public java.io.FileOutputStream openFileOutput (String strName, int iMode) throws java.io.FileNotFoundException {
				return new java.io.FileOutputStream (new File (activity.getFilesDir (), strName)) {
					@Override public void write (byte [] ab, int iOffset, int iLength) throws java.io.IOException { throw new java.io.IOException ("No space left on device"); }
				};
			}
		};
		assertFalse (FileUtils.CopyFileToReadableFile (oFullDisk, oSource.getAbsolutePath (), "copy3.mp4"));
	}

	/**
	 * Static because Robolectric creates the provider itself. It is cleared in the test before
	 * MediaScan runs.
	 */
	static final List<String> s_asScanned = new ArrayList<String> ();

	/** The media provider, which scans what it is asked to. */
	public static class MediaProvider extends EmptyProvider {
		@Override public Bundle call (String strMethod, String strArg, Bundle oExtras) {
			// Records method and argument joined by a space, for example "scan_file
			// /sdcard/Movies/clip.mp4".
			s_asScanned.add (strMethod + " " + strArg);
			return new Bundle ();
		}
	}

	@Test
	public void mediaScanAsksTheMediaProvider () {
		Robolectric.setupContentProvider (MediaProvider.class, "media");
		s_asScanned.clear ();
		director.MediaScan ("/sdcard/Movies/clip.mp4", "video/mp4");
		// The scan request is recorded only once the background thread's looper has been run.
		shadowOf (BackgroundThread.get ().getLooper ()).idle ();
		assertEquals (Arrays.asList ("scan_file /sdcard/Movies/clip.mp4"), s_asScanned);
	}

	@Test
	public void keepScreenOnFlag () {
		director.WindowAddFlagKeepScreenOn ();
		assertTrue ((activity.getWindow ().getAttributes ().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		director.WindowClearFlagKeepScreenOn ();
		assertEquals (0, activity.getWindow ().getAttributes ().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	public void shutdownSilencesTheCameraModeSelectorHiding () {
		// Before Shutdown the hidden event reaches the director as ViewTransitionCompletedCallback
		// (0, 8). After Shutdown the same event adds nothing, so the list keeps one entry.
		director.getSonyCameraManager ().getCameraModeScreen ().onCameraModeSelectorHidden ();
		director.Shutdown ();
		director.getSonyCameraManager ().getCameraModeScreen ().onCameraModeSelectorHidden ();
		assertEquals (Arrays.asList ("ViewTransitionCompletedCallback (0, 8)"), director.m_asCalls);
	}

	@Test
	public void toastShowsTextButNotNothing () {
		// Empty text shows no toast at all.
		director.ToastShow ("");
		assertEquals (0, ShadowToast.shownToastCount ());
		director.ToastShow ("Saved");
		assertEquals ("Saved", ShadowToast.getTextOfLatestToast ());
	}

	@Test
	public void systemLogLevels () {
		// Levels pair by index with the expected types: 8 and 16 log as ERROR, 20 and 24 as WARN,
		// 32 as INFO, and 40, 48 and 56 as DEBUG. Logs are read by index, so they must appear in
		// call order.
		int [] aiLevels = {8, 16, 20, 24, 32, 40, 48, 56};
		for (int iLevel : aiLevels) {
			director.SystemLog (iLevel, "level " + iLevel);
		} //for
		List<ShadowLog.LogItem> aoLogs = ShadowLog.getLogsForTag ("VideoDirector");
		int [] aiTypes = {Log.ERROR, Log.ERROR, Log.WARN, Log.WARN, Log.INFO, Log.DEBUG, Log.DEBUG, Log.DEBUG};
		for (int i = 0; i < aiLevels.length; i++) {
			assertEquals ("level " + aiLevels [i], aoLogs.get (i).msg);
			assertEquals ("level " + aiLevels [i], aiTypes [i], aoLogs.get (i).type);
		} //for
	}

	@Test
	public void platformClickSoundPlaysOnTheContentLayout () {
		final List<Integer> aiPlayed = new ArrayList<Integer> ();
		// The top-level layout is replaced by one that records effects instead of playing them.
		// Type 0 plays CLICK and type 1 plays nothing here.
		activity.m_TopLevel = new FrameLayout (activity) {
			@Override public void playSoundEffect (int iEffect) { aiPlayed.add (iEffect); }
		};
		director.PlayPlatformSoundEffect (0);
		director.PlayPlatformSoundEffect (1);
		assertEquals (Arrays.asList (SoundEffectConstants.CLICK), aiPlayed);
	}

	@Test
	public void crashHandlerWithoutAnAppIdIsOnlyLogged () {
		// With no app id set up, the handler writes this message as the first VideoDirector log
		// line and calls nothing back.
		director.InitNdkCrashHandler ();
		assertEquals ("Invalid HockeyApp api key ID", ShadowLog.getLogsForTag ("VideoDirector").get (0).msg);
		assertTrue (director.m_asCalls.isEmpty ());
	}

	@Test
	public void pendingNotificationDataIsReadAndCleared () {
		assertEquals ("", director.NotificationGetPendingData ());
		// The getter reads this preferences file and key. After clearing it returns "", the same
		// as when the key never existed.
		activity.getSharedPreferences ("com.pushwoosh.pushnotifications", 0).edit ()
			.putString ("dm_ext_pending_notification_data", "{\"id\":7}").commit ();
		assertEquals ("{\"id\":7}", director.NotificationGetPendingData ());
		director.NotificationClearPendingData ();
		assertEquals ("", director.NotificationGetPendingData ());
	}
}
