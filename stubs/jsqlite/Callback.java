/*
 * Stand-in for jsqlite's row callback used by Database.exec.
 */
package jsqlite;

public interface Callback {

    void columns(String[] coldata);

    void types(String[] types);

    /** @return true to stop the query */
    boolean newrow(String[] rowdata);
}
