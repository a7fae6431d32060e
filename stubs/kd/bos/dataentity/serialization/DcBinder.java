// Stand-in for the platform's binder between element names and entity types.
package kd.bos.dataentity.serialization;

public abstract class DcBinder {

    /** The type bound to an element name, null when none is. */
    public abstract Class<?> bindToType(String name);

    /** The element name of a type, null when it isn't bound. */
    public abstract String bindToName(Class<?> type);

}
