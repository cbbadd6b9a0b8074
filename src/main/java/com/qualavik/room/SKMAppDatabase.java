package com.qualavik.room;

import android.content.Context;

import ad.SKMAdDao;
import h4.r_2;
import h4.z_2;
import pay.SKMPayDao;
import r4.b_2;
import setting.SKMSettingDao;
import x4.c_2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class SKMAppDatabase extends z_2 {
    private static final Lock databaseLock = new ReentrantLock();
    private volatile static SKMAppDatabase instance = null;

    public abstract SKMAdDao adDao();


    public abstract SKMSettingDao settingDao();

    public abstract SKMPayDao payDao();

    /**
     * Double-checked locking: the volatile instance lets the outer check skip the lock once it is
     * set, and the inner check stops two threads that both saw null from building the database
     * twice. The application context is kept so the singleton holds no shorter-lived context.
     */
    public static SKMAppDatabase getInstance(final Context context) {
        if (null == instance) {
            databaseLock.lock();
            try {
                if (null == instance) {
                    instance = r_2.a(
                                    context.getApplicationContext(),
                                    SKMAppDatabase.class, "skm_basic-data.db")
                            .b(MIGRATION_1_2)
                            .d();
                }
            } finally {
                databaseLock.unlock();
            }
        }
        return instance;
    }

    /***migration***/
    private final static b_2 MIGRATION_1_2 = new b_2(1, 2) {
        @Override
        public void b(c_2 database) {
            // This table and index must match the pay table in the schema check exactly, or an
            // upgraded database fails it.
            database.execSQL("CREATE TABLE IF NOT EXISTS `skm_pay_data` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT, `pay_id` TEXT, `product_id` TEXT)");
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_skm_pay_data_order_id` ON `skm_pay_data` (`order_id`)");
        }
    };

    private final static b_2 MIGRATION_2_3 = new b_2(2, 3) {
        @Override
        public void b(c_2 database) {
            database.execSQL("ALTER TABLE skm_ad_data ADD COLUMN total_5_revenue_num INTEGER NOT NULL DEFAULT 0");
        }
    };
}
