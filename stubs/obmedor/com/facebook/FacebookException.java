/*
 * Stand-in for the Facebook SDK fork (a sign-in service, not rebuilt here): its error type.
 */
package obmedor.com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
