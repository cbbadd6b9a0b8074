package setting;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class SKMSettingDao_Impl implements SKMSettingDao {
    private final RoomDatabase __db;

    public SKMSettingDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
