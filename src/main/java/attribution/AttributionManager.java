/*
 * Reads the launch intent's data URI and passes it on twice: the whole link as SKMDeepLinkData to
 * deepLinkCallback, then its query parameters as a JSON string in AttributionData to
 * attributionCallback. Both callbacks run synchronously, in that order, and only when a URI is
 * present.
 */
package attribution;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson2.JSONObject;
import com.qualavik.model.SKMDeepLinkData;
import com.qualavik.util.debug.SKMDebug;

import callback.ObjectCallback;
import services.AppServices;
import tracking.AttributionData;

/**
 * Takes the deep link of the launch intent to the game: the link as SKMDeepLinkData, and its
 * query parameters as AttributionData. A launch without a link reports nothing.
 */
public class AttributionManager {

    /** A null intent means the current activity's launch intent. */
    public static void init(Intent intent, ObjectCallback deepLinkCallback, ObjectCallback attributionCallback) {
        if (intent == null) {
            intent = AppServices.getCore().getActivity().getIntent();
        }
        Uri data = intent.getData();
        if (data == null) {
            SKMDebug.LogD("skm_common", "no deep link");
            return;
        }
        deepLinkCallback.onResult(new SKMDeepLinkData(data.toString()));
        JSONObject params = new JSONObject();
        // getQueryParameterNames throws on opaque URIs such as mailto:, so those report an empty
        // JSON object.
        if (data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                // A repeated name keeps its first value, because getQueryParameter returns the
                // first: ?a=1&a=2 gives {"a":"1"}.
                params.put(name, data.getQueryParameter(name));
            }
        }
        attributionCallback.onResult(new AttributionData(params.toJSONString()));
    }
}
