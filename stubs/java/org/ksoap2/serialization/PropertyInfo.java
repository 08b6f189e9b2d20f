// Stand-in for ksoap2-android's PropertyInfo (com.google.code.ksoap2-android), which no registry
// here serves. KvmSerializable classes fill it in to describe one of their properties.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> LONG_CLASS = Long.class;
    public static final Class<?> BOOLEAN_CLASS = Boolean.class;

    public String name;
    public Object type;
    public String namespace;
}
