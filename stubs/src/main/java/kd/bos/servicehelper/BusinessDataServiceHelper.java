// Stand-in for the host platform's kd.bos API: loads whole records from the store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return ORM.loadById(entityName, pk);
    }

    /**
     * This stub ignores selectProperties, here and in load below, and always returns whole
     * records; the platform loads only the named fields.
     */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = ORM.find(entityName, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return ORM.find(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** Fills the basedata fields that hold an id with the record it names. */
    public static void loadRefence(Object[] dataEntities, DynamicObjectType type) {
        for (Object dataEntity : dataEntities) {
            DynamicObject record = (DynamicObject) dataEntity;
            for (DynamicProperty property : type.getProperties()) {
                if (property instanceof BasedataProp && !(record.get(property.getName()) instanceof DynamicObject)) {
                    record.set(property.getName(), record.getDynamicObject(property.getName()));
                }
            }
        }
    }
}
