package pay;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** One paid order in the pay table skm_pay_data: kept so an order is rewarded only once. */
@Entity(tableName = "skm_pay_data", indices = {@Index("order_id")})
public class OrderRecord {
    @PrimaryKey(autoGenerate = true)
    public int uid;

    // Indexed because lookups go by order id.
    @ColumnInfo(name = "order_id")
    public String orderId;

    @ColumnInfo(name = "pay_id")
    public String payId;

    @ColumnInfo(name = "product_id")
    public String productId;
}
