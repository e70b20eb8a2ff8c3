/*
 * Narrows the browse list to one announcement when ChannelAnnounceList passes a non-blank
 * announceid, parsing it to a long for an equality filter on announceid; otherwise only the
 * inherited filter applies.
 */
package kd.occ.occbo.formplugin.announcement;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

public class ChannelBrowsList extends OcbaseListPlugin {
	private static final String announceid = "announceid";
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		String announceidStr = (String)this.getView().getFormShowParameter().getCustomParam(announceid);
		if(announceidStr != null && StringUtils.isNotBlank(announceidStr)){
			e.addCustomQFilter(new QFilter(announceid, "=", Long.parseLong(announceidStr)));
		}
	}
}
