/*
 * Holds a namespace and a schema location and joins them with one space for a schemaLocation list.
 */
package mx.com.telnomex.kernel.util;

public class SchemaPair {

    private final String namespace;
    private final String location;

    public SchemaPair(String namespace, String location) {
        this.namespace = namespace;
        this.location = location;

    }

    public String getPair() {
        return namespace + " " + location;
    }

}
