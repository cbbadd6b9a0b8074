// Stand-in for Room's InvalidationTracker (Room's runtime is an AAR, not served): sets up the change log table
// when the database opens.
package androidx.room;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.Map;
import java.util.Set;

public class InvalidationTracker {
    /**
     * This stub ignores all arguments and tracks no table, unlike Room.
     */
    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTablesMap,
                               Map<String, Set<String>> viewTables, String... tableNames) {
    }

    void internalInit(SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TEMP TABLE IF NOT EXISTS room_table_modification_log"
                + " (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
    }
}
