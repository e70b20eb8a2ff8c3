// Stand-in for the host platform's kd.bos API: a log.
package kd.bos.logging;

public interface Log {
    void info(String message);
}
