// Stand-in for the host platform's kd.bos API: a new bill's data is about to be created.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {
}
