// Stand-in for the host platform's kd.bos API: an entity type or an entry's row type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
    }

    /** The property of that name, or null: a type without metadata takes any property. */
    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public Collection<DynamicProperty> getProperties() {
        return properties.values();
    }

    @Override
    public String toString() {
        return name;
    }
}
