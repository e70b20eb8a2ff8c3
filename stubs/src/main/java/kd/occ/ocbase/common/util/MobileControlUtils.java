// Replaces the maker's other module (kd.occ.ocbase): helpers for mobile controls.
package kd.occ.ocbase.common.util;

import kd.bos.form.control.Label;

public class MobileControlUtils {

    public static void LabelSetValue(Label label, String text) {
        label.setText(text);
    }
}
