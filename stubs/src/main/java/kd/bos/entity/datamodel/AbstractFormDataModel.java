// Stand-in for the host platform's kd.bos API: the model of a view; a change of a field's value fires propertyChanged.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AbstractFormDataModel implements IDataModel {
    private final FormView view;
    private final DynamicObjectType type;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

    public AbstractFormDataModel(FormView view, DynamicObjectType type) {
        this.view = view;
        this.type = type;
    }

    /** A new record, with the metadata's defaults; a basedata default names the record by number. */
    public void createNewData() {
        dataEntity = type.createInstance();
        for (DynamicProperty property : type.getProperties()) {
            if (property instanceof BasedataProp && property.getDefaultValue() != null) {
                dataEntity.set(property.getName(), toValue(property, property.getDefaultValue()));
            }
        }
        dataChanged = false;
    }

    /** The stored record of that id. */
    public void load(Object pk) {
        dataEntity = BusinessDataServiceHelper.loadSingle(pk, type.getName());
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /** The entry that holds the field, or null for a header field. */
    public String entryOf(String key) {
        for (DynamicProperty property : type.getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return property.getName();
            }
        }
        return null;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        String entry = entryOf(key);
        return entry == null ? type.getProperty(key) : ((EntryProp) type.getProperty(entry)).getItemType().getProperty(key);
    }

    private DynamicObject holder(String key, int row) {
        String entry = entryOf(key);
        return entry == null ? dataEntity : getEntryRowEntity(entry, row);
    }

    private int currentRow(String key) {
        String entry = entryOf(key);
        return entry == null ? 0 : getEntryCurrentRowIndex(entry);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, currentRow(key));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        if (holder == null) {
            return null;
        }
        IDataEntityProperty property = getProperty(key);
        return property instanceof BasedataProp && "basedata".equals(((BasedataProp) property).getFieldType())
                ? holder.getDynamicObject(key) : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, currentRow(key));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        if (holder == null) {
            return;
        }
        DynamicProperty property = (DynamicProperty) getProperty(key);
        Object oldValue = getValue(key, row);
        Object newValue = toValue(property, value);
        if (same(oldValue, newValue)) {
            return;
        }
        holder.set(key, newValue);
        dataChanged = true;
        if (initDepth == 0) {
            view.firePropertyChanged(new PropertyChangedArgs(property,
                    new ChangeData[] {new ChangeData(holder, row, oldValue, newValue)}));
        }
    }

    /** The field holds the record of that number as loaded now, also when it already named that record. */
    @Override
    public void setItemValueByNumber(String key, String number) {
        BasedataProp property = (BasedataProp) getProperty(key);
        DynamicObject record = BusinessDataServiceHelper.loadSingle(property.getBaseEntityId(), "id",
                new QFilter("number", "=", number).toArray());
        setValue(key, record);
        holder(key, currentRow(key)).set(key, record);
    }

    /** A basedata value given by record, id or number becomes the record; a multi-basedata one a row per record. */
    private Object toValue(DynamicProperty property, Object value) {
        if (!(property instanceof BasedataProp)) {
            return property == null ? value : property.convert(value);
        }
        BasedataProp basedata = (BasedataProp) property;
        if ("mulbasedata".equals(basedata.getFieldType())) {
            MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(basedata.getBaseEntityId());
            Collection<?> values = value == null ? Arrays.asList() : value instanceof Collection ? (Collection<?>) value
                    : Arrays.asList((Object[]) value);
            for (Object v : values) {
                Object record = v instanceof DynamicObject && ((DynamicObject) v).containsProperty("fbasedataid")
                        ? ((DynamicObject) v).get("fbasedataid") : v;
                rows.addNew().set("fbasedataid", toValue(new BasedataProp("fbasedataid", "basedata", basedata.getBaseEntityId()), record));
            }
            return rows;
        }
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        Object id = ORM.normalizeId(value);
        if (id instanceof String) {
            return BusinessDataServiceHelper.loadSingle(basedata.getBaseEntityId(), "id", new QFilter("number", "=", id).toArray());
        }
        return BusinessDataServiceHelper.loadSingle(id, basedata.getBaseEntityId());
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Collection || b instanceof Collection) {
            return a instanceof Collection && b instanceof Collection && ((Collection<?>) a).isEmpty() && ((Collection<?>) b).isEmpty();
        }
        if (a instanceof BigDecimal && b instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) b) == 0;
        }
        return Objects.equals(ORM.normalizeId(DynamicObject.idOf(a)), ORM.normalizeId(DynamicObject.idOf(b)));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < valueSetter.getCount(); i++) {
            DynamicObject row = rows.addNew();
            for (Map.Entry<String, Object[]> field : valueSetter.getFields().entrySet()) {
                if (i < field.getValue().length) {
                    row.set(field.getKey(), toValue((DynamicProperty) getProperty(field.getKey()), field.getValue()[i]));
                }
            }
        }
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
        dataChanged = true;
        view.fireAfterDeleteRow(new AfterDeleteRowEventArgs((EntryProp) type.getProperty(entryKey)));
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth--;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
