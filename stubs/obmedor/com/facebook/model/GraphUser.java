/*
 * Stand-in for the Facebook SDK fork (a sign-in service, not rebuilt here): a user.
 */
package obmedor.com.facebook.model;

public interface GraphUser extends GraphObject {
}
