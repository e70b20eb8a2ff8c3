// Stand-in for the host platform's kd.bos API: the base of bill conversion plug-ins; the conversion engine itself is not rebuilt.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public abstract class AbstractConvertPlugIn {
    private DynamicObjectType tgtMainType;

    public DynamicObjectType getTgtMainType() {
        return tgtMainType;
    }

    /** Host side: the engine tells the plug-in the target bill's entity. */
    public void setTgtMainType(DynamicObjectType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
