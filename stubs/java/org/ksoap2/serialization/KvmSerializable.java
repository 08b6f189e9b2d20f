// Stand-in for ksoap2-android's KvmSerializable (com.google.code.ksoap2-android), which no
// registry here serves. A class exposes its fields to SOAP as numbered properties.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
