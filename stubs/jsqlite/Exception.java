/*
 * Stand-in for the jsqlite (Spatialite Java binding) checked exception: no registry serves
 * jsqlite, so this small package hands the work on to org.xerial sqlite-jdbc.
 */
package jsqlite;

public class Exception extends java.lang.Exception {

    public Exception(String message) {
        super(message);
    }

    static Exception of(Throwable cause) {
        Exception e = new Exception(String.valueOf(cause.getMessage()));
        e.initCause(cause);
        return e;
    }
}
