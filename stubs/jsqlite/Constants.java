/*
 * Stand-in for jsqlite's constants: only the open flags the app passes (SQLite's own values).
 */
package jsqlite;

public final class Constants {

    public static final int SQLITE_OPEN_READWRITE = 2;
    public static final int SQLITE_OPEN_CREATE = 4;

    private Constants() {
    }
}
