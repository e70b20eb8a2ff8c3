// Stand-in for the host platform's kd.bos API: runs an operation on records; here "save", which refuses empty required fields.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

public class OperationServiceHelper {

    /**
     * This stub ignores operationKey, entityNumber and option and always checks required fields,
     * then saves, unlike the platform, which runs the operation that the key names.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        List<String> errors = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            for (DynamicProperty property : dataEntity.getDataEntityType().getProperties()) {
                Object value = DynamicObject.idOf(dataEntity.get(property.getName()));
                if (property.isRequired() && (value == null || "".equals(value) || Long.valueOf(0L).equals(ORM.normalizeId(value)))) {
                    errors.add(String.format("“%s”不能为空。", property.getName()));
                }
            }
        }
        OperationResult result = new OperationResult();
        if (errors.isEmpty()) {
            for (DynamicObject dataEntity : dataEntities) {
                result.getSuccessPkIds().add(ORM.save(dataEntity));
            }
        }
        result.setSuccess(errors.isEmpty());
        result.setMessage(String.join("\n", errors));
        return result;
    }
}
