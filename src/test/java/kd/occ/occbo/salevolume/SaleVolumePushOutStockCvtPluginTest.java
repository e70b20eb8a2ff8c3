/*
 * Checks that SaleVolumePushOutStockCvtPlugin, after a conversion, drops serial rows with an empty
 * or null number from bills of the target main type and leaves other entities alone. The test
 * builds unsaved bills and wraps them in an ExtendedDataEntitySet under their entity names. It
 * sets the plugin's target type and calls afterConvert directly, then reads back the serial
 * numbers row by row.
 */
package kd.occ.occbo.salevolume;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.occbo.formplugin.botp.SaleVolumePushOutStockCvtPlugin;

public class SaleVolumePushOutStockCvtPluginTest {

    @Before
    public void setUp() {
        // Empties the store between tests; the bills here are built with newDynamicObject and are
        // not saved.
        ORM.reset();
    }

    /** A target bill with a billentry row per array, each holding chnloutbill_sn rows with those serial numbers. */
    private static DynamicObject bill(String entity, String[]... rows) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        for (String[] serials : rows) {
            DynamicObject row = bill.getDynamicObjectCollection("billentry").addNew();
            for (String serial : serials) {
                row.getDynamicObjectCollection("chnloutbill_sn").addNew().set("serialnumber", serial);
            }
        }
        return bill;
    }

    /**
     * The serial numbers of one billentry row, in row order.
     */
    private static List<String> serials(DynamicObject row) {
        return row.getDynamicObjectCollection("chnloutbill_sn").stream().map(r -> r.getString("serialnumber"))
                .collect(Collectors.toList());
    }

    @Test
    public void emptySerialRowsRemoved() {
        // The first row mixes a real number with an empty and a null one, and the second starts
        // with an empty one, so removal must work at any position and in every row.
        DynamicObject target = bill("ococic_chnloutbill", new String[] {"SN1", "", null}, new String[] {"", "SN2"});
        // The same empty serial under another entity shows that only entities of the target main
        // type are cleaned.
        DynamicObject other = bill("ococic_other", new String[] {""});
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        set.AddExtendedDataEntities("ococic_chnloutbill", Collections.singletonList(new ExtendedDataEntity(target)));
        set.AddExtendedDataEntities("ococic_other", Collections.singletonList(new ExtendedDataEntity(other)));
        SaleVolumePushOutStockCvtPlugin plugin = new SaleVolumePushOutStockCvtPlugin();
        // Only ococic_chnloutbill bills are expected to be cleaned, matching this target type.
        plugin.setTgtMainType(EntityMetadataCache.getDataEntityType("ococic_chnloutbill"));
        plugin.afterConvert(new AfterConvertEventArgs(set));

        assertEquals(Arrays.asList("SN1"), serials(target.getDynamicObjectCollection("billentry").get(0)));
        assertEquals(Arrays.asList("SN2"), serials(target.getDynamicObjectCollection("billentry").get(1)));
        // The empty serial of the other entity survives untouched.
        assertEquals(Arrays.asList(""), serials(other.getDynamicObjectCollection("billentry").get(0)));
    }
}
