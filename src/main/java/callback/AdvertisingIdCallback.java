/*
 * Receives the advertising id that an adapter's init reports.
 */
package callback;

public interface AdvertisingIdCallback {
    void onAdvertisingId(String advertisingId);
}
