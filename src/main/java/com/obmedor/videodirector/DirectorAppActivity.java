/*
 * Hosts the app's Marmalade loader screen and a stack of BaseScreen views placed in the loader's
 * top-level layout, and passes each lifecycle event, key press and activity result on to those
 * screens. getViewScreens rebuilds the screen list from the layout's children on every call, in
 * child order. Lifecycle events therefore reach screens first to last, while Back, Camera and
 * Focus keys are offered last to first. The Facebook, ad and referrals managers are created only
 * on request and are notified of events only once they exist. The sound manager exists from
 * construction. The Flurry session opens in onStart and ends in onStop, and the time from onStart
 * to removing the splash screen is reported as the loading time.
 */
package com.obmedor.videodirector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.obmedor.advertising.AdManager;
import com.obmedor.social.facebook.FacebookManager;

import java.io.IOException;
import java.util.ArrayList;

public class DirectorAppActivity extends LoaderActivity {

    public final static boolean BUGSENSE_ENABLED = false;

    //**************************************************************************
    // protected consts

    protected final static boolean VERBOSE_DEBUG = false;

    protected final static String LOG_TAG = "DirectorAppActivity";

    /**
     * Both splash values are passed unchanged to the SplashScreen constructor in addSplashScreen.
     */
    protected final static String SPLASH_CONTENT_RESOURCE_PATH = "/raw/fxguru_logo_animation";
    protected final static int SPLASH_LOOP_SEEK_POSITION = 0;



    //**************************************************************************
    // members

    // SPLASH
    protected SplashScreen             m_screenSplash;

    // SOUND MANAGER
    protected SoundManager             m_oSoundManager = new SoundManager();

    // APP START TIME MEASUREMENT
    protected long                     m_lStartTimeMs = 0;

    // ACTIVITY DIALOGS
    protected AlertDialog m_oCurrentAlertDialog;



    //**************************************************************************
    // Activity methods


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The base loader activity must finish its own setup before the native libraries load and
        // the screens are notified.
        super.onCreate(savedInstanceState);

        //-----------------------------------------------------------------
        // Load native libraries explicitly on API level 23
        //-----------------------------------------------------------------

        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.M ) {
            // This block runs only when SDK_INT is exactly 23, not on later levels.
            Log.d(LOG_TAG, "DirectorAppActivity::onCreate, loading libraries [Start]");

            // The property may be null, so the log line prints "none" in that case.
            String sJavaLibraryPath = System.getProperty("java.library.path");
            Log.d(LOG_TAG, "DirectorAppActivity::onCreate, java.library.path: " + (sJavaLibraryPath == null ? "none" : sJavaLibraryPath));

            // The libraries load in array order, so the billing library is loaded before the main
            // one.
            final String[] asLibrariesToLoad = new String[] {
                    "s3eAndroidGooglePlayBilling",
                    "VideoDirector"
            };
            // Each library has its own try block, so a failed load is logged and the next library
            // is still attempted.
            for (String sLibraryToLoad : asLibrariesToLoad) {
                try {
                    System.loadLibrary(sLibraryToLoad);
                }
                catch (Exception e) {
                    Log.e(LOG_TAG, "Error loading library \"" + sLibraryToLoad + "\": " + e.getMessage());
                    e.printStackTrace();
                }
                catch (Error e) {
                    Log.e(LOG_TAG, "Error loading library \"" + sLibraryToLoad + "\": " + e.getMessage());
                    e.printStackTrace();
                }
            }

            Log.d(LOG_TAG, "DirectorAppActivity::onCreate, loading libraries [End]");
        }

        //-----------------------------------------------------------------

        AnalyticsUtils.initializeTracking(this);

        // Only screens already in the content layout at this point get onActivityCreate, so
        // screens added later by addContentLayers miss it.
        ArrayList<BaseScreen> views = getViewScreens();
        for ( BaseScreen screen : views )
            screen.onActivityCreate(savedInstanceState);

        // The method is empty here, so an overriding subclass supplies the content layers.
        addContentLayers();

        dummyIap();
    }

    @Override
    protected void onStart() {
        // The timer resets on every onStart, restarts included, and the loading time computed in
        // removeSplashScreen also covers super.onStart.
        m_lStartTimeMs = SystemClock.elapsedRealtime();

        super.onStart();

        // Flurry Analytics
        int nFlurryApiKeyId = PackageUtils.GetStringId(this, "flurry_api_key");
        // An id of 0 means the string resource was not found, and then Flurry is neither
        // initialised nor given a session.
        if( nFlurryApiKeyId == 0 )
        {
            Log.e(LOG_TAG, "Error retrieving Flurry api key ID");
        }
        else
        {
            // Flurry's logging and its capture of uncaught exceptions are turned off before init.
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.setCaptureUncaughtExceptions(false);
            FlurryAgent.init(this, getResources().getString(nFlurryApiKeyId));
            FlurryAgent.onStartSession(this);
        }

        // Each screen gets onActivityStart in child order, from bottom to top.
        ArrayList<BaseScreen> views = getViewScreens();
        for ( BaseScreen screen : views )
            screen.onActivityStart();

        // Retrieve the Google Advertising ID
        retrieveGoogleAdvertisingId();

        // Referrals
        if( m_oReferralsManager != null )
            m_oReferralsManager.intializeSession(getIntent());

        // This runs only if getFacebookManager has already created the manager.
        if( m_oFacebookManager != null )
            m_oFacebookManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ArrayList<BaseScreen> views = getViewScreens();
        for ( BaseScreen screen : views )
            screen.onActivityRestart();
    }

    @Override
    protected void onResume() {
        // checkForCrashes runs on every resume and only logs whether the crash key resource is
        // present.
        super.onResume();

        // Hockeys
        checkForCrashes();

        ArrayList<BaseScreen> views = getViewScreens();
        for ( BaseScreen screen : views )
            screen.onActivityResume();

        // The ad manager gets resume and pause events only after getAdManager has created it.
        if( m_oAdManager != null )
            m_oAdManager.onActivityResume();

        if(m_oSoundManager != null )
            m_oSoundManager.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus, for example when a dialog opens, pauses the sound even though
        // onPause is not called, and regaining focus resumes it.
        super.onWindowFocusChanged(hasFocus);
        ArrayList<BaseScreen> views = getViewScreens();
        for ( BaseScreen screen : views )
            screen.onActivityWindowFocusChanged(hasFocus);

        if( hasFocus )
            m_oSoundManager.resume();
        else
            m_oSoundManager.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ArrayList<BaseScreen> views = getViewScreens();
        for ( BaseScreen screen : views )
            screen.onActivityPause();

        if( m_oAdManager != null )
            m_oAdManager.onActivityPause();

        if(m_oSoundManager != null )
            m_oSoundManager.pause();
    }

    @Override
    protected void onStop() {
        // onEndSession is called even when onStart skipped the Flurry session because the key was
        // missing.
        super.onStop();

        // Flurry Analytics
        FlurryAgent.onEndSession(this);

        ArrayList<BaseScreen> views = getViewScreens();
        for ( BaseScreen screen : views )
            screen.onActivityStop();

        if( m_oReferralsManager != null )
            m_oReferralsManager.closeSession();

        if( m_oFacebookManager != null )
            m_oFacebookManager.onStop();
    }

    @Override
    protected void onDestroy() {

        // The listeners are dropped before teardown, so any later intent or result callback finds
        // them null and skips them.
        m_oOnNewIntentListener = null;
        m_oOnActivityResultListener = null;

        // An exception from the base teardown is reported and swallowed, so the screens, sound and
        // ads still get their destroy calls.
        try {
            super.onDestroy();
        }
        catch(Exception e) { BaseScreen.sendException(e); }

        ArrayList<BaseScreen> views = getViewScreens();
        for ( BaseScreen screen : views )
            screen.onActivityDestroy();

        // stop is called here, while pause and resume run on each pause, resume and focus change.
        m_oSoundManager.stop();

        if( m_oAdManager != null )
            m_oAdManager.onActivityDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Screens are asked from the last child to the first, so the topmost screen gets the key
        // first, and the first one to return true consumes it. Otherwise the default handling
        // runs.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            ArrayList<BaseScreen> oViewScreens = getViewScreens();
            for( int i = oViewScreens.size()-1; i >= 0; i-- )
            {
                BaseScreen   oScreen = oViewScreens.get(i);
                if( oScreen.onActivityKeyBackDown(keyEvent) )
                    return true;
            }
        }

        else if(keyCode == KeyEvent.KEYCODE_CAMERA)
        {
            ArrayList<BaseScreen> oViewScreens = getViewScreens();
            for( int i = oViewScreens.size()-1; i >= 0; i-- )
            {
                BaseScreen   oScreen = oViewScreens.get(i);
                if( oScreen.onActivityKeyCameraDown(keyEvent) )
                    return true;
            }
        }

        else if(keyCode == KeyEvent.KEYCODE_FOCUS)
        {
            ArrayList<BaseScreen> oViewScreens = getViewScreens();
            for( int i = oViewScreens.size()-1; i >= 0; i-- )
            {
                BaseScreen   oScreen = oViewScreens.get(i);
                if( oScreen.onActivityKeyFocusDown(keyEvent) )
                    return true;
            }
        }


        // Any other key, or a Back, Camera or Focus press that no screen consumed, goes to the
        // default handling.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to Facebook, then ads, then the listener, whatever its request code,
        // so each handler has to filter by request code itself.
        super.onActivityResult(requestCode, resultCode, data);
        if( m_oFacebookManager != null )
            m_oFacebookManager.onActivityResult(requestCode, resultCode, data);
        if( m_oAdManager != null )
            m_oAdManager.onActivityResult(requestCode, resultCode, data);
        if( m_oOnActivityResultListener != null )
            m_oOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Storing the new intent lets the next onStart pass it to the referrals session through
        // getIntent; the listener gets the intent even when it is null.
        if( intent != null)
            setIntent(intent);

        if( m_oOnNewIntentListener != null )
            m_oOnNewIntentListener.onNewIntent(intent);
    }

    //**************************************************************************
    // Hockey App methods

    public String getHockeyAppId()
    {
        // Returns an empty string when the resource id lookup gives 0, and callers check for that.
        int    nHockeyAppKeyId = PackageUtils.GetStringId(this, "hockeyapp_api_key");
        String strHockeysAppId = "";
        if( nHockeyAppKeyId == 0 )
        {
            Log.e(LOG_TAG, "Error retrieving HockeyApp api key ID");
        }
        else
        {
            strHockeysAppId = getResources().getString(nHockeyAppKeyId);
        }

        return strHockeysAppId;
    }

    protected void checkForCrashes() {
        final String strHockeyAppId = getHockeyAppId();
        // An empty id leads to an error log and an early return.
        if( strHockeyAppId.isEmpty() )
        {
            Log.e(LOG_TAG, "Invalid HockeyApp api key ID");
            return;
        }

        Log.i( LOG_TAG, "Initialized crash manager" );
    }

    protected static class DirectorAppHockeyAppCrashManagerListener
    {

        public boolean shouldAutoUploadCrashes()
        {
            return true;
        }

        public boolean ignoreDefaultHandler() {
            return true;
        }
    }

    /**
     * Only one alert is kept at a time, so an open one is cancelled before the new one is built.
     */
    public void showAlertMessage(String    strTitle,
                                 String    strMessage )
    {
        if( m_oCurrentAlertDialog != null ) {
            m_oCurrentAlertDialog.cancel();
            m_oCurrentAlertDialog = null;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        // The OK button sits inside the custom view rather than being a builder button, so its
        // click handler has to dismiss the dialog and clear the field itself.
        RobustLinearLayout userLayoutContainer = new RobustLinearLayout(DirectorAppActivity.this);
        userLayoutContainer.setOrientation(LinearLayout.VERTICAL);
        builder.setView(userLayoutContainer);
        Button btnOK = new Button(this);
        btnOK.setText("OK");

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( m_oCurrentAlertDialog != null ) {
                    m_oCurrentAlertDialog.dismiss();
                    m_oCurrentAlertDialog = null;
                }
            }
        });

        userLayoutContainer.addView(btnOK);

        // Cancel callbacks arrive through the dialog's handler, so an old dialog's callback may
        // run after a newer dialog is stored, and the identity check stops it from clearing the
        // newer one.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if( m_oCurrentAlertDialog == dialogInterface )
                    m_oCurrentAlertDialog = null;
            }
        });

        // A failure while creating or showing the dialog is reported through
        // BaseScreen.sendException instead of propagating.
        try {
            m_oCurrentAlertDialog = builder.create();
            m_oCurrentAlertDialog.show();
        } catch (Exception e) {
            BaseScreen.sendException(e);
        }

    }

    /**
     * The second argument is the delay in milliseconds passed to View.postDelayed, so the runnable
     * runs on the UI thread, and the content layout must already exist.
     */
    public void postDelayed(Runnable  runnable,
                            long      lStartTime )
    {
        getContentLayout().postDelayed(runnable, lStartTime);
    }

    //**************************************************************************
    // Activity intent and result listeners

    public interface OnNewIntentListener {
        void onNewIntent(Intent newIntent);
    }

    /**
     * Each listener has a single slot, so a new setter call replaces the previous listener and
     * null clears it.
     */
    protected OnNewIntentListener m_oOnNewIntentListener;

    public void setOnNewIntentListener( OnNewIntentListener  oOnNewIntentListener ) {
        m_oOnNewIntentListener = oOnNewIntentListener;
    }

    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    protected OnActivityResultListener m_oOnActivityResultListener;

    public void setOnActivityResultListener( OnActivityResultListener  oOnActivityResultListener ) {
        m_oOnActivityResultListener = oOnActivityResultListener;
    }

    /**
     * These are the request codes sent with activity results; the account picker result returns
     * with code 2 through onActivityResult.
     */
    public final static int REQUEST_CODE_SHARE_CONTENT = 1;
    public final static int REQUEST_CODE_CHOOSE_ACCOUNT = 2;

    public void chooseAccount( boolean  bAlwaysPrompt )
    {
        // Only accounts of type "com.google" are offered, and bAlwaysPrompt decides whether the
        // picker shows even when one account could be chosen.
        Intent oChooseAccountIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, bAlwaysPrompt, null, null, null, null);
        startActivityForResult(oChooseAccountIntent, REQUEST_CODE_CHOOSE_ACCOUNT);
    }


    //**************************************************************************
    // utility methods
    protected void pringDebugInfo( String funcName )
    {
    }

    //**************************************************************************
    // Rotation Fix Methods

    public void fixOrientation()
    {
        // Posting to the content layout defers the view rebuild to the UI thread, after the work
        // already queued there.
        getContentLayout().post(new Runnable() {
            @Override
            public void run() {
                fixOrientationInner();
            }
        } );
    }

    protected void fixOrientationInner()
    {
        // The rebuild is wrapped in onPause and onResume so the screens, ads and sound are paused
        // around it, and the loader thread gets the new view only if it exists.
        onPause();
        createView(false);
        if( LoaderThread() != null )
            LoaderThread().setView(m_View);
        onResume();
    }


    //**************************************************************************
    // Loader setter and getters

    public long getStartTimeMs()
    {
        return m_lStartTimeMs;
    }

    //**************************************************************************
    // Marmalade View plumbing Setter and getters

    public View getMarmaladeView()
    {
        return m_FrameLayout;
    }

    //**************************************************************************
    // Loader Content Layout plumbing

    public ViewGroup getContentLayout()
    {
        // Returns the loader's top-level layout, which may be null before the loader creates it;
        // getViewScreens allows for that.
        return m_TopLevel;
    }

    /**
     * The shorter overloads fill in MATCH_PARENT for both dimensions and turn screen-view tracking
     * on.
     */
    public void addToContentLayout(View view ){
        addToContentLayout(view, true);
    }

    public void addToContentLayout(View view, boolean trackView )
    {
        addToContentLayout(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), trackView);
    }

    public void addToContentLayout(View view, ViewGroup.LayoutParams params)
    {
        addToContentLayout(view, params, true);
    }

    public void addToContentLayout(View view, ViewGroup.LayoutParams params, boolean trackView)
    {
        // bringToFront moves the view to the end of the child list, so the newest view is drawn on
        // top and is the first asked in onKeyDown.
        getContentLayout().addView(view, params);
        view.bringToFront();

        // Only BaseScreen views get onScreenAdded, and a screen view is tracked only when
        // trackView is true.
        if( view instanceof BaseScreen ){
            ((BaseScreen) view).onScreenAdded();
            if( trackView )
                ((BaseScreen) view).trackScreenView();
        }
    }

    public void removeFromContentLayout(View  v )
    {
        getContentLayout().removeView(v);
    }

    public ArrayList<BaseScreen> getViewScreens()
    {
        // A new list is built on every call, so a screen that adds or removes views during a
        // callback does not disturb the loop running over the list.
        ArrayList<BaseScreen> oScreens = new ArrayList<BaseScreen>();
        // Before the layout exists the list is empty, so every fan-out of lifecycle events and
        // keys does nothing.
        if( getContentLayout() == null )
            return oScreens;

        int nCount = getContentLayout().getChildCount();
        for (int i = 0; i < nCount; i++)
        {
            View oView = getContentLayout().getChildAt(i);
            if( oView instanceof BaseScreen )
                oScreens.add((BaseScreen)oView);
        }

        return oScreens;
    }


    public void addContentLayers()
    {

    }


    public void addSplashScreen()
    {
        // The null check makes repeat calls add nothing, and a missing layout resource only logs,
        // leaving no splash screen.
        if( m_screenSplash == null )
        {
            // Splash layout
            int nSplashLayoutId = PackageUtils.GetLayoutId(this, "splash_screen");
            if( nSplashLayoutId == 0 )
            {
                Log.e(LOG_TAG, "Error retrieving splash screen layout ID");
            }
            else
            {
                m_screenSplash = new SplashScreen(this, nSplashLayoutId, SPLASH_CONTENT_RESOURCE_PATH, SPLASH_LOOP_SEEK_POSITION );
                addToContentLayout(m_screenSplash);
            }
        }
    }


    public void removeSplashScreen()
    {
        // The splash screen leaves the layout before it is deactivated and destroyed, and the
        // timing is reported only when one was present.
        if( m_screenSplash != null )
        {
            removeFromContentLayout(m_screenSplash);
            m_screenSplash.activate(false );
            m_screenSplash.destroy();
            m_screenSplash = null;

            // The time is measured from the last onStart; for example, starting at 10000 ms and
            // removing at 13500 ms gives 3500, cast to int.
            int nLoadingTimeMs = (int)(SystemClock.elapsedRealtime() - m_lStartTimeMs);
            Log.i("VideoDirector", "Loading Time: " + nLoadingTimeMs + " ms");

            // The timing is sent with category "user_wait", name "app_loading" and no label.
            trackTiming("user_wait", nLoadingTimeMs, "app_loading", null );

        }
    }


    public SoundManager getSoundManager()
    {
        return m_oSoundManager;
    }

    //**************************************************************************
    // Tracking
    public void trackingDispatch()
    {
        try {
            // Failures while sending queued Analytics hits are only printed.
            GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //**************************************************************************
    // Analytics

    public void trackScreenView( String strScreenName )
    {
        // These tracking methods pass this activity as the context to the matching BaseScreen
        // static helpers.
        BaseScreen.trackScreenView( this, strScreenName );
    }

    public void trackEvent( String strCategory,
                            String strAction,
                            String strLabel,
                            int    nValue )
    {
        BaseScreen.trackEvent( this, strCategory, strAction, strLabel, nValue );
    }

    public void trackTiming( String strCategory,
                             int    nIntervalMs,
                             String strName,
                             String strLabel )
    {
        BaseScreen.trackTiming( this, strCategory, nIntervalMs, strName, strLabel );
    }

    public void trackPurchase( String strProductSku,
                               String strTransactionId,
                               String strCurrencyCode,
                               String strProductType,
                               int    nPriceUSDMicros )
    {
        BaseScreen.trackPurchase( this, strProductSku, strTransactionId, strCurrencyCode, strProductType, nPriceUSDMicros );
    }

    public void trackProductActionClick( String strListName,
                                         String strSku,
                                         String strItemName,
                                         int    nItemPrice,
                                         String strTransactionId )
    {
        BaseScreen.trackProductActionClick( this, strListName, strSku, strItemName, nItemPrice, strTransactionId );
    }

    public void trackProductActionCheckout( String strListName,
                                            String strSku,
                                            String strItemName,
                                            int    nStep )
    {
        BaseScreen.trackProductActionCheckout( this, strListName, strSku, strItemName, nStep );
    }


    //**************************************************************************
    // Sharing

    protected FacebookManager m_oFacebookManager;

    public FacebookManager getFacebookManager()
    {
        // The manager is created on first request, and lifecycle events and activity results reach
        // it only after that.
        if( m_oFacebookManager == null )
            m_oFacebookManager = new FacebookManager(this);
        return m_oFacebookManager;
    }

    // Ad Manager

    protected AdManager m_oAdManager;

    public AdManager getAdManager()
    {
        if( m_oAdManager == null )
            m_oAdManager = new AdManager(this, null);
        return m_oAdManager;
    }

    protected String  m_strGoogleAdvertisingId = "";
    protected boolean m_fGoogleAdvertisingIdLimitedTrackingEnabled = false;

    public void retrieveGoogleAdvertisingId()
    {
        // The lookup runs on a new thread because getAdvertisingIdInfo blocks and may not be
        // called on the main thread, so the getters return "" and false until it finishes.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // If the call throws, the fields keep their earlier values; the IO and Play
                // services exceptions are ignored and any other exception is reported.
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getBaseContext());
                    m_strGoogleAdvertisingId = adInfo.getId();
                    m_fGoogleAdvertisingIdLimitedTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {

                }
                catch (Exception e) {
                    BaseScreen.sendException(e);
                    Log.d(LOG_TAG, "Error displaying Alert Dialog: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        // A new thread starts on every onStart.
        new Thread(r).start();
    }

    public String getGoogleAdvertisingId()
    {
        return m_strGoogleAdvertisingId;
    }

    public boolean getGoogleAdvertisingIdLimitedTrackingEnabled()
    {
        return m_fGoogleAdvertisingIdLimitedTrackingEnabled;
    }


    protected ReferralsManager      m_oReferralsManager;

    public ReferralsManager initializeReferralsManager(String apiKey)
    {
        // A previous manager's session is closed before it is replaced, so only the newest manager
        // is kept and notified.
        if( m_oReferralsManager != null )
            m_oReferralsManager.closeSession();

        // onStart passes the current intent to intializeSession on whichever manager is held, and
        // onStop closes that session.
        m_oReferralsManager = new ReferralsManager(this, apiKey);
        return m_oReferralsManager;
    }

    public ReferralsManager getReferralsManager()
    {
        return m_oReferralsManager;
    }

    protected void dummyIap()
    {
    }


}
