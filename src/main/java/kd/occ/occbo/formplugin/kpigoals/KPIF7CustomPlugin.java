/*
 * Refuses to close the indicator selection list while more than three rows are selected.
 */
package kd.occ.occbo.formplugin.kpigoals;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

/**
 * @description：指标选择页面关闭时，限制所选指标不能超过3项。
 */
public class KPIF7CustomPlugin extends AbstractFormPlugin {

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        ListView source = (ListView) e.getSource();
        int size = source.getSelectedRows().size();
        // Four selected rows show the tip and cancel the close, keeping the list open; three or
        // fewer close normally.
        if (size > 3) {
            source.showTipNotification(ResManager.loadKDString("指标选择不允许大于3项。", "KPIF7CustomPlugin_0", "occ-occbo-formplugin", new Object[0]));
            e.setCancel(true);
        }
    }
}
