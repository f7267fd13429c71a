/*
 * Stand-in for the Facebook SDK fork (a sign-in service, not rebuilt here): a request's answer.
 */
package obmedor.com.facebook;

public class Response {
    private final FacebookException m_oError;

    Response(FacebookException error) {
        m_oError = error;
    }

    public FacebookException getError() {
        return m_oError;
    }
}
