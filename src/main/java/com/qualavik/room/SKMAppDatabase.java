/*
 * Keeps one Room database per process for ad, setting and pay records and hands out its three
 * DAOs. getInstance builds it lazily with double-checked locking: the volatile field lets callers
 * after the first skip the lock, and the lock plus the second null check make sure only one
 * builder runs when threads race. Room instantiates the concrete SKMAppDatabase_Impl subclass from
 * SKMAppDatabase.class.
 */
package com.qualavik.room;

import android.content.Context;

import ad.SKMAdDao;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import pay.SKMPayDao;
import androidx.room.migration.Migration;
import setting.SKMSettingDao;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SKMAppDatabase extends RoomDatabase {
    private static final Lock databaseLock = new ReentrantLock();
    private volatile static SKMAppDatabase instance = null;

    public abstract SKMAdDao adDao();


    public abstract SKMSettingDao settingDao();

    public abstract SKMPayDao payDao();

    public static SKMAppDatabase getInstance(final Context context) {
        if (null == instance) {
            databaseLock.lock();
            try {
                if (null == instance) {
                    // The application context is used so the singleton holds no Activity; the
                    // first caller's context fixes the file, and later context arguments are
                    // ignored.
                    instance = Room.databaseBuilder(
                                    context.getApplicationContext(),
                                    SKMAppDatabase.class, "skm_basic-data.db")
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            } finally {
                databaseLock.unlock();
            }
        }
        return instance;
    }

    /***migration***/
    private final static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Upgrades a version-1 file by adding the pay table and its order_id index exactly as
            // a fresh install creates them, so the upgraded file still passes schema validation.
            database.execSQL("CREATE TABLE IF NOT EXISTS `skm_pay_data` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT, `pay_id` TEXT, `product_id` TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_skm_pay_data_order_id` ON `skm_pay_data` (`order_id`)");
        }
    };

    private final static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE skm_ad_data ADD COLUMN total_5_revenue_num INTEGER NOT NULL DEFAULT 0");
        }
    };
}
