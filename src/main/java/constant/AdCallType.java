/*
 * Fixed status codes for ad and billing outcomes; each constant carries its number, which getCode
 * returns, so reordering constants never changes a reported status.
 */
package constant;

/**
 * Ad and billing call results reported to the game; the number is what the game receives as status.
 */
public enum AdCallType {
    CALL_SUCCESS(0),
    CALL_FAILED(1),
    CALL_CLOSE(2),
    CALL_ERROR(3),
    CALL_AD_SHOW(4),
    CALL_AD_SHOWED(5),
    CALL_AD_CLICK(6),
    CALL_AD_IMPRESSION(7),
    CALL_AD_DISPLAY_FAILED(8),
    CALL_Revenue(9),
    CALL_BILLING_ALREADY_OWNED(10);

    private final int code;

    AdCallType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
