package com.obmedor.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import obmedor.com.facebook.FacebookException;
import obmedor.com.facebook.Request;
import obmedor.com.facebook.Response;
import obmedor.com.facebook.Session;
import obmedor.com.facebook.SessionState;
import obmedor.com.facebook.model.GraphUser;
import obmedor.com.facebook.widget.WebDialog;

/**
 * Wraps a FacebookSessionManager and keeps at most one WebDialog open at a time. It remembers the
 * dialog's action, params and listener so the dialog can be shown again after an activity stop and
 * start.
 */
public class FacebookManager
{
    private static final String TAG = FacebookManager.class.getName();

    protected Activity              m_oActivity = null;
    protected WebDialog             m_oDialog = null;
    protected String                m_strDialogAction = null;
    protected Bundle                m_oDialogParams = null;
    protected WebDialog.OnCompleteListener m_oDialogCompleteListener = null;
    protected FacebookSessionManager m_oFacebookSessionManager;

    public FacebookManager(Activity oActivity)
    {
        m_oActivity = oActivity;
        m_oFacebookSessionManager = new FacebookSessionManager(oActivity);
    }

    public void onStart()
    {
        // If the dialog was in progress when the activity was dismissed, we have to reshow it when we come back
        if (null != m_oDialog)
        {
            m_oDialog = null;
            showDialogWithoutNotificationBar(m_strDialogAction, m_oDialogParams, m_oDialogCompleteListener);
        }
    }

    public void onStop()
    {
        // If we popped up a dialog, have to dismiss it (but we still know it was there, so reshow it again when we come
        // back)  
        if (null != m_oDialog)
        {
            m_oDialog.dismiss();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        m_oFacebookSessionManager.onActivityResult(requestCode, resultCode, data);
    }

    public void login()
    {
        m_oFacebookSessionManager.login();
    }

    public void logout()
    {
        m_oFacebookSessionManager.logout();
    }

    public void setSessionStatusCallback(Session.StatusCallback oStatusCallback)
    {
        m_oFacebookSessionManager.setSessionStatusCallback(oStatusCallback);
    }

    public boolean isLoggedIn()
    {
        Session oSession = Session.getActiveSession();
        // A missing active session counts as logged out rather than as an error.
        return (null == oSession ?
            false :
            oSession.getState().isOpened());
    }

    public GraphUser getUserInfo()
    {
        return m_oFacebookSessionManager.getUserInfo();
    }

    /**
     * Shows a Facebook dialog without the annoying Android Notification Bar.
     * 
     * @param strDialogAction
     *            - The action to be performed. (e.g. "feed", "apprequests", etc)
     * @param oDialogParams
     *            - The parameters for the dialog.
     * 
     * @param oDialogCompleteListener
     *            - Callback to be informed when the dialog is done.
     * 
     * @return true if the Dialog was initiated, false if we are already showing one.
     */
    public boolean showDialogWithoutNotificationBar(
        String strDialogAction,
        Bundle oDialogParams,
        WebDialog.OnCompleteListener oDialogCompleteListener)
    {
        // We don't expect more than one of these to be in progress at a time so just fail if this is called when we are
        // already waiting on a dialog.
        if (null != m_oDialog)
        {
            return false;
        }

        // build the dialog
        m_oDialog = new WebDialog.Builder(
            m_oActivity,
            Session.getActiveSession(),
            strDialogAction,
            oDialogParams).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException exception)
            {
                // Grab the listener before we reset data
                WebDialog.OnCompleteListener oListener = m_oDialogCompleteListener;

                // Reset data (in case we want to pop it up again later)
                m_oDialog = null;
                m_strDialogAction = null;
                m_oDialogParams = null;
                m_oDialogCompleteListener = null;

                // Call the listener back so our owner knows it is done
                if (null != oListener)
                {
                    // The fields are already cleared here, so the listener can open another dialog
                    // from inside this callback without being refused.
                    oListener.onComplete(values, exception);
                }
            }
        }).build();

        // Set it to be full screen without the notification bar
        Window oDialogWindow = m_oDialog.getWindow();
        // The flag and the mask are the same bit, so only fullscreen is switched on and every
        // other window flag is left as it was.
        oDialogWindow.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

        // Save off the data passed in so we can reuse it if we get stopped before the dialog finishes
        m_strDialogAction = strDialogAction;
        m_oDialogParams = oDialogParams;
        m_oDialogCompleteListener = oDialogCompleteListener;

        // display it
        m_oDialog.show();

        return true;
    }

    /**
     * Opens the feed dialog with a fixed promotional post and no completion listener. Returns
     * false if another dialog is already open.
     */
    public boolean postToFeed()
    {
        Bundle params = new Bundle();
        params.putString("message", "Check out FxGuru!");
        params.putString("name", "Amazing Special Effects on Your Phone");
        params.putString("caption", "http://www.promo.example");
        params.putString(
            "description",
            "Watch this awesome trailer to see some of the mind-blowing effects you can use today!");
        params.putString("link", "http://www.promo.example");
        params.putString("picture", "http://www.promo.example/misc/promo_art/promo_banner_200x200_logo_v1.jpg");
        String strVideoUrl =
            "http://www.youtube.com/v/Tztev0Q-CN8?autohide=1&autoplay=1&controls=0&rel=0&modestbranding=1&version=3";
        params.putString("source", strVideoUrl);
        // The value is a JSON array held as a string, so the inner quotes must stay escaped.
        params.putString("actions", "[{\"name\":\"Get FxGuru\",\"link\":\"http://www.promo.example/\"}]");

        return postToFeed(params, null);
    }

    /**
     * Any params given here go to the "feed" dialog, which has the same one-dialog-at-a-time rule.
     */
    protected boolean postToFeed(Bundle oParams, WebDialog.OnCompleteListener oDialogCompleteListener)
    {
        return showDialogWithoutNotificationBar("feed", oParams, oDialogCompleteListener);
    }

    /**
     * OnUploadCompleted(false) also reports every failure before any data is sent: no session, an
     * unreadable file, or refused permission.
     */
    public static interface VideoUploadListener
    {
        /**
         * Called after the upload is done
         * 
         * @param bSuccess
         */
        public void OnUploadCompleted(boolean bSuccess);

        /**
         * Called periodically to let you know how the upload is doing.
         * 
         * @param iProgress
         *            Progress of the upload
         */
        public void OnUploadProgress(int iProgress);
    }

    public void postVideo(String strFilePath)
    {
        postVideo(strFilePath, null);
    }

    /**
     * Uploads the file through the active session, first asking for publish_stream if it is not
     * yet granted. The listener may be null; every callback to it is guarded.
     */
    public void postVideo(final String strFilePath, final FacebookManager.VideoUploadListener oVideoUploadListener)
    {
        // Kept as a Runnable so the same upload can start either right away or later from the
        // permission callback.
        final Runnable oRunPostVideo = new Runnable() {
            @Override
            public void run()
            {
                // The session is looked up again because this may run later from the permission
                // callback, by which time the active session may differ.
                Session oSession = Session.getActiveSession();

                if (null == oSession)
                {
                    if (null != oVideoUploadListener)
                    {
                        oVideoUploadListener.OnUploadCompleted(false);
                    }
                }
                else
                {
                    try
                    {
                        // Add listener to handle progress display
                        final Request.ProgressListener oListener = new Request.ProgressListener() {
                            @Override
                            public void OnProgress(int iProgress)
                            {
                                if (null != oVideoUploadListener)
                                {
                                    oVideoUploadListener.OnUploadProgress(iProgress);
                                }
                            }
                        };
                        Request oRequest =
                            Request.newUploadVideoRequest(oSession, new File(strFilePath), new Request.Callback() {

                                @Override
                                public void onCompleted(Response oResponse)
                                {
                                    // Remove the listener, don't care about progress anymore
                                    Request.RemoveProgressListener(oListener);

                                    if (null != oVideoUploadListener)
                                    {
                                        // Any error object in the response counts as a failed
                                        // upload.
                                        oVideoUploadListener.OnUploadCompleted(null == oResponse.getError());
                                    }
                                }

                            });
                        // The listener is registered on Request itself rather than on this one
                        // request, so it has to be removed again in onCompleted.
                        Request.AddProgressListener(oListener);
                        oRequest.executeAsync();
                    }
                    catch (FileNotFoundException e)
                    {
                        // A path that cannot be read fails here, before executeAsync, and is
                        // reported as a failed upload.
                        e.printStackTrace();
                        if (null != oVideoUploadListener)
                        {
                            oVideoUploadListener.OnUploadCompleted(false);
                        }
                    }
                }
            }
        };

        Session oSession = Session.getActiveSession();
        if (null == oSession)
        {
            if (null != oVideoUploadListener)
            {
                oVideoUploadListener.OnUploadCompleted(false);
            }
        }
        else
        {
            // Check if we have the necessary permission
            if (hasPublishPermission())
            {
                oRunPostVideo.run();
            }
            else
            {
                // We need permission, set a callback and get permission
                setSessionStatusCallback(new Session.StatusCallback() {

                    @Override
                    public void call(Session session, SessionState state, Exception exception)
                    {
                        // A closed session, an error, or publish_stream still missing after the
                        // request all count as refusal.
                        if (!session.isOpened() || null != exception || !hasPublishPermission())
                        {
                            // Permissions weren't granted so show an error and quit;
                            if (null != oVideoUploadListener)
                            {
                                oVideoUploadListener.OnUploadCompleted(false);
                            }
                        }
                        else
                        {
                            oRunPostVideo.run();
                        }
                        // Unregisters itself so later session changes do not start another upload
                        // or report again.
                        setSessionStatusCallback(null);
                    }
                });
                Session.NewPermissionsRequest oRequest =
                    new Session.NewPermissionsRequest(m_oActivity, Arrays.asList(new String[] { "publish_stream" }));
                // The outcome arrives only through the status callback set above.
                oSession.requestNewPublishPermissions(oRequest);
            }
        }
    }

    protected boolean hasPublishPermission()
    {
        Session oSession = Session.getActiveSession();
        // Looks only at the active session, so the result is false whenever there is none.
        return (null != oSession && oSession.getPermissions().contains("publish_stream"));
    }
}
