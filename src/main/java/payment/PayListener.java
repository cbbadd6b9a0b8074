/*
 * Adapts PayCallback to three game-facing methods through default methods, so an implementer only
 * writes onPayList, onPaySuccess and onPayFailure.
 */
package payment;

import com.qualavik.pay.SKMPayData;
import com.qualavik.pay.SKMPayList;

import constant.AdCallType;
import googlepay.PayCallback;

/**
 * The game's listener on the pay adapter: the product list, successes and failures. As a PayCallback it takes
 * the adapter's reports: an order with status CALL_SUCCESS (bought, or found paid by a query) is a success,
 * any other status a failure.
 */
public interface PayListener extends PayCallback {
    void onPayList(SKMPayList data);

    void onPaySuccess(SKMPayData data);

    void onPayFailure(SKMPayData data);

    @Override
    default void onQueryResult(SKMPayList list) {
        onPayList(list);
    }

    @Override
    default void onPurchase(SKMPayData data) {
        // Example: an order with status 0 goes to onPaySuccess; status 1 (failed) or 2 (closed)
        // goes to onPayFailure.
        if (data.mStatus == AdCallType.CALL_SUCCESS.getCode()) {
            onPaySuccess(data);
        } else {
            onPayFailure(data);
        }
    }

    @Override
    default void onPurchaseResult(SKMPayData data, SKMPayList list) {
        // A single order was already reported through onPurchase.
        if (list != null) {
            for (SKMPayData item : list.mList) {
                onPurchase(item);
            }
        }
    }

    @Override
    default void onOrderChecked(SKMPayData data) {
        // There is no status check here, because a query reports only paid orders.
        onPaySuccess(data);
    }
}
