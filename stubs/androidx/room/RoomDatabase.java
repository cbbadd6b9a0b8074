// Stand-in for Room's RoomDatabase (Room's runtime is an AAR, not served): a database file in the app's database
// folder, opened on first use through the generated open delegate over Android's SQLite. A new file gets the
// schema, an older one runs the given migrations and is checked against the expected schema, and the identity
// hash is kept in room_master_table.
package androidx.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.driver.SupportSQLiteConnection;
import androidx.room.migration.Migration;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RoomDatabase {
    private Context context;
    private String name;
    private final List<Migration> migrations = new ArrayList<>();
    private RoomOpenDelegate openDelegate;
    private InvalidationTracker invalidationTracker;
    private SupportSQLiteDatabase database;
    private final SupportSQLiteOpenHelper openHelper = this::open;

    protected abstract RoomOpenDelegate createOpenDelegate();

    protected abstract InvalidationTracker createInvalidationTracker();

    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        return new HashMap<>();
    }

    public Set<Class<?>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    public List<Migration> getAutoMigrations(Map<Class<?>, Object> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    public SupportSQLiteOpenHelper getOpenHelper() {
        return openHelper;
    }

    public void internalInitInvalidationTracker(SQLiteConnection connection) {
        invalidationTracker.internalInit(connection);
    }

    void init(Context context, String name, List<Migration> migrations) {
        // No converters or auto-migration specs can be added to the builder, so any that a DAO needs are missing.
        for (Map.Entry<Class<?>, List<Class<?>>> entry : getRequiredTypeConverters().entrySet()) {
            if (!entry.getValue().isEmpty()) {
                throw new IllegalArgumentException("A required type converter (" + entry.getValue().get(0)
                        + ") for " + entry.getKey().getCanonicalName() + " is missing in the database configuration.");
            }
        }
        for (Class<?> spec : getRequiredAutoMigrationSpecs()) {
            throw new IllegalArgumentException("A required auto migration spec (" + spec.getCanonicalName()
                    + ") is missing in the database configuration.");
        }
        this.context = context;
        this.name = name;
        this.migrations.addAll(migrations);
        this.migrations.addAll(getAutoMigrations(new HashMap<>()));
        this.openDelegate = createOpenDelegate();
        this.invalidationTracker = createInvalidationTracker();
    }

    private synchronized SupportSQLiteDatabase open() {
        if (database != null) {
            return database;
        }
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            SupportSQLiteDatabase db = new FrameworkSQLiteDatabase(raw);
            SQLiteConnection connection = new SupportSQLiteConnection(db);
            raw.beginTransaction();
            try {
                int version = raw.getVersion();
                if (version == 0) {
                    openDelegate.createAllTables(connection);
                    openDelegate.onCreate(connection);
                    writeIdentity(connection);
                } else if (version != openDelegate.version) {
                    migrate(db, connection, version);
                }
                checkIdentity(connection);
                raw.setVersion(openDelegate.version);
                raw.setTransactionSuccessful();
            } finally {
                raw.endTransaction();
            }
            openDelegate.onOpen(connection);
            database = db;
            return db;
        } catch (RuntimeException e) {
            raw.close();
            throw e;
        }
    }

    private void migrate(SupportSQLiteDatabase db, SQLiteConnection connection, int from) {
        List<Migration> path = findMigrationPath(from, openDelegate.version);
        if (path == null) {
            throw new IllegalStateException("A migration from " + from + " to " + openDelegate.version
                    + " was required but not found. Please provide the necessary Migration path via"
                    + " RoomDatabase.Builder.addMigration(...).");
        }
        openDelegate.onPreMigrate(connection);
        for (Migration migration : path) {
            migration.migrate(db);
        }
        RoomOpenDelegate.ValidationResult result = openDelegate.onValidateSchema(connection);
        if (!result.isValid) {
            throw new IllegalStateException("Migration didn't properly handle: " + result.expectedFoundMsg);
        }
        openDelegate.onPostMigrate(connection);
        writeIdentity(connection);
    }

    /** Steps up from the file's version, each time through the migration that goes furthest without passing the target. */
    private List<Migration> findMigrationPath(int from, int to) {
        // Room can follow down migrations to an older version, but this stub returns null for any
        // downgrade, so opening a file newer than the schema always throws.
        if (from > to) {
            return null;
        }
        List<Migration> path = new ArrayList<>();
        int at = from;
        while (at < to) {
            Migration best = null;
            for (Migration migration : migrations) {
                // When two migrations share both start and end version, the first one added wins
                // here, because the comparison is strict; Room keeps the one added last.
                if (migration.startVersion == at && migration.endVersion <= to
                        && (best == null || migration.endVersion > best.endVersion)) {
                    best = migration;
                }
            }
            if (best == null) {
                return null;
            }
            path.add(best);
            at = best.endVersion;
        }
        return path;
    }

    /** A file with a stored hash must carry this schema's hash; one without is checked table by table. */
    private void checkIdentity(SQLiteConnection connection) {
        if (hasMasterTable(connection)) {
            String found = null;
            SQLiteStatement statement = connection.prepare(RoomMasterTable.READ_QUERY);
            try {
                if (statement.step()) {
                    found = statement.getText(0);
                }
            } finally {
                statement.close();
            }
            if (!openDelegate.identityHash.equals(found) && !openDelegate.legacyIdentityHash.equals(found)) {
                throw new IllegalStateException("Room cannot verify the data integrity. Looks like you've changed"
                        + " schema but forgot to update the version number. You can simply fix this by increasing"
                        + " the version number. Expected identity hash: " + openDelegate.identityHash
                        + ", found: " + found);
            }
        } else {
            RoomOpenDelegate.ValidationResult result = openDelegate.onValidateSchema(connection);
            if (!result.isValid) {
                throw new IllegalStateException("Pre-packaged database has an invalid schema: "
                        + result.expectedFoundMsg);
            }
            writeIdentity(connection);
        }
    }

    private static boolean hasMasterTable(SQLiteConnection connection) {
        SQLiteStatement statement = connection.prepare(
                "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = '" + RoomMasterTable.TABLE_NAME + "'");
        try {
            return statement.step();
        } finally {
            statement.close();
        }
    }

    private void writeIdentity(SQLiteConnection connection) {
        SQLite.execSQL(connection, RoomMasterTable.CREATE_QUERY);
        SQLiteStatement statement = connection.prepare(
                "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)");
        try {
            statement.bindText(1, openDelegate.identityHash);
            statement.step();
        } finally {
            statement.close();
        }
    }

    /**
     * This builder has no destructive fallback, so a missing migration path always ends in an
     * exception, unlike a Room builder told to fall back.
     */
    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;
        private final List<Migration> migrations = new ArrayList<>();

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        public Builder<T> addMigrations(Migration... migrations) {
            Collections.addAll(this.migrations, migrations);
            return this;
        }

        /** Builds the generated implementation, named after the class with "_Impl" added. */
        public T build() {
            String pkg = klass.getPackage().getName();
            String simple = klass.getCanonicalName().substring(pkg.isEmpty() ? 0 : pkg.length() + 1);
            String implName = (pkg.isEmpty() ? "" : pkg + ".") + simple.replace('.', '_') + "_Impl";
            T db;
            try {
                db = klass.cast(Class.forName(implName, true, klass.getClassLoader())
                        .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot find implementation for " + klass.getCanonicalName() + ". "
                        + implName + " does not exist", e);
            }
            db.init(context, name, migrations);
            return db;
        }
    }
}
