/*
 * Drives the mobile assessment view against records saved in the ORM. Each test builds a user,
 * channels, an assessment target linked to a subject, sale orders and a KPI goals bill, then logs
 * in as the user and opens occbo_assessviewmob. The test reads back the period combo and the first
 * result slot through slot0. A slot pairs the target's goal for the chosen period with the sum of
 * matching order amounts, shown as text and as a rounded percentage. Bills left in status A, or
 * whose goal rows belong to another user, are not offered to the user.
 */
package kd.occ.occbo.kpireport;

import static kd.occ.occbo.HostSupport.login;
import static kd.occ.occbo.HostSupport.open;
import static kd.occ.occbo.HostSupport.row;
import static kd.occ.occbo.HostSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;

/** The mobile view shows the user's goal, target, finished amount and progress for a period. */
public class AssessViewMobTest {

    @Before
    public void setUp() {
        // Reset before each test so that every test works only from the records it saves itself.
        ORM.reset();
    }

    /**
     * Saves one sale order and adds an itementry row for each (item, tax amount) pair in
     * itemAmounts, so the array needs an even length. An odd length ends in an
     * ArrayIndexOutOfBoundsException on the last itemAmounts[i + 1] read.
     */
    private static void order(DynamicObject channel, String date, DynamicObject currency, Object... itemAmounts) {
        DynamicObject order = save("ocbsoc_saleorder", "orderchannelid", channel, "orderdate", java.sql.Date.valueOf(date),
                "settlecurrencyid", currency);
        for (int i = 0; i < itemAmounts.length; i += 2) {
            row(order, "itementry", "itemid", itemAmounts[i], "taxamount", itemAmounts[i + 1]);
        }
    }

    /**
     * Returns the ids of the combo's items, joined by commas in the combo's order, so that an
     * assertion compares one string.
     */
    private static String items(FormView view, String combo) {
        return ((ComboEdit) view.getControl(combo)).getComboItems().stream().map(ComboItem::getId).collect(Collectors.joining(","));
    }

    /**
     * Joins the first slot's panel visibility, its target, name and finish labels, and its
     * progress percent with single spaces. Blank labels leave runs of spaces, as in "false
     * 100.0000   0".
     */
    private static String slot0(FormView view) {
        return view.isVisible("flexpanelap11") + " " + ((Label) view.getControl("targetlabel0")).getText() + " "
                + ((Label) view.getControl("namelabel0")).getText() + " " + ((Label) view.getControl("finishlabel0")).getText() + " "
                + ((ProgressBar) view.getControl("progressbarap")).getPercent();
    }

    @Test
    public void periodShowsTheUsersTargets() {
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject user = save("bos_user", "name", "张三");
        DynamicObject channel = save("ocdbd_channel");
        save("ocdbd_channeluser", "sysuser", user, "owner", channel);
        DynamicObject subject = save("ocdbd_assesssubject", "number", "KHDX210716-0002");
        DynamicObject item = save("ocdbd_iteminfo");
        // With isuseitemrange set, only order lines for items listed in itemrangeentry count. That
        // list holds just item, so the 40 on the other item in the March order is ignored.
        DynamicObject target = save("ocdbd_assesstarget", "name", "销售额", "isuseitemrange", true,
                "billentity", save("bos_entityobject", "number", "ocbsoc_saleorder"));
        row(target, "itemrangeentry", "item", item);
        // The entry row ties the subject to users through ocdbd_channeluser, with sysuser as the
        // subject field and owner as the dimension. The channel's orders therefore count for user.
        row(target, "entryentity", "assesssubject", subject, "linkbillentity", save("bos_entityobject", "number", "ocdbd_channeluser"),
                "assesssubjectfiled", "sysuser", "dimensionfield", "owner");
        order(channel, "2021-03-31", cny, item, 75, save("ocdbd_iteminfo"), 40);
        order(channel, "2021-04-01", cny, item, 30);
        // The USD order falls in the first quarter but is not counted, otherwise Q1 would show 75
        // + 50 = 125 instead of 75.
        order(channel, "2021-02-01", save("bd_currency", "number", "USD"), item, 50);
        DynamicObject year = save("ocdbd_assessyear", "name", "2021");
        DynamicObject goals = save("occbo_kpigoals", "name", "2021年销售", "assesssubject", subject, "assessperiod", year);
        // Range type B rows give one goal per quarter: q = 1 gives 300 - 100 = 200 and q = 2 gives
        // 100. No rows exist for quarters three and four.
        for (int q = 1; q <= 2; q++) {
            row(goals, "kpigoalsdata", "subjectid", user.getPkValue(), "rangetype", "B", "kpiid", target.getPkValue(), "goalseq", q, "goal", 300 - q * 100);
        }
        // A bill still in status A and a status C bill whose row belongs to another user are saved
        // so that the combo check below shows neither is offered.
        DynamicObject draft = save("occbo_kpigoals", "assesssubject", subject, "assessperiod", year, "billstatus", "A");
        row(draft, "kpigoalsdata", "subjectid", user.getPkValue(), "rangetype", "A", "goalseq", 1, "goal", 1);
        DynamicObject others = save("occbo_kpigoals", "assesssubject", subject, "assessperiod", year, "billstatus", "C");
        row(others, "kpigoalsdata", "subjectid", save("bos_user").getPkValue(), "rangetype", "A", "goalseq", 1, "goal", 1);

        // The goals bill is saved without a billstatus and audited here, before login and before
        // the view opens. After that it is the single entry in assessitem.
        open("occbo_kpigoals", goals.getPkValue(), OperationStatus.EDIT).invokeOperation("audit");
        login(user);
        FormView view = open("occbo_assessviewmob");
        assertEquals(String.valueOf(goals.getPkValue()), items(view, "assessitem"));
        assertEquals("2021", view.getModel().getValue("year"));
        assertEquals("sone,stwo,sthree,sfour", items(view, "period"));
        // Q1 trace: goal 200 and finished 75 from the March line of item, giving 75 / 200 = 37.5
        // percent, shown rounded as 38.
        assertEquals("true 200.0000 销售额 75.0000 38", slot0(view));
        // The bill has a single target, and the next slot's panel stays hidden.
        assertFalse(view.isVisible("flexpanelap12"));

        view.getModel().setValue("period", "stwo");
        // Q2 holds only the April order: 30 of a goal of 100 gives 30 percent.
        assertEquals("true 100.0000 销售额 30.0000 30", slot0(view));
        view.getModel().setValue("period", "sthree");
        // Quarter three has no goal row, so the panel is hidden, the name and finish labels are
        // blank and the percent is 0.
        assertEquals("false 100.0000   0", slot0(view));
    }

    @Test
    public void targetCountsByItsOwnDimension() {
        DynamicObject cny = save("bd_currency", "number", "CNY");
        DynamicObject user = save("bos_user", "name", "张三");
        DynamicObject mine = save("ocdbd_channel");
        DynamicObject other = save("ocdbd_channel");
        save("ocdbd_salesman", "operator", user, "channel", mine);
        DynamicObject subject = save("ocdbd_assesssubject", "number", "KHDX210716-0002");
        // countdimension names the order field matched against the subject's dimension: here it is
        // receivechannelid rather than the ordering channel.
        DynamicObject target = save("ocdbd_assesstarget", "name", "销售额", "countdimension", "receivechannelid",
                "billentity", save("bos_entityobject", "number", "ocbsoc_saleorder"));
        // An empty entry row comes before the row that links the subject. The expected result
        // below shows that the empty row is passed over.
        row(target, "entryentity");
        row(target, "entryentity", "assesssubject", subject, "linkbillentity", save("bos_entityobject", "number", "ocdbd_salesman"),
                "assesssubjectfiled", "operator", "dimensionfield", "channel");
        // This order is placed by other but received by mine, so it counts 75. The next order is
        // placed by mine but received by other and does not count, so finished is 75 rather than
        // 40 or 115.
        row(save("ocbsoc_saleorder", "orderchannelid", other, "receivechannelid", mine, "orderdate", java.sql.Date.valueOf("2021-05-01"),
                "settlecurrencyid", cny), "itementry", "taxamount", 75);
        row(save("ocbsoc_saleorder", "orderchannelid", mine, "receivechannelid", other, "orderdate", java.sql.Date.valueOf("2021-06-01"),
                "settlecurrencyid", cny), "itementry", "taxamount", 40);
        DynamicObject goals = save("occbo_kpigoals", "name", "2021年销售", "assesssubject", subject, "billstatus", "C",
                "assessperiod", save("ocdbd_assessyear", "name", "2021"));
        row(goals, "kpigoalsdata", "subjectid", user.getPkValue(), "rangetype", "A", "kpiid", target.getPkValue(), "goalseq", 1, "goal", 100);

        login(user);
        // The annual (range type A) goal of 100 against 75 finished gives 75 percent. The bill is
        // saved in status C, so it is shown without an audit.
        assertEquals("true 100.0000 销售额 75.0000 75", slot0(open("occbo_assessviewmob")));
    }
}
