/*
 * Lets the user gather serial numbers by typing into sninput or by picking sn records through an
 * F7. The F7 only offers records from the user's authorized channels, and each pick rewrites
 * sninput with the chosen numbers, one per line. On OK the text is split on newlines and spaces,
 * deduplicated, returned to the parent and stored on the parent list's show parameter as
 * batchquerynumber. SaleVolumeList's setFilter reads that parameter to filter by serial number.
 * The parent view must be a ListView.
 */
package kd.occ.occbo.formplugin.salevolume;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.helper.CUserHelper;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.ocbase.formplugin.base.OcbaseFormPlugin;

/**
 * 
 * 批量查询串号
 *
 */
public class BatchQuerySerial extends OcbaseFormPlugin implements BeforeF7SelectListener {
    private static final String BTNOK = "btnok";
    private static final String F_SN = "sn";
    private static final String SNINPUT = "sninput";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(BTNOK);
        super.registerListener(e);
        addF7Listener(this, F_SN);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
        case BTNOK:
            String snInput = (String) this.getModel().getValue(SNINPUT);
            if (StringUtils.isNotNull(snInput)) {
                // Trimming first drops leading and trailing blanks, so " A B\nA " becomes "A,B,A"
                // and then the set {A, B}.
                snInput = snInput.trim().replace("\n", ",").replace(" ", ",");
                String[] snArray = snInput.split(",");
                Set<String> set = new HashSet<String>();
                Collections.addAll(set, snArray);
                set.remove("");
                this.getView().returnDataToParent(set.toArray(new String[set.size()]));
                // The cast throws a ClassCastException if this form was opened from a view that is
                // not a list.
                ListView formView=(ListView)(this.getView().getParentView());
                // The deduplicated set, without empty segments, goes to the list as "batchquerynumber".
                formView.getFormShowParameter().setCustomParam("batchquerynumber", String.join(",", set));
                this.getView().sendFormAction(formView);
                this.getView().close();
            }
            break;
        default:
            break;
        }

        super.click(evt);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
        case F_SN:
            Object sns = this.getValue(F_SN);
            StringBuilder sbSn = new StringBuilder();
            // If the field is empty or is not a multi-basedata collection, sbSn stays empty and
            // sninput is cleared. Otherwise any text the user typed is replaced.
            if (sns instanceof MulBasedataDynamicObjectCollection) {
                MulBasedataDynamicObjectCollection snBaseColl = (MulBasedataDynamicObjectCollection) sns;
                for (DynamicObject snBase : snBaseColl) {
                    // Each pick adds the number of its referenced record plus a newline, so picks
                    // SN1 and SN2 give "SN1\nSN2\n". The trailing empty segment is removed again
                    // on OK.
                    sbSn.append(snBase.getDynamicObject("fbasedataid").getString("number")).append("\n");
                }
            }
            this.setValue(SNINPUT, sbSn);
            break;
        default:
            break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String propName = e.getProperty().getName();
        switch (propName) {
        case F_SN:
            // Only sn records whose channelid is among the current user's authorized channel ids
            // can be chosen.
            List<Long> channelIdList = CUserHelper.getAuthorizedChannelIdList();
            QFilter qFilter = new QFilter("channelid", "in", channelIdList);
            F7Utils.addCustomF7Filter(e, qFilter);
            break;
        default:
            break;
        }
    }

}
