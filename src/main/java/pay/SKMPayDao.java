/*
 * Room DAO over skm_pay_data that inserts an order, checks whether an order id exists, and fetches
 * the first row for it.
 */
package pay;

import androidx.room.Dao;
import androidx.room.Query;

/** The order store of the pay table skm_pay_data. */
@Dao
public interface SKMPayDao {
    /**
     * The order_id index is not unique, so this insert accepts an order id that is already
     * present.
     */
    @Query("INSERT INTO skm_pay_data (order_id, pay_id, product_id) VALUES (:orderId, :payId, :productId)")
    void saveOrder(String orderId, String payId, String productId);

    @Query("SELECT EXISTS(SELECT 1 FROM skm_pay_data WHERE order_id = :orderId)")
    boolean hasOrder(String orderId);

    @Query("SELECT * FROM skm_pay_data WHERE order_id = :orderId LIMIT 1")
    OrderRecord getOrder(String orderId);
}
