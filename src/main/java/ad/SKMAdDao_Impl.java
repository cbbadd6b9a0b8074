package ad;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class SKMAdDao_Impl implements SKMAdDao {
    private final RoomDatabase __db;

    public SKMAdDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
