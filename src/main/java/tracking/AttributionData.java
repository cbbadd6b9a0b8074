/*
 * Carries the payload string in a public, mutable field; the constructor stores it exactly as
 * given, null included.
 */
package tracking;

/** Attribution of a launch: the deep link's query parameters as JSON. */
public class AttributionData {
    public String payload;

    public AttributionData(String payload) {
        this.payload = payload;
    }
}
