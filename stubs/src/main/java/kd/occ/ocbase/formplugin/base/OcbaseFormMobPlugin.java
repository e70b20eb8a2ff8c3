// Replaces the maker's other module (kd.occ.ocbase): the base of its mobile form plug-ins.
package kd.occ.ocbase.formplugin.base;

import kd.bos.form.plugin.AbstractMobFormPlugin;

public abstract class OcbaseFormMobPlugin extends AbstractMobFormPlugin {
}
