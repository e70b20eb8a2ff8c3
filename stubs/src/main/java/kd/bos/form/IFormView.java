// Stand-in for the host platform's kd.bos API: a view, as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    String getPageId();

    IFormView getParentView();

    IFormView getView(String pageId);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showMessage(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showOperationResult(OperationResult result);

    void showConfirm(String message, String detail, MessageBoxOptions options, Object confirmTypes,
            ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customVaule);

    void showForm(FormShowParameter parameter);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void updateView(String key);

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);

    void close();
}
