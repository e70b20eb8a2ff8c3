/*
 * Drives the sale-volume list through HostSupport as a logged-in channel owner and checks which
 * bills it shows. setUp stores bills on two channels and serial-number master files. The test then
 * filters the list through the batch serial query dialog, either typing into sninput or picking
 * from the sn F7, and confirms it. After each step it compares the ids of the list's rows with the
 * expected bills. All steps run on one list, so each assertion depends on the filter the step
 * before left in place.
 */
package kd.occ.occbo.salevolume;

import static kd.occ.occbo.HostSupport.login;
import static kd.occ.occbo.HostSupport.openList;
import static kd.occ.occbo.HostSupport.row;
import static kd.occ.occbo.HostSupport.save;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;

public class SaleVolumeListTest {
    /**
     * b1 to b4 are the bills of C1, the channel the user owns; sn3 is the only serial master file
     * of C1.
     */
    private DynamicObject b1, b2, b3, b4, sn3;

    @Before
    public void setUp() {
        // Clears the store so records from other tests cannot show up in the list or the F7.
        ORM.reset();
        DynamicObject user = save("bos_user", "number", "u1");
        DynamicObject c1 = save("ocdbd_channel", "number", "C1"), c2 = save("ocdbd_channel", "number", "C2");
        // Makes the user the owner of C1 only; C2's bill and serial file are saved to check that
        // they stay hidden.
        save("ocdbd_channeluser", "sysuser", user, "owner", c1);
        login(user);
        b1 = bill(c1, "S1");
        b2 = bill(c1, "S2");
        b3 = bill(c1, "S3");
        // b4 has a blank serial, so it can appear only when no serial filter is set.
        b4 = bill(c1, "");
        bill(c2, "S1");
        sn3 = save("ococic_snmainfile", "number", "S3", "channelid", c1);
        save("ococic_snmainfile", "number", "S4", "channelid", c2);
    }

    private static DynamicObject bill(DynamicObject channel, String serialNo) {
        DynamicObject bill = save("occbo_salevolume", "channel", channel);
        row(bill, "entryentity", "serialno", serialNo);
        return bill;
    }

    /**
     * Compares by pk only, as a set, so row order and repeated rows do not affect the assertions.
     */
    private static Set<Object> ids(DynamicObject... records) {
        return Arrays.stream(records).map(DynamicObject::getPkValue).collect(Collectors.toSet());
    }

    private static Set<Object> shown(ListView list) {
        return ids(list.getRows().toArray(new DynamicObject[0]));
    }

    /**
     * Opening the query dialog is a toolbar click on the list, and the dialog is taken as the
     * newest child form of the list.
     */
    private static FormView dialog(ListView list) {
        list.itemClick("batchquerysn");
        return list.lastChild();
    }

    private static void query(ListView list, String text) {
        FormView dialog = dialog(list);
        dialog.getModel().setValue("sninput", text);
        dialog.click("btnok");
    }

    @Test
    public void listAndBatchQueryBySerial() {
        ListView list = openList("occbo_salevolume");
        // The expected rows leave out C2's bill although no filter is set yet, so the list must
        // limit rows to the channels the user owns.
        assertEquals(ids(b1, b2, b3, b4), shown(list));

        // Lines are trimmed, blank lines skipped and the repeated S1 counts once; C2's S1 bill
        // stays out, giving b1 and b2.
        query(list, " S1\n\nS2\nS1 ");
        assertEquals(ids(b1, b2), shown(list));

        FormView dialog = dialog(list);
        ListView f7 = dialog.openF7("sn");
        // The F7 offers only C1's serial file S3, not C2's S4.
        assertEquals(ids(sn3), shown(f7));
        f7.pick(sn3.getPkValue());
        // Picking writes the serial number followed by a newline into sninput.
        assertEquals("S3\n", dialog.getModel().getValue("sninput"));
        dialog.click("btnok");
        assertEquals(ids(b3), shown(list));

        // Opening and closing a bill must not reset the serial filter on the list.
        list.openRow(b3.getPkValue()).close();
        assertEquals(ids(b3), shown(list));

        query(list, "S2");
        assertEquals(ids(b2), shown(list));
        // Empty input removes the filter, and all four C1 bills return.
        query(list, "");
        assertEquals(ids(b1, b2, b3, b4), shown(list));
    }
}
