// Stand-in for ksoap2-android's PropertyInfo (com.google.code.ksoap2-android), which no registry
// here serves. KvmSerializable classes fill it in to describe one of their properties.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;

    public String name;
    public Object type;
}
