/*
 * Seeds a logged-in user with a channel, a default sales org for that channel, an item that uses
 * serial numbers, a delivery warehouse and two stored serials, SN001 and SN002, both in status
 * "3". It then drives the occbo_salevolume form only through its model: first the channel, then
 * each serial typed into serialno_input. SN999 has no stored serial record, so whatever the
 * messages report for it comes from the form's own handling. Every record has to exist before the
 * form opens and the channel is set, because the values read back (saleorg, entry rows, totals)
 * are filled in by the form from the store.
 */
import java.math.BigDecimal;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part: puts a few records in the stand-in's store, logs a user in, opens the sale volume bill,
 * picks a channel and scans three serial numbers, then prints what the plug-in made of them.
 */
public class SaleVolumeExample {

    /**
     * Fields come as alternating name and value pairs: ("number", "u01", "name", "张三") sets
     * number, then name. An odd count throws ArrayIndexOutOfBoundsException at i + 1, and a name
     * that is not a String throws ClassCastException. The saved record is returned so later calls
     * can use it as a reference value or read its pk.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {record});
        return record;
    }

    public static void main(String[] args) {
        DynamicObject user = save("bos_user", "number", "u01", "name", "张三");
        DynamicObject saleOrg = save("bos_org", "number", "org01", "name", "华南销售公司");
        DynamicObject channel = save("ocdbd_channel", "number", "C01", "name", "深圳门店", "enable", "1");
        // Makes the user a member of the channel as its owner.
        save("ocdbd_channeluser", "sysuser", user, "owner", channel);
        // Ties the channel to the sales org as an enabled default entry; saleorg, printed at the
        // end, is read back from the bill.
        save("ocdbd_supplier", "orderchannel", channel, "saleorg", saleOrg, "isdefault", true, "enable", "1");
        DynamicObject piece = save("bd_measureunits", "number", "pcs", "name", "个");
        // The material record is created inline as one of the field values.
        DynamicObject item = save("ocdbd_iteminfo", "number", "P100", "name", "手机", "material", save("bd_material", "number", "M100"),
                "retailunit", piece, "baseunit", piece, "serialunit", piece, "retailprice", new BigDecimal("1999"), "enableserial", true);
        DynamicObject warehouse = save("ococic_warehouse", "number", "W01", "ownerchannelid", channel, "isdelivery", true);
        // Both serials carry the same channel, item and warehouse, so each scan resolves to the
        // same item row data.
        save("ococic_snmainfile", "number", "SN001", "channelid", channel, "itemid", item, "snstatus", "3", "channelstockid", warehouse);
        save("ococic_snmainfile", "number", "SN002", "channelid", channel, "itemid", item, "snstatus", "3", "channelstockid", warehouse);
        // Set before the form is shown, so the form already sees this user when it is created.
        RequestContext.get().setCurrUserId((Long) user.getPkValue());

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("occbo_salevolume");
        FormView bill = FormView.show(parameter);
        // The channel is set by pk, and before any scan, so serials are entered against that
        // channel.
        bill.getModel().setValue("channel", channel.getPkValue());
        // The same input field is overwritten once per serial, so each assignment is a separate
        // change event on the model.
        for (String serialNo : new String[] {"SN001", "SN002", "SN999"}) {
            bill.getModel().setValue("serialno_input", serialNo);
        }

        // The cast and getString assume saleorg was filled; a null value would throw
        // NullPointerException here.
        System.out.println("sale org: " + ((DynamicObject) bill.getModel().getValue("saleorg")).getString("name"));
        for (DynamicObject row : bill.getModel().getEntryEntity("entryentity")) {
            System.out.printf("row: %s %s serial %s qty %s amount %s warehouse %s%n", row.getString("item.number"),
                    row.getString("item.name"), row.getString("serialno"), row.getBigDecimal("qty"), row.getBigDecimal("amount"),
                    row.getString("warehouse.number"));
        }
        System.out.println("total qty: " + bill.getModel().getValue("totalqty"));
        System.out.println("total amount: " + bill.getModel().getValue("totalamount"));
        bill.getMessages().forEach(System.out::println);
    }
}
