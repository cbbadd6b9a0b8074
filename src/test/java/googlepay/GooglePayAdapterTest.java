/*
 * Robolectric tests that drive GooglePayAdapter against a BillingClient that records each call as
 * a string, and read what reached the game from UnityPlayer.messages. Every test first runs setUp
 * in this order: newProcess drops the adapter singleton and both logs, the store is reset, CONFIG
 * is parsed and three products are stocked. start() launches SKMActivity and runs the main-looper
 * tasks that are due. buy() asks for a purchase and idles the looper again, so billing callbacks
 * have run before any assertion. newProcess leaves store purchases and saved orders in place, so
 * one test can restart the app over an earlier purchase.
 */
package googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import analytics.AnalyticsTracker;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayer;
import com.wellarex.legends.fight.go.game.SKMActivity;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import services.AppServices;

@RunWith(RobolectricTestRunner.class)
public class GooglePayAdapterTest {
    /**
     * payIds 1 and 4 share coins_100, so a product id does not identify a payId. The tests expect
     * type 1 to be consumed and type 2 to be acknowledged, and payType 2 to be queried as a
     * subscription.
     */
    private static final String CONFIG = "[{\"payId\":1,\"productId\":\"coins_100\",\"payType\":1,\"type\":1},"
            + "{\"payId\":4,\"productId\":\"coins_100\",\"payType\":1,\"type\":1},"
            + "{\"payId\":2,\"productId\":\"no_ads\",\"payType\":1,\"type\":2},"
            + "{\"payId\":3,\"productId\":\"vip_week\",\"payType\":2,\"type\":2},"
            + "{\"payId\":5,\"productId\":\"gems_500\",\"payType\":1,\"type\":1}]"; // the store lacks gems_500
    private static final String ORDER = "GPA.1234-5678-9012-34567";
    private static final String ORDER2 = "GPA.2234-5678-9012-34567";

    @Before
    public void setUp() throws Exception {
        // A fresh process with an unpaid store.
        newProcess();
        BillingClient.reset();
        AnalyticsTracker.clear();
        FirebaseAnalytics.events.clear();
        AppServices.iapTools().parseConfig(CONFIG);
        // Prices are in micros: 990000 / 1,000,000 gives the 0.99 that the purchase test expects
        // in the Firebase "value".
        BillingClient.addProduct("coins_100", BillingClient.ProductType.INAPP, "$0.99", 990000, "USD");
        BillingClient.addProduct("no_ads", BillingClient.ProductType.INAPP, "$2.99", 2990000, "USD");
        BillingClient.addProduct("vip_week", BillingClient.ProductType.SUBS, "$4.99", 4990000, "USD");
    }

    @After
    public void tearDown() {
        // Only the in-memory list is emptied; the configuration test shows that the adapter still
        // finds the one parsed here.
        AppServices.iapTools().payConfigs.clear();
        BillingClient.reset();
    }

    private static void newProcess() throws Exception {
        // Clearing the static field makes the next getInstance build a new adapter, as a fresh
        // process would.
        Field instance = GooglePayAdapter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Orders and store purchases are not cleared here, which is what lets the restore test
        // find its earlier purchase.
        UnityPlayer.messages.clear();
        BillingClient.getCalls().clear();
    }

    private void start() {
        Robolectric.buildActivity(SKMActivity.class).setup();
        // Only tasks that are due now run; delayed retries need a timed idle, as in the disconnect
        // test.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Counts logged calls by their text prefix, such as "startConnection" or "consume tok-2".
     */
    private static long count(String prefix) {
        return BillingClient.getCalls().stream().filter(c -> c.startsWith(prefix)).count();
    }

    /**
     * Returns the first game message that names the method; null means the game never got that
     * callback.
     */
    private static String game(String method) {
        for (String m : UnityPlayer.messages) {
            if (m.contains(method)) {
                return m;
            }
        }
        return null;
    }

    private static void buy(int payId) {
        // The account id "acc-7" is expected to show up in the launchBillingFlow call and in the
        // failure analytics.
        GooglePayAdapter.getInstance().purchase(new PayRequest(payId, "acc-7"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void disconnectRetriesEveryTwoSecondsSevenTimesAtMost() {
        BillingClient.setServiceDown(true);
        start();
        assertEquals(1, count("startConnection"));
        assertTrue(AppServices.handler().hasMessages(6602));
        // The registry starts its adapters at 1 s, which connects once more; the first retry comes at 2 s.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        // At 1900 ms: 1 call at start plus 1 from the registry's start at 1 s; no retry has fired
        // yet.
        assertEquals(2, count("startConnection"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(3, count("startConnection"));
        // Seven retries 2 s apart finish long before 60 s, so the total 2 + 7 = 9 shows a cap, not
        // a short wait.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(2 + 7, count("startConnection"));
        // After the seventh retry no further retry message is left queued.
        assertFalse(AppServices.handler().hasMessages(6602));
    }

    @Test
    public void configuredProductsAreQueriedPricedAndListedToTheGame() {
        // Billing starts before remote config answers: the configuration kept from the last one is used.
        AppServices.iapTools().payConfigs.clear();
        // setUp has already parsed CONFIG, so what the adapter queries here can only come from
        // that earlier parse.
        start();
        assertTrue(BillingClient.getCalls().contains("queryProductDetails [vip_week]"));
        // The four distinct product ids are split into two queries, and vip_week, the only payType
        // 2 entry, goes alone in one of them.
        assertEquals(2, count("queryProductDetails"));
        String list = game("OnPayList");
        assertTrue(list, list.contains("coins_100") && list.contains("$0.99") && list.contains("no_ads"));
        // The subscription price is only required to reach the game in some message, not in
        // OnPayList.
        assertTrue(UnityPlayer.messages.stream().anyMatch(m -> m.contains("vip_week") && m.contains("$4.99")));
    }

    @Test
    public void purchaseConsumesSavesTheOrderAndPausesInterstitials() {
        start();
        BillingClient.setPurchase(PurchaseState.PURCHASED, ORDER, "tok-1");
        buy(1);
        assertTrue(BillingClient.getCalls().contains("launchBillingFlow coins_100 account=acc-7"));
        assertTrue(BillingClient.getCalls().contains("consume tok-1"));
        // The saved order keeps the payId as a string.
        assertEquals("1", AppServices.orders().getOrder(ORDER).payId);
        assertTrue(game("OnPaySuccess").contains(ORDER));
        FirebaseAnalytics.Event paid = FirebaseAnalytics.events.stream().filter(e -> e.name.equals("purchase")).findFirst().get();
        assertEquals(0.99, paid.params.getDouble("value"), 1e-6);
        // Interstitials are held off right after the purchase and come back once 1 s of looper
        // time has passed.
        assertFalse(AppServices.ads().isInterstitialAllowed());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(AppServices.ads().isInterstitialAllowed());

        // A non-consumable is acknowledged instead.
        BillingClient.setPurchase(PurchaseState.PURCHASED, "GPA.1234-5678-9012-34568", "tok-2");
        buy(2);
        assertTrue(BillingClient.getCalls().contains("acknowledge tok-2"));
        assertEquals(0, count("consume tok-2"));
        // The store holds it now: a second purchase is refused as already owned.
        BillingClient.setPurchase(PurchaseState.PURCHASED, "GPA.1234-5678-9012-34569", "tok-3");
        UnityPlayer.messages.clear();
        // Both logs are emptied so that the next assertions see only this second attempt.
        BillingClient.getCalls().clear();
        buy(2);
        assertTrue(game("OnPayFailure").contains("\"status\":10"));
        // The exact list proves that no consume, acknowledge or query followed the refused flow.
        assertEquals("[launchBillingFlow no_ads account=acc-7]", BillingClient.getCalls().toString());
        assertFalse(AppServices.orders().hasOrder("GPA.1234-5678-9012-34569"));
    }

    @Test
    public void anOwnedPurchaseIsReportedToTheGameOnTheNextStart() throws Exception {
        start();
        BillingClient.setPurchase(PurchaseState.PURCHASED, "GPA.3234-5678-9012-34567", "tok-9");
        buy(2);
        // Wipes the call log, so the acknowledge from the first purchase is gone and the zero
        // below covers only the restore.
        newProcess();
        start();
        assertTrue(BillingClient.getCalls().contains("queryPurchases inapp"));
        String restored = game("OnPaySuccess");
        assertTrue(restored, restored.contains("\"payId\":2") && restored.contains("tok-9"));
        assertEquals(0, count("acknowledge"));
    }

    @Test
    public void refusedOrdersAndFailedFlowsReachTheGameAsFailures() throws Exception {
        start();
        // An order id of this shape is expected to be refused even though the store reports the
        // purchase as PURCHASED.
        BillingClient.setPurchase(PurchaseState.PURCHASED, "12345", "tok-1");
        buy(1);
        assertTrue(game("OnPayFailure").contains("12345"));
        assertFalse(AppServices.orders().hasOrder("12345"));
        assertTrue(FirebaseAnalytics.events.stream().noneMatch(e -> e.name.equals("purchase")));

        BillingClient.setPurchase(PurchaseState.PURCHASED, ORDER2, "tok-2");
        buy(1);
        // Same order id, new token: the second delivery must not count as a new sale.
        BillingClient.setPurchase(PurchaseState.PURCHASED, ORDER2, "tok-3");
        // Clearing messages here hides the first delivery's OnPaySuccess, so the assertNull below
        // checks only the second.
        UnityPlayer.messages.clear();
        buy(1);
        assertNull(game("OnPaySuccess"));
        assertTrue(game("OnPayFailure").contains(ORDER2));

        // Each pair holds the billing code and the status the game is expected to get; both codes
        // map to status 1.
        int[][] codes = {{BillingResponseCode.USER_CANCELED, 1}, {BillingResponseCode.DEVELOPER_ERROR, 1}};
        for (int[] code : codes) {
            BillingClient.setFlowResponseCode(code[0]);
            UnityPlayer.messages.clear();
            // Emptied so that events.get(0) is this attempt's failure event.
            AnalyticsTracker.clear();
            buy(3);
            assertTrue(game("OnPayFailure").contains("\"status\":" + code[1]));
            AnalyticsTracker.Event fail = AnalyticsTracker.events.get(0);
            assertEquals("iap_purchase_fail", fail.name);
            // Analytics keeps the raw billing code, while the game only sees the mapped status.
            assertEquals(code[0], fail.properties.getInt("value"));
            assertEquals("vip_week", fail.properties.getString("product_id"));
            assertEquals("acc-7", fail.properties.getString("account_id"));
        }
    }

    @Test
    public void withNoPurchaseSetAPurchaseEndsUnpaid() {
        start();
        // No purchase was set after reset, so the flow returns nothing; the failure must name
        // payId 4, not payId 1, which shares the product.
        buy(4);
        assertTrue(game("OnPayFailure").contains("\"payId\":4"));
        assertNull(game("OnPaySuccess"));
        assertEquals(0, count("consume"));
        // A configured product that the store lacks fails at once, and interstitials come back on.
        UnityPlayer.messages.clear();
        // gems_500 is in CONFIG but was never stocked.
        buy(5);
        assertTrue(game("OnPayFailure").contains("\"status\":1"));
        assertTrue(AppServices.ads().isInterstitialAllowed());
    }
}
