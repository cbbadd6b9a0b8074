/*
 * Pairs a notification that something opened with one that it closed.
 */
package callback;

public interface CloseListener {
    void onOpen();

    void onClose();
}
