// Stand-in for androidx.sqlite's SQLiteStatement (not served): a prepared statement stepped row by row.
package androidx.sqlite;

public interface SQLiteStatement extends AutoCloseable {
    void bindText(int index, String value);

    boolean step();

    String getText(int index);

    boolean isNull(int index);

    @Override
    void close();
}
