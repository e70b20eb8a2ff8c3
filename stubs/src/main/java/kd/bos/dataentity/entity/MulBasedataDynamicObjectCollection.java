// Stand-in for the host platform's kd.bos API: the values of a multi-basedata field, a row per record in fbasedataid.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(DynamicObjectType rowType) {
        super(rowType);
    }

    public MulBasedataDynamicObjectCollection(String baseEntityId) {
        this(rowType(baseEntityId));
    }

    private static DynamicObjectType rowType(String baseEntityId) {
        DynamicObjectType type = new DynamicObjectType("fbasedataid");
        type.addProperty(new BasedataProp("fbasedataid", "basedata", baseEntityId));
        return type;
    }
}
