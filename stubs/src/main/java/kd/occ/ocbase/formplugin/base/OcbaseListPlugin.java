// Replaces the maker's other module (kd.occ.ocbase): the base of its list plug-ins.
package kd.occ.ocbase.formplugin.base;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class OcbaseListPlugin extends AbstractListPlugin {
}
