/*
 * Lists the calls each attribution adapter implements. Ad revenue arrives as SKMAdRevenueData,
 * custom events as a name plus JSON, and purchases as currency, amount and an Object-typed
 * purchase.
 */
package track;

import com.qualavik.ad.data.SKMAdRevenueData;

import org.json.JSONObject;

/**
 * An optional attribution tracker (Singular, Adjust, AppsFlyer, Pangle), registered as an
 * adapter and looked up by name; ad and purchase revenue reach it through these calls.
 */
public interface RevenueTracker {
    void trackAdRevenue(SKMAdRevenueData data);

    void trackEvent(String eventName, JSONObject data);

    void trackRevenue(String currency, double revenue, Object purchase);
}
