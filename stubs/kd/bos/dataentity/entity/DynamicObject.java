// Stand-in for the platform's data entity: a row of named values.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {

    private final Map<String, ?> values;

    public DynamicObject(Map<String, ?> values) {
        this.values = values;
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

}
