/*
 * Keeps an activity and a key and offers a referral-session interface whose calls have no effect
 * beyond one log line. intializeSession logs only for a non-null intent, and closeSession,
 * identifyUser and reportEvent do nothing.
 */
package com.obmedor.videodirector;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReferralsManager
{
    protected final static String LOG_TAG       = "ReferralsManager";

    public static final boolean   VERBOSE_DEBUG = false;

    Activity m_oActivity;
    String   m_strApiKey;

    InitializationListener      m_oInitializationListener;


    public ReferralsManager(Activity oActivity, String strApiKey)
    {
        m_oActivity = oActivity;
        m_strApiKey = strApiKey;
    }

    public void setInitializationListener(InitializationListener oInitializationListener)
    {
        m_oInitializationListener = oInitializationListener;
    }

    public interface InitializationListener
    {
        public abstract void onInitializationCompleted(JSONObject oJSONObject);
    }

    public interface ReferralLinkCreationListener
    {
        public abstract void onReferralLinkCreated(String strBranchURL);
    }

    public void intializeSession(Intent data)
    {
        if (data != null)
        {
            Log.i(LOG_TAG, "ReferralManager: BranchIO SDK has been removed");
        }
    }

    public void closeSession()
    {
    }

    public void identifyUser(String strUserId)
    {
    }

    public void reportEvent(String strBranchEvent, JSONObject oJSONObject)
    {
    }

    /**
     * Calls the listener at once, on the caller's thread, with a fixed string, ignoring the tags
     * and the JSON. A null listener throws NullPointerException.
     */
    public void createReferralLink(ArrayList<String> oTags, JSONObject oJSONObject, ReferralLinkCreationListener oReferralLinkCreationListener)
    {
        oReferralLinkCreationListener.onReferralLinkCreated("http://www.app.example");
    }
}
