// Stand-in for Play Billing's BillingClient (not served): it connects, knows no products and no purchases, and a
// billing flow ends in USER_CANCELED, unless a test gives it products, a purchase or another response code.
// A flow for a product that it holds (bought and not consumed) answers ITEM_ALREADY_OWNED.
// Answers come on the main looper. Every request is recorded in getCalls().
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> calls = new ArrayList<>();
    private static Purchase nextPurchase;
    private static int flowResponseCode = BillingResponseCode.OK;
    private static boolean serviceDown;

    /** Test hook: the store sells this product at this price. */
    public static void addProduct(String productId, String productType, String formattedPrice, long priceAmountMicros, String currencyCode) {
        products.put(productId, new ProductDetails(productId, productType, formattedPrice, priceAmountMicros, currencyCode));
    }

    /** Test hook: the next billing flow buys its product with this purchase, which the client then holds. */
    public static void setPurchase(int purchaseState, String orderId, String purchaseToken) {
        nextPurchase = new Purchase(purchaseState, orderId, purchaseToken);
    }

    /** Test hook: billing flows end with this response code and no purchases (OK goes back to normal). */
    public static void setFlowResponseCode(int responseCode) {
        flowResponseCode = responseCode;
    }

    /** Test hook: connecting reports the service disconnected. */
    public static void setServiceDown(boolean down) {
        serviceDown = down;
    }

    public static List<String> getCalls() {
        return calls;
    }

    /** Test hook: back to an unpaid store that knows nothing. */
    public static void reset() {
        products.clear();
        owned.clear();
        calls.clear();
        nextPurchase = null;
        flowResponseCode = BillingResponseCode.OK;
        serviceDown = false;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        calls.add("startConnection");
        if (serviceDown) {
            main.post(stateListener::onBillingServiceDisconnected);
        } else {
            ready = true;
            main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
        }
    }

    public void endConnection() {
        calls.add("endConnection");
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ids.add(product.productId);
            ProductDetails details = products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        calls.add("queryProductDetails " + ids);
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        calls.add("queryPurchases " + params.productType);
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (params.productType.equals(purchase.productType)) {
                found.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Play Billing answers SERVICE_DISCONNECTED while the client is not ready; this stub never
     * checks ready, so flows, queries, consumes and acknowledgements work before startConnection
     * or after endConnection.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        calls.add("launchBillingFlow " + details.getProductId() + " account=" + params.obfuscatedAccountId);
        final int code;
        final List<Purchase> purchases;
        if (flowResponseCode != BillingResponseCode.OK) {
            code = flowResponseCode;
            purchases = null;
        } else if (owned.stream().anyMatch(held -> details.getProductId().equals(held.productId))) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
            purchases = null;
        } else if (nextPurchase != null) {
            Purchase purchase = nextPurchase;
            nextPurchase = null;
            purchase.productId = details.getProductId();
            purchase.productType = details.getProductType();
            owned.add(purchase);
            code = BillingResponseCode.OK;
            purchases = new ArrayList<>();
            purchases.add(purchase);
        } else {
            code = BillingResponseCode.USER_CANCELED;
            purchases = null;
        }
        main.post(() -> listener.onPurchasesUpdated(result(code), purchases));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        calls.add("consume " + params.purchaseToken);
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                it.remove();
                code = BillingResponseCode.OK;
            }
        }
        int answer = code;
        main.post(() -> responseListener.onConsumeResponse(result(answer), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        calls.add("acknowledge " + params.purchaseToken);
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        int answer = code;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(answer)));
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in response " + code);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Play Billing's build() throws without a context, a listener or enablePendingPurchases;
         * this stub checks none of them and ignores the pending-purchases params.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
