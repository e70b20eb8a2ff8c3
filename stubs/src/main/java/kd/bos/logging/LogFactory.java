// Stand-in for the host platform's kd.bos API: gives logs; the stand-in's writes to standard error.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return message -> System.err.println(type.getSimpleName() + ": " + message);
    }
}
