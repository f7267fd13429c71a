/*
 * Robolectric tests of the facts the director reads from the platform: country and language,
 * numbered string properties, the asynchronous property path with its account picker, installed
 * applications, content existence and storage directories. Tests set values through Robolectric
 * shadows of telephony, Wi-Fi, settings, accounts, the package manager and the environment, then
 * compare the director's answers. Asynchronous answers arrive as strings in director.m_asCalls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

public class PlatformFactsTest extends AppTest {

	/**
	 * Fetched again on each call, so every shadowOf call acts on the activity's telephony service.
	 */
	private TelephonyManager telephony () {
		return (TelephonyManager) activity.getSystemService (Context.TELEPHONY_SERVICE);
	}

	@Test
	public void countryComesFromTheSimElseFromTheLocale () {
		// The SIM country is lowercased, so "DE" gives "de". An empty SIM country falls back to
		// the default locale's country, lowercased.
		shadowOf (telephony ()).setSimCountryIso ("DE");
		assertEquals ("de", director.GetISO3Country ());
		shadowOf (telephony ()).setSimCountryIso ("");
		assertEquals (Locale.getDefault ().getCountry ().toLowerCase (), director.GetISO3Country ());
		assertEquals (Locale.getDefault ().getLanguage (), director.GetISO3Language ());
	}

	@Test
	public void stringPropertiesOfEveryType () {
		// The MAC address reaches the director through the connection info set on the shadow Wi-Fi
		// manager.
		WifiInfo oWifi = ShadowWifiInfo.newInstance ();
		shadowOf (oWifi).setMacAddress ("aa:bb:cc:dd:ee:ff");
		shadowOf ((WifiManager) activity.getSystemService (Context.WIFI_SERVICE)).setConnectionInfo (oWifi);
		Settings.Secure.putString (activity.getContentResolver (), Settings.Secure.ANDROID_ID, "install-1");
		shadowOf (telephony ()).setNetworkOperatorName ("NetOp");
		shadowOf (telephony ()).setSimOperatorName ("SimOp");
		AccountManager oAccounts = AccountManager.get (activity);
		shadowOf (oAccounts).addAccount (new Account ("first@gmail.com", "com.google"));
		shadowOf (oAccounts).addAccount (new Account ("not an address", "com.other"));
		shadowOf (oAccounts).addAccount (new Account ("me@work.org", "com.other"));
		shadowOf (oAccounts).addAccount (new Account ("second@gmail.com", "com.google"));

		// Types map by number: 1 is the OS release, 2 the Wi-Fi MAC, 3 ANDROID_ID, 4 the brand, 5
		// the model and 6 the network operator name.
		assertEquals (Build.VERSION.RELEASE, director.GetStringProperty (1));
		assertEquals ("aa:bb:cc:dd:ee:ff", director.GetStringProperty (2));
		assertEquals ("install-1", director.GetStringProperty (3));
		assertEquals (Build.BRAND, director.GetStringProperty (4));
		assertEquals (Build.MODEL, director.GetStringProperty (5));
		assertEquals ("NetOp", director.GetStringProperty (6));
		// Play services is missing: no advertising id, tracking not limited
		assertEquals ("", director.GetStringProperty (7));
		assertEquals ("0", director.GetStringProperty (8));
		// Type 9 joins, in the order added, the names of accounts that look like addresses,
		// skipping "not an address". Type 10 gives only the first account of type "com.google".
		assertEquals ("first@gmail.com,me@work.org,second@gmail.com", director.GetStringProperty (9));
		assertEquals ("first@gmail.com", director.GetStringProperty (10));
		// The synchronous call answers "" for 0, for the picker types 11 and 12, and for an
		// unknown 99.
		for (int iType : new int [] {0, 11, 12, 99}) {
			assertEquals ("", director.GetStringProperty (iType));
		} //for

		// An empty network operator name falls back to the SIM operator name.
		shadowOf (telephony ()).setNetworkOperatorName ("");
		assertEquals ("SimOp", director.GetStringProperty (6));
	}

	@Test
	public void accountFreePropertiesAreEmpty () {
		// With no accounts added, both account types give "".
		assertEquals ("", director.GetStringProperty (9));
		assertEquals ("", director.GetStringProperty (10));
	}

	@Test
	public void asyncPropertyArrives33MsLater () {
		// Nothing is recorded after 32 ms; one more millisecond delivers the callback, so the
		// delay is 33 ms.
		director.GetStringPropertyAsync (4);
		idle (32);
		assertTrue (director.m_asCalls.isEmpty ());
		idle (1);
		assertEquals (Arrays.asList ("GetStringPropertyAsyncCallback (4, " + Build.BRAND + ")"), director.m_asCalls);
	}

	@Test
	public void chosenAccountComesFromThePicker () {
		// Type 12 starts the account picker with alwaysPromptForAccount true; type 11 starts it
		// with false.
		director.GetStringPropertyAsync (12);
		Intent oPicker = shadowOf (activity).getNextStartedActivityForResult ().intent;
		assertTrue (oPicker.getBooleanExtra ("alwaysPromptForAccount", false));
		// a result for another request is not the picker's
		shadowOf (activity).callOnActivityResult (1, Activity.RESULT_OK, new Intent ());
		assertTrue (director.m_asCalls.isEmpty ());
		shadowOf (activity).receiveResult (oPicker, Activity.RESULT_OK,
			new Intent ().putExtra (AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));

		director.GetStringPropertyAsync (11);
		oPicker = shadowOf (activity).getNextStartedActivityForResult ().intent;
		assertFalse (oPicker.getBooleanExtra ("alwaysPromptForAccount", true));
		// A cancelled pick answers with an empty value, giving "(11, )".
		shadowOf (activity).receiveResult (oPicker, Activity.RESULT_CANCELED, null);
		assertEquals (Arrays.asList ("GetStringPropertyAsyncCallback (12, me@gmail.com)",
			"GetStringPropertyAsyncCallback (11, )"), director.m_asCalls);
	}

	/**
	 * Registers a package with the shadow package manager. iFlags goes into applicationInfo.flags,
	 * so FLAG_SYSTEM marks a system app.
	 */
	private void install (String strPackage, int iFlags) {
		PackageInfo oInfo = new PackageInfo ();
		oInfo.packageName = strPackage;
		oInfo.applicationInfo = new ApplicationInfo ();
		oInfo.applicationInfo.packageName = strPackage;
		oInfo.applicationInfo.flags = iFlags;
		shadowOf (activity.getPackageManager ()).installPackage (oInfo);
	}

	@Test
	public void installedApplicationsAreTheNonSystemOnesMatchingThePrefixes () {
		install ("com.google.android.youtube", 0);
		install ("com.google.android.gm", ApplicationInfo.FLAG_SYSTEM);
		install ("com.facebook.katana", 0);
		install ("org.other.app", 0);

		// Prefixes are comma separated. The YouTube package matches both "com.google." and
		// "com.google.android." yet appears once, and the system "gm" package is left out. An
		// empty list matches every non-system package, including the app's own.
		assertEquals ("com.facebook.katana,com.google.android.youtube",
			sorted (director.GetInstalledApplications ("com.google.,com.facebook.,com.google.android.")));
		assertEquals ("", director.GetInstalledApplications ("net."));
		assertEquals ("com.facebook.katana,com.google.android.youtube,com.obmedor.fxguru,org.other.app",
			sorted (director.GetInstalledApplications ("")));
	}

	/**
	 * Sorting lets the order-free result be compared. "" splits into one empty name and joins back
	 * to "".
	 */
	private static String sorted (String strList) {
		String [] asNames = strList.split (",");
		Arrays.sort (asNames);
		return String.join (",", asNames);
	}

	/** A content provider with one readable item, "ok"; "denied" is refused. */
	public static class ItemProvider extends EmptyProvider {
		@Override public AssetFileDescriptor openAssetFile (Uri oUri, String strMode) throws FileNotFoundException {
			// A SecurityException for "/denied" and a FileNotFoundException for any path but
			// "/ok". ContentExists must turn both into false.
			if (oUri.getPath ().equals ("/denied")) throw new SecurityException ();
			if (!oUri.getPath ().equals ("/ok")) throw new FileNotFoundException ();
			// MODE_CREATE creates the empty item file on first open, so "/ok" opens without setup.
			File oItem = new File (getContext ().getFilesDir (), "item");
			return new AssetFileDescriptor (ParcelFileDescriptor.open (oItem, ParcelFileDescriptor.MODE_READ_ONLY | ParcelFileDescriptor.MODE_CREATE), 0, 0);
		}
	}

	@Test
	public void contentExistsOnlyWhenItOpens () {
		Robolectric.setupContentProvider (ItemProvider.class, "com.example.items");
		assertTrue (director.ContentExists ("content://com.example.items/ok"));
		assertTrue (director.ContentExists ("custom-resource:///raw/fxguru_logo_animation"));
		assertFalse (director.ContentExists ("custom-resource:///raw/no_such_video"));
		assertFalse (director.ContentExists ("content://com.example.items/missing"));
		assertFalse (director.ContentExists ("content://com.example.items/denied"));
	}

	@Test
	public void directoriesWithStorageMountedOrNot () {
		assertEquals (activity.getFilesDir ().getAbsolutePath (), director.GetFileDir ());
		// With storage removed both external directories are "", while the files dir is still
		// answered.
		ShadowEnvironment.setExternalStorageState (Environment.MEDIA_REMOVED);
		assertEquals ("", director.GetExternalStorageDir ());
		assertEquals ("", director.GetExternalFileDir ());
		ShadowEnvironment.setExternalStorageState (Environment.MEDIA_MOUNTED);
		assertEquals (Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_MOVIES).getAbsolutePath (), director.GetExternalStorageDir ());
		assertEquals (activity.getExternalFilesDir (null).getAbsolutePath (), director.GetExternalFileDir ());
	}
}
