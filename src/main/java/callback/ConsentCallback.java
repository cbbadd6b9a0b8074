/*
 * Has a single method; message goes along with the numeric result code.
 */
package callback;

/**
 * Consent result: code 0 to 3 let the SDKs start (see ConsentManager for each code).
 */
public interface ConsentCallback {
    void onCallBack(int code, String message);
}
