/*
 * Callers override only the result they need, because both methods do nothing by default.
 */
package callback;

/**
 * Load result of an ad requested through an SKMAdAdapter; both calls are optional.
 */
public interface AdLoadCallback {
    default void onAdLoaded(String placeId) {
    }

    default void onAdLoadFailed(String placeId, int code, String message) {
    }
}
