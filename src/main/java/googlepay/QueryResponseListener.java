/*
 * Receives the product-details result for one query and forwards it to the GooglePayAdapter. An OK
 * result goes to onQuerySuccess with the product type and pay type fixed at construction, and
 * anything else goes to reportFailure as a Query failure.
 */
package googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.qualavik.util.debug.SKMDebug;

import java.util.List;

class QueryResponseListener implements ProductDetailsResponseListener {
    final GooglePayAdapter adapter;
    final String queryType;
    final int type;

    QueryResponseListener(GooglePayAdapter payAdapter, String skuType, int payType) {
        adapter = payAdapter;
        queryType = skuType;
        type = payType;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List productResultList) {
        if (SKMDebug.IsDebug()) {
            SKMDebug.LogD("skm_google_pay", "New query results:", billingResult.toString());
        }
        // Keeping the type per listener lets the INAPP and SUBS results, which can arrive in any
        // order, be told apart.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            adapter.onQuerySuccess(queryType, productResultList, type);
        } else {
            adapter.reportFailure(GooglePayAdapter.OperationType.Query, billingResult);
        }
    }
}
