/*
 * Tests the sale volume bill form occbo_salevolume. setUp logs in a user who owns channel C1,
 * gives C1 two supply relations, links three items to it, and saves warehouses, locations and five
 * serials. It also saves C2 as a second channel with a warehouse of its own. Most tests open a
 * bill through bill, so the channel is set first, then scan serials, pick items or F7 values, or
 * run operations. They read rows, totals and posted messages back. Serials go in one at a time
 * through serialno_input or in bulk through the batch dialog, and each accepted serial becomes one
 * entry row.
 */
package kd.occ.occbo.salevolume;

import static kd.occ.occbo.HostSupport.open;
import static kd.occ.occbo.HostSupport.row;
import static kd.occ.occbo.HostSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.occ.occbo.HostSupport;

public class SaleVolumeEditTest {
    /**
     * Key of the bill's detail entry, used for every row count and row read.
     */
    private static final String E = "entryentity";
    private DynamicObject org1, org2, seller, dept, region, channel, channel2, box, pcs, material, phone, cable, combo;
    /**
     * sn1 to sn3 share status "3" and sn4 has "4"; SN5 has "6" and is kept without a field. All of
     * them belong to channel and item phone and are stocked in w2 at l1.
     */
    private DynamicObject w1, w2, w3, l1, l2, sn1, sn2, sn3, sn4;

    @Before
    public void setUp() {
        ORM.reset();
        DynamicObject user = save("bos_user", "number", "u01");
        HostSupport.login(user);
        org1 = save("bos_org", "number", "O1");
        org2 = save("bos_org", "number", "O2");
        seller = save("bos_user", "number", "s01");
        region = save("ocdbd_region", "number", "R1");
        dept = save("bos_adminorg", "number", "D1", "region", region);
        channel = save("ocdbd_channel", "number", "C1", "enable", "1");
        row(channel, "slaeorginfo", "saleorginfonum", org2, "saler", seller, "department", dept);
        channel2 = save("ocdbd_channel", "number", "C2", "enable", "1", "snmanager", "B");
        save("ocdbd_channeluser", "sysuser", user, "owner", channel);
        // channel has two supply relations, org1 not default and org2 default. Both appear in the
        // saleorg F7, and org2 is the one a new bill takes.
        save("ocdbd_supplier", "orderchannel", channel, "saleorg", org1, "isdefault", false, "enable", "1");
        save("ocdbd_supplier", "orderchannel", channel, "saleorg", org2, "isdefault", true, "enable", "1");
        box = save("bd_measureunits", "number", "box");
        pcs = save("bd_measureunits", "number", "pcs");
        material = save("bd_material", "number", "M1");
        // One box converts to 12 pcs, so a scanned phone row of qty 1 box has baseqty 12.
        save("bd_unitconvert", "material", material, "fromunit", box, "tounit", pcs, "rate", new BigDecimal(12));
        // phone is serial-managed and sold by the box at a retail price of 100, and cable is not
        // serial-managed. combo has itemtypeid 4 and is left out of the item F7, and X is linked
        // to no channel.
        phone = save("ocdbd_iteminfo", "number", "P", "material", material, "retailunit", box, "baseunit", pcs,
                "serialunit", box, "retailprice", new BigDecimal(100), "enableserial", true);
        cable = save("ocdbd_iteminfo", "number", "N", "enableserial", false);
        combo = save("ocdbd_iteminfo", "number", "K", "itemtypeid", 4L);
        save("ocdbd_iteminfo", "number", "X");
        for (DynamicObject item : new DynamicObject[] {phone, cable, combo}) {
            save("ocdbd_channel_item", "channel", channel, "item", item);
        }
        w1 = save("ococic_warehouse", "number", "W1", "ownerchannelid", channel);
        // w2 is the delivery warehouse with locations, and l2 is its default location. w3 belongs
        // to channel2.
        w2 = save("ococic_warehouse", "number", "W2", "ownerchannelid", channel, "isdelivery", true, "enablelocation", true);
        w3 = save("ococic_warehouse", "number", "W3", "ownerchannelid", channel2, "enablelocation", true);
        l1 = save("ococic_location", "number", "L1", "warehouseid", w2);
        l2 = save("ococic_location", "number", "L2", "warehouseid", w2, "isdefault", true);
        sn1 = serial("SN1", "3");
        sn2 = serial("SN2", "3");
        sn3 = serial("SN3", "3");
        sn4 = serial("SN4", "4");
        serial("SN5", "6");
    }

    /**
     * Saves a serial of phone for channel with the given status, stocked in w2 at l1.
     */
    private DynamicObject serial(String number, String status) {
        return save("ococic_snmainfile", "number", number, "channelid", channel, "itemid", phone, "snstatus", status,
                "channelstockid", w2, "channellocationid", l1);
    }

    /**
     * Opens a new bill and sets its channel, which scanning and most F7s need first.
     */
    private static FormView bill(DynamicObject channel) {
        FormView view = open("occbo_salevolume");
        view.getModel().setValue("channel", channel);
        return view;
    }

    /**
     * Sets each number into serialno_input in turn, as a scanner would, so each value is handled
     * before the next is set.
     */
    private static void scan(FormView view, String... numbers) {
        for (String number : numbers) {
            view.getModel().setValue("serialno_input", number);
        }
    }

    private static List<Object> ids(ListView list) {
        return list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    /**
     * Reads a base-data field at the given row and returns its pk through DynamicObject.idOf.
     */
    private static Object id(IDataModel model, String key, int row) {
        return DynamicObject.idOf(model.getValue(key, row));
    }

    /**
     * Returns the last posted message; with no message, get(-1) throws.
     */
    private static String last(FormView view) {
        List<String> messages = view.getMessages();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void newBillAndChannel() {
        DynamicObject billType = save("bos_billtype", "number", "occbo_salevolume_BT_S");
        DynamicObject other = save("bos_billtype", "number", "T2");
        // The stored bill keeps its saleoption A on edit. A new bill takes B from the
        // occbo_salevolume_parm row for bill type occbo_salevolume_BT_S.
        DynamicObject stored = save("occbo_salevolume", "billtype", other, "saleoption", "A");
        save("occbo_salevolume_parm", "billtype", billType, "saleoption", "B");
        assertEquals("A", open("occbo_salevolume", stored.getPkValue(), OperationStatus.EDIT).getModel().getValue("saleoption"));
        FormView view = open("occbo_salevolume");
        IDataModel model = view.getModel();
        assertEquals("B", model.getValue("saleoption"));

        // The row created before the channel is set is gone afterwards, because setting channel
        // clears the entry.
        model.createNewEntryRow(E);
        model.setValue("channel", channel);
        assertEquals(0, model.getEntryEntity(E).size());
        // Channel defaults: saleorg is org2 from the default supply relation, seller and depart
        // come from slaeorginfo, and region comes from depart. Changing depart to D2 moves region
        // to R2.
        assertEquals(org2.getPkValue(), id(model, "saleorg", 0));
        assertEquals(seller.getPkValue(), id(model, "seller", 0));
        assertEquals(dept.getPkValue(), id(model, "depart", 0));
        assertEquals(region.getPkValue(), id(model, "region", 0));
        DynamicObject region2 = save("ocdbd_region", "number", "R2");
        model.setValue("depart", save("bos_adminorg", "number", "D2", "region", region2));
        assertEquals(region2.getPkValue(), id(model, "region", 0));
    }

    @Test
    public void scanSerials() {
        FormView view = bill(channel);
        IDataModel model = view.getModel();
        // The repeated SN1 posts the duplicate error and adds no third row.
        scan(view, "SN1", "SN2", "SN1");
        assertEquals(Arrays.asList("error: 商品明细序列号“SN1”已存在。"), view.getMessages());
        assertEquals(2, model.getEntryEntity(E).size());
        DynamicObject row = model.getEntryEntity(E).get(0);
        // unit is the retailunit box, base unit pcs and serial unit box. warehouse w2 and location
        // l1 come from where the serial is stocked.
        assertEquals(Arrays.asList(material.getPkValue(), phone.getPkValue(), box.getPkValue(), pcs.getPkValue(), box.getPkValue(),
                sn1.getPkValue(), w2.getPkValue(), l1.getPkValue()), Arrays.asList(id(model, "material", 0), id(model, "item", 0),
                id(model, "unit", 0), id(model, "baseunit", 0), id(model, "serialunit", 0), id(model, "serial", 0),
                id(model, "warehouse", 0), id(model, "location", 0)));
        // qty 1 box gives baseqty 1 * 12 = 12, and price is the retail price 100, so amount is
        // 100. Two rows give totals of 2 and 200.
        assertEquals("SN1 1 12 100 100", String.join(" ", row.getString("serialno"), row.getString("qty"),
                row.getString("baseqty"), row.getString("price"), row.getString("amount")));
        assertEquals(0, new BigDecimal(2).compareTo((BigDecimal) model.getValue("totalqty")));
        assertEquals(0, new BigDecimal(200).compareTo((BigDecimal) model.getValue("totalamount")));
        assertNull(model.getValue("serialno_input"));

        view = bill(channel);
        view.click("btn_batchinputserial");
        FormView dialog = view.lastChild();
        // Pressing OK with an empty input keeps the dialog open.
        dialog.click("btnok");
        assertNotNull(view.getView(dialog.getPageId()));
        // The input is split on line breaks and spaces and blank lines are skipped. The repeated
        // SN1 is dropped without a message, unlike a repeated scan.
        dialog.getModel().setValue("sninput", "SN1\n\nSN2  SN3\nSN1");
        dialog.click("btnok");
        assertNull(view.getView(dialog.getPageId()));
        assertEquals(new HashSet<>(Arrays.asList("SN1", "SN2", "SN3")), view.getModel().getEntryEntity(E).stream()
                .map(r -> r.getString("serialno")).collect(Collectors.toSet()));
        assertEquals(0, view.getMessages().size());
    }

    @Test
    public void saleOptionsAndErrors() {
        FormView view = bill(channel);
        IDataModel model = view.getModel();
        // Under the default option, an unknown serial is rejected as not found or not in stock.
        scan(view, "SN9");
        assertEquals("error: 序列号“SN9”不存在或非在库状态", last(view));
        // Option B rejects SN1 (status "3") and accepts SN4 and SN5. Its rows are negative: qty
        // -1, baseqty -12 and amount -100.
        model.setValue("saleoption", "B");
        scan(view, "SN1");
        assertEquals("error: 序列号“SN1”不存在或非“渠道出库、开单出库、退货出库”状态。", last(view));
        scan(view, "SN4", "SN5");
        DynamicObject row = model.getEntryEntity(E).get(0);
        assertEquals("SN4 -1 -12 -100", String.join(" ", row.getString("serialno"), row.getString("qty"),
                row.getString("baseqty"), row.getString("amount")));
        assertEquals(2, model.getEntryEntity(E).size());

        // Scanning on a bill without a channel asks for the store, adds nothing and still clears
        // the input.
        view = open("occbo_salevolume");
        scan(view, "SN1");
        assertEquals(Arrays.asList("error: 请录入开单门店。"), view.getMessages());
        assertEquals(0, view.getModel().getEntryEntity(E).size());
        assertNull(view.getModel().getValue("serialno_input"));
    }

    @Test
    public void itemOnRow() {
        FormView view = bill(channel);
        IDataModel model = view.getModel();
        model.createNewEntryRow(E);
        // Picking the serial-managed phone leaves warehouse empty. Picking cable fills w2, the
        // delivery warehouse, and its default location l2.
        view.openF7("item", 0).pick(phone.getPkValue());
        assertNull(model.getValue("warehouse", 0));
        model.createNewEntryRow(E);
        view.openF7("item", 1).pick(cable.getPkValue());
        assertEquals(w2.getPkValue(), id(model, "warehouse", 1));
        assertEquals(l2.getPkValue(), id(model, "location", 1));

        // On channel2, phone comes in with enableserial false, and w3 and l3 are filled although
        // neither has a delivery or default flag.
        DynamicObject l3 = save("ococic_location", "number", "L3", "warehouseid", w3);
        model = bill(channel2).getModel();
        model.createNewEntryRow(E);
        model.setValue("item", phone, 0);
        assertEquals(false, model.getValue("enableserial", 0));
        assertEquals(w3.getPkValue(), id(model, "warehouse", 0));
        assertEquals(l3.getPkValue(), id(model, "location", 0));
    }

    @Test
    public void f7Filters() {
        FormView view = open("occbo_salevolume");
        view.getModel().createNewEntryRow(E);
        // Without a channel every F7 here returns null: four ask for the store and location asks
        // for the warehouse.
        for (String key : new String[] {"saleorg", "item", "serial", "warehouse", "location"}) {
            assertNull(view.openF7(key));
        }
        assertEquals(Arrays.asList("error: 请先录入开单门店。", "error: 请先录入开单门店。", "error: 请先录入开单门店。",
                "error: 请先录入开单门店。", "error: 请先录入渠道仓库。"), view.getMessages());
        // The channel F7 lists only channel, the one the user owns.
        assertEquals(Arrays.asList(channel.getPkValue()), ids(view.openF7("channel")));

        view = bill(channel);
        IDataModel model = view.getModel();
        // The saleorg F7 lists the orgs of both supply relations.
        assertEquals(Arrays.asList(org1.getPkValue(), org2.getPkValue()), ids(view.openF7("saleorg")));
        scan(view, "SN1");
        model.createNewEntryRow(E);
        // Row 1 has no item yet, so the serial F7 is refused.
        assertNull(view.openF7("serial", 1));
        assertEquals("error: 请先录入商品。", last(view));
        model.setValue("item", phone, 1);
        model.setValue("warehouse", w2, 1);
        // The item F7 lists phone and cable and leaves out combo (itemtypeid 4) and the unlinked
        // X.
        assertEquals(Arrays.asList(phone.getPkValue(), cable.getPkValue()), ids(view.openF7("item", 1)));
        // The serial F7 lists SN2 and SN3, because SN1 is already on row 0 and SN4 and SN5 have
        // other statuses. Under option B only SN4 is offered.
        assertEquals(Arrays.asList(sn2.getPkValue(), sn3.getPkValue()), ids(view.openF7("serial", 1)));
        model.setValue("saleoption", "B");
        assertEquals(Arrays.asList(sn4.getPkValue()), ids(view.openF7("serial", 1)));
        // The warehouse F7 keeps to channel's warehouses and the location F7 to w2's locations.
        assertEquals(Arrays.asList(w1.getPkValue(), w2.getPkValue()), ids(view.openF7("warehouse", 1)));
        assertEquals(Arrays.asList(l1.getPkValue(), l2.getPkValue()), ids(view.openF7("location", 1)));

        view = bill(channel2);
        // channel2 has no supply relation, so the saleorg F7 fails with that error.
        assertNull(view.openF7("saleorg"));
        assertEquals("error: 未获取到开单门店关联的供货关系。", last(view));
    }

    @Test
    public void memberIsPicked() {
        // Only the enabled member with status C shows in the chooser; V2, with status A, does not.
        DynamicObject member = save("ocdbd_user", "number", "V1", "status", "C", "enable", "1");
        save("ocdbd_user", "number", "V2", "status", "A", "enable", "1");
        FormView view = bill(channel);
        view.click("vipname");
        // Clicking vipname opens a list chooser, and picking a member fills vip.
        ListView chooser = (ListView) view.lastChild();
        assertEquals(Arrays.asList(member.getPkValue()), ids(chooser));
        chooser.pick(member.getPkValue());
        assertEquals(member.getPkValue(), id(view.getModel(), "vip", 0));
    }

    @Test
    public void supplySerial() {
        FormView view = bill(channel);
        IDataModel model = view.getModel();
        // Three refusals in turn: no row selected, a row without an item, and an item without
        // serial management. No child form opens.
        view.click("btn_supplyinputserial");
        model.createNewEntryRow(E);
        view.click("btn_supplyinputserial");
        model.setValue("item", cable, 0);
        view.click("btn_supplyinputserial");
        assertEquals(Arrays.asList("error: 请选择开单明细行数据。", "error: 请先选择商品。", "error: 商品未启用序列号。"), view.getMessages());
        assertNull(view.lastChild());

        model.createNewEntryRow(E);
        // phone on row 1 opens ococic_snmainfile_supply with params taken from the row and header:
        // item, material, channel, warehouse w2, location l2, saleorg org2, snstatus "3" and
        // rowindex 1.
        view.openF7("item", 1).pick(phone.getPkValue());
        view.click("btn_supplyinputserial");
        FormView supply = view.lastChild();
        Map<String, Object> expected = new HashMap<>();
        Object[] values = {"item", phone, "material", material, "channel", channel, "warehouse", w2, "location", l2,
                "saleorg", org2};
        for (int i = 0; i < values.length; i += 2) {
            expected.put((String) values[i], ((DynamicObject) values[i + 1]).getPkValue());
        }
        expected.put("snstatus", "3");
        expected.put("rowindex", 1);
        assertEquals("ococic_snmainfile_supply", supply.getFormShowParameter().getFormId());
        assertEquals(expected, supply.getFormShowParameter().getCustomParams());
        HashMap<String, Object> answer = new HashMap<>();
        answer.put("rowindex", 1);
        answer.put("serialid", sn3.getPkValue());
        answer.put("serialno", "SN3");
        answer.put("warehouse", w2.getPkValue());
        answer.put("location", l1.getPkValue());
        // The returned map carries rowindex 1, so serial, serialno, warehouse and location land on
        // row 1, and row 0 keeps no serial.
        supply.returnDataToParent(answer);
        supply.close();
        assertEquals(Arrays.asList(sn3.getPkValue(), "SN3", w2.getPkValue(), l1.getPkValue()), Arrays.asList(id(model, "serial", 1),
                model.getValue("serialno", 1), id(model, "warehouse", 1), id(model, "location", 1)));
        assertNull(model.getValue("serial", 0));
    }

    @Test
    public void totals() {
        FormView view = bill(channel);
        IDataModel model = view.getModel();
        scan(view, "SN1", "SN2");
        // totalqty is 3 + 1 = 4 and totalamount is 100 + 50 = 150, since row 0's amount stays 100
        // after its qty change.
        model.setValue("qty", new BigDecimal(3), 0);
        model.setValue("amount", new BigDecimal(50), 1);
        assertEquals("4 150", model.getValue("totalqty") + " " + model.getValue("totalamount"));
        // Deleting row 0 leaves 1 and 50, and importing a row of 2 and 30 then gives 3 and 80.
        model.deleteEntryRows(E, new int[] {0});
        assertEquals("1 50", model.getValue("totalqty") + " " + model.getValue("totalamount"));
        TableValueSetter rows = new TableValueSetter();
        rows.addField("qty", new BigDecimal(2));
        rows.addField("amount", new BigDecimal(30));
        view.importData(E, rows);
        assertEquals("3 80", model.getValue("totalqty") + " " + model.getValue("totalamount"));
        // Changing the channel clears the rows, and both totals drop to 0.
        model.setValue("channel", channel2);
        assertEquals("0 0", model.getValue("totalqty") + " " + model.getValue("totalamount"));
    }

    @Test
    public void oneBill() {
        FormView view = open("occbo_salevolume");
        // onebill on an empty bill posts the required-field error for channel, saves nothing and
        // stays in ADDNEW.
        view.invokeOperation("onebill");
        assertEquals(Arrays.asList("operation: “channel”不能为空。"), view.getMessages());
        assertNull(view.getModel().getDataEntity().getPkValue());
        assertEquals(OperationStatus.ADDNEW, view.getFormShowParameter().getStatus());

        view.getModel().setValue("channel", channel);
        scan(view, "SN1");
        // With a channel and one row, onebill stores the bill, switches the form to EDIT and
        // leaves the model unchanged.
        view.invokeOperation("onebill");
        Object pk = view.getModel().getDataEntity().getPkValue();
        DynamicObject stored = ORM.loadById("occbo_salevolume", pk);
        assertEquals("SN1", stored.getDynamicObjectCollection(E).get(0).getString("serialno"));
        assertEquals(OperationStatus.EDIT, view.getFormShowParameter().getStatus());
        assertEquals(1, view.getModel().getEntryEntity(E).size());
        assertEquals(false, view.getModel().getDataChanged());
    }
}
