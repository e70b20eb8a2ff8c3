// Stand-in for the host platform's kd.bos API: basedata control by organisation; the stand-in shares all basedata with every organisation.
package kd.bos.servicehelper.basedata;

import java.util.Collections;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataProFilter(String entityId, Long orgId, String fieldName) {
        return new QFilter(fieldName, QCP.not_in, Collections.emptyList());
    }
}
