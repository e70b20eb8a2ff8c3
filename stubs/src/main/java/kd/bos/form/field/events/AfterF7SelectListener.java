// Stand-in for the host platform's kd.bos API: told after rows were picked in a basedata field's F7 list.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {
    void afterF7Select(AfterF7SelectEvent evt);
}
