// Stand-in for the host platform's kd.bos API: the grid of an entry; its items are its columns, in order.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Container;

public class EntryGrid extends Container {
    private int[] selectRows = new int[0];
    private final Map<String, Object> columnProperties = new HashMap<>();

    public EntryGrid(String key) {
        super(key);
    }

    public List<Control> getControls() {
        return getItems();
    }

    public int[] getSelectRows() {
        return selectRows;
    }

    /** Host side: the user selects these rows. */
    public void selectRows(int... rows) {
        selectRows = rows;
    }

    public void setColumnProperty(String key, String property, Object value) {
        columnProperties.put(key + "." + property, value);
    }

    public Object getColumnProperty(String key, String property) {
        return columnProperties.get(key + "." + property);
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    public EntryState getEntryState() {
        return new EntryState();
    }

    public static class EntryData {
        private final DynamicObject[] dataEntitys;

        EntryData(DynamicObject[] dataEntitys) {
            this.dataEntitys = dataEntitys;
        }

        public DynamicObject[] getDataEntitys() {
            return dataEntitys;
        }
    }

    public class EntryState {
        public void selectRow(int[] rows) {
            selectRows(rows);
        }
    }
}
