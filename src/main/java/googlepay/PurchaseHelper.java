/*
 * Reads the first product id of a Play Billing purchase, or an empty string when the purchase
 * lists none.
 */
package googlepay;

import com.android.billingclient.api.Purchase;

public class PurchaseHelper {
    /**
     * The product of a purchase (this app buys one product per purchase).
     */
    public static String getProductId(Purchase purchase) {
        return purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
    }
}
