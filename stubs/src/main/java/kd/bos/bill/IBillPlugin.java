// Stand-in for the host platform's kd.bos API: marks a plug-in of a bill form.
package kd.bos.bill;

public interface IBillPlugin {
}
