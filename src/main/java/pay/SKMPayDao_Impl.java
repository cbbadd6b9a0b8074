/*
 * Implements the DAO directly over a RoomDatabase's open helper. Each method runs its SQL with
 * bound arguments on the writable database, and the query methods map the cursor themselves.
 */
package pay;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

public final class SKMPayDao_Impl implements SKMPayDao {
    private final RoomDatabase __db;

    public SKMPayDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public void saveOrder(String orderId, String payId, String productId) {
        // Arguments are bound rather than pasted into the SQL text, so ids containing quotes are
        // stored as given.
        __db.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO skm_pay_data (order_id, pay_id, product_id) VALUES (?, ?, ?)",
                new Object[]{orderId, payId, productId});
    }

    @Override
    public boolean hasOrder(String orderId) {
        // try-with-resources closes the cursor even when reading it throws.
        try (Cursor _cursor = __db.getOpenHelper().getWritableDatabase().query(
                "SELECT EXISTS(SELECT 1 FROM skm_pay_data WHERE order_id = ?)", new Object[]{orderId})) {
            // EXISTS yields one row holding 1 or 0; an empty cursor also counts as false.
            return _cursor.moveToFirst() && _cursor.getInt(0) != 0;
        }
    }

    @Override
    public OrderRecord getOrder(String orderId) {
        try (Cursor _cursor = __db.getOpenHelper().getWritableDatabase().query(
                "SELECT * FROM skm_pay_data WHERE order_id = ? LIMIT 1", new Object[]{orderId})) {
            if (!_cursor.moveToFirst()) {
                return null;
            }
            OrderRecord _result = new OrderRecord();
            // Columns are found by name, so the result does not depend on the column order of
            // SELECT *; a missing column throws.
            _result.uid = _cursor.getInt(_cursor.getColumnIndexOrThrow("uid"));
            _result.orderId = _cursor.getString(_cursor.getColumnIndexOrThrow("order_id"));
            _result.payId = _cursor.getString(_cursor.getColumnIndexOrThrow("pay_id"));
            _result.productId = _cursor.getString(_cursor.getColumnIndexOrThrow("product_id"));
            return _result;
        }
    }

    /**
     * The list is empty because every column is an int or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
