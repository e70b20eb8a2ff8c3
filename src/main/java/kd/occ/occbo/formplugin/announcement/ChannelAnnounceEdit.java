/*
 * Drives the channel announcement edit form. It keeps the rich-text body in a plain field, stamps
 * publish and audit details, and keeps publish targets consistent with the chosen publish modes.
 * Before save or submit, the editor's text is copied into description_tag; afterBindData reads
 * that field back into a read-only HTML control in view status, or into the editor otherwise. The
 * publish button is enabled or disabled from publishstatus on load, and again after publish or
 * unpublish runs. afterBindData and propertyChanged decide from channelgroup whether channel or
 * saleorg is mandatory, and propertyChanged clears the user or channel entry rows when their mode
 * or grouping changes.
 */
package kd.occ.occbo.formplugin.announcement;

import java.util.Date;
import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Html;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.formplugin.base.OcbaseFormPlugin;

/**
 * @model 渠道公告单据详情页插件
 */
public class ChannelAnnounceEdit extends OcbaseFormPlugin implements BeforeF7SelectListener {
	/**
	 * 富文本值字段
	 */
	public  static final String DESCRIPTION_TAG = "description_tag";
	/**
	 * 富文本编辑器
	 */
	public static final String C_RICHTEXTEDITORAP= "richtexteditorap";
	/**
	 * 操作-保存
	 */
	public static final String OP_SAVE = "save";
	/**
	 * 操作-提交
	 */
	public static final String OP_SUBMIT = "submit";
	/**
	 * 操作-审核
	 */
	public static final String OP_AUDIT = "audit";
	/**
	 * 操作-反审核
	 */
	public static final String OP_UNAUDIT = "unaudit";
	/**
	 * 操作_发布
	 */
	public static final String PUBLISH = "publish";
	/**
	 * 操作_取消发布
	 */
	public static final String UNPUBLISH = "unpublish";
	/**
	 * 富文本容器
	 */
	public static final String C_HTMLAP = "htmlap";
	/**
	 * 发布日期
	 */
	public static final String PUBLISHDATE = "publishdate";
	/**
	 * 发布时间
	 */
	public static final String PUBLISHTIME = "publishtime";
	/**
	 * 发布人
	 */
	public static final String PUBLISHER = "publisher";
	/**
	 * Field keys used by the mandatory-input and publish-mode logic below.
	 */
	public static final String CHANNEL = "channel";
	public static final String SALEORG = "saleorg";
	public static final String USERBUTTON = "userbutton";
	public static final String CHANNELBUTTON = "channelbutton";


	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate source = (AbstractOperate) args.getSource();
		String key = source.getOperateKey();
		switch (key){
			// The editor text is copied into the model before the operation runs, so the saved
			// record carries the body typed in the editor.
			case OP_SAVE:
			case OP_SUBMIT:
				RichTextEditor richTextEditor=this.getControl(C_RICHTEXTEDITORAP);
				String text = richTextEditor.getText();
				this.getModel().setValue(DESCRIPTION_TAG, text);
				break;
			// Publish stamps the current date, time and user before the operation runs; unpublish
			// clears the same three fields.
			case PUBLISH:
				this.getModel().setValue(PUBLISHDATE, new Date());
				DynamicObject userInfo = UserUtil.getUserInfo();
				this.getModel().setValue(PUBLISHER, userInfo);
				this.getModel().setValue(PUBLISHTIME, new Date());
				break;
			case UNPUBLISH:
				this.getModel().setValue(PUBLISHDATE, null);
				this.getModel().setValue(PUBLISHER, null);
				this.getModel().setValue(PUBLISHTIME, null);
				break;
		}
	}
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		String description = (String)this.getModel().getValue(DESCRIPTION_TAG);
		//根据状态显示和隐藏图文或者富文本
		if (OperationStatus.VIEW.equals(this.getView().getFormShowParameter().getStatus())) {
			// In view status the stored body is rendered in the HTML container and the editor is
			// hidden.
			this.getView().setVisible(Boolean.TRUE, new String[]{C_HTMLAP});
			this.getView().setVisible(Boolean.FALSE, new String[]{C_RICHTEXTEDITORAP});
			Html htmlap = this.getControl(C_HTMLAP);
			htmlap.setConent(description);
		}else{
			RichTextEditor richTextEditor=this.getControl(C_RICHTEXTEDITORAP);
			// The editor is filled only while it is empty, so text already in it is not replaced
			// by the stored value.
			if(StringUtils.isEmpty(richTextEditor.getText()) && StringUtils.isNotEmpty(description)){
				richTextEditor.setText(description);
			}
		}
		// 如果发布状态为已发布
		String publishstatus = (String)this.getModel().getValue("publishstatus");
		// Publish is disabled for publishstatus "1" and enabled for any other value, including
		// null.
		if("1".equals(publishstatus)){
			this.getView().setEnable(false, new String[]{PUBLISH});
		}else{
			this.getView().setEnable(true, new String[]{PUBLISH});
		}
		String channelgroup = (String)this.getModel().getValue("channelgroup");
		// channelgroup "2" makes channel mandatory and "3" makes saleorg mandatory; any other
		// value leaves both as configured.
		if("2".equals(channelgroup)){
			this.setMustInput(CHANNEL, true);
		}else if ("3".equals(channelgroup)){
			this.setMustInput(SALEORG, true);
		}

	}
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addF7Listener(this, new String[] {CHANNEL, "user"});


	}
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String proName = evt.getProperty().getName();
		switch (proName){
			case CHANNEL:
				// The channel picker lists only records whose enable equals '1'.
				QFilter qFilter=new QFilter("enable", QCP.equals, '1');
				F7Utils.addF7Filter(evt, qFilter);
				break;
			case "user":
				// The user picker is opened with externalUserType set to all.
				evt.getFormShowParameter().setCustomParam("externalUserType","all");
				break;
		}

	}
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String key = afterDoOperationEventArgs.getOperateKey();
		switch (key){
			case PUBLISH:
				// The same publish-button rule as in afterBindData, applied once publish or
				// unpublish has run, so the button follows the new state without a reload.
				this.getView().setEnable(false, new String[]{PUBLISH});
				break;
			case UNPUBLISH:
				this.getView().setEnable(true, new String[]{PUBLISH});
				break;
			case OP_AUDIT:
				// Auditor and audit date are set on the model after audit runs; unaudit clears
				// both.
				DynamicObject userInfo = UserUtil.getUserInfo();
				this.getModel().setValue("auditor", userInfo);
				this.getModel().setValue("auditdate", new Date());
				break;
			case OP_UNAUDIT:
				this.getModel().setValue("auditor", null);
				this.getModel().setValue("auditdate", null);
				break;

		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String key = e.getProperty().getName();
		// Only the first change-set entry is used, for both the new value and the previous value.
		Object newValue = e.getChangeSet()[0].getNewValue();
		Object oldValue = e.getChangeSet()[0].getOldValue();
		switch (key){
			case "channelgroup":
				boolean channelbutton = (boolean) this.getModel().getValue(CHANNELBUTTON);
				// Picking a channel grouping while channel publishing is off, with no grouping set
				// before, shows an error and resets the grouping to null.
				if(!channelbutton && oldValue == null){
					getView().showErrorNotification(ResManager.loadKDString("请先选择按渠道发布按钮","ChannelAnnounceEdit_1","occ-occbo-formplugin", new Object[0]));
					this.getModel().setValue("channelgroup",null);
					return;
				}
				// Leaving any grouping other than "1" deletes all channelentity rows. For example,
				// "2" to "3" drops the channel rows and moves the mandatory mark from channel to
				// saleorg, while "1" to "2" keeps the existing rows.
				if(!StringUtils.equals((String) oldValue,"1")){
					this.getModel().deleteEntryData("channelentity");
				}
				if(StringUtils.equals((String) newValue,"2")){
					this.setMustInput(CHANNEL, true);
					this.setMustInput(SALEORG, false);

				}else if(StringUtils.equals((String) newValue,"3")){
					this.setMustInput(CHANNEL, false);
					this.setMustInput(SALEORG, true);
				}


				break;
			case "usergroup":
				boolean userbutton = (boolean) this.getModel().getValue(USERBUTTON);
				if(!userbutton && oldValue == null){
					getView().showErrorNotification(ResManager.loadKDString("请先选择按用户发布按钮","ChannelAnnounceEdit_0","occ-occbo-formplugin", new Object[0]));
					this.getModel().setValue("usergroup",null);
					return;
				}
				// User rows are deleted only on a switch from "2" to "1"; other changes keep them.
				if(StringUtils.equals((String) newValue,"1") && StringUtils.equals((String) oldValue,"2")){
					this.getModel().deleteEntryData("userentity");
				}
				break;
			case "userbutton":
				// Turning a publish mode off deletes that mode's entry rows.
				if(!(boolean) newValue){
					this.getModel().deleteEntryData("userentity");
				}
				break;
			case "channelbutton":
				if(!(boolean) newValue){
					this.getModel().deleteEntryData("channelentity");
				}
				break;
		}

	}


}
