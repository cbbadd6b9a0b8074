/*
 * Keeps the IAP product map parsed from remote JSON and stores the last accepted text through
 * EventLogger, so prepare can restore it on a start before remote config arrives. It also decides
 * the white-package filter from the channel and keeps a per-product purchase counter.
 */
package googlepay;

import com.alibaba.fastjson2.JSON;
import com.qualavik.pay.SKMPayData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import constant.PackageType;
import util.AppInfo;
import util.EventLogger;

/**
 * The pay side of AppServices: the IAP configuration (iapTools, billing), the revenue filter and the purchase
 * stats.
 */
public class PayTools {
    private static final String CONFIG_KEY = "NF_iap_config";
    private static final String PURCHASES_KEY = "NF_pay_count_";

    // productId -> the pay entries of that product; BasePayAdapter.payConfigs is this map.
    public final Map<String, List<SKMPayData>> payConfigs = new HashMap<>();

    /**
     * Takes a remote IAP configuration, a JSON array like [{"payId":1,"productId":"coins_100","payType":1,"type":1}]:
     * its products replace those of the same id. The text is kept for the next start.
     */
    public void parseConfig(String json) {
        // Entries are grouped first, so a product in the new text replaces its whole old list,
        // while products absent from it keep their old entries.
        Map<String, List<SKMPayData>> parsed = new HashMap<>();
        for (SKMPayData data : JSON.parseArray(json, SKMPayData.class)) {
            parsed.computeIfAbsent(data.mProductId, k -> new ArrayList<>()).add(data);
        }
        payConfigs.putAll(parsed);
        // Stored only after the map is updated, so a text that throws while parsing is neither
        // applied nor kept.
        EventLogger.putString(CONFIG_KEY, json);
    }

    /** Whether an IAP configuration is loaded. */
    public boolean isActive() {
        return !payConfigs.isEmpty();
    }

    /** Before billing connects: with no remote configuration yet, the one kept from the last start is used. */
    public void prepare() {
        String saved = EventLogger.getString(CONFIG_KEY);
        // The restore runs only while the map is empty, so it never overwrites a remote
        // configuration that arrived first.
        if (payConfigs.isEmpty() && saved != null && !saved.isEmpty()) {
            parseConfig(saved);
        }
    }

    /** White-package builds neither store orders nor report purchase revenue to the attribution trackers. */
    public boolean isFiltered() {
        return AppInfo.getChannel().equals(PackageType.WhitePackage.getValue());
    }

    /** Counts the purchases of each product. */
    public void onPurchased(String productId) {
        // Example: a purchase of coins_100 reads the stored count under NF_pay_count_coins_100 and
        // writes back that count plus one.
        EventLogger.putInt(PURCHASES_KEY + productId, EventLogger.getInt(PURCHASES_KEY + productId) + 1);
    }
}
