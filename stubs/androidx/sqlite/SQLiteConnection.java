// Stand-in for androidx.sqlite's SQLiteConnection (Room's runtime is an AAR, not served): a connection that prepares statements.
package androidx.sqlite;

/**
 * Unlike androidx.sqlite's connection, this one has no close().
 */
public interface SQLiteConnection {
    SQLiteStatement prepare(String sql);
}
