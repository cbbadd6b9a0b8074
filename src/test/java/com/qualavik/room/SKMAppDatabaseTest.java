/*
 * Checks SKMAppDatabase against real database files. A fresh open must create the tables, indices,
 * identity hash and user_version 2. A version-1 file written by hand must be upgraded and opened,
 * and a file whose ad table differs must fail schema validation. Each test resets the singleton
 * and deletes the file first. Helpers read the file back with plain SQLiteDatabase queries.
 */
package com.qualavik.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pay.OrderRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SKMAppDatabaseTest {
    private static final String NAME = "skm_basic-data.db";
    /**
     * The version-1 ad table as Room expects it. The validation test removes the click_num column
     * from this text.
     */
    private static final String AD_TABLE = "CREATE TABLE `skm_ad_data` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `place_Id` TEXT, `ad_type` INTEGER NOT NULL, `last_revenue` REAL NOT NULL, `total_revenue` REAL NOT NULL, `total_5_revenue` REAL NOT NULL, `total_5_revenue_num` INTEGER NOT NULL DEFAULT 0, `impression_num` INTEGER NOT NULL DEFAULT 0, `video_complete_num` INTEGER NOT NULL DEFAULT 0, `click_num` INTEGER NOT NULL DEFAULT 0)";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Without this reset, getInstance would return the database from an earlier test, still
        // bound to a file this method has just deleted.
        Field instance = SKMAppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context.deleteDatabase(NAME);
    }

    /** A version-1 file: the ad and setting tables as given, with the ad table's SQL passed in. */
    private void writeVersion1(String adTable) {
        // Writes the file without Room: only the ad and setting tables with their indices, and no
        // pay table. A working saveOrder after opening therefore shows that the upgrade to version
        // 2 adds that table.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(NAME), null);
        db.execSQL(adTable);
        db.execSQL("CREATE INDEX `index_skm_ad_data_ad_type_place_Id` ON `skm_ad_data` (`ad_type`, `place_Id`)");
        db.execSQL("CREATE INDEX `index_skm_ad_data_place_Id` ON `skm_ad_data` (`place_Id`)");
        db.execSQL("CREATE TABLE `skm_setting_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mKey` TEXT, `type` TEXT, `value_bool` INTEGER, `value_int` INTEGER, `value_string` TEXT, `value_double` REAL)");
        db.execSQL("CREATE UNIQUE INDEX `index_skm_setting_data_mKey` ON `skm_setting_data` (`mKey`)");
        // user_version 1 is the value Room reads to pick the upgrade path.
        db.setVersion(1);
        db.close();
    }

    private List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        // Opens the file separately with flags 0 (read-write) and reads the first column of every
        // row as a string.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(NAME).getPath(), null, 0);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return values;
    }

    @Test
    public void newDatabaseGetsTablesIndicesAndHashOnce() {
        SKMAppDatabase db = SKMAppDatabase.getInstance(context);
        assertSame(db, SKMAppDatabase.getInstance(context));
        // Room opens the file lazily, so this query is what creates it before the file is
        // inspected.
        assertFalse(db.payDao().hasOrder("GPA.0000-0000-0000-00000"));

        assertEquals(List.of("room_master_table", "skm_ad_data", "skm_pay_data", "skm_setting_data"),
                column("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE '%metadata' AND name NOT LIKE 'sqlite%' ORDER BY name"));
        assertEquals(List.of("index_skm_ad_data_ad_type_place_Id", "index_skm_ad_data_place_Id",
                        "index_skm_pay_data_order_id", "index_skm_setting_data_mKey"),
                column("SELECT name FROM sqlite_master WHERE type = 'index' AND name LIKE 'index_%' ORDER BY name"));
        // The identity hash must match the one a migrated file ends up with below.
        assertEquals(List.of("598695634c67893088886ddc1218f304"), column("SELECT identity_hash FROM room_master_table"));
        assertEquals(List.of("2"), column("PRAGMA user_version"));
    }

    @Test
    public void version1FileIsMigratedAndOpens() {
        writeVersion1(AD_TABLE);

        // The first DAO call opens the file and runs the upgrade.
        SKMAppDatabase.getInstance(context).payDao().saveOrder("GPA.1111-2222-3333-44444", "3", "gems_10");

        assertTrue(SKMAppDatabase.getInstance(context).payDao().hasOrder("GPA.1111-2222-3333-44444"));
        assertEquals(List.of("2"), column("PRAGMA user_version"));
        assertEquals(List.of("598695634c67893088886ddc1218f304"), column("SELECT identity_hash FROM room_master_table"));
    }

    @Test
    public void fileWithDifferentTableFailsValidation() {
        // With click_num removed, Room's check fails with an IllegalStateException that names the
        // table and the missing column.
        writeVersion1(AD_TABLE.replace(", `click_num` INTEGER NOT NULL DEFAULT 0", ""));
        try {
            SKMAppDatabase.getInstance(context).payDao().hasOrder("GPA.1111-2222-3333-44444");
            fail("validation passed");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Migration didn't properly handle: skm_ad_data("));
            assertTrue(e.getMessage(), e.getMessage().contains("click_num"));
        }
    }

    @Test
    public void savedOrderIsFoundAndUnknownIsNot() {
        SKMAppDatabase db = SKMAppDatabase.getInstance(context);
        db.payDao().saveOrder("GPA.1234-5678-9012-34567", "7", "coins_100");

        assertTrue(db.payDao().hasOrder("GPA.1234-5678-9012-34567"));
        OrderRecord order = db.payDao().getOrder("GPA.1234-5678-9012-34567");
        assertEquals("7", order.payId);
        assertEquals("coins_100", order.productId);
        assertFalse(db.payDao().hasOrder("GPA.9999-9999-9999-99999"));
        // An unknown order gives false from hasOrder and null from getOrder.
        assertNull(db.payDao().getOrder("GPA.9999-9999-9999-99999"));
    }
}
