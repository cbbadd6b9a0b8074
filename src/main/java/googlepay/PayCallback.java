/*
 * Contract between a pay adapter and its listener: query results, each order of a purchase update,
 * the whole update, and paid orders found again by a purchase query.
 */
package googlepay;

import com.qualavik.pay.SKMPayData;
import com.qualavik.pay.SKMPayList;

/**
 * What a pay adapter reports: the queried products, the purchased orders, and the paid orders found by a
 * purchase query.
 */
public interface PayCallback {
    void onQueryResult(SKMPayList list);

    /** One order of a purchase update, paid or failed (see its mStatus). */
    void onPurchase(SKMPayData data);

    /** Either the single order also given to onPurchase (list null), or the orders of a multi-item update. */
    void onPurchaseResult(SKMPayData data, SKMPayList list);

    /** A paid order that a purchase query found. */
    void onOrderChecked(SKMPayData data);
}
