/*
 * Tests the KPI goals form. Every test starts from an emptied store, a subject whose base entity
 * is bos_user, and an assessment year named "2026". A table is built by setting the subject, the
 * year and the range types, then picking up to three KPIs, which creates per-KPI goal columns for
 * the chosen periods. The annual, quarterly and monthly entries always hold the same object rows,
 * with the total row first. The tests follow that table through object F7s filtered by subject,
 * saving into kpigoalsdata and reopening, deleting rows, and confirmations before changes that
 * would rebuild it.
 */
package kd.occ.occbo.kpigoals;

import static kd.occ.occbo.HostSupport.open;
import static kd.occ.occbo.HostSupport.row;
import static kd.occ.occbo.HostSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.DecimalEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

public class KPIGoalsTest {
    private static final String TOTAL = "总目标";
    private DynamicObject subject;
    private DynamicObject year;
    private FormView view;
    private IDataModel model;

    @Before
    public void setUp() {
        ORM.reset();
        // The subject's base data field points at the bos_user entity, so the object F7s list
        // users.
        subject = subject("KHDX210716-0001", "bos_user");
        year = save("ocdbd_assessyear", "name", "2026");
        view = open("occbo_kpigoals");
        model = view.getModel();
    }

    private static DynamicObject subject(String number, String entity) {
        return save("ocdbd_assesssubject", "number", number, "basedatafield", save("bos_entityobject", "id", entity));
    }

    private static DynamicObject kpi(String name, DynamicObject linked) {
        DynamicObject target = save("ocdbd_assesstarget", "name", name);
        // The linkassesssubject row ties the KPI to a subject; the KPI F7 lists only KPIs linked
        // to the current subject.
        row(target, "linkassesssubject", "fbasedataid", linked);
        return target;
    }

    private static Object[] ids(DynamicObject... records) {
        return Arrays.stream(records).map(DynamicObject::getPkValue).toArray();
    }

    /** Fills subject, year and range types, then picks the KPIs. */
    private void table(String ranges, DynamicObject... kpis) {
        model.setValue("assesssubject", subject);
        model.setValue("assessperiod", year);
        // Range types are comma-wrapped codes: ",A,B," selects the annual and quarterly columns.
        model.setValue("mulrangetype", ranges);
        view.openF7("kpiitems").pick(ids(kpis));
    }

    /** A new annual row, its F7 picking these objects. */
    private ListView addObjects(DynamicObject... objects) {
        // The new-row operation opens an object F7 as the last child; each picked object becomes a
        // row, and without a pick no row is added.
        view.invokeOperation("newentry_annual");
        ListView list = (ListView) view.lastChild();
        if (objects.length > 0) {
            list.pick(ids(objects));
        }
        return list;
    }

    /** The names of the objects of each entry's rows. */
    private void assertObjects(String... names) {
        // All three entries must list the same names in the same order, which is the row alignment
        // the form keeps.
        for (String entry : new String[] {"annual", "quarter", "monthly"}) {
            List<String> found = new ArrayList<>();
            model.getEntryEntity(entry).forEach(r -> found.add(r.getDynamicObject(entry + "obj").getString("name")));
            assertEquals(entry, Arrays.asList(names), found);
        }
    }

    private String caption(String column) {
        // getCaption can be null, as in the missing-base-data case, so this helper is only used
        // where a caption is expected.
        return ((DecimalEdit) view.getControl(column)).getCaption().toString();
    }

    private static List<Object> pks(List<DynamicObject> rows) {
        List<Object> pks = new ArrayList<>();
        rows.forEach(r -> pks.add(r.getPkValue()));
        return pks;
    }

    @Test
    public void kpiItemsDrawTheTable() {
        DynamicObject k1 = kpi("销售额", subject);
        DynamicObject k2 = kpi("回款额", subject);
        DynamicObject k3 = kpi("订单数", subject);
        DynamicObject k4 = kpi("新客户", subject);
        kpi("其他", subject("KHDX210716-0009", "bos_org"));
        assertFalse(view.isVisible("goalstable"));
        model.setValue("assessperiod", year);
        assertNull(view.openF7("kpiitems"));
        // The F7 returns null and shows a tip naming both required fields, even though the period
        // was already set here.
        assertEquals("tip: 请先填写[考核对象, 考核周期]", view.getMessages().get(0));

        model.setValue("assesssubject", subject);
        model.setValue("mulrangetype", ",A,B,C,");
        ListView list = view.openF7("kpiitems");
        // The KPI linked to the bos_org subject is left out of the list.
        assertEquals(pks(Arrays.asList(k1, k2, k3, k4)), pks(list.getRows()));
        list.pick(ids(k1, k2, k3, k4));
        assertEquals("tip: 指标选择不允许大于3项。", list.getMessages().get(0));
        // A pick of four KPIs is refused with a tip, and the list stays open.
        assertNotNull(view.getView(list.getPageId()));

        list.pick(ids(k2, k1));
        assertNull(view.getView(list.getPageId()));
        // k2 was picked before k1, yet suffix 1 carries k1's name and suffix 2 k2's, so columns
        // are not numbered in pick order.
        assertEquals("销售额", caption("a1_1"));
        assertEquals("回款额", caption("m12_2"));
        assertTrue(view.isVisible("q4_2"));
        assertFalse(view.isVisible("a1_3"));
        // Column keys follow a{seq}_{kpi}, q{1..4}_{kpi} and m{1..12}_{kpi}; with two KPIs, suffix
        // 3 stays hidden while q4_2 shows.
        assertFalse(view.isVisible("m7_3"));
        assertTrue(view.isVisible("goalstable"));
        assertEquals("2026", ((EntryGrid) view.getControl("annual")).getColumnProperty("annualgroup", "header").toString());
        assertObjects(TOTAL);
    }

    @Test
    public void objectsFillAlignedRows() {
        DynamicObject u1 = save("bos_user", "name", "张三");
        DynamicObject u2 = save("bos_user", "name", "李四");
        DynamicObject u3 = save("bos_user", "name", "王五");
        table(",A,", kpi("销售额", subject));
        addObjects(u1, u2);
        assertObjects(TOTAL, "张三", "李四");
        ListView list = addObjects();
        // The F7 for a new row lists only users that are not yet in a row.
        assertEquals(Arrays.asList(u3.getPkValue()), pks(list.getRows()));
        list.close();
        assertObjects(TOTAL, "张三", "李四");
        addObjects(u3);
        // Picking two objects on row 1 replaces 张三 with 赵六 and inserts 孙七 right after it, ahead of
        // 李四.
        view.openF7("annualobj", 1).pick(ids(save("bos_user", "name", "赵六"), save("bos_user", "name", "孙七")));
        assertObjects(TOTAL, "赵六", "孙七", "李四", "王五");
    }

    @Test
    public void objectsOfChannelUserAndSaleOrgSubjects() {
        DynamicObject u1 = save("bos_user", "name", "张三");
        save("bos_user", "name", "李四");
        save("ocdbd_channeluser", "sysuser", u1);
        save("ocdbd_channeluser", "sysuser", u1);
        subject = subject("KHDX210716-0002", "bos_user");
        table(",A,", kpi("销售额", subject));
        // Subject KHDX210716-0002 limits the objects to users who appear as channel users. 张三
        // appears once despite two channel user records, and 李四 is left out.
        assertEquals(Arrays.asList(u1.getPkValue()), pks(addObjects().getRows()));

        DynamicObject org = save("bos_org", "name", "华南", "fissale", true);
        save("bos_org", "name", "总部", "fissale", false);
        view = open("occbo_kpigoals");
        model = view.getModel();
        subject = subject("KHDX210716-0004", "bos_org");
        table(",A,", kpi("销售额", subject));
        // Subject KHDX210716-0004 on bos_org lists only orgs with fissale set.
        assertEquals(Arrays.asList(org.getPkValue()), pks(addObjects().getRows()));
    }

    @Test
    public void subjectWithoutBaseEntityGivesAnError() {
        subject = save("ocdbd_assesssubject", "number", "KHDX210716-0005");
        table(",A,", kpi("销售额", subject));
        assertEquals("error: 考核对象出错：无对应的基础资料。", view.getMessages().get(0));
        // With no base data entity the form shows an error and sets no column captions.
        assertNull(((DecimalEdit) view.getControl("a1_1")).getCaption());
    }

    @Test
    public void saveAndReopen() {
        DynamicObject k1 = kpi("销售额", subject);
        DynamicObject k2 = kpi("回款额", subject);
        DynamicObject u1 = save("bos_user", "name", "张三");
        table(",A,B,", k2, k1);
        addObjects(u1);
        model.setValue("a1_1", 100, 0);
        model.setValue("a1_2", 40, 0);
        model.setValue("a1_1", 60, 1);
        model.setValue("q2_2", 15, 1);
        view.invokeOperation("save");

        List<DynamicObject> data = model.getEntryEntity("kpigoalsdata");
        // 2 object rows (the total and 张三) times 5 periods (1 annual and 4 quarters) times 2 KPIs
        // = 20 rows. A row is stored for every cell, including cells that were never filled.
        assertEquals(2 * (1 + 4) * 2, data.size());
        // The total row is stored with subjectid 0, and a1_2 maps to range type A, goalseq 1 and
        // the KPI in column 2, which is k2.
        assertTrue(data.stream().anyMatch(d -> d.getLong("subjectid") == 0 && "A".equals(d.getString("rangetype"))
                && d.getLong("kpiid") == k2.getLong("id") && d.getInt("goalseq") == 1 && d.getBigDecimal("goal").intValue() == 40));
        // q2_2 on row 1 becomes range type B, goalseq 2, KPI k2 and subject 张三.
        assertTrue(data.stream().anyMatch(d -> d.getLong("subjectid") == u1.getLong("id") && "B".equals(d.getString("rangetype"))
                && d.getLong("kpiid") == k2.getLong("id") && d.getInt("goalseq") == 2 && d.getBigDecimal("goal").intValue() == 15));

        // Reopening in EDIT status rebuilds the rows, values and captions from the stored data.
        view = open("occbo_kpigoals", model.getDataEntity().getPkValue(), OperationStatus.EDIT);
        model = view.getModel();
        assertObjects(TOTAL, "张三");
        assertEquals(0, new BigDecimal(100).compareTo((BigDecimal) model.getValue("a1_1", 0)));
        assertEquals(0, new BigDecimal(40).compareTo((BigDecimal) model.getValue("a1_2", 0)));
        assertEquals(0, new BigDecimal(60).compareTo((BigDecimal) model.getValue("a1_1", 1)));
        assertEquals(0, new BigDecimal(15).compareTo((BigDecimal) model.getValue("q2_2", 1)));
        assertEquals("回款额", caption("q2_2"));
    }

    @Test
    public void rowWithoutObjectIsNotSaved() {
        table(",A,", kpi("销售额", subject));
        addObjects(save("bos_user", "name", "张三"), save("bos_user", "name", "李四"));
        model.setValue("annualobj", null, 1);
        model.setValue("a1_1", 60, 1);
        model.setValue("a1_1", 30, 2);
        view.invokeOperation("save");

        view = open("occbo_kpigoals", model.getDataEntity().getPkValue(), OperationStatus.EDIT);
        model = view.getModel();
        assertObjects(TOTAL, "李四");
        // The row without an object was dropped on save, so 李四's value of 30 is now in row 1.
        assertEquals(0, new BigDecimal(30).compareTo((BigDecimal) model.getValue("a1_1", 1)));
    }

    @Test
    public void deleteRowsInAllEntries() {
        table(",A,", kpi("销售额", subject));
        addObjects(save("bos_user", "name", "张三"), save("bos_user", "name", "李四"));
        ((EntryGrid) view.getControl("quarter")).selectRows(1);
        view.invokeOperation("deleteentry_quarter");
        // Deleting quarter row 1 removes 张三 from all three entries.
        assertObjects(TOTAL, "李四");
        ((EntryGrid) view.getControl("annual")).selectRows(0, 1);
        view.invokeOperation("deleteentry_annual");
        assertTrue(view.getMessages().contains("tip: 总目标不允许删除，请排除总目标后，再进行删除。"));
        // A selection that includes the total row is refused with a tip, and nothing is deleted.
        assertObjects(TOTAL, "李四");
    }

    @Test
    public void changesAfterTheTableExists() {
        DynamicObject other = subject("KHDX210716-0003", "bos_user");
        table(",A,", kpi("销售额", subject));
        FormView kpiList = view.lastChild();
        assertNull(view.openF7("kpiitems"));
        assertEquals("confirm: 修改此项，会重新生成目标填写项，并清空现有表格中的值，确定修改吗？", view.getMessages().get(0));
        view.answerConfirm(MessageBoxResult.No);
        // Answering No leaves the KPI list as the last child, so no new F7 was opened.
        assertEquals(kpiList, view.lastChild());

        assertNull(view.openF7("assesssubject"));
        assertEquals(2, view.getMessages().size());
        // The subject F7 asks the same question, and Yes goes on to open the subject list.
        view.answerConfirm(MessageBoxResult.Yes);
        ((ListView) view.lastChild()).pick(other.getPkValue());
        assertEquals(other.getPkValue(), ((DynamicObject) model.getValue("assesssubject")).getPkValue());
        assertTrue(((List<?>) model.getValue("kpiitems")).isEmpty());
        // Changing the subject clears the picked KPIs and hides the table.
        assertFalse(view.isVisible("goalstable"));

        model.setValue("assessperiod", null);
        // Clearing the year does not take effect; the field still holds "2026".
        assertEquals("2026", ((DynamicObject) model.getValue("assessperiod")).getString("name"));
    }
}
