// Stand-in for Room's SupportSQLiteConnection (Room's runtime is an AAR, not served): a SQLiteConnection over a
// SupportSQLiteDatabase. Reads (SELECT, PRAGMA) step through a cursor; other statements run once on step().
package androidx.room.driver;

import android.database.Cursor;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SupportSQLiteConnection implements SQLiteConnection {
    private final SupportSQLiteDatabase db;

    public SupportSQLiteConnection(SupportSQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public SQLiteStatement prepare(String sql) {
        return new Statement(sql);
    }

    private final class Statement implements SQLiteStatement {
        private final String sql;
        private final boolean read;
        private final List<Object> args = new ArrayList<>();
        private Cursor cursor;

        Statement(String sql) {
            this.sql = sql;
            String head = sql.trim().toUpperCase(Locale.ROOT);
            this.read = head.startsWith("SELECT") || head.startsWith("PRAGMA");
        }

        @Override
        public void bindText(int index, String value) {
            while (args.size() < index) {
                args.add(null);
            }
            args.set(index - 1, value);
        }

        @Override
        public boolean step() {
            if (!read) {
                db.execSQL(sql, args.toArray());
                return false;
            }
            if (cursor == null) {
                cursor = db.query(sql, args.toArray());
            }
            return cursor.moveToNext();
        }

        @Override
        public String getText(int index) {
            return cursor.getString(index);
        }

        @Override
        public boolean isNull(int index) {
            return cursor.isNull(index);
        }

        @Override
        public void close() {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
