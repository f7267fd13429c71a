/*
 * Stand-in for the Facebook SDK fork's session (a sign-in service, not rebuilt here). Opening the
 * active session signs in a local user at once; publish permissions asked for are granted. Every
 * change of state is told to the session's status callbacks.
 */
package obmedor.com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> m_astrPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            m_astrPermissions = permissions;
        }
    }

    private static Session s_oActiveSession;

    private SessionState m_eState = SessionState.CREATED;
    private final List<String> m_astrPermissions = new ArrayList<String>();
    private final List<StatusCallback> m_aoCallbacks = new ArrayList<StatusCallback>();

    public static Session getActiveSession() {
        return s_oActiveSession;
    }

    /**
     * allowLoginUI is ignored: the session opens at once even when it is false, whereas the SDK
     * then opens only from a cached token.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        s_oActiveSession = session;
        session.addCallback(callback);
        session.m_astrPermissions.add("public_profile");
        session.setState(SessionState.OPENED);
        return session;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !m_aoCallbacks.contains(callback))
            m_aoCallbacks.add(callback);
    }

    public SessionState getState() { return m_eState; }

    public boolean isOpened() { return m_eState.isOpened(); }

    public boolean isClosed() { return m_eState.isClosed(); }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(m_astrPermissions));
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened())
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not open.");
        for (String permission : request.m_astrPermissions) {
            if (!m_astrPermissions.contains(permission))
                m_astrPermissions.add(permission);
        }
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        m_astrPermissions.clear();
        setState(SessionState.CLOSED);
    }

    /** No login activity runs here, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Callbacks run at once on the calling thread; the SDK posts them to a handler.
     */
    private void setState(SessionState state) {
        m_eState = state;
        for (StatusCallback callback : new ArrayList<StatusCallback>(m_aoCallbacks))
            callback.call(this, state, null);
    }
}
