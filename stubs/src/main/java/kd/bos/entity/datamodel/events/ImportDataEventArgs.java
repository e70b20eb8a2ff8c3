// Stand-in for the host platform's kd.bos API: rows were imported into the bill.
package kd.bos.entity.datamodel.events;

public class ImportDataEventArgs {
}
