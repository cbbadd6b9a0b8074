// Stand-in for Room's TableInfo (Room's runtime is an AAR, not served): a table's columns, foreign keys and indices,
// as an entity expects them or as read from the database file, compared by the schema check.
package androidx.room.util;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public final class TableInfo {
    public static final int CREATED_FROM_ENTITY = 1;
    public static final int CREATED_FROM_DATABASE = 2;

    public final String name;
    public final Map<String, Column> columns;
    public final Set<ForeignKey> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<ForeignKey> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    /** Reads the table as the file has it: PRAGMA table_info, foreign_key_list and the created indices. */
    public static TableInfo read(SQLiteConnection connection, String tableName) {
        Map<String, Column> columns = new HashMap<>();
        for (String[] row : rows(connection, "PRAGMA table_info(`" + tableName + "`)", 6)) {
            // cid, name, type, notnull, dflt_value, pk
            columns.put(row[1], new Column(row[1], row[2], !"0".equals(row[3]), Integer.parseInt(row[5]), row[4],
                    CREATED_FROM_DATABASE));
        }
        Map<String, ForeignKey> byId = new TreeMap<>();
        for (String[] row : rows(connection, "PRAGMA foreign_key_list(`" + tableName + "`)", 7)) {
            // id, seq, table, from, to, on_update, on_delete (rows of one key come in seq order)
            ForeignKey key = byId.get(row[0]);
            if (key == null) {
                key = new ForeignKey(row[2], row[6], row[5], new ArrayList<>(), new ArrayList<>());
                byId.put(row[0], key);
            }
            key.columnNames.add(row[3]);
            key.referenceColumnNames.add(row[4]);
        }
        Set<Index> indices = new HashSet<>();
        for (String[] row : rows(connection, "PRAGMA index_list(`" + tableName + "`)", 4)) {
            // seq, name, unique, origin: only indices made by CREATE INDEX ("c") are compared
            if (!"c".equals(row[3])) {
                continue;
            }
            List<String> indexColumns = new ArrayList<>();
            List<String> orders = new ArrayList<>();
            for (String[] col : rows(connection, "PRAGMA index_xinfo(`" + row[1] + "`)", 6)) {
                // seqno, cid, name, desc, coll, key: rows with key 0 are the rowid, not an indexed column
                if ("1".equals(col[5])) {
                    indexColumns.add(col[2]);
                    orders.add("1".equals(col[3]) ? "DESC" : "ASC");
                }
            }
            indices.add(new Index(row[1], "1".equals(row[2]), indexColumns, orders));
        }
        return new TableInfo(tableName, columns, new HashSet<>(byId.values()), indices);
    }

    private static List<String[]> rows(SQLiteConnection connection, String sql, int width) {
        List<String[]> rows = new ArrayList<>();
        SQLiteStatement statement = connection.prepare(sql);
        try {
            while (statement.step()) {
                String[] row = new String[width];
                for (int i = 0; i < width; i++) {
                    row[i] = statement.isNull(i) ? null : statement.getText(i);
                }
                rows.add(row);
            }
        } finally {
            statement.close();
        }
        return rows;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableInfo)) {
            return false;
        }
        TableInfo other = (TableInfo) o;
        // Room compares indices only when both sides have them and treats a null set as a match;
        // this stub always compares them, so a null set here fails the check or throws.
        return name.equals(other.name) && columns.equals(other.columns) && foreignKeys.equals(other.foreignKeys)
                && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, foreignKeys);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + new TreeMap<>(columns) + ", foreignKeys=" + foreignKeys
                + ", indices=" + indices + "}";
    }

    public static final class Column {
        public final String name;
        public final String type;
        public final boolean notNull;
        public final int primaryKeyPosition;
        public final String defaultValue;
        public final int createdFrom;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue,
                      int createdFrom) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
            this.defaultValue = defaultValue;
            this.createdFrom = createdFrom;
        }

        /** SQLite's type affinity rules: the declared type maps to one of five storage classes. */
        String affinity() {
            String t = type == null ? "" : type.toUpperCase(Locale.ROOT);
            if (t.contains("INT")) {
                return "INTEGER";
            }
            if (t.contains("CHAR") || t.contains("CLOB") || t.contains("TEXT")) {
                return "TEXT";
            }
            if (t.contains("BLOB")) {
                return "BLOB";
            }
            if (t.contains("REAL") || t.contains("FLOA") || t.contains("DOUB")) {
                return "REAL";
            }
            return "NUMERIC";
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column)) {
                return false;
            }
            Column other = (Column) o;
            if (!name.equals(other.name) || notNull != other.notNull
                    || primaryKeyPosition != other.primaryKeyPosition || !affinity().equals(other.affinity())) {
                return false;
            }
            // A default given by the entity must be in the file; one only in the file is not checked.
            if (createdFrom == other.createdFrom) {
                return Objects.equals(defaultValue, other.defaultValue);
            }
            String expected = createdFrom == CREATED_FROM_ENTITY ? defaultValue : other.defaultValue;
            String found = createdFrom == CREATED_FROM_ENTITY ? other.defaultValue : defaultValue;
            // Room also accepts defaults that differ only by one pair of enclosing parentheses;
            // here the text must match exactly, so "(0)" against "0" fails.
            return expected == null || expected.equals(found);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, notNull, primaryKeyPosition, affinity());
        }

        @Override
        public String toString() {
            return "Column{name='" + name + "', type='" + type + "', affinity='" + affinity() + "', notNull="
                    + notNull + ", primaryKeyPosition=" + primaryKeyPosition + ", defaultValue='" + defaultValue
                    + "'}";
        }
    }

    public static final class ForeignKey {
        public final String referenceTable;
        public final String onDelete;
        public final String onUpdate;
        public final List<String> columnNames;
        public final List<String> referenceColumnNames;

        public ForeignKey(String referenceTable, String onDelete, String onUpdate, List<String> columnNames,
                          List<String> referenceColumnNames) {
            this.referenceTable = referenceTable;
            this.onDelete = onDelete;
            this.onUpdate = onUpdate;
            this.columnNames = columnNames;
            this.referenceColumnNames = referenceColumnNames;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ForeignKey)) {
                return false;
            }
            ForeignKey other = (ForeignKey) o;
            return referenceTable.equals(other.referenceTable) && onDelete.equals(other.onDelete)
                    && onUpdate.equals(other.onUpdate) && columnNames.equals(other.columnNames)
                    && referenceColumnNames.equals(other.referenceColumnNames);
        }

        @Override
        public int hashCode() {
            return Objects.hash(referenceTable, onDelete, onUpdate, columnNames, referenceColumnNames);
        }

        @Override
        public String toString() {
            return "ForeignKey{referenceTable='" + referenceTable + "', onDelete='" + onDelete + "', onUpdate='"
                    + onUpdate + "', columnNames=" + columnNames + ", referenceColumnNames=" + referenceColumnNames
                    + "}";
        }
    }

    public static final class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;
        public final List<String> orders;

        public Index(String name, boolean unique, List<String> columns, List<String> orders) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
            this.orders = orders;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Index)) {
                return false;
            }
            Index other = (Index) o;
            // Room treats any two names that start with index_ as matching, so only other index
            // names must be equal; this stub always needs the exact same name.
            return name.equals(other.name) && unique == other.unique && columns.equals(other.columns) && orders.equals(other.orders);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, unique, columns, orders);
        }

        @Override
        public String toString() {
            return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + ", orders=" + orders + "}";
        }
    }
}
