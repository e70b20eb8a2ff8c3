// Stand-in for the host platform's kd.bos API: deletes records from the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject record : ORM.find(entityName, filters)) {
            ORM.delete(entityName, record.getPkValue());
            count++;
        }
        return count;
    }
}
