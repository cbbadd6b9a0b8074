/*
 * Sets the contract that analytics adapters add on top of AdapterBase. recordEvent and trackJson
 * carry events to the analytics service. onInit starts the adapter and can report the advertising
 * id through the given callback once it is known.
 */
package adapter;

import com.qualavik.adapter.AdapterBase;

import callback.AdvertisingIdCallback;

import org.json.JSONObject;

/**
 * Base of the analytics adapters (CyreLioPlugin): events with JSON properties, reported events,
 * and an init that may hand back the advertising id.
 */
public abstract class AbstractAdapter extends AdapterBase {

    /** Reports an event with its category, value, SDK version and a Map of values. */
    public abstract void recordEvent(String eventName, String category, double eventValue, String sdkVersion, Object values);

    /** Tracks an event; a null json sends it without properties. */
    public abstract void trackJson(String event, JSONObject json);

    protected abstract void onInit(AdvertisingIdCallback cb);
}
