/*
 * Exercises the share paths reached through ExpressShareIntent. The Facebook path uploads with
 * progress and reports the outcome once, retrying once only when it fails before any progress. The
 * other path starts a chooser with the YouTube package first and shares media-store videos by
 * content URI. A text share also opens a chooser. Each test starts logged out with a fresh
 * 100-byte video.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import obmedor.com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SharingTest extends AppTest {

	/**
	 * The share-type codes passed as the last argument of ExpressShareIntent; the type comes back
	 * in SharingActivityPerformedCallback.
	 */
	static final int FACEBOOK_SHARE = 2, OTHER = 0;

	File m_oVideo;

	/** The active session is static: every test starts logged out, with a small video file. */
	@Before
	public void logOutAndWriteVideo () throws IOException {
		// Without this, a session logged in by one test would carry into the next.
		if (null != Session.getActiveSession ()) Session.getActiveSession ().closeAndClearTokenInformation ();
		m_oVideo = new File (activity.getFilesDir (), "clip.mp4");
		try (FileOutputStream oOut = new FileOutputStream (m_oVideo)) {
			// A hundred zero bytes, enough for the upload to have a file to read.
			oOut.write (new byte [100]);
		}
	}

	void share (File oFile, int iType) {
		// Only the file and type vary. The YouTube package is named as the preferred target.
		director.ExpressShareIntent (oFile.getPath (), "video/mp4", "Title", "Subject", "Text", "Share via", "com.google.android.youtube", iType);
	}

	static String alertTitle () {
		return shadowOf (ShadowAlertDialog.getLatestAlertDialog ()).getTitle ().toString ();
	}

	static ResolveInfo app (String strPackage, String strActivity) {
		// Builds a ResolveInfo that the shadow package manager returns for the share intent.
		ResolveInfo oInfo = new ResolveInfo ();
		oInfo.activityInfo = new ActivityInfo ();
		oInfo.activityInfo.packageName = strPackage;
		oInfo.activityInfo.name = strActivity;
		return oInfo;
	}

	@Test
	public void facebookShareUploadsWithProgressAndTellsShared () {
		director.PicaFacebookLogin ();
		share (m_oVideo, FACEBOOK_SHARE);
		idle (0);
		// Progress is reported at 0 and 100, then success with type 2, and a "Shared!" alert
		// follows.
		assertEquals (Arrays.asList ("PicaFacebookLoginCallback (true)", "SharingActivityProgressCallback (0)",
			"SharingActivityProgressCallback (100)", "SharingActivityPerformedCallback (true, 2)"), director.m_asCalls);
		assertEquals ("Shared!", alertTitle ());
	}

	@Test
	public void facebookShareFailuresAreReportedOnceAndRetriedOnlyBeforeProgress () {
		share (m_oVideo, FACEBOOK_SHARE);
		// Without a login the share fails at once, without any progress.
		assertEquals (Arrays.asList ("SharingActivityPerformedCallback (false, 2)"), director.m_asCalls);
		director.PicaFacebookLogin ();
		director.m_asCalls.clear ();
		// a missing file fails before any progress: one retry after 1 s, then one report
		share (new File (activity.getFilesDir (), "missing.mp4"), FACEBOOK_SHARE);
		// At 999 ms nothing is reported yet. One more millisecond reaches the 1 s retry, whose
		// failure is the single report.
		idle (999);
		assertEquals (0, director.m_asCalls.size ());
		idle (1);
		assertEquals (Arrays.asList ("SharingActivityPerformedCallback (false, 2)"), director.m_asCalls);
		// Five more seconds bring no second report or retry.
		idle (5000);
		assertEquals (1, director.m_asCalls.size ());
		assertEquals ("Error :-(", alertTitle ());
		// a file gone after the upload started fails after progress: reported at once, not
		// retried, and the failed uploads before left no progress listener behind
		director.m_asCalls.clear ();
		share (m_oVideo, FACEBOOK_SHARE);
		m_oVideo.delete ();
		idle (5000);
		// Progress 0 was already sent when the file vanished, so the failure is reported without a
		// retry.
		assertEquals (Arrays.asList ("SharingActivityProgressCallback (0)", "SharingActivityPerformedCallback (false, 2)"), director.m_asCalls);
	}

	@Test
	public void otherShareStartsAChooserWithYouTubeFirstAndHearsFacebookIntents () {
		Intent oSend = new Intent (Intent.ACTION_SEND).setType ("video/mp4");
		// Two apps handle the send intent, but only the YouTube one is offered as an initial
		// intent.
		shadowOf (activity.getPackageManager ()).addResolveInfoForIntent (oSend, app ("com.example.mail", "com.example.mail.Send"));
		shadowOf (activity.getPackageManager ()).addResolveInfoForIntent (oSend, app ("com.google.android.youtube", "com.google.android.youtube.Upload"));
		// a video the media store already holds is shared by its content URI
		ContentValues oValues = new ContentValues ();
		oValues.put (MediaStore.MediaColumns.DISPLAY_NAME, "indexed.mp4");
		Uri oIndexed = activity.getContentResolver ().insert (MediaStore.Video.Media.EXTERNAL_CONTENT_URI, oValues);
		String strPath;
		try (Cursor oCursor = activity.getContentResolver ().query (oIndexed, new String [] { MediaStore.MediaColumns.DATA }, null, null, null)) {
			// The DATA column holds the file path the share is given, so the lookup must map that
			// path back to the indexed URI.
			oCursor.moveToFirst ();
			strPath = oCursor.getString (0);
		}
		share (new File (strPath), OTHER);
		ShadowActivity.IntentForResult oStarted = shadowOf (activity).getNextStartedActivityForResult ();
		// Both choosers use request code 1.
		assertEquals (1, oStarted.requestCode);
		assertEquals (Intent.ACTION_CHOOSER, oStarted.intent.getAction ());
		Intent oShare = oStarted.intent.getParcelableExtra (Intent.EXTRA_INTENT);
		assertEquals (oIndexed, oShare.getParcelableExtra (Intent.EXTRA_STREAM));
		Parcelable [] aoFirst = oStarted.intent.getParcelableArrayExtra (Intent.EXTRA_INITIAL_INTENTS);
		assertEquals (1, aoFirst.length);
		assertEquals ("com.google.android.youtube", ((Intent) aoFirst [0]).getPackage ());
		// A new intent carrying the Facebook extra reports success with type 1.
		controller.newIntent (new Intent ().putExtra ("com.obmedor.director.action.SEND_TO_FACEBOOK", true));
		assertEquals (Arrays.asList ("SharingActivityPerformedCallback (true, 1)"), director.m_asCalls);
	}

	@Test
	public void textShareStartsAChooserAndHearsCameraAddonIntents () {
		director.ExpressShareIntentForTextMessage ("Join me", "Invite", "Share via");
		ShadowActivity.IntentForResult oStarted = shadowOf (activity).getNextStartedActivityForResult ();
		assertEquals (1, oStarted.requestCode);
		Intent oShare = oStarted.intent.getParcelableExtra (Intent.EXTRA_INTENT);
		assertEquals ("text/plain", oShare.getType ());
		assertEquals ("Join me", oShare.getStringExtra (Intent.EXTRA_TEXT));
		// A new intent carrying the camera add-on extra is passed on to the native side through
		// its own callback.
		controller.newIntent (new Intent ().putExtra ("com.sonymobile.camera.addon.intent.extra.CAPTURING_MODE", "fx"));
		assertEquals (Arrays.asList ("SonyCameraModeOnNewIntentCallback ()"), director.m_asCalls);
	}
}
