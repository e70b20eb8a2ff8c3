/*
 * Checks the channel announcement bill through its form, lists and portal list. Each test starts
 * from an emptied store, changes fields through the model and runs operations, then reads the
 * saved record back. It covers rich text that survives a save and shows in view and edit modes,
 * and the user and time stamps set and cleared by publish and audit. It also covers how the
 * channel and user group switches clear target rows, hyperlinks that open related records, and
 * which published and audited bills the portal list shows to each logged-in user.
 */
package kd.occ.occbo.announcement;

import static kd.occ.occbo.HostSupport.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Html;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ChannelAnnounceTest {
    private static final String FORM = "occbo_channelannoun";

    @Before
    public void setUp() {
        // Resetting before every test matters because several assertions compare exact id lists,
        // and records left over from other tests would appear in them.
        ORM.reset();
    }

    private static DynamicObject stored(FormView view) {
        // Reloads from the store by the form's pk, so assertions see what was saved, not the
        // in-memory model.
        return BusinessDataServiceHelper.loadSingle(view.getModel().getDataEntity().getPkValue(), FORM);
    }

    private static List<Object> ids(ListView list) {
        // Keeps list row order; the assertions compare ordered lists.
        return list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    public void contentIsSavedAndShown() {
        FormView view = open(FORM);
        ((RichTextEditor) view.getControl("richtexteditorap")).setText("<p>新品</p>");
        // The pk is read only after save, once the bill is stored.
        view.invokeOperation("save");
        Object pk = view.getModel().getDataEntity().getPkValue();
        assertEquals("<p>新品</p>", stored(view).getString("description_tag"));

        // A stored bill in VIEW status shows its text in the HTML control and hides the editor;
        // EDIT fills the editor again.
        FormView shown = open(FORM, pk, OperationStatus.VIEW);
        assertEquals("<p>新品</p>", ((Html) shown.getControl("htmlap")).getConent());
        assertFalse(shown.isVisible("richtexteditorap"));
        FormView edited = open(FORM, pk, OperationStatus.EDIT);
        assertEquals("<p>新品</p>", ((RichTextEditor) edited.getControl("richtexteditorap")).getText());
    }

    @Test
    public void publishAndAuditStampTheUser() {
        DynamicObject user = save("bos_user", "number", "U1");
        login(user);
        FormView view = open(FORM);
        IDataModel model = view.getModel();
        // Publish runs on a bill that was never saved, and stored() still finds it afterwards.
        view.invokeOperation("publish");
        DynamicObject bill = stored(view);
        assertEquals("1", bill.getString("publishstatus"));
        assertEquals(user.getPkValue(), bill.getDynamicObject("publisher").getPkValue());
        assertNotNull(bill.getDate("publishdate"));
        assertNotNull(bill.getDate("publishtime"));
        assertFalse(view.isEnabled("publish"));
        // Publish stays disabled both on the same view and on a freshly opened EDIT view of the
        // published bill.
        assertFalse(open(FORM, bill.getPkValue(), OperationStatus.EDIT).isEnabled("publish"));

        view.invokeOperation("unpublish");
        bill = stored(view);
        assertEquals("0", bill.getString("publishstatus"));
        // Unpublish clears all three publish stamps, not only the status.
        assertNull(bill.get("publisher"));
        assertNull(bill.get("publishdate"));
        assertNull(bill.get("publishtime"));
        assertTrue(view.isEnabled("publish"));

        view.invokeOperation("audit");
        bill = stored(view);
        assertEquals("C", bill.getString("status"));
        assertEquals(user.getPkValue(), bill.getDynamicObject("auditor").getPkValue());
        assertNotNull(bill.getDate("auditdate"));
        // The auditor must also appear in the open form's model, not only in the store.
        assertEquals(user.getPkValue(), ((DynamicObject) model.getValue("auditor")).getPkValue());
        // A different user runs unaudit, and the auditor and audit date are still cleared.
        login(save("bos_user", "number", "U2"));
        view.invokeOperation("unaudit");
        bill = stored(view);
        assertEquals("A", bill.getString("status"));
        assertNull(bill.get("auditor"));
        assertNull(bill.get("auditdate"));
        assertNull(model.getValue("auditor"));
    }

    @Test
    public void targetsFollowGroupsAndSwitches() {
        DynamicObject on = save("ocdbd_channel", "enable", "1");
        // A disabled channel; the channel F7 must list only the enabled one.
        save("ocdbd_channel", "enable", "0");
        FormView view = open(FORM);
        IDataModel model = view.getModel();
        model.setValue("channelbutton", true);
        // Group "2" (by channel) makes the channel field required.
        model.setValue("channelgroup", "2");
        assertTrue(((FieldEdit) view.getControl("channel")).isMustInput());
        assertEquals(Arrays.asList(on.getPkValue()), ids(view.openF7("channel", 0)));
        model.createNewEntryRow("channelentity");
        model.setValue("channel", on, 0);
        // Moving from group "2" to "3" drops the existing channel rows and makes saleorg required
        // instead of channel.
        model.setValue("channelgroup", "3");
        assertEquals(0, model.getEntryEntity("channelentity").size());
        assertTrue(((FieldEdit) view.getControl("saleorg")).isMustInput());
        assertFalse(((FieldEdit) view.getControl("channel")).isMustInput());
        model.setValue("channelgroup", "1");
        model.createNewEntryRow("channelentity");
        // Moving from "1" to "2" keeps the row added under "1", so not every group change clears
        // rows.
        model.setValue("channelgroup", "2");
        assertEquals(1, model.getEntryEntity("channelentity").size());
        model.setValue("channelbutton", false);
        // Turning the channel switch off empties the channel rows whatever the group.
        assertEquals(0, model.getEntryEntity("channelentity").size());

        model.setValue("userbutton", true);
        model.setValue("usergroup", "2");
        model.createNewEntryRow("userentity");
        // Moving users from group "2" to "1" drops the user rows.
        model.setValue("usergroup", "1");
        assertEquals(0, model.getEntryEntity("userentity").size());
        model.setValue("usergroup", "2");
        model.createNewEntryRow("userentity");
        model.setValue("userbutton", false);
        assertEquals(0, model.getEntryEntity("userentity").size());
        // The user F7 is opened with custom parameter externalUserType set to "all".
        assertEquals("all", view.openF7("user", 0).getFormShowParameter().getCustomParam("externalUserType"));
    }

    @Test
    public void groupPickedWithItsSwitchOffIsRefused() {
        FormView view = open(FORM);
        view.getModel().setValue("channelgroup", "2");
        view.getModel().setValue("usergroup", "2");
        // Each refusal adds its own error, in the order the groups were set, and the field is
        // reset to null.
        assertEquals(Arrays.asList("error: 请先选择按渠道发布按钮", "error: 请先选择按用户发布按钮"), view.getMessages());
        assertNull(view.getModel().getValue("channelgroup"));
        assertNull(view.getModel().getValue("usergroup"));
    }

    @Test
    public void linksOpenThisAnnouncementsRecords() {
        DynamicObject bill = save(FORM, "number", "GG-1", "name", "通知");
        save(FORM, "number", "GG-2", "name", "其他");
        DynamicObject back = save("occbo_chnlannback", "billno", "GG-1", "name", "通知");
        // Only the first feedback record matches GG-1 on both billno and name; this one shares the
        // billno, and the next shares the name.
        save("occbo_chnlannback", "billno", "GG-1", "name", "其他");
        save("occbo_chnlannback", "billno", "GG-2", "name", "通知");
        DynamicObject brows = save("occbo_channelbrows", "announceid", bill.getPkValue());
        // A browse record pointing at another announcement id, which the scanqty link must leave
        // out.
        save("occbo_channelbrows", "announceid", 1L);

        ListView list = openList(FORM);
        list.hyperLinkClick("feedback", bill.getPkValue());
        // The hyperlink opens a child list, and only the matching feedback record is in it.
        assertEquals(Arrays.asList(back.getPkValue()), ids((ListView) list.lastChild()));
        list.hyperLinkClick("scanqty", bill.getPkValue());
        assertEquals(Arrays.asList(brows.getPkValue()), ids((ListView) list.lastChild()));
    }

    private static DynamicObject published(Object... fields) {
        // The default fields come first and are set in order, so a later "status" in fields
        // overrides "C", as the unaudited bill below does.
        return save(FORM, Stream.concat(Stream.of("status", "C", "publishstatus", "1", "enable", "1"), Stream.of(fields)).toArray());
    }

    @Test
    public void portalListsWhatIsAddressedToTheLogin() {
        DynamicObject u1 = save("bos_user", "number", "U1"), u2 = save("bos_user", "number", "U2");
        DynamicObject c1 = save("ocdbd_channel"), c2 = save("ocdbd_channel");
        DynamicObject o1 = save("bos_org"), o2 = save("bos_org");
        // U1 owns channel c1, which is authorized for org o1; U2 owns c2, authorized for o2.
        save("ocdbd_channeluser", "sysuser", u1, "owner", c1);
        save("ocdbd_channeluser", "sysuser", u2, "owner", c2);
        save("ocdbd_channel_authorize", "orderchannel", c1, "saleorg", o1, "enable", "1");
        save("ocdbd_channel_authorize", "orderchannel", c2, "saleorg", o2, "enable", "1");
        DynamicObject all = published("channelbutton", true, "channelgroup", "1");
        DynamicObject byChannel = published("channelbutton", true, "channelgroup", "2");
        // The row for a channel nobody owns sits beside c1, so one matching row is enough for U1.
        row(byChannel, "channelentity", "channel", save("ocdbd_channel"));
        row(byChannel, "channelentity", "channel", c1);
        DynamicObject byOrg = published("channelbutton", true, "channelgroup", "3");
        row(byOrg, "channelentity", "saleorg", o2);
        DynamicObject byUser = published("userbutton", true, "usergroup", "2");
        row(byUser, "userentity", "user", u1);
        // Same fields as `all` but status "A"; it must appear for neither user.
        published("channelbutton", true, "channelgroup", "1", "status", "A");
        // both switches on: the user row names U1, the channel row U2's channel; both must be met
        DynamicObject both = published("userbutton", true, "usergroup", "2", "channelbutton", true, "channelgroup", "2");
        row(both, "userentity", "user", u1);
        row(both, "channelentity", "channel", c2);

        login(u1);
        ListView list = openList("occbo_channelannounb2b");
        // U1 sees the all-channels bill, the bill naming c1, and the bill naming U1. The org bill
        // names o2, and the bill with both switches fails U1 on its channel row, so both are left
        // out.
        assertEquals(Arrays.asList(all.getPkValue(), byChannel.getPkValue(), byUser.getPkValue()), ids(list));
        list.hyperLinkClick("name", byUser.getPkValue());
        FormView detail = list.lastChild();
        assertEquals("ocbmall_noticedetail", detail.getFormShowParameter().getFormId());
        assertEquals(byUser.getPkValue().toString(), detail.getFormShowParameter().getCustomParam("noticeid"));
        list.hyperLinkClick("name", byUser.getPkValue());
        // A second click on the same announcement reuses the open detail view and adds an
        // informational message.
        assertSame(detail, list.lastChild());
        assertEquals(Arrays.asList("message: 该订单已打开。"), list.getMessages());

        login(u2);
        // U2 sees the all-channels bill and the org bill, reached through c2's authorization for
        // o2.
        assertEquals(Arrays.asList(all.getPkValue(), byOrg.getPkValue()), ids(openList("occbo_channelannounb2b")));
    }
}
