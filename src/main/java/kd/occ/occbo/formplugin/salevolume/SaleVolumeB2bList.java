/*
 * Configures the filter panel of the B2B sales volume list. The channel, up1channel and up2channel
 * filters only offer channels the user is authorized for, both in their combo items and in their
 * F7 pickers. The channel filter defaults to the login channel until the user searches with a
 * non-empty channel condition. The page-cache key isdefaultfilter records that such a search
 * happened, and after that filterContainerInit stops applying the default.
 */
package kd.occ.occbo.formplugin.salevolume;

import java.util.List;
import java.util.Map;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;
import kd.occ.ocbase.formplugin.template.FilterContainerBeforeF7SelectTemplate;
import kd.occ.ocbase.formplugin.template.FilterContainerInitTemplate;

public class SaleVolumeB2bList extends OcbaseListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        // Only delegates; this list adds no filter of its own here.
        super.setFilter(e);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // 所属渠道字段过滤
        QFilter filter = getChannelFilter();
        FilterContainerInitTemplate.initContainerFilterComboItem(this, args, "channel", "ocdbd_channel", filter);
        FilterContainerInitTemplate.initContainerFilterComboItem(this, args, "up1channel", "ocdbd_channel", filter);
        FilterContainerInitTemplate.initContainerFilterComboItem(this, args, "up2channel", "ocdbd_channel", filter);
        //过滤条件默认登录渠道
        if (this.getPageCache().get("isdefaultfilter") == null) {
            FilterColumn filterColumn = args.getFilterColumn("channel.number");
            if (filterColumn != null) {
                // The login channel's id is set as a string. If the panel has no channel.number
                // column, nothing is defaulted.
                filterColumn.setDefaultValue(String.valueOf(B2BUserHelper.getLoginChannelId()));
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // Once the flag is set, later searches are not inspected again while the page cache holds
        // it.
        if (this.getPageCache().get("isdefaultfilter") != null) {
            return;
        }

        Map<String, List<Map<String, List<Object>>>> filtervalues = args.getSearchClickEvent().getFilterValues();
        List<Map<String, List<Object>>> customfilters = filtervalues.get("customfilter");
        if (customfilters == null) {
            return;
        }
        for (Map<String, List<Object>> filteritem : customfilters) {
            // 字段标识
            String fieldName = filteritem.get("FieldName").get(0).toString();
            List<Object> items = filteritem.get("Value");
            // startsWith matches keys such as channel.number but not up1channel. A channel
            // condition with no values does not set the flag.
            if (fieldName.startsWith("channel") && !items.isEmpty()) {
                this.getPageCache().put("isdefaultfilter", "0");
            }

        }

    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
        String fieldName = e.getFieldName();
        // The three prefixes do not overlap, so up1channel.number reaches only the second branch.
        // Any other field gets no extra filter.
        if (fieldName.startsWith("channel")) {
            FilterContainerBeforeF7SelectTemplate.filterContainerBeforeF7Select(e, "channel", getChannelFilter());
        } else if (fieldName.startsWith("up1channel")) {
            FilterContainerBeforeF7SelectTemplate.filterContainerBeforeF7Select(e, "up1channel", getChannelFilter());
        } else if (fieldName.startsWith("up2channel")) {
            FilterContainerBeforeF7SelectTemplate.filterContainerBeforeF7Select(e, "up2channel", getChannelFilter());
        }

    }

    private QFilter getChannelFilter() {
        // Built fresh on each call from the user's authorized channel ids and matched against the
        // channel records' id.
        List<Long> channelIdList = CUserHelper.getAuthorizedChannelIdList();
        QFilter filter = new QFilter("id", "in", channelIdList);
        return filter;
    }
}
