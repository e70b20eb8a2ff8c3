/*
 * Tests the KPI summary report form occbo_kpimiddlerep. setUp builds two users who each own a
 * channel, one sales target counted on the order channel, four sale orders and a status C goals
 * bill. The bill has a total row (subject 0) and per-user rows for the annual (A) and quarterly
 * (B) ranges. A kpistatistmiddle summary points at that bill. A test picks the summary in querykpi
 * and clicks query, then reads goal, completed amount and rate per object back through grid. The
 * last test covers the messages for no summary picked, duplicate summaries and a deleted summary.
 */
package kd.occ.occbo.kpireport;

import static kd.occ.occbo.HostSupport.open;
import static kd.occ.occbo.HostSupport.row;
import static kd.occ.occbo.HostSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The KPI report computes a goals bill's results from the orders and shows them per range type. */
public class KpiMiddleRepTest {
    /**
     * Summary record picked in querykpi by each test; its kpiid holds the goals bill's pk.
     */
    private DynamicObject middle;
    private DynamicObject cny;
    private DynamicObject c1;
    private DynamicObject c2;
    /**
     * Kept as a field because targetCountsByItsOwnDimension changes its count dimension and saves
     * it again.
     */
    private DynamicObject target;

    @Before
    public void setUp() {
        ORM.reset();
        cny = save("bd_currency", "number", "CNY");
        DynamicObject subject = save("ocdbd_assesssubject", "number", "KHDX210716-0002",
                "basedatafield", save("bos_entityobject", "id", "bos_user"));
        DynamicObject u1 = save("bos_user", "name", "张三");
        DynamicObject u2 = save("bos_user", "name", "李四");
        c1 = save("ocdbd_channel");
        c2 = save("ocdbd_channel");
        save("ocdbd_channeluser", "sysuser", u1, "owner", c1);
        save("ocdbd_channeluser", "sysuser", u2, "owner", c2);
        target = save("ocdbd_assesstarget", "name", "销售额",
                "billentity", save("bos_entityobject", "number", "ocbsoc_saleorder"));
        row(target, "entryentity", "assesssubject", subject, "linkbillentity", save("bos_entityobject", "number", "ocdbd_channeluser"),
                "assesssubjectfiled", "sysuser", "dimensionfield", "owner");
        // c1 in February gives 10 + 20 = 30 for u1 in Q1, and c2 in May gives 20 for u2 in Q2. The
        // December 2020 order lies outside the year and the USD order is not counted, which leaves
        // an annual total of 50.
        order(c1, "2021-02-10", cny, 10, 20);
        order(c2, "2021-05-05", cny, 20);
        order(c1, "2020-12-31", cny, 99);
        order(c2, "2021-03-01", save("bd_currency", "number", "USD"), 77);
        DynamicObject goals = save("occbo_kpigoals", "assesssubject", subject, "assessperiod", save("ocdbd_assessyear", "name", "2021"),
                "mulrangetype", ",A,B,", "billstatus", "C");
        row(goals, "kpiitems", "fbasedataid", target);
        // Subject 0 is the total row, with an annual goal of 200, and each user gets 100.
        // Quarterly rows halve these goals, to 100 for the total and 50 per user.
        for (Object s : new Object[] {0L, u1.getPkValue(), u2.getPkValue()}) {
            int goal = s.equals(0L) ? 200 : 100;
            row(goals, "kpigoalsdata", "subjectid", s, "rangetype", "A", "kpiid", target.getPkValue(), "goalseq", 1, "goal", goal);
            for (int q = 1; q <= 4; q++) {
                row(goals, "kpigoalsdata", "subjectid", s, "rangetype", "B", "kpiid", target.getPkValue(), "goalseq", q, "goal", goal / 2);
            }
        }
        middle = save("occbo_kpistatistmiddle", "number", "KPI-2021", "name", "2021年考核", "kpiid", goals.getPkValue());
    }

    /**
     * Saves one sale order with an itementry row per tax amount and no item, since this target has
     * no item range.
     */
    private static void order(DynamicObject channel, String date, DynamicObject currency, int... taxAmounts) {
        DynamicObject order = save("ocbsoc_saleorder", "orderchannelid", channel, "orderdate", java.sql.Date.valueOf(date),
                "settlecurrencyid", currency);
        for (int taxAmount : taxAmounts) {
            row(order, "itementry", "taxamount", taxAmount);
        }
    }

    /** Each row of the grid: object name, goal, complete and rate of that goal column. */
    private static String grid(IDataModel model, String entry, String col) {
        // The object name is read from the grid's own entry + "obj" field, for example annualobj
        // in the annual grid.
        return model.getEntryEntity(entry).stream().map(r -> r.getDynamicObject(entry + "obj").getString("name") + " "
                + r.get(col) + " " + r.get(col + "_com") + " " + r.get(col + "_rate")).collect(Collectors.joining(" | "));
    }

    @Test
    public void queryShowsTheResultsPerRangeType() {
        FormView view = open("occbo_kpimiddlerep");
        // The base info section stays hidden until a query has filled the report.
        assertFalse(view.isVisible("fs_baseinfo"));
        view.getModel().setValue("querykpi", middle.getPkValue());
        view.itemClick("query");

        IDataModel model = view.getModel();
        assertTrue(view.isVisible("fs_baseinfo"));
        assertEquals(",A,B,", model.getValue("mulrangetype"));
        EntryGrid annual = view.getControl("annual");
        assertEquals("2021", annual.getColumnProperty("annualyear", "header").toString());
        // Headers come from the goals bill: annualyear shows the year name and a1k1 the first
        // target's name. a1k2 is hidden because the bill lists one target.
        assertEquals("销售额", annual.getColumnProperty("a1k1", "header").toString());
        assertFalse(view.isVisible("a1k2"));
        // Annual trace: the total is 50 of 200 = 25 percent, u1 has 30 of 100 and u2 has 20 of
        // 100. Rates carry four decimals.
        assertEquals("总目标 200 50 25.0000 | 张三 100 30 30.0000 | 李四 100 20 20.0000", grid(model, "annual", "a1_1"));
        // Q1 holds only u1's February orders: 30 of 50 = 60 percent, and 30 of 100 for the total.
        // Q2 holds u2's May order, 20 of 50 = 40 percent.
        assertEquals("总目标 100 30 30.0000 | 张三 50 30 60.0000 | 李四 50 0 0.0000", grid(model, "quarter", "q1_1"));
        assertEquals("总目标 100 20 20.0000 | 张三 50 0 0.0000 | 李四 50 20 40.0000", grid(model, "quarter", "q2_1"));
        assertTrue(model.getEntryEntity("monthly").isEmpty());
    }

    @Test
    public void targetCountsByItsOwnDimension() {
        // Once the target counts on receivechannelid, the setUp orders, which have no receiving
        // channel, drop out. Only the new order received by c1 counts, for its owner u1.
        target.set("countdimension", "receivechannelid");
        SaveServiceHelper.save(new DynamicObject[] {target});
        row(save("ocbsoc_saleorder", "orderchannelid", c2, "receivechannelid", c1, "orderdate", java.sql.Date.valueOf("2021-02-10"),
                "settlecurrencyid", cny), "itementry", "taxamount", 5);
        FormView view = open("occbo_kpimiddlerep");
        view.getModel().setValue("querykpi", middle.getPkValue());
        view.itemClick("query");
        // The total gets 5 of 200 = 2.5 percent and u1 gets 5 of 100 = 5 percent.
        assertEquals("总目标 200 5 2.5000 | 张三 100 5 5.0000 | 李四 100 0 0.0000", grid(view.getModel(), "annual", "a1_1"));
    }

    @Test
    public void queryWithoutOneSummaryGivesItsError() {
        FormView view = open("occbo_kpimiddlerep");
        // A query with nothing picked only posts the message asking for a summary bill.
        view.itemClick("query");
        // A second summary with the same number and goals bill makes the query report duplicate
        // results and leaves the grids empty.
        save("occbo_kpistatistmiddle", "number", "KPI-2021", "kpiid", middle.get("kpiid"));
        view.getModel().setValue("querykpi", middle.getPkValue());
        view.itemClick("query");
        assertTrue(view.getModel().getEntryEntity("annual").isEmpty());
        // Deleting by number removes both summaries while querykpi still holds the pk, so the next
        // query reports that no result exists yet.
        DeleteServiceHelper.delete("occbo_kpistatistmiddle", new QFilter("number", "=", "KPI-2021").toArray());
        view.itemClick("query");
        // In order, the messages ask for a summary bill first, report duplicate results, and
        // report that no assessment result exists yet.
        assertEquals(Arrays.asList("message: 请先选择绩效考核汇总单据。", "error: 统计任务出错，有重复结果，请联系管理员。",
                "error: 暂无考核结果，请等待结果统计。"), view.getMessages());
    }
}
