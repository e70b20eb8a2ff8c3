/*
 * Turns serial numbers typed into the sninput field into a set of distinct values when OK is
 * clicked, returns them to the parent view as a String array and closes. Blank input does nothing
 * and leaves the form open.
 */
package kd.occ.occbo.formplugin.salevolume;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.formplugin.base.OcbaseFormPlugin;

/**
 * 
 * 多串号编辑
 *
 */
public class BatchInputSerialEdit extends OcbaseFormPlugin {
    private static final String BTN_OK = "btnok";
    private static final String KEY_SNINPUT = "sninput";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(BTN_OK);
        super.registerListener(e);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String ctrlKey = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals(ctrlKey, BTN_OK)) {
            String snInput = CommonUtils.convertObjectToString(this.getModel().getValue(KEY_SNINPUT));
            if (StringUtils.isNotEmpty(snInput)) {
                // 将换行和空格替换为,
                snInput = snInput.replace("\n", ",").replace(" ", ",");
                /// 去掉重复的串号
                String[] snArray = snInput.split(",");
                // Only newline and space act as separators. The HashSet drops duplicates and loses
                // input order, and removing "" discards empty segments, so "A\n\nA B" becomes {A,
                // B}.
                Set<String> serialSet = new HashSet<String>();
                Collections.addAll(serialSet, snArray);
                serialSet.remove("");
                this.getView().returnDataToParent(serialSet.toArray(new String[0]));
                this.getView().close();
            }
        }
    }

}
