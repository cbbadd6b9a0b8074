/*
 * The result is untyped: AttributionManager passes SKMDeepLinkData and AttributionData through it,
 * and receivers cast.
 */
package callback;

public interface ObjectCallback {
    void onResult(Object result);
}
