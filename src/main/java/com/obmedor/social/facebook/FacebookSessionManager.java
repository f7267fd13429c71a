package com.obmedor.social.facebook;

import android.app.Activity;
import android.content.Intent;

import obmedor.com.facebook.Request;
import obmedor.com.facebook.Response;
import obmedor.com.facebook.Session;
import obmedor.com.facebook.SessionState;
import obmedor.com.facebook.model.GraphUser;

/**
 * Logs in and out through the active Session, passes activity results on to it and keeps the
 * logged-in user, fetched each time the session opens. Every state change of the session is
 * handed on to the status callback set last, if any.
 */
public class FacebookSessionManager
{
    protected Activity              m_oActivity;
    protected Session.StatusCallback m_oStatusCallback;
    protected GraphUser             m_oUser;

    protected final Session.StatusCallback m_oSessionCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            if (state.isOpened())
            {
                if (null == m_oUser)
                    fetchUserInfo(session);
            }
            else
            {
                m_oUser = null;
            }

            if (null != m_oStatusCallback)
                m_oStatusCallback.call(session, state, exception);
        }
    };

    public FacebookSessionManager(Activity oActivity)
    {
        m_oActivity = oActivity;

        Session oSession = Session.getActiveSession();
        if (null != oSession)
        {
            oSession.addCallback(m_oSessionCallback);
            if (oSession.isOpened())
                fetchUserInfo(oSession);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Session oSession = Session.getActiveSession();
        if (null != oSession)
            oSession.onActivityResult(m_oActivity, requestCode, resultCode, data);
    }

    public void login()
    {
        Session.openActiveSession(m_oActivity, true, m_oSessionCallback);
    }

    public void logout()
    {
        Session oSession = Session.getActiveSession();
        if (null != oSession)
            oSession.closeAndClearTokenInformation();
    }

    public void setSessionStatusCallback(Session.StatusCallback oStatusCallback)
    {
        m_oStatusCallback = oStatusCallback;
    }

    public GraphUser getUserInfo()
    {
        return m_oUser;
    }

    protected void fetchUserInfo(final Session oSession)
    {
        Request.newMeRequest(oSession, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser oUser, Response oResponse)
            {
                // Kept only while the session it was asked for is still the active, open one.
                if (oSession == Session.getActiveSession() && oSession.isOpened())
                    m_oUser = oUser;
            }
        }).executeAsync();
    }
}
