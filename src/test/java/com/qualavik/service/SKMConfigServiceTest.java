/*
 * Checks SKMConfigService with a real asset read from a zip-built APK and with a missing asset.
 * The defaults differ between the two: after a successful parse an unknown key gives null, false
 * or 0, while an unparsed config gives "" for strings. In both cases getParam echoes the key.
 */
package com.qualavik.service;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SKMConfigServiceTest {

    // The app with src/test/assets/skm_test_config.json as its one asset (an asset-only APK).
    private static Context testAssets() throws Exception {
        // The entry must sit under assets/ for AssetManager to list it as an asset.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/skm_test_config.json"));
            zip.write(Files.readAllBytes(Paths.get("src/test/assets/skm_test_config.json")));
        }
        // The SDK does not expose AssetManager's constructor or addAssetPath, so both are reached
        // through reflection.
        AssetManager assets = AssetManager.class.newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden. Everything else comes from the application context.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public AssetManager getAssets() { return assets; }
        };
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void answersFromEncodedAsset() throws Exception {
        SKMConfigService config = new SKMConfigService();
        config.onCreate(testAssets(), "skm_test_config.json");
        assertTrue(config.configParsed);
        assertEquals("legends", config.getOtherString("name"));
        assertTrue(config.getOtherBool("flag"));
        assertFalse(config.getOtherBool("off"));
        assertEquals(7, config.getOtherInteger("count"));
        assertEquals("gp", config.getParam("store"));
        assertNull(config.getOtherString("none"));
        assertFalse(config.getOtherBool("none"));
        assertEquals(0, config.getOtherInteger("none"));
        assertEquals("none", config.getParam("none"));
    }

    @Test
    public void missingFileIsReported() {
        SKMConfigService config = new SKMConfigService();
        config.onCreate(RuntimeEnvironment.getApplication(), "missing.json");
        assertFalse(config.configParsed);
        assertEquals("", config.getOtherString("name"));
        assertEquals(0, config.getOtherInteger("count"));
        assertEquals("store", config.getParam("store"));
        config.findConfigErrorLog();
        // The error text is logged only when findConfigErrorLog runs, which is why it is called
        // before the check.
        assertTrue(logged("read String From Asset error:missing.json, _testIdx = 1"));
    }
}
