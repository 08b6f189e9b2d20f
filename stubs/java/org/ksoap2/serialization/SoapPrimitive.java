// Stand-in for ksoap2-android's SoapPrimitive (com.google.code.ksoap2-android), which no registry
// here serves. It is an XML element holding only text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    /** The namespace and name of the element are not kept: nothing reads them. */
    public SoapPrimitive(String namespace, String name, String value) {
        this.value = value;
    }

    /** The element's text; "" when it is empty. */
    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
