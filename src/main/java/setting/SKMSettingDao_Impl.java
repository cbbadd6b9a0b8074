/*
 * Room's implementation of SKMSettingDao: the interface declares no queries, so the constructor
 * keeps nothing and no type converters are required.
 */
package setting;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class SKMSettingDao_Impl implements SKMSettingDao {
    public SKMSettingDao_Impl(RoomDatabase __db) {
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
