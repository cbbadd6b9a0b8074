// Stand-in for Play Billing's Purchase (not served): a purchase a test set with BillingClient.setPurchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final int purchaseState;
    private final String orderId;
    private final String purchaseToken;
    /**
     * The purchase time is when this object was built, not a time reported by Play.
     */
    private final long purchaseTime = System.currentTimeMillis();
    String productId;
    String productType;
    boolean acknowledged;

    Purchase(int purchaseState, String orderId, String purchaseToken) {
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * This is always 1 here, while Play Billing reports the bought quantity, which can be more
     * than one.
     */
    public int getQuantity() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase{" + productId + ", state=" + purchaseState + ", orderId=" + orderId + ", token=" + purchaseToken + "}";
    }
}
