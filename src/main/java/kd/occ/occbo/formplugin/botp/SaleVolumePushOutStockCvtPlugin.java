/*
 * After a bill conversion, this removes serial-number sub-entries that carry no serial number from
 * every target bill. afterConvert fetches the target entities by the target main type key and
 * passes them to removeEmptySubEntry. That method scans each bill's billentry rows and, within
 * each row, its chnloutbill_sn sub-entries. Only sub-entries are removed; the bill rows themselves
 * stay.
 */
package kd.occ.occbo.formplugin.botp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.StringUtils;

/**
 * @description：转换后移除目标单分录中序列号为空的序列号子分录。
 */
public class SaleVolumePushOutStockCvtPlugin extends AbstractConvertPlugIn {
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        ExtendedDataEntitySet entitySet = e.getTargetExtDataEntitySet();
        // Entities are looked up under the string form of the target main type; a null or empty
        // result ends the event with no change.
        ExtendedDataEntity[] dataEntities = entitySet.FindByEntityKey(this.getTgtMainType().toString());
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        removeEmptySubEntry(dataEntities);
    }

    private void removeEmptySubEntry(ExtendedDataEntity[] extendedDataEntityArray) {
        if (extendedDataEntityArray != null && extendedDataEntityArray.length > 0) {
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntityArray) {
                DynamicObject bill = extendedDataEntity.getDataEntity();
                DynamicObjectCollection billEntries = bill.getDynamicObjectCollection("billentry");
                Iterator<DynamicObject> entryIterator = billEntries.iterator();

                while (entryIterator.hasNext()) {
                    DynamicObject entry = entryIterator.next();
                    DynamicObjectCollection subEntryEntityCol = entry.getDynamicObjectCollection("chnloutbill_sn");
                    // Empty sub-entries are gathered here and removed only after the scan, so the
                    // collection is not altered while its own iterator walks it.
                    List<DynamicObject> emptySubEntryEntityList = new ArrayList<>(subEntryEntityCol.size());
                    Iterator<DynamicObject> subEntryIterator = subEntryEntityCol.iterator();

                    while (subEntryIterator.hasNext()) {
                        DynamicObject subEntry = subEntryIterator.next();
                        // For example, sub-entries with serial numbers A and an empty string yield
                        // a list holding just the second one.
                        if (StringUtils.isEmpty(subEntry.getString("serialnumber"))) {
                            emptySubEntryEntityList.add(subEntry);
                        }
                    }

                    if (!CollectionUtils.isEmpty(emptySubEntryEntityList)) {
                        subEntryEntityCol.removeAll(emptySubEntryEntityList);
                    }
                }
            }
        }

    }
}
