// Stand-in for the host platform's kd.bos API: bill type parameters, stored as records of the parameter form whose billtype is the bill type.
package kd.bos.servicehelper.parameter;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SystemParamServiceHelper {

    public static Object getBillTypeParameter(String formId, String paramFormId, long billTypeId) {
        return BusinessDataServiceHelper.loadSingle(paramFormId, "billtype", new QFilter("billtype", "=", billTypeId).toArray());
    }
}
