// Stand-in for androidx.sqlite's SupportSQLiteOpenHelper (not served): opens the database on first use.
package androidx.sqlite.db;

public interface SupportSQLiteOpenHelper {
    SupportSQLiteDatabase getWritableDatabase();
}
