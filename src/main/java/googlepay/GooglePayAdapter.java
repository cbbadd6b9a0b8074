/*
 * Drives Google Play Billing through one shared adapter. It connects a BillingClient, looks up
 * prices for the configured products, launches purchases, and turns results into SKMPayData
 * reports for a PayCallback. Setup runs createClient and then connect, and a successful connection
 * calls onBillingReady, which posts product-detail queries for one-time and subscription products
 * and queries existing purchases of both types. Queried ProductDetails are cached in
 * productDetailsMap, and startBillingFlow needs that cache before a purchase can launch. New
 * purchases arrive through the client listener at onPurchasesUpdated2, are checked and tracked in
 * buildPayData, then consumed or acknowledged. The persisted pay id ties a purchase back to its
 * configuration even across restarts.
 */
package googlepay;

import android.os.Bundle;
import android.os.Message;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualavik.pay.SKMPayData;
import com.qualavik.pay.SKMPayList;
import com.qualavik.util.debug.SKMDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adapter.AbstractAdapter;
import track.RevenueTracker;
import pay.OrderRecord;
import util.BundlePool;
import util.EventLogger;
import util.StringUtil;
import constant.AdCallType;
import constant.EventKeys;
import services.AppServices;

import org.json.JSONObject;

/**
 * Meant to exist once, created and registered by getInstance; the fields below are state shared by
 * the billing callbacks, the handler messages and the purchase flow.
 */
public class GooglePayAdapter extends BasePayAdapter {
    // Billing system setup related
    BillingClient billingClient;
    /**
     * When true, purchased items that are not consumed, and all purchased subscriptions, are
     * acknowledged automatically in handlePurchases and handleQueryPurchases.
     */
    boolean autoAcknowledge = true;//true Automatically acknowledges purchase of item
    /**
     * Keeps connect from starting a second startConnection while one is in flight; both connection
     * callbacks and setupBilling clear it.
     */
    boolean connecting;//Connecting Billing Client

    // Product info list
    protected Map productDetailsMap = new HashMap<>();


    // The product ID of the product you are currently purchasing (used for error reporting)
    String pendingProductId = "";
    // The account ID used for the current purchase (for error reporting)
    String pendingAccountId = null;
    /**
     * Zero means not loaded; getPayId then reads the value persisted under NF_pay_id, so a
     * purchase started before a restart can still be matched to its configuration.
     */
    int payId = 0;//The ID of the payment initiated by you.
    /**
     * Set on the first getInstance call and returned by every later call.
     */
    private static GooglePayAdapter instance;

    // Subscription query in progress flag
    boolean subsQuerying;
    // Interstitial ads were disabled for a purchase and must be re-enabled afterwards.
    boolean adDelayed = false;
    // sdkVersion
    String sdkVersion = "7.1.1";

    /**
     * Counts reconnect attempts after service disconnects; it is reset to zero whenever setup
     * finishes, whether the result was OK or not.
     */
    int retryCount = 0;
    /**
     * With the check retryCount <= maxRetries, counts 0 through 6 each schedule a retry before
     * incrementing, so at most seven reconnects are scheduled before the adapter stops retrying.
     */
    int maxRetries = 6;

    /**
     * Names the billing step that failed when reportFailure logs; the log and failure tracking use
     * the enum name, not the label.
     */
    public enum OperationType {
        Query("Query"),
        Purchase("Purchase"),
        Setup("Setup"),
        Consume("Consume"),
        AcKnowledgePurchase("AcKnowledgePurchase"),
        History("History");

        public String label;

        OperationType(String label) {
            this.label = label;
        }
    }

    /**
     * Logs the version of the given build config class under the skm_google_pay tag; this runs
     * once, because getInstance creates only one instance.
     */
    public GooglePayAdapter() {
        logVersionName("skm_google_pay", "com.qualavik.pay.BuildConfig");
    }

    /**
     * Initialize
     * Initializes Google Play billing and connects to the billing service.
     */
    public static void Init() {
        // initActivity leads to setupBilling, which prepares the billing service and creates and
        // connects the client.
        getInstance().initActivity();
    }


    /**
     * Lazily creates the adapter and registers it under skm_google_pay, so later lookups by that
     * key return the same object that handles callbacks.
     */
    public static GooglePayAdapter getInstance() {
        if (instance == null) {
            instance = new GooglePayAdapter();
            AppServices.adapters().addAdapters("skm_google_pay", instance);
        }
        return instance;
    }

    @Override
    protected void initActivity() {
        setupBilling();
    }

    // Get the current payment ID, loading it from storage if not set.
    private int getPayId() {
        // Lazy load: the stored value is read only while the field is still 0; a stored 0 keeps it
        // unloaded, so the next call reads storage again.
        if (payId == 0) {
            payId = EventLogger.getInt("NF_pay_id");
        }
        return payId;
    }

    @Override
    public void myHandleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data == null)
            return;
        // Message 6602 is sent after a service disconnect and triggers a reconnect; 6603 is sent
        // one second after a purchase result and lets interstitial ads show again.
        switch (msg.what) {
            case 6602:
                reconnect();
                break;
            case 6603:
                SKMDebug.LogD("skm_google_pay", "After receiving the delay setting, you can play and switch to background interstitial screen.");
                AppServices.ads().setInterstitialAllowed(true);
                break;
            default:
                break;
        }
        // The message bundle goes back to BundlePool for both handled codes and for unknown ones.
        BundlePool.recycle(data);
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection before the base class cleanup runs.
        disconnect();
        super.onDestroy();
    }

    // Reconnect
    public void reconnect() {
        // createClient keeps a client that is still held and only starts a new connection on it; a
        // new client is built only after disconnect has dropped the old one.
        createClient();
    }

    /**
     * Buy
     * Please use this function to purchase.
     * You can only create one Purchase window at a time.
     *
     * @param purchaseItem the payment request
     */
    @Override
    public void purchase(PayRequest purchaseItem) {
        // The request's payId selects the configuration. It is kept in the field and persisted
        // before the flow starts, so buildPayData can map the resulting purchase back to it, even
        // after a restart.
        int productId = purchaseItem.payId;
        payId = productId;
        String productCode = getProductId(productId);
        // An empty product code means there is no configuration for this id; the request is only
        // logged and no callback fires.
        if (!StringUtil.isEmpty(productCode)) {
            savePayId(payId);
            // The flow is launched by posting to the shared handler, not directly, so it runs on
            // that handler's thread after the current call returns.
            AppServices.handler().post(() -> {
                launchPurchase(productCode, purchaseItem);
            });
        } else {
            SKMDebug.LogE("skm_google_pay", productCode + "productId is null, payId:" + payId);
        }
    }

    private void launchPurchase(String productCode, PayRequest purchaseItem) {
        startBillingFlow(productCode, purchaseItem.accountId);
    }

    /**
     * Queries the product details of the configured products of the given type.
     */
    private void queryProducts(String skuType) {
        // Without a client the query is reported as failed, with no BillingResult, so the tracked
        // failure value is -1000.
        if (billingClient == null) {
            reportFailure(OperationType.Query, null);
            return;
        }
        // Maps the billing product type to the configuration's pay type: SUBS gives 2, any other
        // type gives 1. The same number goes to the listener as the result list type.
        final int payType;
        if (skuType.equals(BillingClient.ProductType.SUBS)) {
            payType = 2;
        } else {
            payType = 1;
        }
        SKMDebug.LogD("skm_google_pay", "Querying product type: ", skuType);

        if (payConfigs.isEmpty()) {
            SKMDebug.LogD("skm_google_pay", "Product configuration information not found.");
            return;
        }
        //Get one-time consumption/subscription product id
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Each configuration entry holds a list, and only its first element decides type and
        // product id. For example, an entry whose first SKMPayData has mPayType 2 is queried only
        // in the SUBS pass.
        for (Object obj : payConfigs.entrySet()) {
            Map.Entry theEntry = (Map.Entry) obj;
            final SKMPayData paymentConfig = (SKMPayData) ((List) theEntry.getValue()).get(0);
            if (paymentConfig.mPayType == payType && paymentConfig.mProductId != null) {
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(paymentConfig.mProductId)
                                .setProductType(skuType)
                                .build());
                SKMDebug.LogD("skm_google_pay", "Product ID being queried:", paymentConfig.mProductId);
            }
        }
        // An empty list skips the query entirely, so no onQueryResult arrives for that product
        // type.
        if (productList.isEmpty()) {
            if (payType == 1) {
                SKMDebug.LogD("skm_google_pay", "Unable to find consumption product configuration information.");
            } else {
                SKMDebug.LogD("skm_google_pay", "Subscription product configuration information not found.");
            }
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();
        // The listener carries the product type and pay type, so the answer reaches onQuerySuccess
        // with the right list type.
        ProductDetailsResponseListener listener = new QueryResponseListener(this, skuType, payType);

        // Get the product details list of the already configured product IDs.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);

    }

    /**
     * Callback for querying the user's purchases of the given type
     */
    private void handleQueryPurchases(String skuType, BillingResult billingResult, List purchasesList) {
        // On a non-OK result nothing is processed or cached, but the subscription query flag below
        // is still cleared.
        if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.OK) {
            for (Object obj : purchasesList) {
                Purchase purchase = (Purchase) obj;
                // processPurchase reports each purchased order to the callback and returns whether
                // its configuration marks it consumable.
                boolean mConsume = processPurchase(skuType, purchase, billingResult);

                // Only PURCHASED items are consumed or acknowledged; pending or unspecified ones
                // are just logged and handled by a later query or update.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (skuType.equals(BillingClient.ProductType.INAPP)) {
                        if (mConsume) {
                            consumePurchase(purchase.getPurchaseToken());// Confirming Purchase Receipt
                        }
                        // If the product has not been consumed, acknowledgePurchase() must be called to acknowledge the purchase.
                        else if (autoAcknowledge) {
                            // Acknowledge purchase of the item
                            if (!purchase.isAcknowledged())
                                acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    } else if (skuType.equals(BillingClient.ProductType.SUBS)) {
                        // Acknowledge purchase of the item
                        if (autoAcknowledge) {
                            if (!purchase.isAcknowledged())
                                acknowledgePurchase(purchase.getPurchaseToken());
                        }
                    }
                } else {
                    SKMDebug.LogD("skm_google_pay", "Unpaid order:", PurchaseHelper.getProductId(purchase));

                }
            }
            // The cache takes the whole returned list, including entries that are not in the
            // purchased state.
            if (skuType.equals(BillingClient.ProductType.SUBS)) {
                cachedSubscriptions = purchasesList;
                SKMDebug.LogD("skm_google_pay", "Cache subscription order information.");
            }
        }
        if (skuType.equals(BillingClient.ProductType.SUBS)) {
            subsQuerying = false;
        }

    }

    /**
     * Start the purchase process
     */
    private void startBillingFlow(String skuKey, String accountId) {
        // Without a client nothing is reported to the callback; only a debug line is written.
        if (billingClient == null) {
            SKMDebug.LogD("skm_google_pay", "Error occurred: Not initialized properly.");
            return;
        }
        // Launch the purchase flow
        if (billingClient.isReady()) {
            // Interstitials are blocked before the billing screen opens; adDelayed tells
            // onPurchasesUpdated2 that it must allow them again.
            SKMDebug.LogD("skm_google_pay", "You cannot play interstitial ads after switching to the background.");
            adDelayed = true;
            AppServices.ads().setInterstitialAllowed(false);// Disallow interstitial ads while purchasing.
            // The pending ids feed the failure event built in trackPurchaseFailure, until
            // failPurchase clears them.
            this.pendingProductId = skuKey;
            this.pendingAccountId = accountId;
            // Details exist only after onQuerySuccess has cached them, so a purchase started
            // before the product query finished ends in failPurchase.
            ProductDetails productDetails = (ProductDetails) productDetailsMap.get(skuKey);
            if (productDetails != null) {
                List productDetailParams = new ArrayList<>();
                // Subscriptions need an offer token, and the first offer in the list is used;
                // one-time products are sent with their details alone.
                if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())
                        && productDetails.getSubscriptionOfferDetails() != null) {
                    productDetailParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build());
                } else {
                    productDetailParams.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build());
                }
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailParams)
                        .setObfuscatedAccountId(accountId != null ? accountId : "")  // If there's an account id, give it
                        .setObfuscatedProfileId(accountId == null ? "" : accountId)
                        .build();
                billingClient.launchBillingFlow(getActivity(), billingFlowParams);
            } else {
                // With no details the billing screen never opens, so interstitials are allowed
                // again at once before the failure is reported.
                adDelayed = false;
                AppServices.ads().setInterstitialAllowed(true);
                failPurchase(OperationType.Purchase, null);
            }

        } else {
            // A client that is not ready fails the purchase here without trying to reconnect.
            failPurchase(OperationType.Purchase, null);
        }
    }

    @Override
    public void refreshSubscriptions() {
        // Re-runs the SUBS purchase query; the result replaces cachedSubscriptions when it is OK.
        queryActiveSubscriptions();
    }

    /**
     * Sets the callback and initializes billing.
     */
    public static void initWithCallback(PayCallback callback) {
        // The callback is set before Init, so results from setup, including the first product and
        // order queries, reach it.
        setCallback(callback);
        Init();
    }

    private static void setCallback(PayCallback callback) {
        getInstance().callback = callback;
    }

    // Called when the billing client setup has finished successfully
    public void onBillingReady() {
        SKMDebug.LogD("skm_google_pay", "Begin querying consumed product information.");
        // Query the product list
        queueProductQuery(BillingClient.ProductType.INAPP);
        SKMDebug.LogD("skm_google_pay", "Begin querying subscription product information.");
        queueProductQuery(BillingClient.ProductType.SUBS);

        SKMDebug.LogD("skm_google_pay", "Begin querying valid subscription information.");

        SKMDebug.LogD("skm_google_pay", "Begin querying the consumption product order status.");
        queryPurchases(BillingClient.ProductType.INAPP);

        queryActiveSubscriptions();

     }

    /**
     * Query Google Play purchase records
     */
    private void queryPurchases(final String skuType) {
        if (billingClient == null) {
            return;
        }
        // When the client is not ready, this only starts a connection and the query is not
        // repeated here. A successful setup then calls onBillingReady, which queries purchases
        // again.
        if (!billingClient.isReady()) {
            connect();
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(skuType).build(),
                (billingResult, list) -> {
                    handleQueryPurchases(skuType, billingResult, list);
                }
        );

    }

    /**
     * Bought a item. Item will be consumed immediately.
     *
     * @param token the purchase token
     */
    protected void consumePurchase(final String token) {
        if (billingClient == null) {
            return;
        }
        ConsumeParams consumeParams = ConsumeParams
                .newBuilder()
                .setPurchaseToken(token)
                .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // On success, pay id 0 is persisted, so after a restart getPayId no longer returns
                // the id of the consumed purchase.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SKMDebug.LogD("skm_google_pay", "Consumption of item successful : ", token);
                    // Mark the receipt as processed.
                    savePayId(0);
                } else {
                    // A failed consume is logged and tracked but not reported to the callback.
                    reportFailure(OperationType.Consume, billingResult);
                }
            }

        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Acknowledgment purchase
     */
    private void acknowledgePurchase(String purchaseToken) {
        if (billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Same bookkeeping as a successful consume: the persisted pay id is reset to 0.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Mark the receipt as processed.
                    savePayId(0);
                    SKMDebug.LogD("skm_google_pay", "Confirmation of successful purchase of the item.");
                } else {
                    reportFailure(OperationType.AcKnowledgePurchase, billingResult);
                }
            }
        });
    }

    public void reportFailure(OperationType tag, BillingResult billingResult) {
        // With no BillingResult the log shows the OK code and a null message, and the tracked
        // value becomes -1000.
        if (billingResult != null) {
            int responseCode = billingResult.getResponseCode();
            SKMDebug.LogD("skm_google_pay", "Pay operation failed: tag=", tag.name(),
                    ",responseCode=", SKMDebug.LogStr(responseCode), "msg:", billingResult.getDebugMessage());
        } else {
            SKMDebug.LogD("skm_google_pay", "Pay operation failed: tag=", tag.name(),
                    ",responseCode=", SKMDebug.LogStr(BillingClient.BillingResponseCode.OK), "msg:null");
        }
        //the function below is used for tracking failed google iap
        trackPurchaseFailure(billingResult);
    }

    void failPurchase(OperationType tag, BillingResult billingResult) {
        // reportFailure runs first, so the failure event still carries the pending product and
        // account ids.
        reportFailure(tag, billingResult);
        // Only purchase failures reach the callback; failures with other tags are just logged and
        // tracked.
        if (tag == OperationType.Purchase) {
            // The result is a copy of the configuration for the current payId, with its status set
            // below.
            SKMPayData data = SKMPayData.creato(getPayData(payId));
            pendingProductId = "";
            pendingAccountId = null;
            // ITEM_ALREADY_OWNED gets its own status, so callers can tell it apart from a plain
            // failure; a null result always counts as plain failure.
            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                data.mStatus = AdCallType.CALL_BILLING_ALREADY_OWNED.getCode();
            } else {
                data.mStatus = AdCallType.CALL_FAILED.getCode();
            }
            if (callback != null) {
                callback.onPurchase(data);
                callback.onPurchaseResult(data, null);
            }
        }
    }

    private void savePayId(int id) {
        // Persists the id under the same key that getPayId loads from.
        EventLogger.putInt("NF_pay_id", id);
    }

    /**
     * Handles purchase updates from the billing client.
     */
    void onPurchasesUpdated2(BillingResult billingResult, List purchases) {
        // Resume setting playable advertising state after purchase
        if (adDelayed) {
            SKMDebug.LogD("skm_google_pay", "Delay setting can play and switch background interstitial screen");
            adDelayed = false;
            // Interstitials are allowed again one second later through message 6603, which
            // myHandleMessage handles.
            AppServices.handler().sendEmptyMessageDelayed(6603, 1000L);
        }
        // A null result returns before the switch, so no purchase outcome is reported to the
        // callback.
        if (billingResult == null) {
            SKMDebug.LogE("skm_google_pay", "doPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        if (SKMDebug.IsDebug()) {
            String debugMessage = billingResult.getDebugMessage();
            SKMDebug.LogD("skm_google_pay", "doPurchasesUpdated responseCode:", responseCode + ", debugMessage:", debugMessage);
        }
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // An OK result without a purchase list counts as a failed purchase.
                if (purchases == null) {
                    SKMDebug.LogD("skm_google_pay", "doPurchasesUpdated: null purchase list");
                    failPurchase(OperationType.Purchase, billingResult);
                } else {
                    handlePurchases(purchases);
                }
                break;

            case BillingClient.BillingResponseCode.USER_CANCELED:
                SKMDebug.LogD("skm_google_pay", "doPurchasesUpdated: User canceled the purchase/User canceled");
                failPurchase(OperationType.Purchase, billingResult);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                SKMDebug.LogW("skm_google_pay", "doPurchasesUpdated: The user already owns this item/"
                        + "User already owns this product");
                // When the already-owned response comes with purchases, they are handled as if
                // bought now, and the client gets success reports for them.
                if (purchases == null || purchases.isEmpty()) {
                    failPurchase(OperationType.Purchase, billingResult);
                } else {
                    handlePurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                SKMDebug.LogW("skm_google_pay", "doPurchasesUpdated: Developer error Configuration not recognized."
                        + " If you are just getting started, make sure you have configured the application correctly in the Google Play Console. "
                        + "The SKU product ID must match and the APK you are using must be signed with the release key.");
                failPurchase(OperationType.Purchase, billingResult);
                break;
            // Every other response code, including network and service errors, becomes a plain
            // failed purchase.
            default:
                failPurchase(OperationType.Purchase, billingResult);
                break;
        }

    }

    /**
     * Onpurchase successfully processed for both INAPP and SUBS purchases
     */
    private void handlePurchases(List purchases) {
        // payList is created only for updates with several purchases. Two purchases give two
        // addData calls and one onPurchaseResult(null, payList) after the loop, while one purchase
        // gives onPurchase plus onPurchaseResult(data, null).
        SKMPayList payList = null;
        int size = purchases.size();
        for (Object obj : purchases) {
            Purchase value = (Purchase) obj;

            // buildPayData checks and tracks the purchase before the callback sees it, so a
            // rejected order id arrives with a failed status.
            SKMPayData data = buildPayData(value);
            if (callback != null) {
                //One-time purchase: single-item callback onPurchase
                if (size == 1) {
                    callback.onPurchase(data);
                    callback.onPurchaseResult(data, null);
                } else {
                    if (payList == null)
                        payList = new SKMPayList();
                    payList.addData(data);
                }
            }
            // The consume flag comes from buildPayData, which sets it only for purchased items of
            // configuration type 1.
            boolean mConsume = data.mConsume;

            if (value.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The product type comes from the configuration, not from the purchase. With no
                // matching configuration it is null, and the purchase is neither consumed nor
                // acknowledged.
                String skuType = resolveProductType(PurchaseHelper.getProductId(value));
                if (BillingClient.ProductType.INAPP.equals(skuType)) {
                    if (mConsume) {
                        consumePurchase(value.getPurchaseToken());// Confirming Purchase Receipt
                    }
                    // If the product has not been consumed, acknowledgePurchase() must be called to acknowledge the purchase.
                    else if (autoAcknowledge) {
                        // Acknowledge purchase of the item
                        if (!value.isAcknowledged()) {
                            acknowledgePurchase(value.getPurchaseToken());
                        }
                    }
                } else if (BillingClient.ProductType.SUBS.equals(skuType) && autoAcknowledge) {
                    // Acknowledge purchase of the item
                    if (!value.isAcknowledged())
                        acknowledgePurchase(value.getPurchaseToken());
                }
            } else if (value.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Pending orders are reported to the callback but not consumed or acknowledged
                // until a later update shows them as purchased.
                SKMDebug.LogD("skm_google_pay", "Pending orders:", PurchaseHelper.getProductId(value));
            }
        }

        // The batched list is delivered once, after every purchase in the update has been
        // processed.
        if (callback != null && payList != null) {
            //payList callback for One-time purchases
            callback.onPurchaseResult(null, payList);
        }
    }

    /**
     * handling purchase data
     *
     * @param purchase the purchase to convert
     * @return the payment data of the purchase
     */
    SKMPayData buildPayData(Purchase purchase) {
        String productId = PurchaseHelper.getProductId(purchase);
        int kpayId = getPayId();
        // The lookup uses the stored pay id and the purchased product id. When it finds nothing,
        // the result still gets the current pay id, so the callback can relate it to the request.
        SKMPayData payData = findPayData(kpayId, productId);
        SKMPayData data = SKMPayData.creato(payData);
        if (payData == null) {
            data.mPayId = getPayId();
        }
        // Platform 0 is set on every result built here and in processPurchase.
        data.mPayPlatform = 0;
        data.mQuantity = purchase.getQuantity();
        //Order number
        data.mOrderId = purchase.getOrderId();
        data.mToken = purchase.getPurchaseToken();
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            data.mStatus = AdCallType.CALL_SUCCESS.getCode();
            data.mPurchaseTime = purchase.getPurchaseTime();

            // Two checks can turn a completed purchase into a failure: an order id without the
            // GPA. prefix, and isValidOrder, which also rejects an empty id or one that was
            // already saved.
            if (data.mOrderId != null && !data.mOrderId.startsWith("GPA.")) {
                data.mStatus = AdCallType.CALL_FAILED.getCode();
                SKMDebug.LogE("skm_google_pay", new Exception(
                        "Pay failed, OrderId is error, mOrderId=" + data.mOrderId));
            }
            if (!isValidOrder(data.mOrderId)) {
                data.mStatus = AdCallType.CALL_FAILED.getCode();
                SKMDebug.LogE("skm_google_pay", new Exception(
                        "Pay failed, Check orderId is error , mOrderId=" + data.mOrderId));
            }

            // The payment is reported for every purchased item, whatever its status after the
            // checks.
            reportPayment(data, purchase);
            if (data.mStatus == AdCallType.CALL_SUCCESS.getCode()) {
                // Saving the order makes isValidOrder reject the same id later, so a purchase
                // delivered again is not rewarded or tracked twice. When the revenue filter is on,
                // both saving and revenue tracking are skipped.
                if (!AppServices.revenueFilter().isFiltered()) {
                    //Stores orders and prevents them from being rewarded twice
                    AppServices.orders().saveOrder(data.mOrderId, data.mPayId + "", data.mProductId);
                    // Converts micros to currency units; for example, 1990000 micros gives 1.99.
                    double revenue = data.mPriceAmountMicros / 1000000f;
                    // Singular
                    RevenueTracker singularTracker = (RevenueTracker) AppServices.adapters().getAdapter("skm_singular");
                    // Each revenue tracker is called only when an adapter is registered under its
                    // key; the Singular tracker receives the raw purchase, and the AppsFlyer
                    // tracker receives the built data.
                    if (singularTracker != null) {
                        singularTracker.trackRevenue(data.mPriceCurrencyCode, revenue, purchase);
                    }

                    // Appsflyer
                    RevenueTracker appsflyerTracker = (RevenueTracker) AppServices.adapters().getAdapter("skm_appsflyer");
                    if (appsflyerTracker != null) {
                        appsflyerTracker.trackRevenue(data.mPriceCurrencyCode, revenue, data);
                    }
                    AppServices.stats().onPurchased(productId);
                } else {
                    SKMDebug.LogW("skm_google_pay", "filter_track revenue data to singular or Appsflyer");

                }
            }
            SKMDebug.LogD("skm_google_pay", "Pay Success:", productId);
            // Type 1 marks a consumable; handlePurchases consumes those and acknowledges the rest.
            if (data.mType == 1) {
                //Consumption type
                data.mConsume = true;
            } else {
                data.mConsume = false;
            }
        } else {
            // Non-purchased states, such as pending, are reported with a failed status and skip
            // payment tracking.
            SKMDebug.LogD("skm_google_pay", "Pay Failed2");
            data.mStatus = AdCallType.CALL_FAILED.getCode();
        }
        return data;
    }

    //for cyrelio
    protected void trackPurchaseFailure(BillingResult billingResult) {
        // The event is sent only when an adapter is registered under skm_cyrelio; JSON errors are
        // caught and logged.
        AbstractAdapter cyreLio = (AbstractAdapter) AppServices.adapters().getAdapter("skm_cyrelio");
        if (cyreLio != null) {
            try {
                JSONObject eventData = new JSONObject();
                eventData.put(EventKeys.PRODUCT_ID, pendingProductId);
                if (pendingAccountId != null) {
                    eventData.put(EventKeys.ACCOUNT_ID, pendingAccountId);
                }
                if (billingResult != null) {
                    eventData.put("value", billingResult.getResponseCode());
                } else {
                    // -1000 is sent when the failure came without a BillingResult.
                    eventData.put("value", -1000);
                }
                cyreLio.trackJson("iap_purchase_fail", eventData);
            } catch (Exception e) {
                SKMDebug.LogE("skm_google_pay", e);
            }
        }
    }

    protected void reportPayment(SKMPayData data, Purchase purchase) {
        trackPayment(data, data.mPriceAmountMicros / 1000000f, "google_pay");
    }

    private boolean isValidOrder(String orderId) {
        // Empty ids fail at once, before the saved-order lookup and the pattern match.
        if (StringUtil.isEmpty(orderId)) {
            return false;
        }
        // An id already saved by buildPayData is treated as invalid, which keeps the same order
        // from being processed twice.
        if (AppServices.orders().hasOrder(orderId)) {
            SKMDebug.LogD("skm_google_pay", "check has order");
            return false;
        }
        // Accepts GPA., then three four-digit groups each followed by a dash, then five digits,
        // with an optional suffix of two dots and a number. GPA.1234-5678-9012-34567 and
        // GPA.1234-5678-9012-34567..3 match, while GPA.1234-5678-9012-3456 does not.
        String regex = "^GPA\\.(\\d{4}-){3}\\d{5}(\\.\\.(0|[1-9]\\d?|3[0-6]))?$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(orderId);
        return matcher.matches();
    }

    /**
     * Checks the details of an existing order and reports it if its product is configured.
     *
     * @param skuType the product type
     * @param purchase the purchase to check
     * @param billingResult the query result
     * @return whether the purchased item is consumable
     */
    public boolean processPurchase(String skuType, Purchase purchase, BillingResult billingResult) {
        // Called for every purchase returned by a purchase query; unlike buildPayData, it performs
        // no order checks and no revenue tracking.
        SKMDebug.LogD("skm_google_pay", "Checking order (", skuType, "): Product ID:", PurchaseHelper.getProductId(purchase), " (Order status:",
                purchaseStateName(purchase.getPurchaseState()), ")");
        boolean consume = false;
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String productId = PurchaseHelper.getProductId(purchase);
            // Paid ID
            int KpayId = getPayId();
            // If no payment ID is stored, look it up from the saved order.
            if (KpayId == 0) {
                // When no pay id is stored, the saved order record supplies it; the record keeps
                // the id as text, and it is parsed here.
                OrderRecord orderRecord = AppServices.orders().getOrder(purchase.getOrderId());
                if (orderRecord != null) {
                    KpayId = Integer.parseInt(orderRecord.payId);
                }
            }
            // Both the pay id and the product id drive the lookup; when nothing is found, the
            // order is only logged and no callback fires.
            SKMPayData productPayData = findPayData(KpayId, productId);
            if (productPayData != null) {
                SKMPayData data = SKMPayData.creato(productPayData);
                data.mPayPlatform = 0;
                data.mStatus = AdCallType.CALL_SUCCESS.getCode();
                data.mPurchaseTime = purchase.getPurchaseTime();
                String yes = "Yes";
                String no = "No";
                // Type 1 means consumable, and the result decides between consume and acknowledge
                // in handleQueryPurchases.
                if (data.mType == 1) {
                    consume = true;
                } else {
                    consume = false;
                }

                data.mOrderId = purchase.getOrderId();
                data.mToken = purchase.getPurchaseToken();
                if (SKMDebug.IsDebug()) {
                    SKMDebug.LogD("skm_google_pay", "Checking order details:", purchase.toString(), "Is it a consumable item:", (consume == false ? no : yes));
                } else {
                    SKMDebug.LogD("skm_google_pay", "Purchased item:", productId, "Is it a consumable item:", (consume == false ? no : yes));
                }
                // onOrderChecked fires only for purchased orders with a known configuration.
                if (callback != null) {
                    callback.onOrderChecked(data);
                }


            } else {
                SKMDebug.LogD("skm_google_pay", "Not found:", productId);
            }
        } else {
            SKMDebug.LogD("skm_google_pay", "Not yet paid.");
        }
        // Returns false for unpaid orders and unknown products, so handleQueryPurchases
        // acknowledges them rather than consuming them.
        return consume;
    }

    /**
     * Maps the billing purchase state to a readable name for the order-check log line.
     */
    private String purchaseStateName(int purchseState) {
        String state = "Unknown status.";
        if (Purchase.PurchaseState.PURCHASED == purchseState) {
            state = "PURCHASED";
        } else if (Purchase.PurchaseState.PENDING == purchseState) {
            state = "PENDING";
        } else if (Purchase.PurchaseState.UNSPECIFIED_STATE == purchseState) {
            state = "UNSPECIFIED_STATE";
        }

        return state;
    }

    /**
     * Stop connecting
     * Ends the connection to Google Play billing if it is ready.
     */
    public void disconnect() {
        // The client is dropped only when it was ready; otherwise it is kept, and createClient
        // later reuses it.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Returns an empty string when there is no configuration for the id, and purchase treats that
     * as unknown.
     */
    public String getProductId(int payId) {
        SKMPayData data = getPayData(payId);
        return data != null ? data.mProductId : "";
    }

    /**
     * Queries
     * The product list is queued by type.
     * The queried product list data can be used to
     * read the product's price and other information.
     *
     * @param skuType the product type
     */
    private void queueProductQuery(String skuType) {
        // Without an activity the query is not queued at all.
        if (getActivity() == null) {
            SKMDebug.LogE("skm_google_pay", "mActivity is null");
            return;
        }
        // Posting defers the query to the handler, so queryProducts runs after onBillingReady
        // returns.
        AppServices.handler().post(() -> queryProducts(skuType));
    }


    protected String resolveProductType(String productCode) {
        SKMPayData payData = findPayData(getPayId(), productCode);
        // Besides the lookup, the configuration found must have exactly this product id. Pay type
        // 1 maps to INAPP and any other value to SUBS.
        if (payData != null && payData.mProductId.equals(productCode)) {
            if (payData.mPayType == 1) {
                return BillingClient.ProductType.INAPP;
            } else {
                return BillingClient.ProductType.SUBS;
            }
        }
        return null;
    }

    /**
     * Handles the queried product details list
     *
     * @param productList the queried product details
     */
    public void onQuerySuccess(String skuType, List productList, int type) {

        // An empty list is only logged; payList then stays empty and no onQueryResult is sent.
        if (productList.isEmpty()) {
            SKMDebug.LogD("skm_google_pay", "onQuerySuccess list is null ");
        }

        SKMPayList payList = new SKMPayList();
        // The list type is the pay type from queryProducts: 1 for one-time products and 2 for
        // subscriptions.
        payList.mType = type;
        if (SKMDebug.IsDebug()) {
            SKMDebug.LogD("skm_google_pay", "skuType:", skuType, "Number of products list.size:" + SKMDebug.LogStr(productList.size()));
        }

        SKMDebug.LogToast("skm_google_pay", "onQuerySuccess onSuccess =", SKMDebug.LogStr(productList));
        for (int i = 0; i < productList.size(); i++) {
            ProductDetails details = (ProductDetails) productList.get(i);
            // One product id can belong to several configurations; each gets the same price fields
            // and is added to the result list.
            List list = getPayDataList(details.getProductId());
            for (int j = 0; j < list.size(); j++) {
                SKMPayData data = (SKMPayData) list.get(j);
                if (data != null) {
                    // A mismatch between configuration and details is logged as an error, but the
                    // data is still filled and reported.
                    if (!data.mProductId.equals(details.getProductId())) {
                        SKMDebug.LogE("skm_google_pay", new Exception("ProductId=" + data.mProductId
                                + ",details.getSku()=" + details.getProductId()));
                    }
                    //Fill product information
                    fillPriceInfo(data, skuType, details);
                    payList.addData(data);
                    // Product temporary storage
                    productDetailsMap.put(details.getProductId(), details);// ProductDetails.getProductId
                    SKMDebug.LogD("skm_google_pay", SKMDebug.LogStr(data));
                }
            }
        }
        // The callback gets a result only when at least one configuration was filled.
        if (payList.size() >= 1 && callback != null) {
            callback.onQueryResult(payList);
        }
    }

    /**
     * Fill in the price of the product
     */
    public void fillPriceInfo(SKMPayData paymentConfig, String skuType, ProductDetails details) {
        // For subscriptions, the first pricing phase of each offer is read: the base plan, which
        // has no offer id, fills the mPrice fields, and other offers fill the mOffer fields. With
        // several offers of one kind, the last one read wins.
        if (BillingClient.ProductType.SUBS
                .equals(skuType)) {
            if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
                for (int i = 0; i < details.getSubscriptionOfferDetails().size(); i++) {
                    if (details.getSubscriptionOfferDetails().get(i).getOfferId() == null) {
                        paymentConfig.mPrice = details.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        paymentConfig.mPriceAmountMicros = details.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                        paymentConfig.mPriceCurrencyCode = details.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                    } else {
                        paymentConfig.mOfferPrice = details.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        paymentConfig.mOfferPriceAmountMicros = details.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                        paymentConfig.mOfferPriceCurrencyCode = details.getSubscriptionOfferDetails().get(i).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                    }
                }
            }
        } else if (BillingClient.ProductType.INAPP
                .equals(skuType)) {
            // One-time products use their single offer; without one, the configuration keeps its
            // earlier price fields.
            if (details.getOneTimePurchaseOfferDetails() != null) {
                paymentConfig.mPrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                paymentConfig.mPriceAmountMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                paymentConfig.mPriceCurrencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            }
        }
    }

    // This object implements an in-app billing
    void setupBilling() {
        // The billing service is prepared before the client is created and connected.
        AppServices.billing().prepare();
        // Connect to the Billing Client
        connecting = false;
        createClient();

    }

    /**
     * Creates the billingClient object if needed and connects it
     */
    void createClient() {
        SKMDebug.LogD("skm_google_pay", "Create connection");
        // A new client is built only if none exists and an activity is available. Its purchase
        // listener forwards to onPurchasesUpdated2, and pending purchases are enabled for one-time
        // products.
        if (billingClient == null && getActivity() != null) {
            // create new billing client
            billingClient = BillingClient
                    .newBuilder(getActivity())
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
                            onPurchasesUpdated2(billingResult, purchases);
                        }
                    })
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        // Start connection
        connect();
    }

    /**
     * Connect service to start connection
     */
    void connect() {
        try {
            // An already ready client or a connection in flight makes this call do nothing;
            // exceptions from the client are caught and logged.
            if (!billingClient.isReady() && !connecting) {
                SKMDebug.LogD("skm_google_pay", "BillingClient: Start connection...");
                connecting = true;
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                        SKMDebug.LogW("skm_google_pay", "Initialization failed:onBillingServiceDisconnected");
                        connecting = false;
                        // The old connection is ended first. Message 6602 then runs reconnect
                        // after two seconds, which calls connect on the same client.
                        if (billingClient != null) {
                            try {
                                // End the connection before retrying
                                billingClient.endConnection();
                            } catch (Exception ex) {
                                SKMDebug.LogW("endConnection " + ex.getMessage());
                            }
                        }
                        // Once retryCount passes maxRetries, no reconnect is scheduled until a
                        // finished setup resets it.
                        if (retryCount <= maxRetries) {
                            retryCount += 1;
                            AppServices.handler().sendEmptyMessageDelayed(6602, 2000L);
                        }
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        SKMDebug.LogD("skm_google_pay", "onBillingSetupFinished ");
                        // Only an OK setup starts the product and purchase queries; other results
                        // are logged and tracked as Setup failures.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            onBillingReady();
                        } else {
                            reportFailure(OperationType.Setup, billingResult);
                        }
                        // Any finished setup, OK or not, resets the retry count and allows a new
                        // connection attempt.
                        retryCount = 0;
                        connecting = false;
                    }
                });
            }

        } catch (Exception e) {
            SKMDebug.LogE("skm_google_pay", e);
        }
    }

    /**
     * Query active subscriptions
     */
    private void queryActiveSubscriptions() {
        // Subscriptions use the same purchase query path as one-time products, with the SUBS type.
        queryPurchases(BillingClient.ProductType.SUBS);

    }

    /**
     * Holds the last subscription list from an OK query in handleQueryPurchases; it stays null
     * until such a query completes.
     */
    List cachedSubscriptions = null;

}
