/*
 * Stand-in for the Facebook SDK fork (a sign-in service, not rebuilt here): a session's states.
 */
package obmedor.com.facebook;

public enum SessionState {
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
