// Stand-in for the host platform's kd.bos API: an operation of a form, with its metadata parameters.
package kd.bos.form.operate;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    private final String operateKey;
    private final Map<String, Object> parameter;
    private final OperateOption option;

    protected AbstractOperate(String operateKey, Map<String, Object> parameter, OperateOption option) {
        this.operateKey = operateKey;
        this.parameter = parameter;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public OperateOption getOption() {
        return option;
    }
}
