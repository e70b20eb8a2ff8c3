/*
 * Tests the B2B view of sale volume bills for a logged-in channel user. setUp saves two users, the
 * channels C1 and C2 built by channel, an unowned C3, ownership links, and one supply relation per
 * channel. The C1 relation is enabled and the C2 relation is disabled. The tests check that the
 * list filters offer and default to the user's own channels. They also check that a new bill
 * copies its defaults from the first owned channel, and how a disabled supply relation and a
 * stored bill type are handled.
 */
package kd.occ.occbo.salevolume;

import static kd.occ.occbo.HostSupport.login;
import static kd.occ.occbo.HostSupport.open;
import static kd.occ.occbo.HostSupport.openList;
import static kd.occ.occbo.HostSupport.row;
import static kd.occ.occbo.HostSupport.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.filter.FilterColumn;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

public class SaleVolumeB2bTest {
    /**
     * user owns c1 and c2, while user2 owns only c2. bt carries the bill-type number that a new
     * B2B bill takes.
     */
    private DynamicObject user, user2, c1, c2, org1, org2, seller, depart, region, bt, bt2;

    @Before
    public void setUp() {
        ORM.reset();
        user = save("bos_user", "number", "u1");
        user2 = save("bos_user", "number", "u2");
        org1 = save("bos_org", "number", "O1");
        org2 = save("bos_org", "number", "O2");
        seller = save("bos_user", "number", "s1");
        region = save("ocdbd_region", "number", "R1");
        depart = save("bos_adminorg", "number", "D1", "region", region);
        bt = save("bos_billtype", "number", "occbo_salevolume_BT_S");
        bt2 = save("bos_billtype", "number", "BT2");
        c1 = channel("C1");
        c2 = channel("C2");
        save("ocdbd_channel", "number", "C3");
        save("ocdbd_channeluser", "sysuser", user, "owner", c1);
        save("ocdbd_channeluser", "sysuser", user, "owner", c2);
        save("ocdbd_channeluser", "sysuser", user2, "owner", c2);
        // The C1 relation is enabled ("1") and names org2 as sale org. The C2 relation is saved
        // disabled ("0"), which disabledRelationAndStoredBill relies on.
        save("ocdbd_supplier", "orderchannel", c1, "saleorg", org2, "isdefault", true, "enable", "1");
        save("ocdbd_supplier", "orderchannel", c2, "saleorg", org2, "isdefault", true, "enable", "0");
    }

    private DynamicObject channel(String number) {
        // Each channel gets org1 as its own sale org, three further channels as parent, up1channel
        // and up2channel, and a CNY currency. The slaeorginfo row adds org2 with seller and
        // depart, whose region is region.
        DynamicObject channel = save("ocdbd_channel", "number", number, "saleorg", org1, "parent",
                save("ocdbd_channel", "number", number + "P"), "up1channel", save("ocdbd_channel", "number", number + "1"),
                "up2channel", save("ocdbd_channel", "number", number + "2"), "currency", save("bd_currency", "number", "CNY"));
        row(channel, "slaeorginfo", "saleorginfonum", org2, "saler", seller, "department", depart);
        return channel;
    }

    /**
     * Maps records to their pk strings so that record lists and combo values compare as equal
     * lists.
     */
    private List<String> ids(List<?> records) {
        return records.stream().map(r -> String.valueOf(((DynamicObject) r).getPkValue())).collect(Collectors.toList());
    }

    @Test
    public void b2bListDefaultsToLoginChannel() {
        login(user);
        DynamicObject b1 = save("occbo_salevolume", "channel", c1), b2 = save("occbo_salevolume", "channel", c2);
        ListView list = openList("occbo_salevolumeb2b");
        List<String> authorised = ids(Arrays.asList(c1, c2));
        // Every filter column offers, in both its combo and its F7, exactly the two channels the
        // user owns, in the order c1, c2. C3 and the parent channels are absent.
        for (FilterColumn column : list.getFilterColumns()) {
            assertEquals(authorised, column.getComboItems().stream().map(i -> i.getValue()).collect(Collectors.toList()));
            assertEquals(authorised, ids(list.openFilterF7(column.getFieldName()).getRows()));
        }
        // Before any search, the list is filtered on the first owned channel, so only b1 shows.
        assertEquals(ids(Arrays.asList(b1)), ids(list.getRows()));

        // A search with an up1channel condition and an empty channel.number condition puts c1 back
        // as the first filter column's default.
        Map<String, List<Object>> search = new HashMap<>();
        search.put("up1channel", Arrays.asList(String.valueOf(c1.getPkValue())));
        search.put("channel.number", Collections.emptyList());
        list.search(search);
        assertEquals(String.valueOf(c1.getPkValue()), list.getFilterColumns().get(0).getDefaultValue());

        // An explicit channel condition on c2 shows b2 and clears that default.
        list.search(Collections.singletonMap("channel.number", Arrays.asList(String.valueOf(c2.getPkValue()))));
        assertEquals(ids(Arrays.asList(b2)), ids(list.getRows()));
        assertNull(list.getFilterColumns().get(0).getDefaultValue());
    }

    @Test
    public void newB2bBillFromLoginChannel() {
        login(user);
        IDataModel model = open("occbo_salevolumeb2b").getModel();
        // Defaults traced from c1: stockorg is the channel's own org1, while saleorg, seller and
        // depart come from its slaeorginfo row. region comes from depart, and billtypeb2b is bt.
        Object[] expected = {c1, org1, c1.get("parent"), c1.get("up1channel"), c1.get("up2channel"), c1.get("currency"), org2, seller, depart, region, bt};
        String[] fields = {"channel", "stockorg", "parentchannel", "up1channel", "up2channel", "currency", "saleorg", "seller", "depart", "region", "billtypeb2b"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], ((DynamicObject) expected[i]).getPkValue(), ((DynamicObject) model.getValue(fields[i])).getPkValue());
        }
        // Setting billtypeb2b copies the same bill type into billtype.
        model.setValue("billtypeb2b", bt2);
        assertEquals(bt2.getPkValue(), ((DynamicObject) model.getValue("billtype")).getPkValue());
    }

    @Test
    public void disabledRelationAndStoredBill() {
        // user2 owns only c2, whose supply relation is disabled. stockorg still comes from the
        // channel, but saleorg and seller stay empty even though the slaeorginfo row names seller.
        login(user2);
        IDataModel model = open("occbo_salevolumeb2b").getModel();
        assertEquals(org1.getPkValue(), ((DynamicObject) model.getValue("stockorg")).getPkValue());
        assertNull(model.getValue("saleorg"));
        assertNull(model.getValue("seller"));

        // A stored bill opened for edit shows its billtype in billtypeb2b, and that copy does not
        // mark the model as changed.
        DynamicObject bill = save("occbo_salevolume", "channel", c2, "billtype", bt2);
        model = open("occbo_salevolumeb2b", bill.getPkValue(), OperationStatus.EDIT).getModel();
        assertEquals(bt2.getPkValue(), ((DynamicObject) model.getValue("billtypeb2b")).getPkValue());
        assertEquals(bt2.getPkValue(), ((DynamicObject) model.getValue("billtype")).getPkValue());
        assertFalse(model.getDataChanged());
    }
}
