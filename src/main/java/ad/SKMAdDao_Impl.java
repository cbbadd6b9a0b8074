/*
 * Room's implementation of the empty SKMAdDao: the constructor ignores the database, and no type
 * converters are required.
 */
package ad;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class SKMAdDao_Impl implements SKMAdDao {
    public SKMAdDao_Impl(RoomDatabase __db) {
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
