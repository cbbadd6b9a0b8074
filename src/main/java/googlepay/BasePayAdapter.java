/*
 * Shared base for pay adapters. It finds configured pay entries by pay id or by product in the map
 * shared with the IAP tools, and reports successful payments as analytics purchase events.
 * Subclasses implement purchase and subscription refresh and report results through callback.
 */
package googlepay;

import com.qualavik.adapter.AdapterBase;
import com.qualavik.pay.SKMPayData;
import com.qualavik.util.SKMBundle;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import constant.AdCallType;
import notification.EventTrack;
import services.AppServices;

/**
 * Base of the pay adapters: the product configuration from remote config (productId -> its pay entries),
 * the game's callback, and the payment tracking.
 */
public abstract class BasePayAdapter extends AdapterBase {
    // Shared with AppServices.iapTools(), which fills it from the remote config.
    protected Map<String, List<SKMPayData>> payConfigs = AppServices.iapTools().payConfigs;
    protected PayCallback callback;

    public abstract void purchase(PayRequest request);

    public abstract void refreshSubscriptions();

    /** The configuration of a pay id, or null. */
    public SKMPayData getPayData(int payId) {
        // Scans every product's entries, so if two products share a pay id, the first found in map
        // iteration order is returned.
        for (List<SKMPayData> list : payConfigs.values()) {
            for (SKMPayData data : list) {
                if (data.mPayId == payId) {
                    return data;
                }
            }
        }
        return null;
    }

    /** The pay entries of a product (empty when it is not configured). */
    public List<SKMPayData> getPayDataList(String productId) {
        List<SKMPayData> list = payConfigs.get(productId);
        return list != null ? list : Collections.emptyList();
    }

    /** The entry of the product with this pay id, else the product's first entry, or null for an unknown product. */
    public SKMPayData findPayData(int payId, String productId) {
        // Example: a product with entries for pay ids 1 and 2, asked for pay id 5, returns the
        // entry for 1; an unknown product gives an empty list and so null.
        List<SKMPayData> list = getPayDataList(productId);
        for (SKMPayData data : list) {
            if (data.mPayId == payId) {
                return data;
            }
        }
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Logs a paid order to analytics (Firebase) as a "purchase" event with its value and currency; refused
     * orders are not logged.
     */
    protected void trackPayment(SKMPayData data, float revenue, String platform) {
        // Only status CALL_SUCCESS (0) passes; failed, closed and all other statuses log nothing.
        if (data.mStatus != AdCallType.CALL_SUCCESS.getCode()) {
            return;
        }
        SKMBundle bundle = SKMBundle.of("currency", data.mPriceCurrencyCode)
                .putString("transaction_id", data.mOrderId)
                .putString("item_id", data.mProductId)
                .putString("pay_platform", platform);
        // The float revenue is widened and put as a double on the underlying bundle, unlike the
        // other fields, which are strings.
        bundle.getBundle().putDouble("value", revenue);
        AppServices.getEventCenter().logBundle(EventTrack.FirebaseEvent, "purchase", bundle);
    }
}
