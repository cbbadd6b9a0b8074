/*
 * Builds an AppSettings through its builder and checks that AppSettings.defaults.encode yields
 * JSON from which all five values read back, including a name with embedded quotes that must be
 * escaped for the JSON to parse.
 */
package app.config;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void builtSettingsEncodeAsJson() throws Exception {
        AppSettings settings = AppSettings.newBuilder()
                .setName("game \"one\"")
                .setUrl("https://example.com/cfg")
                .setVersion("1.2")
                .setTimeout(30000L)
                .setKey("k")
                .build();
        JSONObject json = new JSONObject(AppSettings.defaults.encode(settings));
        assertEquals("game \"one\"", json.getString("name"));
        assertEquals("https://example.com/cfg", json.getString("url"));
        assertEquals("1.2", json.getString("version"));
        assertEquals(30000L, json.getLong("timeout"));
        assertEquals("k", json.getString("key"));
        // Exactly five keys means encode adds no field beyond the ones set on the builder.
        assertEquals(5, json.length());
    }
}
