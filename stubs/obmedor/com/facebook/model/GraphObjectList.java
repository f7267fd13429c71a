/*
 * Stand-in for the Facebook SDK fork (a sign-in service, not rebuilt here): a list of graph
 * objects.
 */
package obmedor.com.facebook.model;

import java.util.List;

public interface GraphObjectList<T> extends List<T> {
}
