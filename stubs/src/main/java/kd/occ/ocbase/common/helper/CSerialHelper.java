// Replaces the maker's other module (kd.occ.ocbase): looks up a channel's serials (ococic_snmainfile) by number.
package kd.occ.ocbase.common.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CSerialHelper {

    public static JSONObject getSerialDataByNumber(List<String> numbers, long channelId, String status) {
        return getSerialDataByNumber(numbers, channelId, Collections.singletonList(status));
    }

    /** Under "data", per serial found: its id and number, with its item's material, units, price and serial flag. */
    public static JSONObject getSerialDataByNumber(List<String> numbers, long channelId, List<String> statuses) {
        QFilter filter = new QFilter("number", "in", numbers).and("channelid", "=", channelId).and("snstatus", "in", statuses);
        JSONArray data = new JSONArray();
        for (DynamicObject serial : BusinessDataServiceHelper.load("ococic_snmainfile", "id", filter.toArray())) {
            DynamicObject item = serial.getDynamicObject("itemid");
            JSONObject row = new JSONObject();
            row.put("serialid", serial.getLong("id"));
            row.put("serialno", serial.getString("number"));
            row.put("itemid", serial.getLong("itemid"));
            row.put("channelstockid", serial.getLong("channelstockid"));
            row.put("channellocationid", serial.getLong("channellocationid"));
            for (String unit : new String[] {"material", "retailunit", "baseunit", "serialunit"}) {
                row.put(unit, item == null ? 0L : item.getLong(unit));
            }
            BigDecimal price = item == null ? null : item.getBigDecimal("retailprice");
            row.put("retailprice", price == null ? BigDecimal.ZERO : price);
            row.put("enableserial", item != null && item.getBoolean("enableserial"));
            data.add(row);
        }
        JSONObject result = new JSONObject();
        result.put("data", data);
        return result;
    }
}
