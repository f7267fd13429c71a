/*
 * Stand-in for the Facebook SDK fork (a sign-in service, not rebuilt here): a graph object.
 */
package obmedor.com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
