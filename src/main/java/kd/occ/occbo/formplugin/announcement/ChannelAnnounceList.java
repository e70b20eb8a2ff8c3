/*
 * Turns two hyperlink columns of the channel announcement list into drill-downs. feedback opens
 * the occbo_chnlannback list with the focused announcement's number and name, and scanqty opens
 * the occbo_channelbrows list with its id. ChannelBackList and ChannelBrowsList read these custom
 * parameters in setFilter; other columns keep the default link handling.
 */
package kd.occ.occbo.formplugin.announcement;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

/**
 * @model 渠道公告列表
 */
public class ChannelAnnounceList extends OcbaseListPlugin {

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		HyperLinkClickEvent event = args.getHyperLinkClickEvent();
		String fieldName = event.getFieldName();
		switch(fieldName) {
			case "feedback":
				// Cancelling stops the default link handling. The full announcement is loaded to
				// read its number and name.
				args.setCancel(true);
				ListShowParameter listShowParameter=ShowFormHelper.createShowListForm("occbo_chnlannback", false, 1, false);
				Object primaryKeyValue = getListView().getFocusRowPkId();
				DynamicObject channelAnnounce = BusinessDataServiceHelper.loadSingle(primaryKeyValue, "occbo_channelannoun");
				String number=channelAnnounce.getString("number");
				String name=channelAnnounce.getString("name");
				listShowParameter.setCustomParam("number", number);
				listShowParameter.setCustomParam("name", name);
				getView().showForm(listShowParameter);
				break;
			case "scanqty":
				args.setCancel(true);
				ListShowParameter scanqtyListShowParameter=ShowFormHelper.createShowListForm("occbo_channelbrows", false, 1, false);
				Object scanqtyPrimaryKeyValue = getListView().getFocusRowPkId();
				// The primary key is passed as a string, and ChannelBrowsList parses it back to a
				// long.
				scanqtyListShowParameter.setCustomParam("announceid", scanqtyPrimaryKeyValue.toString());

				getView().showForm(scanqtyListShowParameter);
			default:
				break;
		}

	}
}
