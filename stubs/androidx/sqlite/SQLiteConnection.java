// Stand-in for androidx.sqlite's SQLiteConnection (Room's runtime is an AAR, not served): a connection that prepares statements.
package androidx.sqlite;

public interface SQLiteConnection extends AutoCloseable {
    SQLiteStatement prepare(String sql);

    @Override
    void close();
}
