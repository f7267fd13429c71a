/*
 * Graph result object whose data property holds a list of graph objects.
 */
package obmedor.com.facebook.model;

public interface GraphMultiResult extends GraphObject {
    GraphObjectList<GraphObject> getData();
}
