/*
 * Filters the sales volume list to the user's authorized channels. When a batch of serial numbers
 * is supplied, it also keeps only bills with an entry row whose serial number is in that batch.
 * The batch comes from the batchquerynumber show parameter set by the batch query dialog, or from
 * the page cache when the isfromb2bbillclose parameter is true. The cache keeps the last batch for
 * that case. The toolbar item opens the dialog as a floating form, and the list is refreshed when
 * the dialog closes.
 */
package kd.occ.occbo.formplugin.salevolume;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

/**
 * 
 * 销量单
 *
 */
public class SaleVolumeList extends OcbaseListPlugin {
    private static final String OP_BATCHQUERYSN = "batchquerysn";
    private static final String FORM_OCCBO_BATCHQUERYSN = "occbo_batchquerysn";
    private static final String CALLBACK_BATCHQUERYSN = "batchquerysn";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 默认查询授权渠道
        QFilter filter = new QFilter("channel", "in", CUserHelper.getAuthorizedChannelIdList());
        e.getQFilters().add(filter);

        String numbers = "";
        Object numbersObject = this.getView().getFormShowParameter().getCustomParam("batchquerynumber");
        if (numbersObject != null) {
            numbers = numbersObject.toString();
        }
        Object isfromb2bbillclose = this.getView().getFormShowParameter().getCustomParam("isfromb2bbillclose");
        // The flag is reset to false so only this one pass reuses the cached batch instead of the
        // show parameter.
        if (isfromb2bbillclose != null && (Boolean) isfromb2bbillclose) {
            numbers = this.getPageCache().get("batchquerynumber");
            this.getView().getFormShowParameter().setCustomParam("isfromb2bbillclose", false);
        } else {
            if (StringUtils.isEmpty(numbers)) {
                // With no batch and no return flag, the cache is cleared so a later return does
                // not bring back an old batch.
                this.getPageCache().put("batchquerynumber", "");
            }
        }
        if (!ObjectUtils.isEmpty(numbers)) {
            List<String> list = Arrays.asList(numbers.split(","));
            QFilter qFilter = new QFilter("entryentity.serialno", "in", list);
            // Clearing discards any filters added by super.setFilter, leaving only the channel
            // filter and the serial filter. For example, "SN1,SN2" keeps bills with an entry
            // serialno of SN1 or SN2.
            e.getQFilters().clear();
            e.getQFilters().add(filter);
            e.getQFilters().add(qFilter);
            this.getPageCache().put("batchquerynumber", numbers);
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (StringUtils.equals(OP_BATCHQUERYSN, itemKey)) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(FORM_OCCBO_BATCHQUERYSN);
            showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_BATCHQUERYSN));
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // The parent page id lets the dialog reach this list through getParentView.
            showParameter.setParentPageId(this.getView().getPageId());
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if (CALLBACK_BATCHQUERYSN.equals(actionId)) {
            IListView listview = (IListView) this.getView();
            listview.refresh();
        }
    }

}
