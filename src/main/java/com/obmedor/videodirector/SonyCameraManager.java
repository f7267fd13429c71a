package com.obmedor.videodirector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sonymobile.camera.addon.capturingmode.CapturingModeSelector;

/**
 * Wraps the Sony capturing-mode selector add-on. Every use of the library is guarded, so on a
 * device without it the selector stays null and the public methods do nothing apart from screen
 * callbacks and event tracking.
 */
public class SonyCameraManager {

	public static final String SONY_CAMERA_MODE_SELECTOR_SCREEN_NAME																= "Sony Camera Mode Selector";
	
	public static final String INTENT_EXTRA_KEY_CAPTURING_MODE																	="com.sonymobile.camera.addon.intent.extra.CAPTURING_MODE";
	
	//  Private settings
	//------------------------------------------------------------------------------------------------------------>
	protected static final String LOG_TAG 																				= "SonyCameraManager";
	
	protected static final String ID_NAME_BUTTON_TOGGLE																			= "sony_camera_addon_button_toggle";
	protected static final String ID_NAME_SELECTOR_LABEL																		= "sony_camera_addon_shortcut_label";
	protected static final String ID_NAME_SELECTOR_ICON																			= "sony_camera_addon_icon";
	
	
	//  Public interface
	//------------------------------------------------------------------------------------------------------------>

	/**
	 * Interface that needs to be implemented in screens that want to show the camera mode selector
	 */
	public interface CameraModeScreen 
	{
		/**
		 * This method should return the toggle button that would let the user open the camera mode selector
		 * @return A reference to the toggle button that allows the user to open the camera mode selector
		 */
		public Button getCameraModeSelectorButton();

		/**
		 * This method is called when the camera mode selector has been opened
		 */
		public void onCameraModeSelectorShown();
		
		/**
		 * This method is called when the camera mode selector has been closed
		 */
		public void onCameraModeSelectorHidden();

		/**
		 * Allows a reference to the camera add-on manager object to be set locally
		 */
		public void setCameraAddonManager(SonyCameraManager oCameraAddonManager);

		/**
		 * This method is called to add the ViewGroup that should hold all views that are to be displayed by the capturing mode selector
		 */
		public void addCameraModeSelectorViewContainer(View viewContainer);

		/**
		 * This method is called to remove the ViewGroup that holds all views that are to be displayed by the capturing mode selector
		 */
		public void removeCameraModeSelectorViewContainer(View viewContainer);
	}
	
	public abstract static class CameraModeBaseScreen extends BaseScreen implements CameraModeScreen 
	{
		protected SonyCameraManager m_oCameraAddonManager;
		
		/*
		 * Constructor
		 */
		public CameraModeBaseScreen(Context oContext) 
		{
			super(oContext);
		}
		
		
		@Override
		public void setCameraAddonManager(SonyCameraManager oCameraAddonManager) 
		{
			// A manager without add-on support is stored as null, so a screen only has to test
			// this one reference before using it.
			if (oCameraAddonManager != null && oCameraAddonManager.isSupported())
				m_oCameraAddonManager = oCameraAddonManager; 
			else
				m_oCameraAddonManager = null;
		}
	}

	
	//  Public methods
	//------------------------------------------------------------------------------------------------------------>
	
	
	/*
	 * Checks whether the capturing mode selector library is available
	 */
	public static boolean isCameraModeSupported() 
	{
		boolean fIsSupported = false;
        try 
        {
	        // The class is probed by name so a missing add-on library shows up as a caught
	        // exception here. Any failure counts as unsupported.
	        Class.forName("com.sonymobile.camera.addon.capturingmode.CapturingModeSelector");
        	fIsSupported = true;
        }
        catch (Exception e) 
        {}

        return fIsSupported;
	}
	
	/*
	 * Returns true if the given activity was launched by the Sony Camera Add-On 
	 */
	public static boolean isLaunchedFromSonyCameraAddon(Activity activity) 
	{
		boolean fSonyCameraLaunched = false;
		if (activity != null) 
		{
			Intent currentIntent = activity.getIntent();
			if (currentIntent != null) 
				fSonyCameraLaunched = currentIntent.hasExtra(INTENT_EXTRA_KEY_CAPTURING_MODE);
		}
		return fSonyCameraLaunched;
	}
	
	/*
	 * Open the capturing mode selector
	 */
	public void openCapturingModeSelector()
	{
		// Notify the calling screen that the selector is being shown
		if (m_oCameraModeScreen != null)
			m_oCameraModeScreen.onCameraModeSelectorShown();

		// Open the capturing mode selector, if the capturing mode selector feature is available
		if (m_CapturingModeSelector != null)
			m_CapturingModeSelector.open(getCapturingModeName());

		//  Track an event so we know a user has accessed the capturing mode selector
		BaseScreen.trackEvent(m_oContext, "ui_action", "sony_camera_mode_selector_shown", "");	
	}
	
	/*
	 * Close the capturing mode selector
	 */
	public void closeCapturingModeSelector()
	{
		if (m_CapturingModeSelector != null)
			m_CapturingModeSelector.close();
	}
	
	/*
	 * Handle onKeyDown event and close the capturing mode selector if the user presses the 'back' button
	 */
	public boolean onKeyBackDown(KeyEvent oEvent) 
	{
		boolean fIsHandled = false;
		//  If the capturing mode selector is open, close the capturing mode selector if the user presses the back button
        if (m_CapturingModeSelector != null && m_CapturingModeSelector.isOpened())
        {
            // A back press counts as completion without a mode change. The screen is told the
            // selector is hidden, the selector is closed and no mode-changed event is tracked.
            onCapturingModeSelectorCompletion(false);
            fIsHandled = true;
        }
		return fIsHandled;
	}

	
	//  Public access methods
	//------------------------------------------------------------------------------------------------------------>
	/*
	 * Returns the reference to the current calling Screen object
	 */
	public CameraModeScreen getCameraModeScreen() 
	{
		return m_oCameraModeScreen;
	}

	/*
	 * Returns true if the camera mode selector feature is available on this device
	 */
	public boolean isSupported() 
	{
		return m_fIsSupported;
	}

	/*
	 * Returns true if the capturing mode selector is opened
	 */
	public boolean isSelectorOpened()
	{
		// A null selector counts as closed. This covers unsupported devices and the time between
		// onActivityPause and onActivityResume.
		return m_CapturingModeSelector == null ? false : m_CapturingModeSelector.isOpened();
	}

	//  Protected methods
	//------------------------------------------------------------------------------------------------------------>

	/**
	 * Constructor
	 */
	public SonyCameraManager(Context oContext, CameraModeScreen oCameraModeScreen) 
	{
		m_oContext = oContext;
		m_oCameraModeScreen = oCameraModeScreen;
		
        //  Check if we have the Add-On libraries available
		try 
        {
			// This is the same probe as isCameraModeSupported. initialize runs only when it
			// succeeds, so without the library m_fIsSupported stays false and no button or
			// container is touched.
			Class.forName("com.sonymobile.camera.addon.capturingmode.CapturingModeSelector");
			m_fIsSupported = true;
			initialize();
        }
        catch (Exception e) 
        {}
	}

	protected void initialize()
	{
        // The button and container both come from the screen, so nothing is set up without one.
        if (m_fIsSupported && m_oCameraModeScreen != null)
        {
        	//  Add the camera mode selector button
        	//------------------------------------------------------------------------------------------------------------------------------------------------------------->
        	m_oModeSelectorButton = m_oCameraModeScreen.getCameraModeSelectorButton();
        	if (m_oModeSelectorButton != null)
        	{
	        	//  Hide the toggle button until the Sony Camera library has been initialized
        		m_oModeSelectorButton.setVisibility(View.INVISIBLE);
	
	    		//  Replace the click event for the toggle button with an empty handler
	        	m_oModeSelectorButton.setOnClickListener
	    		(
	    		    new View.OnClickListener() 
	    		    {
	    		        // Clicks are swallowed so that the selector is opened only by the touch
	    		        // handler below.
	    		        public void onClick(View oView) 
	    		        {
	    		        	//  NoOp
	    		        }
	    		    }
	    		);
	
	        	//  Replace the touch event with our own
	    		m_oModeSelectorButton.setOnTouchListener
	    		(
	    		    new View.OnTouchListener() 
	    		    {
	    		    	@Override
	    		    	public boolean onTouch(View oView, MotionEvent oMotionEvent) 
	    		    	{
			    	        switch (oMotionEvent.getAction()) 
			    	        {
			    	            // The selector opens when the finger lifts, posted 100 ms later on
			    	            // the container's queue. If there is no container, nothing is
			    	            // posted.
			    	            case MotionEvent.ACTION_UP: 
			    	            {
			    	            	//  Display the camera mode selector after a short delay					    	
			    	            	if (m_oModeSelectorContainer != null)
			    	            		m_oModeSelectorContainer.postDelayed
			    	            		(
			    	            				new Runnable()
			    	            				{
			    	            					public void run()
			    	            					{
			    	            						openCapturingModeSelector();
			    	            					}
			    	            				},
			    	            				100
			    	            		);
			    	            	break;
			    	            }
			    	            default:
			    	            {
			    	                break;
			    	            }
			    	        }
			    
			    	        // Returning false leaves the touch unconsumed, so the button still
			    	        // gets its normal pressed-state handling.
			    	        return false;
			    	    }
	    		    }
	    		);
        	}
        	
			// A container that already exists and is still attached is reused. A missing or
			// detached one is replaced and handed to the screen to add.
			if (m_oModeSelectorContainer == null || m_oModeSelectorContainer.getParent() == null)
			{
				//  Create a ViewGroup that will hold all the camera mode selector views
				FrameLayout oViewContainer = new FrameLayout(m_oContext);
				oViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				m_oModeSelectorContainer = oViewContainer;
				
				//  Add the ViewGroup that holds the camera mode selector views on top of the regular view
				m_oCameraModeScreen.addCameraModeSelectorViewContainer(oViewContainer);
			}

			//  Initialize the capturing mode selector
			updateCapturingModeSelector();
        }
	}
	
	/*
	 * Clean up and release the camera mode selector views
	 */
	public void release()
	{
		//  Clear the camera mode selector button
		m_oModeSelectorButton = null;

		//  Remove and clear the view container that hold the camera mode views
		if (m_oCameraModeScreen != null && m_oModeSelectorContainer != null)
		{
			// The container is removed through the screen, so this must happen before the screen
			// reference is cleared below.
			m_oCameraModeScreen.removeCameraModeSelectorViewContainer(m_oModeSelectorContainer);
			m_oModeSelectorContainer = null;
		}
		
		//  Clear reference to the camera mode screen
		m_oCameraModeScreen = null;
		
		//  Clear reference to the CapturingModeSelector
		if (m_CapturingModeSelector != null)
		{
			m_CapturingModeSelector.release();
			m_CapturingModeSelector = null;
		}
	}
	

	/*
	 * Called when the object is being automatically destroyed by the Java garbage collector
	 */
	@Override
	protected void finalize()
	{
		try
		{
			super.finalize();
		} 
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}

	/*
	 * Call this method when the opening activity is resumed
	 */
	public void onActivityResume()
	{
		//  (Re)initialize the capturing mode selector
		updateCapturingModeSelector();
	}
	
	/*
	 * Call this method when the opening activity is pausing
	 */
	public void onActivityPause()
	{
		// Pausing releases the selector completely and onActivityResume builds a new one. The
		// screen hears "hidden" only if a selector existed.
		if (m_CapturingModeSelector != null)
		{
			//  Clear reference to the CapturingModeSelector
			m_CapturingModeSelector.release();
			m_CapturingModeSelector = null;
			if (m_oCameraModeScreen != null)
				m_oCameraModeScreen.onCameraModeSelectorHidden();
		}
	}
	
	/**
	 * Returns the name of this app's capturing mode, as passed to the selector.
	 */
	protected String getCapturingModeName()
    {
        Resources oResources = m_oContext.getResources();
		// The label is looked up by resource name, not by a compiled id.
		return oResources.getString(PackageUtils.GetStringId(m_oContext, ID_NAME_SELECTOR_LABEL));
    }

	/*
	 * Create the camera selector object and hook up the event handles
	 */
	protected void updateCapturingModeSelector()
	{
		//  Setup the camera mode selector if it is supported, and if we have a view group that will hold the views
		if (m_fIsSupported && m_oModeSelectorContainer != null)
        {
			// Creation failures are logged and swallowed, leaving the selector null. In that case
			// the toggle button stays invisible, as set in initialize.
			try
			{
				//  Test reflection to verify that Sony Add-on libs are there because we won't know until its run
		        Class.forName("com.sonymobile.camera.addon.capturingmode.CapturingModeSelector");

		        //  Release a selector made before, then create the capturing mode selector inside our view container
		        if (m_CapturingModeSelector != null)
		        	m_CapturingModeSelector.release();
		        m_CapturingModeSelector = new CapturingModeSelector(m_oContext, m_oModeSelectorContainer);
		        
		        //  Set the event called when the mode has been selected
		        m_CapturingModeSelector.setOnModeSelectListener
		        (
		        	new CapturingModeSelector.OnModeSelectListener() 
		        	{
		            	public void onModeSelect(String capturingModeName) 
		            	{
		            		// Selecting a mode passes false and finishing passes true. So the
		            		// mode-changed event below is tracked only from the finish callback.
		            		onCapturingModeSelectorCompletion(false);
		            	}
					}
		        );
		        m_CapturingModeSelector.setOnModeFinishListener
		        (
		        	new CapturingModeSelector.OnModeFinishListener() 
			        {
		            	public void onModeFinish() 
		            	{
		            		onCapturingModeSelectorCompletion(true);
		            	}
					}
				);
			}
			catch (ClassNotFoundException e)
			{
				//  The camera feature is not available on this device
				Log.e(LOG_TAG, "Camera add-on library not found");
				e.printStackTrace();
			}
			catch (java.lang.SecurityException e)
			{
				//  The camera add-on permission is missing
				Log.e(LOG_TAG, "Camera add-on permission not granted");
				e.printStackTrace();
			}
			catch (Exception e)
			{
				//  Unexpected exception
				Log.e(LOG_TAG, "Camera unexpected exception.");
				e.printStackTrace();
			}

			//  Show the toggle button if the capturing mode selector was created
			if (m_CapturingModeSelector != null && m_oModeSelectorButton != null)
				m_oModeSelectorButton.setVisibility(View.VISIBLE);
        }
	}
	
	/*
	 * Called when the capturing mode selector has completed, which can be the result of a mode selection, or the user not selecting
	 * anything and pressing the back button
	 */
	protected void onCapturingModeSelectorCompletion(boolean fModeChanged)
	{
		// The screen is notified first, then the selector is closed. Tracking happens only when
		// fModeChanged is true.
		if (m_oCameraModeScreen != null)
			m_oCameraModeScreen.onCameraModeSelectorHidden();
		if (m_CapturingModeSelector != null)
			m_CapturingModeSelector.close();
		if (fModeChanged)
			BaseScreen.trackEvent(m_oContext, "ui_action", "sony_camera_mode_selector_mode_changed", "");	
	}
	
	//  Private members
	//------------------------------------------------------------------------------------------------------------>
	protected Context m_oContext;
	protected CapturingModeSelector m_CapturingModeSelector;
	protected CameraModeScreen m_oCameraModeScreen;

	/**
	 * This is set to true only in the constructor, after the add-on class has loaded.
	 */
	protected boolean m_fIsSupported																							= false;
	protected ViewGroup m_oModeSelectorContainer;
	protected Button m_oModeSelectorButton;
}
