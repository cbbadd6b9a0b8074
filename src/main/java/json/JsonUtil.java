/*
 * Maps the integer flag mask onto fastjson2 reader features and parses with them, turning any
 * exception into a logged warning and null.
 */
package json;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

import com.qualavik.util.debug.SKMDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * Lenient parsing of the game's JSON into model classes. features is a bit mask: 1 matches field
 * names loosely (case, '_' and '-' ignored), 2 reads fields directly rather than through setters,
 * 4 accepts unquoted field names. Bad or empty input gives null.
 */
public final class JsonUtil {
    public static final int SMART_MATCH = 1;
    public static final int FIELD_BASED = 2;
    public static final int UNQUOTED_NAMES = 4;

    private JsonUtil() {
    }

    public static <T> T parse(String json, int features, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        List<JSONReader.Feature> list = new ArrayList<>();
        // Example: features 5 (1 | 4) turns on smart matching and unquoted names but not
        // field-based reading; 0 parses with no extra features.
        if ((features & SMART_MATCH) != 0) {
            list.add(JSONReader.Feature.SupportSmartMatch);
        }
        if ((features & FIELD_BASED) != 0) {
            list.add(JSONReader.Feature.FieldBased);
        }
        if ((features & UNQUOTED_NAMES) != 0) {
            list.add(JSONReader.Feature.AllowUnQuotedFieldNames);
        }
        // Any parsing exception becomes null with its message logged, so callers cannot tell bad
        // input from null or empty input.
        try {
            return JSON.parseObject(json, cls, list.toArray(new JSONReader.Feature[0]));
        } catch (Exception e) {
            SKMDebug.LogW("skm_common", "JsonUtil parse error ", e.getMessage());
            return null;
        }
    }
}
