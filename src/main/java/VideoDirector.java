import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.obmedor.advertising.AdManager;
import com.obmedor.social.facebook.FacebookManager;
import com.obmedor.videodirector.AccountUtils;
import com.obmedor.videodirector.Appirater;
import com.obmedor.videodirector.BaseScreen;
import com.obmedor.videodirector.CameraDecalProvider;
import com.obmedor.videodirector.DirectorAppActivity;
import com.obmedor.videodirector.EffectType;
import com.obmedor.videodirector.FileUtils;
import com.obmedor.videodirector.PackageUtils;
import com.obmedor.videodirector.PlatformUtils;
import com.obmedor.videodirector.ReferralsManager;
import com.obmedor.videodirector.ScreenType;
import com.obmedor.videodirector.SonyCameraManager;
import com.obmedor.videodirector.VideoEditorScreen;
import com.obmedor.videodirector.VideoPlayer;
import com.obmedor.videodirector.VideoPlayerScreen;
import com.obmedor.videodirector.VideoRecorderScreen;
import com.obmedor.videodirector.ViewAnimationRunner;
import com.obmedor.videodirector.ViewTransitionRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import obmedor.com.facebook.FacebookException;
import obmedor.com.facebook.Session;
import obmedor.com.facebook.SessionState;
import obmedor.com.facebook.model.GraphUser;
import obmedor.com.facebook.widget.WebDialog;

/* VideoDirector interface
 * 
 * This class interfaces with a C/C++ implementation of a video recording / 
 * editing library through JNI/NDK
 * 
 */

class VideoDirector {
	/**
	 * libavutil log thresholds used by SystemLog. A lower value means a more severe message.
	 */
	class AvLogLevel {
		// defined in libavutil/log.h
		public static final int AV_LOG_ERROR = 16;
		public static final int AV_LOG_WARNING = 24;
		public static final int AV_LOG_INFO = 32;
		public static final int AV_LOG_DEBUG = 48;
	}
	
	class ButtonType {
		public static final int UNDEFINED = 0;
		public static final int NEW = 1;
		public static final int EDIT = 2;
		public static final int SHARE = 3;
		public static final int CANCEL = 4;
		public static final int DELETE = 5;
	}
	
	class SoundEffectType {
		public static final int CLICK = 0;
	}
	
	class PlatformStringPropertyType {
		public static final int UNKNOWN = 0;
		public static final int OS_VERSION = 1;
		public static final int WIFI_MAC_ADDRESS = 2;
		public static final int SYSTEM_INSTALL_ID = 3;
		public static final int DEVICE_BRAND = 4;
		public static final int DEVICE_MODEL = 5;
		public static final int CARRIER_NAME = 6;
		public static final int GOOGLE_ADS_ID = 7;
		public static final int GOOGLE_ADS_ID_LIMITED_TRACKING_ENABLED = 8;		
		public static final int EMAIL_ACCOUNTS = 9;
		public static final int LOGGED_IN_ACCOUNT = 10;
		public static final int CHOSEN_ACCOUNT = 11;
		public static final int CHOSEN_ACCOUNT_FORCE = 12;
	};	
	
	class PlatformSharingActivityType {
		public static final int UNSPECIFIED = 0;
		public static final int FACEBOOK_SELECTION = 1;
		public static final int FACEBOOK_SHARE = 2;
		public static final int CANCEL = 3;
	};
	
	/**
	 * bit masks combined in iViewFlags. Each is tested by masking.
	 */
	class VideoEditorFlag {
		public static final int CAMERA_PATH = 0x01;
		public static final int SHOW_ORIENTATION_BUTTON = 0x02;
	};
	
	class VideoRecorderFlag {
		public static final int ENABLE_CONCURRENT_PROCESSING = 0x01;
		public static final int SHOW_ORIENTATION_BUTTON = 0x02;
	};
	
	/**
	 * bit masks that can be combined. For example 0x18 means mute and concurrent processing.
	 */
	class VideoPlayFlag {
		public static final int FULL_SCREEN = 0x01;
		public static final int SHOW_BUTTON_CANCEL = 0x02;
		public static final int SHOW_BUTTON_EDIT = 0x04;
		public static final int MUTE_SOUND = 0x08;
		public static final int ENABLE_CONCURRENT_PROCESSING = 0x10;		
	};
	
	/**
	 * carries the user's JSON back to native code. It is "" when nothing is available.
	 */
	class PicaFacebookUserInfo {
		public String m_strData = "";

		public PicaFacebookUserInfo () {}
	};
	
	protected static final String LOG_TAG = "VideoDirector";
	
	// set to true to debug video processing related activity
	protected static final boolean VERBOSE_DEBUG = false;
	
	protected static final String RESOURCE_CLASS_NAME = "com.obmedor.director.R";
	/**
	 * delay used for async property delivery and for most screen transitions.
	 */
	protected static final int VIEW_ACTIVATION_DELAY_MS = 33;
	
	// intent extra marking a request to share to Facebook
	protected static final String INTENT_ACTION_SEND_TO_FACEBOOK = "com.obmedor.director.action.SEND_TO_FACEBOOK";
	
	// retry settings for failed Facebook video uploads
	protected static final int FACEBOOK_UPLOAD_ERROR_MAX_RETRIES = 1;
	protected static final int FACEBOOK_UPLOAD_ERROR_RETRIES_DELAY_MS = 1000;
	
	// animation resource names used for view transitions (none are used)
	protected static final String VIEW_ANIMATION_IN = "";
	protected static final String VIEW_ANIMATION_OUT = ""; 
	
	// set once a shutdown has been requested
	protected boolean m_fShutdown = false;
	
	/**
	 * camera mode sends a cancelled edit back to the recorder. File mode returns to native code.
	 */
	protected static final int VIDEO_PROCESSING_MODE_CAMERA = 0;
	protected static final int VIDEO_PROCESSING_MODE_FILE = 1;
	protected int m_iVideoProcessingMode = VIDEO_PROCESSING_MODE_CAMERA;	
	
	// video frame properties
	protected int m_iVideoFrameRate = 24;
	/**
	 * these values are set by StartVideoRecorder and also read by the full-screen player.
	 */
	protected int m_iVideoFrameWidth = 720;
	protected int m_iVideoFrameHeight = 480;

	// video effect properties
	protected int m_iEffectOffsetX;
	protected int m_iEffectOffsetY;
	protected int m_iEffectTimeMs;
	protected int m_iEffectOrientation = 0;
	protected int m_iEffectType;
	protected boolean m_fEffectPositionable;
	protected String m_strDecalFilePath = "";

	// view members
	protected VideoRecorderScreen m_screenVideoRecorder;
	protected VideoEditorScreen m_screenVideoEditor;
	protected VideoPlayer m_oVideoPlayer;
	protected SonyCameraManager m_oCameraManager;
	
	// get current activity (of the Marmalade runtime)
	protected DirectorAppActivity getDirectorActivity () {
		// assumes the loader's current activity is a DirectorAppActivity.
		return (DirectorAppActivity)LoaderAPI.getActivity ();
	}
	
	// get the member reference to a video recorder view
	protected VideoRecorderScreen getVideoRecorderScreen () {
		return m_screenVideoRecorder;
	}
	
	// set the member reference to a video recorder view
	protected void setVideoRecorderScreen (VideoRecorderScreen videoRecorderScreen) {
		m_screenVideoRecorder = videoRecorderScreen;
	}
	
	// get the member reference to a video editor view
	protected VideoEditorScreen getVideoEditorScreen () {
		return m_screenVideoEditor;
	}
	
	// set the member reference to a video editor view
	protected void setVideoEditorScreen (VideoEditorScreen videoEditorScreen) {
		m_screenVideoEditor = videoEditorScreen;
	}
	
	// get the member reference to a video player view
	protected VideoPlayer getVideoPlayer () {
		return m_oVideoPlayer;
	}
	
	// set the member reference to a video player view
	protected void setVideoPlayer (VideoPlayer videoPlayer) {
		m_oVideoPlayer = videoPlayer;
	}

	// helper that creates a completion callback invoked after a screen transition,
	// reporting the current and previous screen types to native code
	protected ViewAnimationRunner.OnAnimationCompletionListener createTransitionCompletionNotifier () {		
		return new ViewAnimationRunner.OnAnimationCompletionListener() {
			
			@Override
			public void onAnimationRunnerCompleted(ViewAnimationRunner oRunner) {
				// current type falls back to the listener's default unless the runner's view is a
				// BaseScreen.
				int iCurrentType = getCurrentTypeDefault ();
				if (null != oRunner && oRunner.getView () instanceof BaseScreen) {
					iCurrentType = ((BaseScreen)oRunner.getView ()).getScreenType ();
				} //if
				int iPreviousType = getPreviousTypeDefault ();
				// only a ViewTransitionRunner has a previous view. For other runners, or a
				// previous view that is not a BaseScreen, the previous-type default is kept.
				if (oRunner instanceof ViewTransitionRunner && ((ViewTransitionRunner)oRunner).getPreviousView () instanceof BaseScreen) {
					iPreviousType = ((BaseScreen)((ViewTransitionRunner)oRunner).getPreviousView ()).getScreenType ();
				} //if
				VideoDirector.this.ViewTransitionCompletedCallback (
					iCurrentType,
					iPreviousType
				);
			}
			
		};
	}
	
	protected DirectorAppActivity.OnNewIntentListener m_oActivityNewIntentListener;	
	protected DirectorAppActivity.OnNewIntentListener getActivityNewIntentListener () {
		// the listener is created once and cached, so every caller of setOnNewIntentListener
		// registers the same object.
		if (null != m_oActivityNewIntentListener) {
			return m_oActivityNewIntentListener;
		} //if
		
		m_oActivityNewIntentListener = new DirectorAppActivity.OnNewIntentListener () {

			@Override
			public void onNewIntent (Intent oIntent) {
				if (null != oIntent) {
					// only the first matching extra is handled. An intent that has both the camera
					// add-on extra and the Facebook extra takes the camera branch only.
					if (oIntent.hasExtra ("com.sonymobile.camera.addon.intent.extra.CAPTURING_MODE")) {
						if (SonyCameraManager.isLaunchedFromSonyCameraAddon (getDirectorActivity ())) {
							// when a recorder exists, it gets a camera add-on manager only if it
							// has none yet. Without a recorder, native code is told about the
							// intent instead.
							if (null != m_screenVideoRecorder) {
								if (null == m_screenVideoRecorder.getCameraAddonManager ()) {
									m_screenVideoRecorder.setCameraAddonManager (new SonyCameraManager (getDirectorActivity (), m_screenVideoRecorder));
								} //if
							} else {
								VideoDirector.this.SonyCameraModeOnNewIntentCallback();
							} //if
							BaseScreen.trackEvent (getDirectorActivity (), "ui_action", "sony_camera_addon_intent_received", "");
						} //if
					} else if (oIntent.hasExtra (INTENT_ACTION_SEND_TO_FACEBOOK)) {
						// an intent carrying this extra is reported to native code as a successful
						// Facebook selection.
						VideoDirector.this.SharingActivityPerformedCallback (true, PlatformSharingActivityType.FACEBOOK_SELECTION);		
					} //if
				} //if
			}
			
		};
		
		return m_oActivityNewIntentListener;
	}
	
	/*** INTERFACE HANDLERS ***/
	
	// retrieve the user's ISO 3166-1 Alpha 2 country code
	public String GetISO3Country () {
      // the SIM country code is tried first and lowercased, so "US" becomes "us". An empty code,
      // or any exception, falls through to the default locale below.
      String strISO3Country = "";
      try {
    	  TelephonyManager oTelephonyManager = (TelephonyManager)getDirectorActivity ().getSystemService (Context.TELEPHONY_SERVICE);
    	  String strCountry = oTelephonyManager.getSimCountryIso ();
    	  if (strCountry.length () > 0) {
    		  strISO3Country = strCountry.toLowerCase ();
    	  } //if
      } catch (Exception oException) {
    	  oException.printStackTrace ();
      } //try
      // the default locale's country is used only when the SIM gave nothing. It can also be empty,
      // and then "" is returned.
      if (0 >= strISO3Country.length ()) {
    	  strISO3Country = Locale.getDefault().getCountry().toLowerCase();
      } //if
      return strISO3Country;
    }
	
	// retrieve the user's language code
	public String GetISO3Language () {	
      return Locale.getDefault().getLanguage().toLowerCase();
    }
	
	// check that a content provider URI is resolvable
	public boolean ContentExists (String strContentURI) {
		boolean fResult = false;
		AssetFileDescriptor oAssetFileDescriptor = null;
		
		// the string goes through PackageUtils.parseURL before it is parsed as a Uri.
		Uri oContentURI = Uri.parse (PackageUtils.parseURL (getDirectorActivity ().getApplicationContext (), strContentURI));	
		try {
			// a URI counts as existing only if a descriptor can be opened for reading.
			// SecurityException and IOException both mean false.
			oAssetFileDescriptor = getDirectorActivity ().getApplicationContext ().getContentResolver ().openAssetFileDescriptor (oContentURI, "r");
			if (null != oAssetFileDescriptor) {
				fResult = true;
			} //if
		} catch (SecurityException oException) {
			
		} catch (IOException oException) {
			
		} finally {
			// the descriptor is opened only to test access, so it is closed right away whether or
			// not the check passed.
			if (null != oAssetFileDescriptor) {
				try {
					oAssetFileDescriptor.close ();
				} catch (IOException e) {
					e.printStackTrace ();
				} //try
			} // if	
		} //try
		
		return fResult;
	}
	
	// get location of application files
	public String GetFileDir () {		
	  return LoaderAPI.getActivity ().getFilesDir ().getAbsolutePath ();
	}
	
	// get platform specific information asynchronously
	public void GetStringPropertyAsync (final int iProperty) {
		switch (iProperty) {
		case PlatformStringPropertyType.CHOSEN_ACCOUNT:
		case PlatformStringPropertyType.CHOSEN_ACCOUNT_FORCE:
			// REQUEST_CODE_CHOOSE_ACCOUNT belongs to the account chooser. Results with any other request code
			// are ignored, so no callback is sent for them.
			final DirectorAppActivity.OnActivityResultListener oListener = new DirectorAppActivity.OnActivityResultListener () {
				@Override
				public void onActivityResult(int requestCode, int resultCode, Intent data) {
					// request code used for the account chooser
					if (DirectorAppActivity.REQUEST_CODE_CHOOSE_ACCOUNT == requestCode) {
						String strChosenAccount = null;
						// a cancelled chooser, or an OK result without an account name, is
						// delivered as "" and never as null.
						if (Activity.RESULT_OK == resultCode) {
							strChosenAccount = data.getStringExtra (AccountManager.KEY_ACCOUNT_NAME);
						} //if
						if (null == strChosenAccount) {
							strChosenAccount = "";
						} //if
						VideoDirector.this.GetStringPropertyAsyncCallback (iProperty, strChosenAccount);
					} //if
				}
			};
			// the result listener must be in place before chooseAccount launches the chooser, or
			// the result could arrive with nobody listening for it.
			getDirectorActivity ().setOnActivityResultListener (oListener);
			// only CHOSEN_ACCOUNT_FORCE passes true to chooseAccount. CHOSEN_ACCOUNT passes false.
			getDirectorActivity ().chooseAccount (PlatformStringPropertyType.CHOSEN_ACCOUNT_FORCE == iProperty);
			break;
			
		default:
			// deliver the value to native code after a short delay
			final String strValue = GetStringProperty (iProperty);
			// strValue was read when GetStringPropertyAsync was called, not when the callback
			// runs. Native code gets it VIEW_ACTIVATION_DELAY_MS (33 ms) later.
			getDirectorActivity ().postDelayed (new Runnable () {
				@Override
				public void run () {
					VideoDirector.this.GetStringPropertyAsyncCallback (iProperty, strValue);
				}
			}, VIEW_ACTIVATION_DELAY_MS);
			break;
		}
	}
	
	// get platform specific information
	public String GetStringProperty (int iProperty) {
		String strValue = "";

		// properties with no case here, including UNKNOWN and both CHOSEN_ACCOUNT values, return
		// "". Every case also turns null into "", so callers never get null.
		switch (iProperty) {		
		
		// get the Android OS version
		case PlatformStringPropertyType.OS_VERSION:
			strValue = Build.VERSION.RELEASE;
			if (null == strValue) {
				strValue = "";
			} //if
			break;
		
		// get the device WiFi adapter's Media Access Control address
		case PlatformStringPropertyType.WIFI_MAC_ADDRESS:
			try {
				WifiManager oWifiManager = (WifiManager)getDirectorActivity ().getSystemService (Context.WIFI_SERVICE);
				String strWifiMacAddress = "";
				if (null != oWifiManager) {
					WifiInfo oWifiInfo = oWifiManager.getConnectionInfo();
					if (null != oWifiInfo) {
						strWifiMacAddress = oWifiInfo.getMacAddress();
						if (null == strWifiMacAddress) strWifiMacAddress = "";
					}
				}
				strValue = strWifiMacAddress;
			} catch (Exception oException) {
				Log.e (LOG_TAG, oException.getMessage());
			} //try
			if (null == strValue) {
				strValue = "";
			} //if
			break;
			
		// get the unique system install id
		case PlatformStringPropertyType.SYSTEM_INSTALL_ID:
			try {
				strValue = Settings.Secure.getString (getDirectorActivity ().getContentResolver (), Settings.Secure.ANDROID_ID);
			} catch (Exception oException) {
				Log.e (LOG_TAG, oException.getMessage());
				strValue = "";
			} //try
			if (null == strValue) {
				strValue = "";
			} //if
			break;
			
		// get the make of the device
		case PlatformStringPropertyType.DEVICE_BRAND:
			strValue = Build.BRAND;
			if (null == strValue) {
				strValue = "";
			} //if
			break;
			
		// get the model of the device
		case PlatformStringPropertyType.DEVICE_MODEL:
			strValue = Build.MODEL;
			if (null == strValue) {
				strValue = "";
			} //if
			break;
			
		// get the carrier name
		case PlatformStringPropertyType.CARRIER_NAME:
			try {
				TelephonyManager oManager = (TelephonyManager) getDirectorActivity ().getSystemService (Context.TELEPHONY_SERVICE);
				if (null != oManager) {
					strValue = oManager.getNetworkOperatorName ();
				} //if
				// the network operator name comes first. If it is null or empty, the SIM operator
				// name is used instead. Any exception leaves whatever value was already set, and
				// null becomes "".
				if (strValue == null || strValue.length() <= 0) {
					strValue = oManager.getSimOperatorName();
				} //if
			} catch (Exception oException) {
				Log.e (LOG_TAG, oException.getMessage());
			} //try
			if (null == strValue) {
				strValue = "";
			} //if
			break;
			
		/*** GET GOOGLE SPECIFIC DETAILS ***/
		
		// get the user's Google AdsId
		case PlatformStringPropertyType.GOOGLE_ADS_ID:			
			try {
				strValue = getDirectorActivity ().getGoogleAdvertisingId  ();
			} catch (Exception oException) {
				Log.e (LOG_TAG, oException.getMessage());
			} //try
			if (null == strValue) {
				strValue = "";
			} //if
			break;
			
		// retrieve the flag indicating the state of the 'Opt out of interest based ads' setting
		case PlatformStringPropertyType.GOOGLE_ADS_ID_LIMITED_TRACKING_ENABLED:
			try {
				// returns "1" when limited ad tracking is enabled and "0" when it is not. If the
				// query throws, the value stays "".
				if (getDirectorActivity ().getGoogleAdvertisingIdLimitedTrackingEnabled ()) {
					strValue = "1";
				} else {
					strValue = "0";
				} //if
			} catch (Exception oException) {
				Log.e (LOG_TAG, oException.getMessage());
			} //try
			if (null == strValue) {
				strValue = "";
			} //if
			break;
			
		// retrieve all email accounts attached to the device
		case PlatformStringPropertyType.EMAIL_ACCOUNTS:
			try {				
				ArrayList<String> arrayEmailAccountNames = AccountUtils.getEmailAccounts (getDirectorActivity ());
				// account names are joined with commas, with no trailing comma. For example
				// ["A","B"] gives "A,B" and an empty list gives "". If an exception is thrown
				// partway, the names joined so far are kept.
				for (int iAccount = 0; iAccount < arrayEmailAccountNames.size (); iAccount++) {
					if (iAccount > 0) {
						strValue += ",";
					} //if
					strValue += arrayEmailAccountNames.get (iAccount);
				} //for
			} catch (Exception oException) {
				Log.e (LOG_TAG, oException.getMessage());
			} //try
			break;
			
		// retrieve Google account logged in on the device
		case PlatformStringPropertyType.LOGGED_IN_ACCOUNT:
			try {				
				ArrayList<String> arrayGoogleAccountNames = AccountUtils.getGoogleAccounts (getDirectorActivity ());
				// only the first Google account is returned. With no accounts the result is "".
				if (arrayGoogleAccountNames.size() > 0) {
					strValue = arrayGoogleAccountNames.get (0);
				} //if
			} catch (Exception oException) {
				Log.e (LOG_TAG, oException.getMessage());
			} //try			
			break;
		}
		return strValue;
	}
	
	// get list of installed applications
	public String GetInstalledApplications (String strFilter) {
		return TextUtils.join (",", PlatformUtils.getInstalledApplications (getDirectorActivity ().getPackageManager (), false, strFilter));
	}
	
	// get primary external storage path
	public String GetExternalStorageDir () {
		// verify that external storage is available, and writable
		LoaderAPI.getActivity ();
		final String state = Environment.getExternalStorageState ();
		if (!Environment.MEDIA_MOUNTED.equals (state)) {
			return "";
		} //if
		// up to SDK 29 this returns the root of external storage. From SDK 30 on it returns the
		// public Movies directory. Both are "" when storage is not mounted.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			return Environment.getExternalStorageDirectory ().getAbsolutePath ();
		} //if
		return Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_MOVIES).getAbsolutePath ();
	}
	
	// get primary external files path
	public String GetExternalFileDir () {
		// verify that external storage is available, and writable
		final Context activity = LoaderAPI.getActivity ();
		final String state = Environment.getExternalStorageState ();
		if (!Environment.MEDIA_MOUNTED.equals (state)) {
			return "";
		} //if	
		// "" when external storage is not mounted. Otherwise this is the app-specific directory,
		// with no subtype.
		return activity.getExternalFilesDir (null).getAbsolutePath ();
	}
	
	// make a specified file readable by other apps, after making sure file and directory permissions 
	public boolean MakeFileReadable (String strFilePath) {
		final Activity activity = LoaderAPI.getActivity ();
		return FileUtils.MakeFileReadable (activity, strFilePath);
	}
	
	// make a specified file readable by copying it to a readable location
	public boolean CopyFileToReadableFile (String strSourceFilePath, String strDestinationFilePath) {
		final Activity activity = LoaderAPI.getActivity ();
		return FileUtils.CopyFileToReadableFile (activity, strSourceFilePath, strDestinationFilePath);
	}
	
	// scan a given file and update the media index
	public void MediaScan (String strFilePath, String strMimeType) {
		FileUtils.MediaScan (strFilePath, strMimeType);
	}
	
	// flag that a shutdown was requested,
	// to allow for a graceful shutdown
	public void Shutdown () {
		// read by the camera-mode selector, which stops reporting to native code once this is set.
		m_fShutdown = true;
	}
	
	// relock current orientation, without destroying activity to allow Shutdown sequence to complete
	public void FixOrientation () {
		getDirectorActivity ().fixOrientation ();
	}
	
	// set the KEEP_SCREEN_ON flag for the window
	public void WindowAddFlagKeepScreenOn () {
		// window flag changes are posted to the UI thread, whatever thread the caller is on.
		LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
			@Override
			public void run () {
				LoaderAPI.getActivity ().getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
	
	// clear the KEEP_SCREEN_ON flag for the window
	public void WindowClearFlagKeepScreenOn () {
		LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
			@Override
			public void run () {
				LoaderAPI.getActivity ().getWindow ().clearFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}
	
	// add a splash screen view, in order to show interecepted content to the user with a minimum delay
	public void AddSplashScreen () {
		LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
			@Override
			public void run () {
				getDirectorActivity ().addSplashScreen ();
			}
		});
	}
	
	// remove a splash screen view
	public void RemoveSplashScreen () {
		LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
			@Override
			public void run () {
				getDirectorActivity ().removeSplashScreen ();
			}
		});

	}
	
	// express sharing intent of video file via one or more applications
	public void ExpressShareIntent (
			final String _cszFilepath,  
			String strMimeType, 
			String strTitle, 
			String strSubject, 
			String strText, 
			String strDialogTitle, 
			String strYoutubePackageName,
			int _iType) {
		Log.i (LOG_TAG, "ExpressShareIntent (" + _iType + "): " + _cszFilepath);
		
		if (PlatformSharingActivityType.FACEBOOK_SHARE == _iType) {
			final FacebookManager facebookManager = getDirectorActivity ().getFacebookManager ();
			// when there is no Facebook session, the share is reported to native code as failed
			// right away and no upload is attempted.
			if (!facebookManager.isLoggedIn ()) {				
				this.SharingActivityPerformedCallback (false, PlatformSharingActivityType.FACEBOOK_SHARE);
				
			} else {
				// register the listener			
				facebookManager.postVideo (_cszFilepath, new FacebookManager.VideoUploadListener () {
					// set by any progress report and never cleared, so once part of the video has
					// been uploaded a later failure is reported straight away instead of starting
					// the upload over.
					boolean _fProgressed = false;
					int _iNumRetries = 0;
										
					@Override
					public void OnUploadProgress (int iProgress) {
						VideoDirector.this.SharingActivityProgressCallback (iProgress);
						_fProgressed = true;						
					}
					
					@Override
					public void OnUploadCompleted (boolean fSuccess) {
						// a failed upload is retried at most once
						// (FACEBOOK_UPLOAD_ERROR_MAX_RETRIES is 1), and only when that attempt
						// reported no progress at all. After one retry _iNumRetries is 1, which is
						// not below 1, so a second failure reaches the else branch and is reported
						// to native code.
						if (!fSuccess && !_fProgressed && _iNumRetries < FACEBOOK_UPLOAD_ERROR_MAX_RETRIES) {
							// retry on errors
							++_iNumRetries;
							Log.i (LOG_TAG, "Facebook postVideo retry(" + _iNumRetries + ")");
							
							// the retry passes this same listener object back to postVideo, so
							// _iNumRetries and _fProgressed carry over from the first attempt.
							// Passing a new listener would reset them and allow retries without
							// limit.
							final FacebookManager.VideoUploadListener _oVideoUploadListener  = this;
							// the retry starts FACEBOOK_UPLOAD_ERROR_RETRIES_DELAY_MS (1000 ms)
							// after the failure and reads the Facebook manager again from the
							// activity at that moment.
							getDirectorActivity ().postDelayed (new Runnable () {
								@Override
								public void run () {
									Log.i (LOG_TAG, "Facebook postVideo retrying");
									getDirectorActivity ().getFacebookManager ().postVideo (_cszFilepath, _oVideoUploadListener);
								}
							}, FACEBOOK_UPLOAD_ERROR_RETRIES_DELAY_MS);
						} else {
							// native code gets the result before the alert and the analytics
							// event, and it gets it exactly once per share request: either on
							// success, or after the retry has been spent.
							VideoDirector.this.SharingActivityPerformedCallback (fSuccess, PlatformSharingActivityType.FACEBOOK_SHARE);
							if (fSuccess) {
								getDirectorActivity ().showAlertMessage ("Shared!", "Your video was successfully shared.");
								getDirectorActivity ().trackEvent ("content_usage", "user_video_share_facebook_upload_succeeded", "", -1);
							} else {
								getDirectorActivity ().showAlertMessage ("Error :-(", "There was an error sharing your video. Please try again.");
								getDirectorActivity ().trackEvent ("content_usage", "user_video_share_facebook_upload_failed", "", -1);
							}				
						} //if
					}			
				});
			}
		} else {
			// generate intent and start activity
			try {
				DirectorAppActivity appActivity = getDirectorActivity ();
				// ensure to set this listener before launching the chooser, as it destroys application activity
				appActivity.setOnNewIntentListener (getActivityNewIntentListener ());
				Intent intent = createShareIntent (_cszFilepath, strMimeType, strTitle, strSubject, strText);
				// create a chooser with custom ordered and filtered items
				PackageManager packageManager = appActivity.getPackageManager ();
				// the activity list is built from the plain share intent. Matching activities are
				// found by a case-insensitive "youtube" in the package or activity name.
				List<ResolveInfo> activities = packageManager.queryIntentActivities (intent, 0);
				List<Intent> filteredAndOrderedIntents = new ArrayList<Intent> ();
	
			    for (ResolveInfo resolveInfo : activities) {
			       Log.i (LOG_TAG, "Share Intent: " + resolveInfo.activityInfo.packageName + ", " + resolveInfo.activityInfo.name.toLowerCase ());
			       
			        if (resolveInfo.activityInfo.packageName.toLowerCase ().contains ("youtube") || 
			            resolveInfo.activityInfo.name.toLowerCase ().contains ("youtube")) {
			        	// each match gets its own intent built from the same inputs and pinned to
			        	// that package. These intents go to the chooser as initial intents, ahead
			        	// of the regular list.
			        	Intent filteredIntent = createShareIntent (_cszFilepath, strMimeType, strTitle, strSubject, strText);
			    	    filteredIntent.setPackage(resolveInfo.activityInfo.packageName);
			    	    filteredAndOrderedIntents.add(filteredIntent);
			        } //if
			    } // for
			    
				Intent chooser = Intent.createChooser (intent, strDialogTitle);
				chooser.putExtra (Intent.EXTRA_INITIAL_INTENTS, filteredAndOrderedIntents.toArray (new Parcelable[0]));	
		    		    
								
				// invoke activity
				getDirectorActivity ().startActivityForResult (chooser, DirectorAppActivity.REQUEST_CODE_SHARE_CONTENT);
			} catch (IllegalArgumentException oException) {
				oException.printStackTrace ();
				
			} catch (Exception oException) {	
				Log.e (LOG_TAG, "Error expressing sharing intent");
				oException.printStackTrace ();
				BaseScreen.sendException (oException);
			} //try
		} //if
	}
	
	// look up the content URI of a video file already indexed in the given media store table
	protected String getVideoContentUriFromFilePath (Context context, String path, Uri uri) {
		ContentResolver resolver = context.getContentResolver ();
		String[] columns = {BaseColumns._ID };
		String selection = MediaColumns.DATA + " LIKE ?";
		String[] selectionValues = { path };
		
		String query_res = null;
		Cursor cursor = null;
		try {
			cursor = resolver.query (uri, columns, selection, selectionValues, null);
		} catch (UnsupportedOperationException oException) {
			Log.e (LOG_TAG, "Resolving cursor for content URI is not supported" );
			oException.printStackTrace ();
		} catch (Exception e) {
			Log.e (LOG_TAG, "Error resolving cursor for content URI" );
			e.printStackTrace ();
			BaseScreen.sendException (e);
		} // try
		
		// the method returns null when the query throws, finds no rows, or yields id -1. The
		// cursor is closed on every path where one was opened.
		if (cursor != null && cursor.getCount () > 0) {
			cursor.moveToFirst ();
			
			// only the first matching row is used. The result is the table URI plus "/" and the
			// row id, for example "<table uri>/42".
			long index = cursor.getLong (cursor.getColumnIndex (columns [0]));
			cursor.close ();
			
			if (-1L != index) {
				query_res = uri.toString () + "/" + index;
			} //if
		} else if (cursor != null) {
			cursor.close ();
		} // if
		
		return query_res;
	}
	
	// create a for intent for handling the sharing requests sent to other specified applications
	protected Intent createShareIntent (String _cszFilepath, String strMimeType, String strTitle, String strSubject, String strText) {
		Context context = LoaderAPI.getActivity ();
		Uri contentUri = null;
	    ContentResolver contentResolver = context.getContentResolver ();
	    ContentValues content = new ContentValues (5);
	    content.put (Video.VideoColumns.TITLE, strTitle);
	    // MediaStore stores DATE_ADDED in seconds, so the millisecond clock is divided by 1000.
	    // For example 1,234,567 ms becomes 1,234 s.
	    content.put (Video.VideoColumns.DATE_ADDED, System.currentTimeMillis () / 1000);
	    content.put (Video.Media.MIME_TYPE, strMimeType);
	    content.put (Video.Media.DATA, _cszFilepath);
	    // fall back to the file URI if the media store can't be used
	    contentUri = Uri.fromFile (new File (_cszFilepath));
	    // File.length() returns 0 for a missing file, so a wrong path still inserts a row with
	    // size 0.
	    content.put (Video.Media.SIZE, new File (_cszFilepath).length ());
	    try {
	    	// below SDK 18 a new media store row is always inserted. From 18 on, an existing row
	    	// for the same file is reused first, searched in the external table and then the
	    	// internal one.
	    	if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			    // insert the video into the media store and share the created uri
			    contentUri = contentResolver.insert (Video.Media.EXTERNAL_CONTENT_URI, content);
	    	} else {
	    		// reuse an existing media store entry for the file if there is one
	    		String strID = getVideoContentUriFromFilePath (context, _cszFilepath, Video.Media.EXTERNAL_CONTENT_URI);
	    		if (null == strID) {
	    			// try again with the internal storage directory
	    			strID = getVideoContentUriFromFilePath (context, _cszFilepath, Video.Media.INTERNAL_CONTENT_URI);
	    		} //if
	    		if (null != strID) {
	    			contentUri = Uri.parse (strID); 
	    		} else {
	    			// otherwise insert the video into the external media store
	    			contentUri = contentResolver.insert (Video.Media.EXTERNAL_CONTENT_URI, content);
	    		} //if
	    	} // if
	    } catch (Exception oException) {
	    	// if the media store lookup or insert throws, contentUri keeps the file URI set above,
	    	// and the exception is only reported.
	    	BaseScreen.sendException (oException);
	    } //try
	    Intent intent = new Intent (Intent.ACTION_SEND);
	    intent.setType (strMimeType);
	    // both share intents are built the same way with this flag; only the extras differ.
	    intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    intent.putExtra (Intent.EXTRA_STREAM, contentUri);
	    intent.putExtra (Intent.EXTRA_TITLE, strTitle);
	    intent.putExtra (Intent.EXTRA_SUBJECT, strSubject);
	    intent.putExtra (Intent.EXTRA_TEXT, strText);
	    return intent;
	}
	
	// express sharing intent for text message via one or more applications
	public void ExpressShareIntentForTextMessage (			
			String strText, 
			String strSubject, 
			String strDialogTitle) {		
		// generate intent and start activity
		try {			
			DirectorAppActivity appActivity = getDirectorActivity ();
			// ensure to set this listener before launching the chooser, as it destroys application activity
			appActivity.setOnNewIntentListener (getActivityNewIntentListener ());
			Intent intent = createShareIntentForTextMessage (strText, strSubject);
			// create a chooser, listing the matching activities in the log
			final PackageManager packageManager = appActivity.getPackageManager ();
			List<ResolveInfo> activities = packageManager.queryIntentActivities (intent, 0);
			List<Intent> filteredAndOrderedIntents = new ArrayList<Intent> ();

			// activities are only logged here. filteredAndOrderedIntents stays empty, so the
			// chooser shows just the standard list.
			for (ResolveInfo resolveInfo : activities) {
		    	Log.i (LOG_TAG, "Share Intent: " + resolveInfo.activityInfo.packageName + ", " + resolveInfo.activityInfo.name.toLowerCase ());		    	
			} //for
		    
			Intent chooser = Intent.createChooser (intent, strDialogTitle);
			chooser.putExtra (Intent.EXTRA_INITIAL_INTENTS, filteredAndOrderedIntents.toArray (new Parcelable[0]));	
	    	
			// invoke activity
			getDirectorActivity ().startActivityForResult (chooser, DirectorAppActivity.REQUEST_CODE_SHARE_CONTENT);
		} catch (IllegalArgumentException oException) {
			oException.printStackTrace ();
			
		} catch (Exception oException) {	
			Log.e (LOG_TAG, "Error expressing sharing intent for referral message");
			oException.printStackTrace ();
			BaseScreen.sendException (oException);
		} //try
	}

	// create a sharing intent for text only
	protected Intent createShareIntentForTextMessage (String strText, String strSubject) {
		LoaderAPI.getActivity ();
	    Intent intent = new Intent (Intent.ACTION_SEND);
	    intent.setType ("text/plain");
	    intent.addFlags  (Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	    intent.putExtra  (Intent.EXTRA_SUBJECT, strSubject);
	    intent.putExtra  (Intent.EXTRA_TEXT, strText);	   
	    return intent;
	}
	
	// start the switching to video recorder activity
	public void StartVideoRecorder (
			String strDestinationPath,
			int iFrameRate,
			int iFrameWidth,
			int iFrameHeight,
			int iEffectTime,
			int iEffectOffsetX,
			int iEffectOffsetY,
			int iEffectOrientation,
			int iEffectType,
			boolean fEffectPositionable,
			int iViewFlags,
			String strDecalFilePath
		) {
		DirectorAppActivity oActivity = getDirectorActivity ();
		// every setting is stored in members because the editor and the recorder rebuilt after a
		// cancelled edit read them back later, after this call has returned.
		m_iVideoProcessingMode = VIDEO_PROCESSING_MODE_CAMERA;
		m_iVideoFrameRate = iFrameRate;
		m_iVideoFrameWidth = iFrameWidth;
		m_iVideoFrameHeight = iFrameHeight;
		m_iEffectTimeMs = iEffectTime;
		m_iEffectOffsetX = iEffectOffsetX;
		m_iEffectOffsetY = iEffectOffsetY;
		m_iEffectOrientation = iEffectOrientation;
		m_iEffectType = iEffectType;
		m_fEffectPositionable = fEffectPositionable;
		m_strDecalFilePath = strDecalFilePath;
		
		// stop and remove any playing video
		VideoStop ();
		// any player is stopped and removed before the recorder screen is added.
		VideoFinalize ();
		
		// create the new recorder screen before destroying the previous one
		final VideoRecorderScreen screenPrevious = m_screenVideoRecorder;
		// the new recorder is created and added to the layout before the previous one is
		// destroyed, so the content layout never holds neither.
		m_screenVideoRecorder = createVideoRecorderScreen (
			m_iVideoFrameRate,
			m_iVideoFrameWidth,
			m_iVideoFrameHeight,
			m_iEffectTimeMs,
			m_iEffectOffsetX,
			m_iEffectOffsetY,
			m_iEffectOrientation,
			m_iEffectType,
			m_strDecalFilePath
		);
		// a flag test masks one bit and compares it with that bit. For example iViewFlags 0x03
		// enables concurrent processing and shows the orientation button.
		if (VideoRecorderFlag.SHOW_ORIENTATION_BUTTON == (iViewFlags & VideoRecorderFlag.SHOW_ORIENTATION_BUTTON)) {
			m_screenVideoRecorder.showOrientationButton (true);
		} //if
		oActivity.addToContentLayout  (m_screenVideoRecorder);
		if (null != screenPrevious) {
			screenPrevious.destroy ();
		} //if
		
		// opening the recorder has no previous view and a delay of 0 ms. Later transitions use
		// VIEW_ACTIVATION_DELAY_MS.
		final ViewTransitionRunner oRunner = new ViewTransitionRunner (m_screenVideoRecorder, VIEW_ANIMATION_IN, null, 0);
		oRunner.setOnAnimationCompletionListener (createTransitionCompletionNotifier ());
		oRunner.start ();
	}
	
	// create a video recorder screen, with a decal provider for the given effect
	protected VideoRecorderScreen createVideoRecorderScreen (
			int iFrameRate,
			int iFrameWidth,
			int iFrameHeight,
			int iMinimumTime,
			int iEffectOffsetX,
			int iEffectOffsetY,
			int iEffectOrientation,
			int iEffectType,
			String strDecalFilePath
		) {
		DirectorAppActivity oActivity = getDirectorActivity ();
		return createVideoRecorderScreen (
			iFrameRate,
			iFrameWidth,
			iFrameHeight,
			iMinimumTime,
			iEffectOffsetX,
			iEffectOffsetY,
			iEffectOrientation,
			new EffectType.DecalProvider (
				oActivity.getApplicationContext (),
				iEffectType,
				iEffectOffsetX,
				iEffectOffsetY,
				strDecalFilePath
			)
		);
	}
	
	// create a video recorder screen, returning null if its layout can't be found
	protected VideoRecorderScreen createVideoRecorderScreen (
		int iFrameRate,
		int iFrameWidth,
		int iFrameHeight,
		int iMinimumTime,
		int iEffectOffsetX,
		int iEffectOffsetY,
		int iEffectOrientation,
		CameraDecalProvider decalProvider
	) {
		VideoRecorderScreen screenResult = null;
		
		DirectorAppActivity oActivity = getDirectorActivity ();
		final int iLayoutID = PackageUtils.GetLayoutId (oActivity.getApplicationContext (), "video_recorder_screen");
		if (0 == iLayoutID) {
			Log.e (LOG_TAG, "Error retrieving video recorder layout ID");
			
		} else {
			screenResult = new VideoRecorderScreen (oActivity, iLayoutID, iFrameRate, iFrameWidth, iFrameHeight) {
				{ m_iEffectOrientationType = iEffectOrientation; }

				@Override
				protected void onRecordingStarted () {
					super.onRecordingStarted ();
					
					// notify native code that recording has started
					VideoDirector.this.ViewTransitionCompletedCallback (ScreenType.UNDEFINED, ScreenType.VIDEO_RECORDER);
				}

				@Override
				protected void onRecordingCompleted (boolean fCompleted) {
					super.onRecordingCompleted (fCompleted);					
					
					// sync video effect orientation
					VideoDirector.this.m_iEffectOrientation = getEffectOrientation ();
					
					// after recording stops, deactivate screen
					this.activate (false);
					
					// reset effect properties
					this.removeControls ();
					// orientation has already been copied back into m_iEffectOrientation above, so
					// decals and controls can be released here without losing the orientation the
					// user picked.
					this.freeDecals ();
					this.setCameraDecalProvider (null);
					
					if (fCompleted) {					
						Log.i ("VideoRecorderScreen", "Recording completed successfully");
						
						// the editor opens only when the effect can be positioned and the
						// recording is longer than required. Otherwise the recorded file goes
						// straight back to native code.
						if (VideoDirector.this.m_fEffectPositionable && hasRecordedMoreThanRequired ()) {
							// if using video duration that is much longer than the effect duration, assume 
							// effect has been placed over the timeline explicitly, so show edit screen
							final VideoEditorScreen screen = VideoDirector.this.createVideoEditorScreen (
								getOutputFile (), 
								VideoDirector.this.m_iEffectTimeMs, 
								m_iEffectOffsetX, 
								m_iEffectOffsetY, 
								VideoDirector.this.m_iEffectOrientation,
								VideoDirector.this.m_iVideoFrameWidth,
								VideoDirector.this.m_iVideoFrameHeight,
								VideoDirector.this.m_iEffectType,
								VideoDirector.this.m_strDecalFilePath
							);
							VideoDirector.this.setVideoEditorScreen (screen);
							VideoDirector.this.getDirectorActivity ().addToContentLayout  (screen);
							final ViewTransitionRunner oRunner = new ViewTransitionRunner (VideoDirector.this.getVideoEditorScreen (), VIEW_ANIMATION_IN, VideoDirector.this.getVideoRecorderScreen (), VIEW_ACTIVATION_DELAY_MS);
							oRunner.setOnAnimationCompletionListener (VideoDirector.this.createTransitionCompletionNotifier ());
							oRunner.start ();
							
						} else {
							// otherwise, video recording completed successfully, so read callback
							// bring player to the front and fade to and remove recorder							
							VideoDirector.this.getDirectorActivity ().getMarmaladeView ().bringToFront ();
							// the runner takes the recorder screen as its previous view now,
							// because the recorder reference is set to null at the end of this
							// handler.
							final ViewTransitionRunner oRunner = new ViewTransitionRunner (VideoDirector.this.getDirectorActivity ().getMarmaladeView (), VIEW_ANIMATION_IN, VideoDirector.this.getVideoRecorderScreen (), VIEW_ACTIVATION_DELAY_MS);
							oRunner.setOnAnimationCompletionListener (VideoDirector.this.createTransitionCompletionNotifier ());
							oRunner.start ();														
							// the transition to the Marmalade view is started before native code
							// gets the output path.
							VideoDirector.this.StartVideoRecorderCallback (getOutputFile ().getAbsolutePath (), VideoDirector.this.m_iEffectOrientation, true);
						} //if
						
						try {
							FileUtils.MediaScan (getOutputFile ().getAbsolutePath (), "video/*");
						} catch (Exception oException) {
							oException.printStackTrace ();					
							BaseScreen.sendException (oException);
						} //try
						
					} else {
						// video recording failed to complete successfully, so read callback
						// bring player to the front and fade to and remove recorder
						VideoDirector.this.getDirectorActivity ().getMarmaladeView ().bringToFront ();
						final ViewTransitionRunner oRunner = new ViewTransitionRunner (VideoDirector.this.getDirectorActivity ().getMarmaladeView (), VIEW_ANIMATION_IN, VideoDirector.this.getVideoRecorderScreen (), VIEW_ACTIVATION_DELAY_MS);
						// if the view returned to is not a BaseScreen, the completion listener
						// reports VIDEO_RECORDER_BACK as the current type instead of its normal default.
						final ViewAnimationRunner.OnAnimationCompletionListener oListener = VideoDirector.this.createTransitionCompletionNotifier ();
						// in the case of no current view, correctly set the current view default
						oListener.setCurrentTypeDefault (ScreenType.VIDEO_RECORDER_BACK);
						oRunner.setOnAnimationCompletionListener (oListener);
						oRunner.start ();
						// failed or cancelled recordings send an empty path and false, but still
						// send the current effect orientation.
						VideoDirector.this.StartVideoRecorderCallback ("", VideoDirector.this.m_iEffectOrientation, false);
					} //if
					
					// set reference to recorder screen to null to free memory
					VideoDirector.this.setVideoRecorderScreen (null);
					
					// dispatch locally stored analytics hits
					GoogleAnalytics.getInstance (getContext ()).dispatchLocalHits (); 
				}
			};
			// offsets, decal provider and minimum time are set on the recorder right after it is
			// built, before the caller adds it to the layout.
			screenResult.setEffectOffsets (iEffectOffsetX, iEffectOffsetY);
			screenResult.setCameraDecalProvider (decalProvider);		
			screenResult.setMinimumRecordingTime (iMinimumTime);
			// create the Sony Camera Add-on manager if we can
			if (SonyCameraManager.isLaunchedFromSonyCameraAddon (getDirectorActivity ())) {
				screenResult.setCameraAddonManager (new SonyCameraManager (getDirectorActivity (), screenResult));
				BaseScreen.trackEvent (getDirectorActivity (), "ui_action", "recorder_started_with_sony_camera_addon", "");
			} //if			
		} //if
		
		return screenResult;
	}
	
	// create a video editor screen, with a decal provider for the given effect
	protected VideoEditorScreen createVideoEditorScreen (
			File videoSource,
			int effectTime,
			int effectOffsetX,
			int effectOffsetY,
			int effectOrientation,
			int videoFrameWidth,
			int videoFrameHeight,
			int effectType,
			String decalFilePath
		) {
		DirectorAppActivity oActivity = getDirectorActivity ();
		return createVideoEditorScreen (
			videoSource,
			effectTime,
			effectOffsetX,
			effectOffsetY,
			effectOrientation,
			videoFrameWidth,
			videoFrameHeight,
			new EffectType.DecalProvider (
				oActivity.getApplicationContext (),
				effectType,
				effectOffsetX,
				effectOffsetY,
				decalFilePath
			)
		);
	}
	
	// create a video editor screen, returning null if its layout can't be found
	protected VideoEditorScreen createVideoEditorScreen (
		File videoSource,
		int effectTime,
		int effectOffsetX,
		int effectOffsetY,
		int effectOrientation,
		int videoFrameWidth,
		int videoFrameHeight,
		CameraDecalProvider decalProvider
	) {
		VideoEditorScreen screenResult = null;
		
		DirectorAppActivity oActivity = getDirectorActivity ();
		final int iLayoutID = PackageUtils.GetLayoutId (oActivity.getApplicationContext (), "video_editor_screen");
		if (0 == iLayoutID) {
			Log.e (LOG_TAG, "Error retrieving video editor layout ID");
			
		} else {
			screenResult = new VideoEditorScreen (oActivity.getApplicationContext (), iLayoutID, videoSource, effectTime, effectOffsetX, effectOffsetY, effectOrientation, videoFrameWidth, videoFrameHeight) {
				@Override
				protected void onPrepareEditingCompleted (boolean fCompleted) {
					// a successful prepare step reports the source path, orientation and current
					// position to native code early, before the user has finished editing.
					super.onPrepareEditingCompleted (fCompleted);
					if (fCompleted) {
						VideoDirector.this.StartVideoEditorCallback (VideoDirector.this.getVideoEditorScreen ().getFileSource ().getAbsolutePath (), VideoDirector.this.getVideoEditorScreen ().getEffectOrientation (), VideoDirector.this.getVideoEditorScreen ().getPositionMs (), true);
					} //if
				}
				
				@Override
				protected void onEditingCompleted (boolean fCompleted) {
					super.onEditingCompleted (fCompleted);					
					
					// sync the video effect orientation
					VideoDirector.this.m_iEffectOrientation = getEffectOrientation ();
					
					// after editing stops, deactivate screen
					this.activate (false);
					
					// reset effect properties
					this.removeControls ();
					this.freeDecals ();
					this.setCameraDecalProvider (null);
					
					if (fCompleted) {
						Log.i ("VideoEditorScreen", "Editing completed successfully at postision: " + getPositionMs ());		
						
						// video editing completed successfully, so read callback
						// bring player to the front and fade to and remove editor	
						VideoDirector.this.getDirectorActivity ().getMarmaladeView ().bringToFront ();
						final ViewTransitionRunner oRunner = new ViewTransitionRunner (VideoDirector.this.getDirectorActivity ().getMarmaladeView (), VIEW_ANIMATION_IN, VideoDirector.this.getVideoEditorScreen (), VIEW_ACTIVATION_DELAY_MS);
						oRunner.setOnAnimationCompletionListener (VideoDirector.this.createTransitionCompletionNotifier ());
						oRunner.start ();
						
						// if onPrepareEditingCompleted already sent StartVideoEditorCallback, it
						// is not sent again here. This keeps native code from getting two results
						// for one editing session.
						if (!VideoDirector.this.getVideoEditorScreen ().hasPreparedEditingCompletion ()) {
							VideoDirector.this.StartVideoEditorCallback (VideoDirector.this.getVideoEditorScreen ().getFileSource ().getAbsolutePath (), VideoDirector.this.getVideoEditorScreen ().getEffectOrientation (), VideoDirector.this.getVideoEditorScreen ().getPositionMs (), true);
						} //if 							
					} else {
						// on cancel, camera mode rebuilds a recorder from the stored frame and
						// effect settings and goes back to it. File mode has no earlier step, so
						// it returns to native code with an empty path and offset 0.
						Log.i ("VideoEditorScreen", "Editing Cancelled");
						
						// video editing failed to complete successfully
						if (VIDEO_PROCESSING_MODE_CAMERA == VideoDirector.this.m_iVideoProcessingMode) {
							// return back to recorder
							VideoRecorderScreen screen = VideoDirector.this.createVideoRecorderScreen (
								VideoDirector.this.m_iVideoFrameRate, 
								m_iVideoFrameWidth, 
								m_iVideoFrameHeight, 
								VideoDirector.this.m_iEffectTimeMs, 
								m_iEffectOffsetX, 
								m_iEffectOffsetY, 
								VideoDirector.this.m_iEffectOrientation,
								VideoDirector.this.m_iEffectType,
								VideoDirector.this.m_strDecalFilePath
							);
							VideoDirector.this.setVideoRecorderScreen (screen);
							VideoDirector.this.getDirectorActivity ().addToContentLayout  (screen);
							// the runner takes the editor as its previous view now, because the
							// editor reference is set to null once this handler ends.
							final ViewTransitionRunner oRunner = new ViewTransitionRunner (VideoDirector.this.getVideoRecorderScreen (), VIEW_ANIMATION_IN, VideoDirector.this.getVideoEditorScreen (), VIEW_ACTIVATION_DELAY_MS);
							oRunner.setOnAnimationCompletionListener (VideoDirector.this.createTransitionCompletionNotifier ());
							oRunner.start ();
							
						} else {
							// no more steps, so return back to host via read callback
							VideoDirector.this.getDirectorActivity ().getMarmaladeView ().bringToFront ();
							final ViewTransitionRunner oRunner = new ViewTransitionRunner (VideoDirector.this.getDirectorActivity ().getMarmaladeView (), VIEW_ANIMATION_IN, VideoDirector.this.getVideoEditorScreen (), VIEW_ACTIVATION_DELAY_MS);
							// as on the recorder failure path, a default current type is set (VIDEO_EDITOR_BACK
							// here). It is used when the view returned to is not a BaseScreen.
							final ViewAnimationRunner.OnAnimationCompletionListener oListener = VideoDirector.this.createTransitionCompletionNotifier ();
							// in the case of no current view, correctly set the current view default
							oListener.setCurrentTypeDefault (ScreenType.VIDEO_EDITOR_BACK);
							oRunner.setOnAnimationCompletionListener (oListener);
							oRunner.start ();
							VideoDirector.this.StartVideoEditorCallback ("", VideoDirector.this.m_iEffectOrientation, 0, false);									
						} //if
					} //if
					
					// set reference to editor screen to null to free memory
					VideoDirector.this.setVideoEditorScreen (null);
					
					// dispatch locally stored analytics hits
					GoogleAnalytics.getInstance (getContext ()).dispatchLocalHits (); 
				}
			};
			screenResult.setCameraDecalProvider (decalProvider);			
		} //if
		
		return screenResult;
	}	
	
	// start the switching to video editor activity
	public void StartVideoEditor (
			String strSourcePath, 
			int iEffectTime,
			int iEffectOffsetX,
			int iEffectOffsetY,
			int iEffectOrientation,
			int iEffectType,
			int iViewFlags,
			String strDecalFilePath
		) {
		DirectorAppActivity oActivity = getDirectorActivity ();		
		m_iVideoProcessingMode = VIDEO_PROCESSING_MODE_FILE;
		// file mode is the default here. Only the CAMERA_PATH bit switches to camera mode, and
		// that makes a cancelled edit go back to a new recorder.
		if (VideoEditorFlag.CAMERA_PATH == (iViewFlags & VideoEditorFlag.CAMERA_PATH)) {
			m_iVideoProcessingMode = VIDEO_PROCESSING_MODE_CAMERA;
		} // if
		m_iEffectTimeMs = iEffectTime;
		m_iEffectOffsetX = iEffectOffsetX;
		m_iEffectOffsetY = iEffectOffsetY;
		m_iEffectOrientation = iEffectOrientation;
		m_iEffectType = iEffectType;
		// the editor always treats the effect as positionable, whatever the earlier recorder call
		// set.
		m_fEffectPositionable = true;
		// the editor below is created with a fixed 720x480 frame, not with m_iVideoFrameWidth and
		// m_iVideoFrameHeight.
		m_strDecalFilePath = strDecalFilePath;
        // create the video editor screen
		this.m_screenVideoEditor = createVideoEditorScreen (
			new File (strSourcePath), 
			m_iEffectTimeMs, 
			m_iEffectOffsetX, 
			m_iEffectOffsetY, 
			m_iEffectOrientation,
			720,
			480,
			m_iEffectType,
			m_strDecalFilePath
		);
		// this test uses VideoRecorderFlag.SHOW_ORIENTATION_BUTTON. Its value, 0x02, is the same
		// as VideoEditorFlag.SHOW_ORIENTATION_BUTTON, so the same bit is tested.
		if (VideoRecorderFlag.SHOW_ORIENTATION_BUTTON == (iViewFlags & VideoRecorderFlag.SHOW_ORIENTATION_BUTTON)) {
			m_screenVideoEditor.showOrientationButton (true);
		} //if
		oActivity.addToContentLayout  (m_screenVideoEditor);
		
		// transition in the video editor
		final ViewTransitionRunner oRunner = new ViewTransitionRunner (m_screenVideoEditor, VIEW_ANIMATION_IN, null, VIEW_ACTIVATION_DELAY_MS);
		// unlike the recorder, the editor opens after VIEW_ACTIVATION_DELAY_MS and with no
		// previous view.
		oRunner.setOnAnimationCompletionListener (createTransitionCompletionNotifier ());
		oRunner.start ();
	}
	
	// start the switching to video screen navigation activity
	public void StartVideoScreen (String strSourcePath) {
		getDirectorActivity ();
			
	}
	
	// start the switching to video player activity
	public void VideoPlay (
			String strSourceURL, 
			int iScreenPosX, 
			int iScreenPosY, 
			int iScreenSizeX,
			int iScreenSizeY,
			String strPlayerCoverBottom,
			String strPlayerCoverTop,
			String strPlayerLoader,
			String strPlayerFrame,
			boolean fLoop,
			boolean fScreenOnWhilePlaying,
			int iViewFlags) {		
		// only one player exists at a time, so any earlier player is removed before a new one is
		// made.
		if (null != m_oVideoPlayer) {
			removeVideoPlayer ();
		} //if
		
		// start activity
		DirectorAppActivity oActivity = getDirectorActivity ();
		// enable click to cancel in full screen mode
		if (VideoPlayFlag.FULL_SCREEN == (iViewFlags & VideoPlayFlag.FULL_SCREEN)) {
			// for example flags 0x05 (FULL_SCREEN | SHOW_BUTTON_EDIT) give a full-screen player
			// with an edit button and no cancel button. The full-screen player uses the stored
			// frame size from the last recorder call.
			m_oVideoPlayer = createVideoPlayerScreen (Uri.parse (PackageUtils.parseURL (oActivity.getApplicationContext (), strSourceURL)), fLoop, fScreenOnWhilePlaying);
			((VideoPlayerScreen)m_oVideoPlayer).showButtonCancel (VideoPlayFlag.SHOW_BUTTON_CANCEL == (iViewFlags & VideoPlayFlag.SHOW_BUTTON_CANCEL));
			((VideoPlayerScreen)m_oVideoPlayer).showButtonEdit (VideoPlayFlag.SHOW_BUTTON_EDIT == (iViewFlags & VideoPlayFlag.SHOW_BUTTON_EDIT));
			((VideoPlayerScreen)m_oVideoPlayer).setVideoFrameSize (m_iVideoFrameWidth, m_iVideoFrameHeight);
			
		} else {
			m_oVideoPlayer = createVideoPlayer (Uri.parse (PackageUtils.parseURL (oActivity.getApplicationContext (), strSourceURL)), fLoop, fScreenOnWhilePlaying);
			// position and size are applied only to the embedded player. The full-screen player
			// ignores them.
			m_oVideoPlayer.setPosition (iScreenPosX, iScreenPosY, iScreenSizeX, iScreenSizeY);
		} //if
		
		// enable muting of the sound track provided by the video
		if (VideoPlayFlag.MUTE_SOUND == (iViewFlags & VideoPlayFlag.MUTE_SOUND)) {
			// MUTE_SOUND sets volume to 0.0f when the player is created. VideoSetVolume can raise
			// it again later.
			m_oVideoPlayer.setVolume (0.0f);
		} //if
		
		// in order to set animations, the view needs to be activated
		// before being set to invisible once the animation in property is read
		if (null != strPlayerCoverBottom && strPlayerCoverBottom.length () > 0) {
			// cover, loader and frame are set only when a non-empty name is given. Otherwise the
			// player keeps its own.
			m_oVideoPlayer.setPlayerCoverBottom (strPlayerCoverBottom);
		} //if
		if (null != strPlayerCoverTop && strPlayerCoverTop.length () > 0) {
			m_oVideoPlayer.setPlayerCoverTop (strPlayerCoverTop);
		} //if
		if (null != strPlayerLoader && strPlayerLoader.length () > 0) {
			m_oVideoPlayer.setPlayerLoader (strPlayerLoader);
		} //if
		if (null != strPlayerFrame && strPlayerFrame.length () > 0) {
			m_oVideoPlayer.setPlayerFrame (strPlayerFrame);
		} //if
		
		//  activate layout
		oActivity.addToContentLayout  (m_oVideoPlayer);
		// the player is added to the layout first and then activated.
		m_oVideoPlayer.activate (true);		
	}
	
	// create the video player screen as a full screen view
	protected VideoPlayerScreen createVideoPlayerScreen (Uri oURI, final boolean fLoop, final boolean fScreenOnWhilePlaying) {
		VideoPlayerScreen oPlayer = null;
		
		DirectorAppActivity oActivity = getDirectorActivity ();
		final int iVideoPlayerLayoutID = PackageUtils.GetLayoutId (oActivity.getApplicationContext (), "video_player");
		if (0 == iVideoPlayerLayoutID) {
			Log.e (LOG_TAG, "Error retrieving video player layout ID");
		
		} else {
			final int iVideoPlayerScreenLayoutID = PackageUtils.GetLayoutId (oActivity.getApplicationContext (), "video_player_screen");
			if (0 == iVideoPlayerScreenLayoutID) {
				Log.e (LOG_TAG, "Error retrieving video player screen layout ID");
			} else {
				oPlayer = new VideoPlayerScreen (oActivity.getApplicationContext (), iVideoPlayerLayoutID, iVideoPlayerScreenLayoutID, oURI) {

					@Override
					public void onPrepared (MediaPlayer oMediaPlayer) {
						super.onPrepared (oMediaPlayer);
						// looping and screen-on are applied once the media is prepared, and before
						// native code is told it is ready.
						oMediaPlayer.setLooping (fLoop);
						oMediaPlayer.setScreenOnWhilePlaying (fScreenOnWhilePlaying);
						VideoDirector.this.VideoOnPreparedCallback ();
					}

					@Override
					public boolean onError (MediaPlayer oMediaPlayer, int iWhat, int iExtra) {
						super.onError (oMediaPlayer, iWhat, iExtra);
						VideoDirector.this.VideoOnErrorCallback ();
						// returning true marks the error as handled by this player.
						return true;
					}

					@Override
					public void onCompletion (MediaPlayer oMediaPlayer) {
						super.onCompletion (oMediaPlayer);	
						VideoDirector.this.VideoOnCompletionCallback ();
					}
					
					@Override
					protected void onButtonNewClicked () {
						super.onButtonNewClicked ();
						VideoDirector.this.ButtonClickedCallback (ButtonType.NEW);
					}
					
					@Override
					protected void onButtonCancelClicked () {
						super.onButtonCancelClicked ();
						VideoDirector.this.ButtonClickedCallback (ButtonType.CANCEL);
					}
					
					@Override
					protected void onButtonEditClicked () {
						super.onButtonEditClicked ();
						VideoDirector.this.ButtonClickedCallback (ButtonType.EDIT);
					}
					
					@Override
					protected void onButtonShareClicked () {
						super.onButtonShareClicked ();
						VideoDirector.this.ButtonClickedCallback (ButtonType.SHARE);
					}
					
					@Override
					protected void onButtonDeleteClicked () {
						super.onButtonDeleteClicked ();
						VideoDirector.this.ButtonClickedCallback (ButtonType.DELETE);
					}
					
				};
			} //if
		} //if
		
		return oPlayer;
	}
	
	// create the video player screen as a view within the internal canvas
	protected VideoPlayer createVideoPlayer (Uri oURI, final boolean fLoop, final boolean fScreenOnWhilePlaying) {
		VideoPlayer oPlayer = null;
		
		DirectorAppActivity oActivity = getDirectorActivity ();
		final int iLayoutID = PackageUtils.GetLayoutId (oActivity.getApplicationContext (), "video_player");
		if (0 == iLayoutID) {
			Log.e (LOG_TAG, "Error retrieving video player layout ID");
			
		} else {
			oPlayer = new VideoPlayer (oActivity.getApplicationContext (), iLayoutID, oURI) {

				@Override
				public void onPrepared (MediaPlayer oMediaPlayer) {
					super.onPrepared (oMediaPlayer);
					oMediaPlayer.setLooping (fLoop);
					oMediaPlayer.setScreenOnWhilePlaying (fScreenOnWhilePlaying);
					// the embedded player starts playback itself once it is prepared. The
					// full-screen player does not call startVideo here.
					startVideo ();
					VideoDirector.this.VideoOnPreparedCallback ();
				}

				@Override
				public boolean onError (MediaPlayer oMediaPlayer, int iWhat, int iExtra) {
					super.onError (oMediaPlayer, iWhat, iExtra);
					// on error the embedded player is removed before native code is told, so
					// native code sees no player left when it handles the error. The full-screen
					// player stays in place.
					VideoDirector.this.removeVideoPlayer ();
					VideoDirector.this.VideoOnErrorCallback ();
					return true;
				}

				@Override
				public void onCompletion (MediaPlayer oMediaPlayer) {
					super.onCompletion (oMediaPlayer);	
					VideoDirector.this.VideoOnCompletionCallback ();
				}
				
			};
		} //if
		
		return oPlayer;
	}
	
	protected void removeVideoPlayer () {
		if (null != m_oVideoPlayer) {
			// the player is deactivated before it leaves the layout, then its children and drawing
			// cache are cleared and the reference dropped. Calling this with no player does
			// nothing.
			m_oVideoPlayer.activate (false);
			getDirectorActivity ().removeFromContentLayout (m_oVideoPlayer);
			m_oVideoPlayer.removeAllViews ();
			m_oVideoPlayer.destroyDrawingCache ();
			m_oVideoPlayer = null;
			// see if we can enlist the garbage collector to free memory
			System.gc ();
		} //if
	}
	
	// query whether the video player is currently playing
	public boolean VideoIsPlaying () {
		// with no player this returns false rather than failing.
		return (null == m_oVideoPlayer) ? false : m_oVideoPlayer.isPlayingVideo ();
	}
	
	// resume the video playback
	public void VideoResume () {
		if (null != m_oVideoPlayer) {
			m_oVideoPlayer.resumeVideo ();
		} //if
	}
	
	// pause the video playback
	public void VideoPause () {
		if (null != m_oVideoPlayer) {
			m_oVideoPlayer.pauseVideo ();
		} //if
	}
	
	// stop the video playback
	public void VideoStop () {
		if (null != m_oVideoPlayer) {
			m_oVideoPlayer.stopVideo ();
		} //if
	}
	
	// finalize the video playback
	public void VideoFinalize () {
		removeVideoPlayer ();
	}
	
	// set the relative volume percentage of the video 
	public void VideoSetVolume (int iPercent) {
		if (null != m_oVideoPlayer) {
			// percent is scaled to a 0..1 factor. For example 50 becomes 0.5f; values outside
			// 0..100 are passed through unchanged.
			m_oVideoPlayer.setVolume (iPercent / 100.0f);
		} //if
	}

	// show/hide the video layer
	public void VideoSetVisible (boolean fVisible) {
		if (null != m_oVideoPlayer) {
			// if we are supposed to be visible and we're not visible, the show
			if (fVisible && View.VISIBLE != m_oVideoPlayer.getVisibility ()) {
				// a player hidden earlier was removed from the layout, so it is added back before
				// it is shown. The visibility checks make repeated calls do nothing.
				if (null == m_oVideoPlayer.getParent ()) {
					getDirectorActivity ().getContentLayout  ().addView (m_oVideoPlayer);
				} //if
				m_oVideoPlayer.setVisibility (View.VISIBLE);
				m_oVideoPlayer.activate (true);
				
			} else if (!fVisible && View.INVISIBLE != m_oVideoPlayer.getVisibility ()) {
				// hiding deactivates the player before it is made invisible and removed from the
				// layout.
				m_oVideoPlayer.activate (false);
				m_oVideoPlayer.setVisibility (View.INVISIBLE);
				getDirectorActivity ().getContentLayout  ().removeView (m_oVideoPlayer);
				
			} //if
		} //if
	}
	
	// start playing a sound effect
	public void SoundPlay (String strAsset, int iVolume, boolean fLoop) {		
		DirectorAppActivity oActivity = getDirectorActivity ();
		// as with video volume, 100 maps to 1.0f. A failed play is only logged.
		if (!oActivity.getSoundManager ().play (oActivity.getApplicationContext (), strAsset, iVolume / 100.0f, fLoop)) {
			Log.e (LOG_TAG, "Error playing sound: " + (null == strAsset ? "" : strAsset));
		} //if
	}
	
	// set the volume for an existing soundused by the runtime
	public void SoundFadeTo (String strAsset, int iVolume, int iDuration, boolean fPause) {
		if (!getDirectorActivity ().getSoundManager ().fadeTo (strAsset, iVolume / 100.0f, iDuration, fPause)) {
			Log.e (LOG_TAG, "Error fading sound: " + (null == strAsset ? "" : strAsset));
		} //if		
	}
	
	// resume a sound effect used by the runtime
	public void SoundResume (String strAsset) {
		DirectorAppActivity oActivity = getDirectorActivity ();
		// a null or empty asset name applies the call to all sounds. The same rule holds for
		// SoundPause and SoundStop.
		if (null != strAsset && strAsset.length () > 0) {
			oActivity.getSoundManager ().resume (strAsset);
		} else {
			oActivity.getSoundManager ().resume ();
		} //if
	}
	
	// temporarily stop a sound effect used by the runtime
	public void SoundPause (String strAsset) {
		DirectorAppActivity oActivity = getDirectorActivity ();
		if (null != strAsset && strAsset.length () > 0) {
			oActivity.getSoundManager ().pause (strAsset);
		} else {
			oActivity.getSoundManager ().pause ();
		} //if
	}
	
	// stop a sound effect used by the runtime
	public void SoundStop (String strAsset) {
		DirectorAppActivity oActivity = getDirectorActivity ();
		if (null != strAsset && strAsset.length () > 0) {
			oActivity.getSoundManager ().stop (strAsset);
		} else {
			oActivity.getSoundManager ().stop ();
		} //if
	}
	
	// play a platform sound effect
	public void PlayPlatformSoundEffect (int iTypeID) {
		final int iEffectID = getPlatformSoundEffectIdForType (iTypeID);
		// SoundEffectConstants.CLICK is 0, so the test has to be >= 0. Unknown types map to -1 and
		// play nothing.
		if (0 <= iEffectID) {
			// play a standard sounds associated with a view
			getDirectorActivity ().getContentLayout ().playSoundEffect (iEffectID);
		} //if
	}
	
	// retrieve the id of the platform sound effect for the specified type
	public int getPlatformSoundEffectIdForType (int iTypeID) {
		int iResult = -1;
		switch (iTypeID) {
		case SoundEffectType.CLICK:
			iResult = SoundEffectConstants.CLICK;
			break;
		}
		return iResult;
	}
	
	// retrieve the data associated with a pending notification
	public String NotificationGetPendingData () {
		String strValue = "";
		try {			
			// the pending data is read from the "com.pushwoosh.pushnotifications" preferences. A
			// missing key or any exception gives "".
			SharedPreferences oSharedPreferences = getDirectorActivity ().getSharedPreferences("com.pushwoosh.pushnotifications", Context.MODE_PRIVATE);
		    strValue = oSharedPreferences.getString ("dm_ext_pending_notification_data", "");		    
		} catch (Exception oException) {
			oException.printStackTrace ();
		} //if
		return strValue;
	}
	
	// clear the data associated with a pending notification
	public void NotificationClearPendingData () {
		try {			
			SharedPreferences oSharedPreferences = getDirectorActivity ().getSharedPreferences("com.pushwoosh.pushnotifications", Context.MODE_PRIVATE);
			SharedPreferences.Editor oEditor = oSharedPreferences.edit ();
			// clearing writes "" rather than removing the key. It matches the "" default above, so
			// both read as no data. commit writes synchronously.
			oEditor.putString ("dm_ext_pending_notification_data", "");
			oEditor.commit ();
		} catch (Exception oException) {
			oException.printStackTrace ();
		} //if
	}
	
	// show a quick text message on top of the interface
	public void ToastShow (final String strToastText) {
		// a null or empty text shows nothing. The toast itself is posted to the UI thread.
		if (null != strToastText && strToastText.length () > 0) {
			getDirectorActivity ().runOnUiThread (new Runnable () {
				@Override
				public void run () {
					Toast.makeText (getDirectorActivity (), strToastText, Toast.LENGTH_LONG).show ();
				}
			});
		} //if
	}
	
	/*** SONY CAMERA-SPECIFIC CALLBACK ***/		
	
	// query whether Sony camera add-on mode is supported
	boolean SonyCameraModeIsSupported () {
		return SonyCameraManager.isCameraModeSupported ();
	}
	
	// query whether the application is running in Sony camera-mode,
	// in which case we disable all UI elements normally present outside the capture view and forward the intents
	boolean SonyCameraModeIsInCameraMode () {
		// camera mode needs both the add-on support check and a launch from the add-on.
		return SonyCameraModeIsSupported () && SonyCameraManager.isLaunchedFromSonyCameraAddon (getDirectorActivity ());
	}
	
	// perform initializations specific to running in Sony camera mode
	void SonyCameraModeInitialize () {
		// Add a listener to handle new intents
		getDirectorActivity ().setOnNewIntentListener (getActivityNewIntentListener ());
	}
	
	// prepare the Sony add-on camera mode selector for use
	void SonyCameraModePrepareSelector () {
		// the old manager and its proxy screen are released before a new one is made, so the
		// selector always starts from a fresh instance.
		removeSonyCameraManager ();
		getSonyCameraManager ();
	}
	
	// show the Sony add-on camera mode selector without
	// passing a view containing a 'Change Mode' button
	void SonyCameraModeShowSelector () {
		getSonyCameraManager ().openCapturingModeSelector ();
	}
	
	// remove an existing Sony add-on camera manager
	void removeSonyCameraManager () {
		if (null != m_oCameraManager) {
			if (m_oCameraManager.getCameraModeScreen () instanceof View) {
				getDirectorActivity ().removeFromContentLayout ((View)m_oCameraManager.getCameraModeScreen ());
			} //if
			m_oCameraManager.release ();
			m_oCameraManager = null;
		} //if		
	}
	
	// retrieve an instance of the camera add-on manager,
	// creating a proxy screen for the cameramode to draw the button if needed
	SonyCameraManager getSonyCameraManager () {
		// the manager is created once and reused until removeSonyCameraManager runs.
		if (null != m_oCameraManager) {
			return m_oCameraManager;
		} //if
		
		SonyCameraManager.CameraModeBaseScreen screen = new SonyCameraManager.CameraModeBaseScreen (getDirectorActivity ()) {
			
			@Override
			public void onActivityResume () {
				super.onActivityResume ();				
				if (null != m_oCameraAddonManager) {
					m_oCameraAddonManager.onActivityResume ();
				} //if				
			}
			
			@Override
			public void onActivityPause () {
				super.onActivityPause ();				
				if (null != m_oCameraAddonManager) {
					m_oCameraAddonManager.onActivityPause ();
				} //if				
			}
			
			@Override
			public boolean onActivityKeyBackDown (KeyEvent event) {
				// with no add-on manager the back key is not consumed.
				return (null != m_oCameraAddonManager && m_oCameraAddonManager.onKeyBackDown (event));
			}
			
			@Override
			public void onCameraModeSelectorShown () {
				this.bringToFront ();
				// the selector is brought to the front and reported to native code with its type as
				// current and UNDEFINED as previous.
				VideoDirector.this.ViewTransitionCompletedCallback (getScreenType (), ScreenType.UNDEFINED);
			}
			
			@Override
			public void onCameraModeSelectorHidden () {
				// the hide report is skipped once Shutdown has been requested, so native code gets
				// no view change during shutdown.
				if (!VideoDirector.this.m_fShutdown) {
					VideoDirector.this.ViewTransitionCompletedCallback (ScreenType.UNDEFINED, getScreenType ());
				} //if
			}

			@Override
			public Button getCameraModeSelectorButton () {
				// null means the selector is shown without a "Change Mode" button view.
				return null;
			}

			@Override
			public void addCameraModeSelectorViewContainer (View view) {
				ViewGroup.LayoutParams oLayoutParams = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				this.addView (view, oLayoutParams);
			}

			@Override
			public void removeCameraModeSelectorViewContainer (View view) {
				this.removeView (view);
			}

			@Override
			public int getScreenType () {
				// the type of this screen as reported to native code in the shown and hidden
				// callbacks.
				return ScreenType.SONY_CAMERA_MODE_SELECTOR;
			}

			// for debugging purposes
			@Override
			public String getScreenName () {
				return "Sony Camera Mode Selector";
			}
			
		};		
		// the proxy screen joins the content layout before the manager is built around it. The
		// screen and the manager then hold references to each other.
		getDirectorActivity ().addToContentLayout  (screen);
		m_oCameraManager = new SonyCameraManager (getDirectorActivity (), screen);
		screen.setCameraAddonManager (m_oCameraManager);		

		return m_oCameraManager;
	}
	
	/*** ANALYTICS METHODS ***/
	
	// forces a dispatch of any pending analytics
	public void TrackingDispatch () {
		getDirectorActivity ().trackingDispatch ();
	}
	
	// track a view
	public void TrackScreenView (String strPage) {
		getDirectorActivity ().trackScreenView (strPage);
	}
	
	// track an event
	public void TrackEvent (String strCategory, String strAction, String strLabel, int iValue) {
		getDirectorActivity ().trackEvent (strCategory, strAction, strLabel, iValue);
	}
	
	// track a timing
	public void TrackTiming (String strCategory, int iValue, String strName, String strLabel) {
		getDirectorActivity ().trackTiming (strCategory, iValue, strName, strLabel);
	}
	
	// track a purchase
	public void TrackPurchase (String strTransactionID, String strAffiliation, String strSKU, String strName, int iPrice) {
		getDirectorActivity ().trackPurchase (strTransactionID, strAffiliation, strSKU, strName, iPrice);
	}
	
	// track a product action click
	public void TrackProductActionClick (String strAction, String strSKU, String strName, int iPrice, String strCouponCode) {
		getDirectorActivity ().trackProductActionClick (strAction, strSKU, strName, iPrice, strCouponCode);
	}
	
	// track a step in the checkout
	public void TrackProductActionCheckout (String strAction, String strCheckoutOption, String strCouponCode, int iStep) {
		getDirectorActivity ().trackProductActionCheckout (strAction, strCheckoutOption, strCouponCode, iStep);
	}
	
	/*** MARKETING MANAGER METHODS ***/	
	
	protected Appirater m_oAppirater;
	
	// initialize marketing manager
	public void AppiraterInit (
		final String strAppId, 
		final int appDaysUntilPrompt,
		final int appUsesUntilPrompt,
		final int appSignificantEventsUntilPrompt,
		final int appTimeBeforeReminding,
		final String appTitle,
		final String appMessage,
		final String appCancelButton,
		final String appRateButton,
		final String appRateLaterButton
	) {
		// the analytics events of the prompt manager go through the activity, like every other
		// tracking call.
		m_oAppirater = new Appirater (
			getDirectorActivity (), 
			strAppId,
			appDaysUntilPrompt,
			appUsesUntilPrompt,
			appSignificantEventsUntilPrompt,
			appTimeBeforeReminding,
			appTitle,
			appMessage,
			appCancelButton,
			appRateButton,
			appRateLaterButton
		) {
			@Override
			public void trackEvent(String category, String action, String label, int value) {
				getDirectorActivity ().trackEvent (category, action, label, value);
			}
		};
	}
	
	// marketing manager method for reporting launch
	public void AppiraterReportLaunch () {
		// calls made before AppiraterInit do nothing. After it, reports run on the UI thread.
		if (null != m_oAppirater) {
			LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
				@Override
				public void run () {
					m_oAppirater.reportLaunch ();
				}
			});
		} //if
	}
	
	// marketing manager method for reporting events
	public void AppiraterReportEvent () {
		if (null != m_oAppirater) {
			LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
				@Override
				public void run () {
					m_oAppirater.reportEvent ();
				}
			});
		} //if
	}
	
	// marketing manager method for showing review messages
	public void AppiraterShowMessage () {
		if (null != m_oAppirater) {
			LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
				@Override
				public void run () {
					m_oAppirater.showMessage ();
				}
			});
		} //if
	}
	
	/*** REFERRALS MANAGER METHODS ***/
	
	// flag indicating whether device supports referrals manager (Android 4.0 and above)
	protected boolean isReferralsSupported () {	
		// all referral calls do nothing below SDK 14.
		return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}
	
	// initialize referrals handling for a specified referrals app key	
	public void ReferralsInit (String branchKey) {
		if (isReferralsSupported ()) {
			try {
				final ReferralsManager manager = getDirectorActivity ().initializeReferralsManager (branchKey);
				manager.setInitializationListener (new ReferralsManager.InitializationListener () {
					@Override
					public void onInitializationCompleted (JSONObject json) {
						try {
							if (null != json) {
								VideoDirector.this.ReferralsInitDataReceivedCallback (json.toString ());
							} else {
								VideoDirector.this.ReferralsInitDataReceivedCallback ("");
							} //if
						} catch (Exception oException) {
							oException.printStackTrace ();
						} //if
					}					
				});
				// the listener is registered before the session starts, so initialization data
				// can't arrive before there is a handler for it.
				manager.intializeSession (getDirectorActivity ().getIntent ());
			} catch (Exception oException) {
				oException.printStackTrace ();
			} //try
		} //if		
	}
	
	// identify a user in the referrals manager
	public void ReferralsIdentifyUser (String userId) {
		if (isReferralsSupported ()) {
			final ReferralsManager manager = getDirectorActivity ().getReferralsManager ();
			if (null != manager) {
				try {
					manager.identifyUser (userId);
				} catch (Exception oException) {
					oException.printStackTrace ();
				} //try				
			} //if
		} //if
	}
	
	// create a referral link for a given set of tags
	public void ReferralsCreateReferralLink (String tags, String jsonData) {
		if (isReferralsSupported ()) {
			final ReferralsManager manager = getDirectorActivity ().getReferralsManager ();
			if (null != manager) {
				try {
					ArrayList<String> listTags = new ArrayList<String> ();
					if (null != tags && tags.length () > 0) {
						// split drops trailing empty entries but keeps inner ones. For example
						// "a,,b," gives ["a","","b"]; null or "" gives an empty list.
						String aryTagArray[] = tags.split (",");
						listTags = new ArrayList<String>(Arrays.asList(aryTagArray));
					} //if
					JSONObject jsonObject = new JSONObject ();
					if (null != jsonData && jsonData.length () > 0) {
						try {
							// JSON that can't be parsed is logged, and an empty object is sent
							// instead.
							jsonObject = new JSONObject (jsonData);
						} catch (JSONException e) {
							e.printStackTrace ();
						} //try
					} //if
					
					manager.createReferralLink (listTags, jsonObject, new ReferralsManager.ReferralLinkCreationListener () {
						@Override
						public void onReferralLinkCreated (String link) {
							// a null link is passed to native code as "".
							if (null == link) {
								link = "";
							} //if
							VideoDirector.this.ReferralsCreateReferralLinkCallback (link);
						}
					});
				} catch (Exception oException) {
					oException.printStackTrace ();
				} //try				
			} //if
		} //if
	}
	
	// report a referral event
	public void ReferralsReportEvent (String event, String jsonData) {
		if (isReferralsSupported ()) {
			final ReferralsManager manager = getDirectorActivity ().getReferralsManager ();
			if (null != manager) {
				try {
					JSONObject jsonObject = new JSONObject ();
					if (null != jsonData && jsonData.length () > 0) {
						try {
							jsonObject = new JSONObject (jsonData);
						} catch (JSONException e) {
							e.printStackTrace ();
						} //try
					} //if

					
					manager.reportEvent (event, jsonObject);
				} catch (Exception oException) {
					oException.printStackTrace ();
				} //try				
			} //if
		} //if		
	}
	
	/*** FACEBOOK/SOCIAL MANAGER METHODS ***/	
	
	// handle Facebook library initialization requests from native
	public void PicaFacebookInitialize () {
		try {			
			final FacebookManager oManager = getDirectorActivity ().getFacebookManager ();
			// startup only records an event when a session already exists.
			if (oManager.isLoggedIn ()) {
				TrackEvent ("user_info", "facebook_logged_in_auto", "", -1);
			} //if
		} catch (Exception oException) {
			Log.e (LOG_TAG, "Error initializing Facebook: " + oException.getMessage ());
			oException.printStackTrace ();
		} //try
	}
	
	// handle Facebook login requests from native	
	public void PicaFacebookLogin () {
		LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
			@Override
			public void run () {
				try {			
					final FacebookManager oManager = getDirectorActivity ().getFacebookManager ();
					if (!oManager.isLoggedIn ()) {						
						oManager.setSessionStatusCallback (new Session.StatusCallback () {
							@Override
							public void call (Session session, SessionState state, Exception exception) {
								// only open, closed or error states end a login attempt.
								// Intermediate states are ignored.
								if (session.isOpened () || session.isClosed () || null != exception) {
									final boolean isConnected = session.isOpened ();
									VideoDirector.this.PicaFacebookLoginCallback (isConnected);
									// the callback removes itself after its first final state, so
									// later session changes don't report again.
									getDirectorActivity ().getFacebookManager ().setSessionStatusCallback (null);														
									if (isConnected) {
										TrackEvent ("user_info", "facebook_logged_in", "", -1);						
									} //if
								} //if
							}
						});
						oManager.login ();
					} else {
						// an existing session reports success at once, with no login flow.
						VideoDirector.this.PicaFacebookLoginCallback (true);
					} //if
				} catch (Exception oException) {
					Log.e (LOG_TAG, "Error logging into Facebook: " + oException.getMessage ());
					oException.printStackTrace ();
					// an exception during login is reported as not logged in, so native code
					// always gets an answer.
					VideoDirector.this.PicaFacebookLoginCallback (false);
				} //try				
			}
		});
	}
	
	// handle Facebook logout requests from native	
	public void PicaFacebookLogout () {
		LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
			@Override
			public void run () {
				try {
					getDirectorActivity ().getFacebookManager ().logout ();
				} catch (Exception oException) {
					Log.e (LOG_TAG, "Error logging out of Facebook: " + oException.getMessage ());
					oException.printStackTrace ();
				} //try
			}
		});
	}
	
	// handle Facebook status requests from native
	public boolean PicaFacebookIsLoggedIn () {		
		boolean isLoggedIn = false;		
		try {
			isLoggedIn = getDirectorActivity ().getFacebookManager ().isLoggedIn ();
		} catch (Exception oException) {
			Log.e (LOG_TAG, "Error checking Facebook session status: " + oException.getMessage ());
			oException.printStackTrace ();
		} //try		
		return isLoggedIn;
	}
	
	// handle Facebook user info requests from native
	public PicaFacebookUserInfo PicaFacebookGetUserInfo () {
		// m_strData stays "" when there is no user or the lookup throws. Otherwise it holds the
		// user's JSON.
		final PicaFacebookUserInfo oInfo = new PicaFacebookUserInfo ();
		try {
			final GraphUser oUser = getDirectorActivity ().getFacebookManager ().getUserInfo ();
			if (null != oUser) {
				oInfo.m_strData = oUser.getInnerJSONObject ().toString ();
							}
		} catch (Exception oException) {
			Log.e (LOG_TAG, "Error retrieving Facebook user: " + oException.getMessage ());
			oException.printStackTrace ();
		} //try		
		
		return oInfo;
	}
	
	// handle Facebook dialog requests from native
	public void PicaFacebookShowDialog (final String _cszAction, final String[] _rInputParameters) {
		LoaderAPI.getActivity ().runOnUiThread (new Runnable () {
			@Override
			public void run () {
				try {			
					final FacebookManager oManager = getDirectorActivity ().getFacebookManager ();				
					Bundle params = new Bundle ();
					// input parameters are read as flat key/value pairs. For example
					// {"k1","v1","k2","v2","k3"} has length 5, so 5 / 2 = 2 pairs are stored and
					// the unpaired "k3" is ignored. An empty array gives an empty bundle.
					final int iNumItems = _rInputParameters.length / 2;
					for (int i = 0; i < iNumItems; ++i) {
						params.putString (_rInputParameters [i * 2], _rInputParameters [i * 2 + 1]);
					} //for
		        
					oManager.showDialogWithoutNotificationBar (_cszAction, params, new WebDialog.OnCompleteListener () {
						@Override
						public void onComplete (Bundle values, FacebookException error) {
							boolean _fSuccess = false;
							String _strPostId = "";							
							// any dialog error counts as failure. With no error the dialog counts
							// as a success even when values is null or has no "post_id"; in that
							// case the post id sent to native code is "".
							if (null != error) {
								Log.e (LOG_TAG, "Facebook Dialog Error: " + error.getMessage ());
							} else {
								_fSuccess = true;
								if (null != values) {
									_strPostId = values.getString ("post_id");
									if (null == _strPostId) _strPostId = "";
								} //if
							} //if
							
							VideoDirector.this.PicaFacebookShowDialogCallback (_fSuccess, _strPostId);
						}
						});
				} catch (Exception oException) {
					Log.e (LOG_TAG, "Error showing Facebook dialog: " + oException.getMessage ());
					oException.printStackTrace ();
					// failures thrown while setting up the dialog reach native code through the
					// same callback, with (false, ""), so the native side always gets an answer.
					VideoDirector.this.PicaFacebookShowDialogCallback (false, "");
				} //try
			}
		});
	}
	
	/*** ADVERTISING METHODS ***/	
	
	// helper that creates an interstitial completion listener invoked once the fullscreen ad is completed
	protected AdManager.AdManagerListener m_oAdManagerListener;
	protected AdManager.AdManagerListener getAdManagerListener () {
		// one listener instance is shared, and it is set again before every fetch and show.
		if (null == m_oAdManagerListener) {
			m_oAdManagerListener = new AdManager.AdManagerListener () {
				
				@Override
				public void onShowFullScreenAdCompletion (int iResult) {
					VideoDirector.this.AdvertisingFullscreenAdCompletionCallback (iResult);
				}
				
			};
		} //if
		return m_oAdManagerListener;
	}
	
	// fetch a fullscreen ad
	public void AdvertisingFetchFullscreenAd () {
		final AdManager oAdManager = getDirectorActivity ().getAdManager ();
		oAdManager.setAdManagerListener (getAdManagerListener ());
		oAdManager.fetchFullScreenAd ();		
	}
	
	// show a fullscreen ad, if fetched successfully
	public void AdvertisingShowFullscreenAd () {
		final AdManager oAdManager = getDirectorActivity ().getAdManager ();
		oAdManager.setAdManagerListener (getAdManagerListener ());
		oAdManager.showFullScreenAd ();		
	}
	
	// set the list of mediation networks to discover
	public void AdvertisingSetNetworkList (String strNetworks) {
		final AdManager oAdManager = getDirectorActivity ().getAdManager ();
		oAdManager.setNetworkList (strNetworks);
	}
	
	// initialize the SponsorPay advertising mediation network
	public void AdvertisingSetupNetworkSponsorPay (String strAppId, String strSecurityToken, String strUserId, String strCurrency) {
		final AdManager oAdManager = getDirectorActivity ().getAdManager ();
		oAdManager.setupNetworkSponsorPay (strAppId, strSecurityToken, strUserId, strCurrency);		
	}
	
	/*** CRASH HANDLING HELPERS ***/
	
	// specify the path to use for generating native crash dumps
	public native void SetupBreakpad (String strCrashDirectoryPath);	
	
	// verify that a crash reporting app id is configured
	public void InitNdkCrashHandler () {
    	try {
    		String strHockeyAppApiKeyId = getDirectorActivity ().getHockeyAppId ();
        	// an empty id is only logged. Nothing else is done here.
        	if (strHockeyAppApiKeyId.isEmpty ()) {
        		Log.e (LOG_TAG, "Invalid HockeyApp api key ID");
        	} //if
	    } catch (Exception oException) {
			Log.e (LOG_TAG, oException.getMessage ());
			oException.printStackTrace ();
	    } //try
	}

	/*** LOGGING HELPER ***/
	
	// map libavutil log levels to Android log priorities
	public void SystemLog (int iLevel, String msg) {
		// libavutil levels get more severe as the number goes down, so each test uses <= against
		// the upper bound of its band. For example 8 or 16 logs as error, 20 as warning, 32 as
		// info, and 40 or 48 as debug.
		if (iLevel <= AvLogLevel.AV_LOG_ERROR) {
			Log.e (LOG_TAG, msg); 
		} else if (iLevel <= AvLogLevel.AV_LOG_WARNING) {
			Log.w (LOG_TAG, msg);
		} else if (iLevel <= AvLogLevel.AV_LOG_INFO) {
			Log.i (LOG_TAG, msg); 
		} else {
			Log.d (LOG_TAG, msg);
		} //if		
	}
	
	/*** BEGIN INTERFACE TO NATIVE ***/	
	public native void ViewTransitionCompletedCallback (int currentType, int previousType);
	public native void ButtonClickedCallback (int iID);
	public native void StartVideoRecorderCallback (String strDestinationPath, int iMode, boolean fVideoRecorded);
	public native void StartVideoEditorCallback (String strDestinationPath, int iMode, int iOffsetMs, boolean fVideoEdited);
	public native void VideoOnPreparedCallback ();
	public native void VideoOnErrorCallback ();
	public native void VideoOnCompletionCallback ();
	public native void GetStringPropertyAsyncCallback (int iProperty, String strValue);
	public native void SonyCameraModeOnNewIntentCallback ();
	public native void SharingActivityProgressCallback (int iProgressPercent);
	public native void SharingActivityPerformedCallback (boolean fOk, int iAction);
	public native void ReferralsInitDataReceivedCallback (String strData);
	public native void ReferralsCreateReferralLinkCallback (String url);
	public native void PicaFacebookLoginCallback (boolean isLoggedIn);
	public native void PicaFacebookShowDialogCallback (final boolean fSuccess, final String strPostId);
	public native void AdvertisingFullscreenAdCompletionCallback (int iResult);
	/*** END INTERFACE TO NATIVE ***/	
}
