// Stand-in for the host platform's kd.bos API: a view built from the form's metadata, running the plug-ins the metadata names.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.FormMetadata;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class FormView implements IFormView {
    private static final Map<String, FormView> OPEN_VIEWS = new HashMap<>();

    protected final FormShowParameter showParameter;
    /** The form's metadata, or null for a form of another app, which opens bare. */
    protected final JSONObject meta;
    protected final FormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final BillModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final List<FormView> children = new ArrayList<>();
    private Object returnData;
    private String confirmCallBackId;
    private String confirmCustomValue;
    private BasedataEdit f7Edit;
    private int f7Row;

    protected FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
        this.meta = FormMetadata.load(showParameter.getFormId());
        if (meta != null && meta.containsKey("controls")) {
            meta.getJSONArray("controls").forEach(this::initVisibility);
        }
        this.model = new BillModel(this, EntityMetadataCache.getDataEntityType(FormMetadata.entityOf(showParameter.getFormId())));
        showParameter.setPageId(UUID.randomUUID().toString());
    }

    /** Host side: opens a form, or a list for a ListShowParameter. */
    public static FormView show(FormShowParameter showParameter) {
        return open(showParameter, null);
    }

    private static FormView open(FormShowParameter showParameter, FormView parent) {
        FormView view = showParameter instanceof ListShowParameter ? new ListView((ListShowParameter) showParameter, parent)
                : new FormView(showParameter, parent);
        OPEN_VIEWS.put(view.getPageId(), view);
        if (parent != null) {
            parent.children.add(view);
        }
        view.start();
        return view;
    }

    protected void start() {
        createPlugins("plugins");
        fire(p -> p.registerListener(new EventObject(this)));
        fire(AbstractFormPlugin::initialize);
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        if (pk != null) {
            model.load(pk);
            fire(p -> p.afterLoadData(new EventObject(this)));
        } else {
            BizDataEventArgs args = new BizDataEventArgs();
            fire(p -> p.createNewData(args));
            model.createNewData();
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** Creates the plug-ins that the metadata names under that key, then those the show parameter adds. */
    protected void createPlugins(String metaKey) {
        List<String> classNames = new ArrayList<>();
        if (meta != null && meta.containsKey(metaKey)) {
            classNames.addAll(meta.getJSONArray(metaKey).toJavaList(String.class));
        }
        classNames.addAll(showParameter.getCustPlugins());
        for (String className : classNames) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className, e);
            }
        }
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    public void firePropertyChanged(PropertyChangedArgs e) {
        fire(p -> p.propertyChanged(e));
    }

    public void fireAfterDeleteRow(AfterDeleteRowEventArgs e) {
        fire(p -> p.afterDeleteRow(e));
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        if (controls.isEmpty() && meta != null && meta.containsKey("controls")) {
            meta.getJSONArray("controls").forEach(this::build);
        }
        Control control = controls.get(key);
        if (control == null && model.getProperty(key) != null) {
            control = build(key);
        }
        return (T) control;
    }

    /** A control of the metadata: a field's key, or an object with a key and a type or items. */
    private Control build(Object spec) {
        JSONObject object = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String key = spec instanceof JSONObject ? object.getString("key") : (String) spec;
        IDataEntityProperty property = model.getProperty(key);
        String type = object.containsKey("type") ? object.getString("type")
                : property instanceof DynamicProperty ? ((DynamicProperty) property).getFieldType() : "container";
        Control control = newControl(key, type);
        control.setView(this);
        controls.put(key, control);
        List<Object> items = object.getJSONArray("items");
        if (items == null && property instanceof EntryProp) {
            items = new ArrayList<>();
            for (DynamicProperty column : ((EntryProp) property).getItemType().getProperties()) {
                items.add(column.getName());
            }
        }
        if (items != null) {
            for (Object item : items) {
                ((Container) control).getItems().add(build(item));
            }
        }
        return control;
    }

    /** The visibility that a control of the metadata, or one it holds, gives at start. */
    private void initVisibility(Object spec) {
        if (spec instanceof JSONObject) {
            JSONObject object = (JSONObject) spec;
            if (object.containsKey("visible")) {
                visible.put(object.getString("key"), object.getBoolean("visible"));
            }
            if (object.containsKey("items")) {
                object.getJSONArray("items").forEach(this::initVisibility);
            }
        }
    }

    private static Control newControl(String key, String type) {
        switch (type) {
            case "entry":
                return new EntryGrid(key);
            case "container":
                return new Container(key);
            case "basedata":
                return new BasedataEdit(key);
            case "mulbasedata":
                return new MulBasedataEdit(key);
            case "decimal":
                return new DecimalEdit(key);
            case "combo":
            case "mulcombo":
                return new ComboEdit(key);
            case "html":
                return new Html(key);
            case "richtext":
                return new RichTextEditor(key);
            case "label":
                return new Label(key);
            case "progressbar":
                return new ProgressBar(key);
            case "button":
                return new Control(key);
            default:
                return new FieldEdit(key);
        }
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }
        };
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : OPEN_VIEWS.get(pageId);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        // This stub only records the value that isVisible reads, while the platform also sends the
        // change to the page on the client.
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        // This stub only records the value that isEnabled reads, while the platform also sends the
        // change to the page on the client.
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /** Host side: whether the control is shown. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    /** Host side: whether the control is enabled. */
    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    /** Host side: the messages the view showed, in order, each as "kind: text". */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showMessage(String message) {
        // This stub only appends the text to the list that getMessages returns, while the platform
        // shows the message to the user on the client.
        messages.add("message: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        messages.add("operation: " + result.getMessage());
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, Object confirmTypes,
            ConfirmCallBackListener callBack, Map<Integer, String> btnNameMaps, String customVaule) {
        // This stub shows nothing and ignores detail, options, confirmTypes and btnNameMaps,
        // keeping only the text, the callback id and the custom value until answerConfirm, while
        // the platform shows the user a confirm box built from these arguments.
        messages.add("confirm: " + message);
        confirmCallBackId = callBack.getCallBackId();
        confirmCustomValue = customVaule;
    }

    /** Host side: the user answers the open confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, confirmCallBackId, result, confirmCustomValue);
        fire(p -> p.confirmCallBack(e));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        FormView opener = OPEN_VIEWS.get(parameter.getParentPageId());
        open(parameter, opener != null ? opener : this);
    }

    /** Host side: the view opened last from this one. */
    public FormView lastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    /** Host side: the user clicks a button or another control. */
    public void click(String key) {
        Control control = getControl(key);
        fire(p -> p.click(new EventObject(control != null ? control : new Control(key))));
    }

    /** Host side: the user clicks a toolbar item. */
    public void itemClick(String itemKey) {
        fire(p -> p.itemClick(new ItemClickEvent(this, itemKey)));
    }

    /** Host side: the user imports rows into an entry. */
    public void importData(String entryKey, TableValueSetter rows) {
        model.batchCreateNewEntryRow(entryKey, rows);
        fire(p -> p.afterImportData(new ImportDataEventArgs()));
    }

    /** Opens a basedata field's F7 list, at the entry's current row; null when a plug-in cancels it. */
    public ListView openF7(String key) {
        String entry = model.entryOf(key);
        return openF7(key, entry == null ? 0 : model.getEntryCurrentRowIndex(entry));
    }

    /** Host side: the user opens a basedata field's F7 list at that entry row. */
    public ListView openF7(String key, int row) {
        BasedataEdit edit = getControl(key);
        BasedataProp property = (BasedataProp) edit.getProperty();
        String entry = model.entryOf(key);
        if (entry != null) {
            model.setEntryCurrentRowIndex(entry, row);
        }
        ListShowParameter parameter = ShowFormHelper.createShowListForm(property.getBaseEntityId(), true, 2,
                edit instanceof MulBasedataEdit || entry != null);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, property, row, parameter);
        for (BeforeF7SelectListener listener : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            listener.beforeF7Select(e);
        }
        if (e.isCancel()) {
            return null;
        }
        parameter.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        FormView list = open(parameter, this);
        list.f7Edit = edit;
        list.f7Row = row;
        return (ListView) list;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** Runs the metadata's operation: beforeDoOperation, its work on model and store, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        JSONObject operations = meta == null ? null : meta.getJSONObject("operations");
        JSONObject operation = operations == null ? null : operations.getJSONObject(operateKey);
        JSONObject definition = operation == null ? new JSONObject() : operation;
        FormOperate operate = new FormOperate(operateKey, definition, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        JSONObject values = definition.getJSONObject("set");
        if (values != null) {
            values.forEach(model::setValue);
        }
        String entry = definition.getString("entryId");
        OperationResult result = new OperationResult();
        String type = definition.getString("type") == null ? "" : definition.getString("type");
        switch (type) {
            case "audit":
            case "unaudit":
                // The platform's audit stamps the bill's auditor and audit date, unaudit clears them; both then save.
                model.getDataEntity().set("auditor", "audit".equals(type) ? RequestContext.get().getCurrUserId() : null);
                model.getDataEntity().set("auditdate", "audit".equals(type) ? new Date() : null);
            case "save":
                result = OperationServiceHelper.executeOperate("save", model.getDataEntity().getDataEntityType().getName(),
                        new DynamicObject[] {model.getDataEntity()}, option);
                if (!result.isSuccess()) {
                    showOperationResult(result);
                }
                break;
            case "newentry":
                ((EntryGrid) getControl(entry)).selectRows(model.createNewEntryRow(entry));
                break;
            case "deleteentry":
                EntryGrid grid = getControl(entry);
                model.deleteEntryRows(entry, grid.getSelectRows());
                grid.selectRows();
                break;
            case "refresh":
                Object pk = model.getDataEntity().getPkValue();
                if (pk != null) {
                    model.load(pk);
                    fire(p -> p.afterLoadData(new EventObject(this)));
                    fire(p -> p.afterBindData(new EventObject(this)));
                }
                break;
            default:
                break;
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey);
        fire(p -> p.afterDoOperation(after));
        return result;
    }

    /**
     * The body is empty in this stub, while on the platform this call pushes the control's current
     * value to the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /**
     * The body is empty in this stub, while the platform sends the other view's pending client
     * actions with this response.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** beforeClosed can cancel; then the parent gets the F7's picked rows, or closedCallBack with the returned data. */
    @Override
    public void close() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(e));
        if (e.isCancel()) {
            return;
        }
        OPEN_VIEWS.remove(getPageId());
        if (parent != null) {
            parent.childClosed(this);
        }
    }

    protected void childClosed(FormView child) {
        if (child.f7Edit != null) {
            f7Picked(child.f7Edit, child.f7Row, ((ListView) child).getSelectedRows());
        } else if (child.showParameter.getCloseCallBack() != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(this, child.showParameter.getCloseCallBack().getActionId(), child.returnData);
            fire(p -> p.closedCallBack(e));
        }
    }

    /** Sets the picked records on the field (an entry field on the F7's row, the others on rows inserted after it), then afterF7Select. */
    private void f7Picked(BasedataEdit edit, int row, ListSelectedRowCollection rows) {
        if (rows.isEmpty()) {
            return;
        }
        String key = edit.getKey();
        String entry = model.entryOf(key);
        if (edit instanceof MulBasedataEdit) {
            List<Object> pks = new ArrayList<>();
            rows.forEach(r -> pks.add(r.getPrimaryKeyValue()));
            model.setValue(key, pks);
        } else if (entry == null) {
            model.setValue(key, rows.get(0).getPrimaryKeyValue());
        } else {
            for (int i = 0; i < rows.size(); i++) {
                if (i > 0) {
                    DynamicObjectCollection entryRows = model.getEntryEntity(entry);
                    entryRows.add(row + i, entryRows.getDynamicObjectType().createInstance());
                }
                model.setValue(key, rows.get(i).getPrimaryKeyValue(), row + i);
            }
        }
        AfterF7SelectEvent e = new AfterF7SelectEvent(edit, rows, row);
        for (AfterF7SelectListener listener : new ArrayList<>(edit.getAfterF7SelectListeners())) {
            listener.afterF7Select(e);
        }
    }

    /** Rows picked in a list, as the list hands them back. */
    protected static ListSelectedRowCollection rowsOf(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        return rows;
    }
}
