// Stand-in for the host platform's kd.bos API: an operation invoked on a view.
package kd.bos.form.operate;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey, Map<String, Object> parameter, OperateOption option) {
        super(operateKey, parameter, option);
    }
}
