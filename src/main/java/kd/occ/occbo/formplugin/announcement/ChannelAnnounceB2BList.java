/*
 * Limits the B2B announcement list to announcements published to the current user or to their
 * logged-in channel, and opens each one in its own detail page. setFilter calls
 * queryChannelAnnounIdList. That method loads the audited, published and enabled announcements
 * through getChannelAnnounceList, looks up the channel's authorized sales organization, and keeps
 * the ids whose publish settings match. The list then shows only those ids. Clicking a row's link
 * opens the ocbmall_noticedetail form and stores its page id in the page cache under a key built
 * from the announcement id, so a second click on an announcement that is already open shows a
 * message instead.
 */
package kd.occ.occbo.formplugin.announcement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.business.b2b.B2BUserHelper;
import kd.occ.ocbase.common.model.BMallAppInfo;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseListPlugin;

/**
 * @Description 渠道公告
 */
public class ChannelAnnounceB2BList extends OcbaseListPlugin {

	/**
	 * Entry fields are selected together with header fields, so an announcement can come back as
	 * several rows, one per publish-target row. queryChannelAnnounIdList reads the user number,
	 * channel and sales org from each row.
	 */
	private static final String SELECTFIELD = String.join(",", new String[] { "id", // 渠道公告id
			"name", // 主题
			"group.name", // 频道
			"channelbutton", // 按渠道发布
			"userbutton", // 按用户发布
			"usergroup", // 用户分组
			"channelgroup", // 渠道分组
			"userentity.usernumber", // 用户发布对象
			"channelentity.channel", // 渠道发布对象-渠道
			"channelentity.saleorg", // 渠道发布对象-销售组织
			"createtime" });

	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		// 按用户/渠道发布给当前用户的公告
		e.addCustomQFilter(new QFilter("id", QCP.in, queryChannelAnnounIdList()));
	}

	/**
	 * @Description 查看公告详情单独打开页面
	 */
	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs e) {

		// Cancelling suppresses the default hyperlink handling, so only the detail page opened
		// below appears.
		e.setCancel(true);
		// 公告详情新开页面
		Object noticeid = this.getListView().getFocusRowPkId();
		// The cache key is "exsistPage" + "view" + primary key, e.g. "exsistPageview42" for id 42;
		// the lookup gives null when this announcement has not been opened from this list.
		String pageId = this.getExistPage(noticeid, "view");
		// 页面已打开则提示
		IFormView view = this.getView();
		IFormView childView = view.getView(pageId);
		// If the cached page id still resolves to a live view, the detail page is already open and
		// is not opened a second time.
		if (childView != null) {
			this.getView()
					.showMessage(
							ResManager.loadKDString("该订单已打开。", "ChannelAnnounceB2BList_0", "occ-occbo-formplugin", new Object[0]));
			return;
		}
		FormShowParameter openParam = new FormShowParameter();
		// Inside the custom portal the page opens as a new tab of the current page; otherwise it
		// opens as a main tab under the ocbmall app.
		if (BMallAppInfo.isFromCustomOccPortal())
			openParam.getOpenStyle().setShowType(ShowType.NewTabPage);
		else {
			openParam.setAppId("ocbmall");
			openParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		}
		openParam.setFormId("ocbmall_noticedetail");

		openParam.setCustomParam("noticeid", noticeid + "");

		this.getView().showForm(openParam);

		// The page id is read after showForm and cached only when it is non-null, so the next
		// click on this row can find the open page.
		pageId = openParam.getPageId();
		if (pageId != null)
			this.cachePageId(noticeid, pageId, "view");
	}

	/**
	 * 获取已经打开页面的pageId
	 */
	private String getExistPage(Object pk, String operation) {
		StringBuilder sbstr = new StringBuilder("exsistPage");
		sbstr.append(operation);
		sbstr.append(pk);
		return this.getPageCache().get(sbstr.toString());
	}

	/**
	 * 当前页面cache
	 */
	private void cachePageId(Object pk, String pageId, String operation) {
		StringBuilder sbstr = new StringBuilder("exsistPage");
		sbstr.append(operation);
		sbstr.append(pk);
		this.getPageCache().put(sbstr.toString(), pageId);
	}

	/**
	 * Returns the ids of the announcements visible to the current user, in the query's
	 * newest-first order and without duplicates.
	 */
	private List<Long> queryChannelAnnounIdList() {
		List<Long> channelAnnounIdList = new ArrayList<>();
		DynamicObjectCollection channelAnnounceList = this.getChannelAnnounceList();
		if (!CollectionUtils.isEmpty(channelAnnounceList)) {
			String userNum = UserUtil.getUserInfo().getString("number");
			long customerId = B2BUserHelper.getLoginChannelId();
			// The sales org id is 0 when the channel has no enabled authorization record, so group
			// "3" rows then match only a sales org of 0.
			long saleorgId = this.getChannelAuthorizeSaleOrgId(customerId);
			Iterator<DynamicObject> iterator = channelAnnounceList.iterator();

			while (iterator.hasNext()) {
				DynamicObject channelAnnounce = iterator.next();
				long channelAnnounceId = channelAnnounce.getLong("id");
				// An announcement already accepted from one row is not tested again. A rejected
				// one is retested on its next row, so one matching target row is enough.
				if (!channelAnnounIdList.contains(channelAnnounceId)) {
					boolean publishByUser = channelAnnounce.getBoolean("userbutton");
					boolean publishByChannel = channelAnnounce.getBoolean("channelbutton");
					boolean isAllUser = channelAnnounce.getString("usergroup").equals("1");
					// A row is accepted when at least one publish mode is on and each enabled mode
					// matches. By user, it matches when usergroup is "1" or the row's user number
					// equals the login user's number. By channel, it matches for group "1", for
					// group "2" with the row's channel equal to the login channel, for group "3"
					// with the row's sales org equal to saleorgId, or for any other group value.
					// Example: channel-only, group "2", row channel 100 passes for login channel
					// 100 and fails for 200.
					String channelgroup = channelAnnounce.getString("channelgroup");
					// 按用户发布与按渠道发布的条件均需满足
					if ((publishByUser || publishByChannel)
							&& (!publishByUser || isAllUser || StringUtils.equals(
									channelAnnounce.getString("userentity.usernumber"),
									userNum))
							&& (!publishByChannel
									|| StringUtils.equals(channelgroup, "1")
									|| !(StringUtils.equals(channelgroup, "2") && channelAnnounce.getLong(
											"channelentity.channel") != customerId
									|| StringUtils.equals(channelgroup, "3") && channelAnnounce.getLong(
											"channelentity.saleorg") != saleorgId))) {
						channelAnnounIdList.add(channelAnnounceId);
					}
				}
			}
		}

		return channelAnnounIdList;
	}

	private DynamicObjectCollection getChannelAnnounceList() {
		// Only announcements with status C, publishstatus 1 and enable 1 become candidates, newest
		// first.
		QFilter filter = new QFilter("status", QCP.equals, "C");
		filter.and(new QFilter("publishstatus", QCP.equals, "1"));
		filter.and(new QFilter("enable", QCP.equals, "1"));
		return QueryServiceHelper.query("occbo_channelannoun", SELECTFIELD, filter.toArray(), "createtime desc");
	}

	/**
	 * Reads one enabled ocdbd_channel_authorize record whose orderchannel is the given channel and
	 * returns its saleorg id, or 0 when no record is found.
	 */
	private long getChannelAuthorizeSaleOrgId(Long channelId) {
		long channelSaleOrgId = 0L;
		QFilter channelFilter = new QFilter("orderchannel", QCP.equals, channelId);
		channelFilter.and("enable", QCP.equals, "1");
		DynamicObject channelSaleOrg = QueryServiceHelper.queryOne("ocdbd_channel_authorize", "name,saleorg",
				channelFilter.toArray());
		if (channelSaleOrg != null) {
			channelSaleOrgId = channelSaleOrg.getLong("saleorg");
		}

		return channelSaleOrgId;
	}
}
