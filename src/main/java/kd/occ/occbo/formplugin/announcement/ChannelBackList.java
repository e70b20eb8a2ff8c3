/*
 * Narrows the feedback list to the announcement passed by ChannelAnnounceList, matching billno to
 * the number parameter and name to the name parameter.
 */
package kd.occ.occbo.formplugin.announcement;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

public class ChannelBackList extends OcbaseListPlugin {
	private static final String NAME = "name";
	private static final String NUMBER = "number";

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		List<QFilter> filters=e.getQFilters();
		String number = (String)this.getView().getFormShowParameter().getCustomParam("number");
		String name = (String)this.getView().getFormShowParameter().getCustomParam("name");
		// Each filter is added only for a non-blank parameter, so opening the list without
		// parameters applies neither.
		if(number != null && StringUtils.isNotBlank(number)){
			QFilter numberFilter = new QFilter("billno", QCP.equals, number);
			filters.add(numberFilter);
		}
		if(name != null && StringUtils.isNotBlank(name)){
			QFilter nameFilter = new QFilter("name", QCP.equals, name);
			filters.add(nameFilter);
		}
		e.setQFilters(filters);
	}
}
