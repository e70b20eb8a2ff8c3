// Stand-in for the host platform's kd.bos API: a list view, as its plug-ins see it.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    Object getFocusRowPkId();

    ListSelectedRowCollection getSelectedRows();

    void refresh();
}
