/*
 * When the selection list closes with no rows picked, this runs the deleteentry_annual operation
 * on the parent form instead.
 */
package kd.occ.occbo.formplugin.kpigoals;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;

/**
 * @description：选择列表页面关闭时，如果没选择数据，则在父页面执行 deleteentry_annual 操作。
 */
public class EntryKPIObjCustomPlugin extends AbstractFormPlugin {
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        ListView listView = (ListView) this.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        if (CollectionUtils.isEmpty(selectedRows)) {
            IFormView parentView = listView.getParentView();
            parentView.invokeOperation("deleteentry_annual");
            // The parent's operation is sent through this list view's form action so it takes
            // effect as the list closes.
            listView.sendFormAction(parentView);
        }
    }
}
