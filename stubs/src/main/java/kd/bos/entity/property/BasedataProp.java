// Stand-in for the host platform's kd.bos API: a basedata (or multi-basedata) field and its base entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private String baseEntityId;

    public BasedataProp(String name, String fieldType, String baseEntityId) {
        super(name, fieldType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The stand-in's records of the field follow its base entity id alone. */
    public void setComplexType(DynamicObjectType complexType) {
    }
}
