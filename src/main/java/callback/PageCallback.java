/*
 * Has a single method, so a lambda can wait for the launch page.
 */
package callback;

/**
 * Told when the launch page (splash) has finished.
 */
public interface PageCallback {
    void onComplete(Object data);
}
