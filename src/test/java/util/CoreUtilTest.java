/*
 * Robolectric tests for the util classes. DeviceTier's private parsers are reached through
 * reflection and its RAM tiers through a shadowed ActivityManager. AppInfo is read from the test
 * manifest and ScreenUtil at xxhdpi. BundlePool is tested for reuse and clearing, and ReflectUtil
 * for lookups by class name.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.qualavik.adapter.AdapterBase;
import com.qualavik.adapter.LibraryAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest {
    /**
     * Has the VERSION_NAME and VERSION_CODE fields that logVersion reads; TestAdapter lacks them
     * and gives "".
     */
    public static class TestBuildConfig {
        public static final String VERSION_NAME = "1.2";
        public static final int VERSION_CODE = 12;
    }

    public static class TestAdapter extends AdapterBase {
        /**
         * Static, so it is reset before use; getAdapter must cause exactly one call of the init
         * hook.
         */
        static int started;

        public static TestAdapter getInstance() {
            return new TestAdapter();
        }

        @Override
        public void initInternalLibraryHasExecution() {
            started++;
        }
    }

    /**
     * A null receiver works because the DeviceTier methods are static. The boxed result is
     * compared with int literals, so a long return would fail the equality check.
     */
    private static Object callPrivate(String name, Class<?>[] types, Object... args) throws Exception {
        Method m = DeviceTier.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    @Test
    public void deviceTierParsesProcFilesAndCombinesTiers() throws Exception {
        Class<?>[] range = {String.class};
        // "0-7" gives 7 - 0 + 1 = 8 CPUs; a single id, a comma list or null all give -1.
        assertEquals(8, callPrivate("parseCpuRange", range, "0-7"));
        assertEquals(-1, callPrivate("parseCpuRange", range, "0"));
        assertEquals(-1, callPrivate("parseCpuRange", range, "0-3,6-7"));
        // The cast passes one null argument instead of a null varargs array.
        assertEquals(-1, callPrivate("parseCpuRange", range, (Object) null));

        File cpuinfo = File.createTempFile("cpuinfo", "");
        Files.write(cpuinfo.toPath(), "processor\t: 0\ncpu MHz\t\t: 1800.000\nHardware\t: X\n".getBytes());
        Class<?>[] read = {String.class, FileInputStream.class};
        // Each read opens a new stream because the previous read has used up the one before.
        try (FileInputStream in = new FileInputStream(cpuinfo)) {
            // Only the integer part of "1800.000" is kept.
            assertEquals(1800, callPrivate("readCpuInfoValue", read, "cpu MHz", in));
        }
        try (FileInputStream in = new FileInputStream(cpuinfo)) {
            assertEquals(-1, callPrivate("readCpuInfoValue", read, "BogoMIPS", in));
        }
        // The 5 is on the line after the key; -1 means the number must be on the same line as the
        // key.
        assertEquals(-1, callPrivate("parseFirstNumber", new Class<?>[]{byte[].class, int.class}, "x:\n5".getBytes(), 0));

        // RAM tiers from the memory info, in MB; with RAM tier 0 the device tier is 0 whatever the CPU.
        Context context = RuntimeEnvironment.getApplication();
        long[] ramMb = {2048, 3072, 4096, 6144, 8192};
        for (int i = 0; i < ramMb.length; i++) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // totalMem is in bytes: 2048 MB × 1048576 = 2147483648 gives tier 0, and each next
            // size raises the tier by one, up to tier 4 at 8192 MB.
            info.totalMem = ramMb[i] * 1048576L;
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
            assertEquals("ram " + ramMb[i], i, callPrivate("getRamTier", new Class<?>[]{Context.class}, context));
            if (i == 0) {
                assertEquals(0, DeviceTier.getDeviceTier(context));
            }
        }
    }

    @Test
    public void appInfoReadsChannelPackageAndVersionFromTheManifest() {
        assertEquals("gp", AppInfo.getChannel());
        assertEquals("com.wellarex.legends.fight.go.game", AppInfo.getPackageName());
        // These differ from TestBuildConfig's 1.2 and 12, so AppInfo must read the manifest, not
        // that class.
        assertEquals("1.0", AppInfo.getVersionName());
        assertEquals(1, AppInfo.getVersionCode());
        assertNull(AppInfo.getMetaData("NO_SUCH_KEY"));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void screenUtilConvertsDpToPx() throws Exception {
        Field cache = ScreenUtil.class.getDeclaredField("displayMetrics");
        cache.setAccessible(true);
        // The metrics are cached statically; clearing them makes this test's xxhdpi density of 3
        // apply.
        cache.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // 10 × 3 = 30, and 0.5 × 3 = 1.5, plus 0.5 gives 2.0, so 2.
        assertEquals(30, ScreenUtil.dpToPx(context, 10f));
        assertEquals(2, ScreenUtil.dpToPx(context, 0.5f));
        // Negative values: +0.5 then truncation differs from rounding.
        assertEquals(-2, ScreenUtil.dpToPx(context, -0.9f));
        assertEquals(-3, ScreenUtil.dpToPxRounded(context, -0.9f));
    }

    @Test
    public void bundlePoolKeepsAtMostFiveClearedBundles() {
        for (int i = 0; i < 5; i++) {
            // Takes out whatever the pool held before, so the later obtains come only from this
            // test's recycles.
            BundlePool.obtain();
        }
        List<Bundle> recycled = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Bundle b = new Bundle();
            b.putString("k", "v" + i);
            recycled.add(b);
            // Seven recycles go in, but the pool keeps only five.
            BundlePool.recycle(b);
        }
        int reused = 0;
        for (int i = 0; i < 7; i++) {
            Bundle b = BundlePool.obtain();
            // Recycled bundles held "k" and must come back empty.
            assertTrue(b.isEmpty());
            if (recycled.contains(b)) {
                reused++;
            }
        }
        assertEquals(5, reused);
        // The pool is empty by now, so both calls make new bundles.
        assertNotSame(BundlePool.obtain(), BundlePool.obtain());
    }

    @Test
    public void reflectUtilFindsMethodsAdaptersAndVersions() {
        assertNotNull(ReflectUtil.getStaticMethod("java.lang.String", "valueOf", int.class));
        // Failed lookups give null instead of throwing.
        assertNull(ReflectUtil.getStaticMethod("java.lang.String", "noSuchMethod"));
        assertNull(ReflectUtil.getStaticMethod("no.such.Clazz", "valueOf", int.class));

        TestAdapter.started = 0;
        LibraryAdapter adapter = ReflectUtil.getAdapter(TestAdapter.class.getName(), "getInstance");
        assertTrue(adapter instanceof TestAdapter);
        assertEquals(1, TestAdapter.started);
        assertNull(ReflectUtil.getAdapter("no.such.Adapter", "getInstance"));
        assertNull(ReflectUtil.getAdapter(TestAdapter.class.getName(), "missing"));

        assertEquals(" v:1.2 c:12", ReflectUtil.logVersion("t", TestBuildConfig.class.getName()));
        assertEquals("", ReflectUtil.logVersion("t", TestAdapter.class.getName()));
        // An interface cannot be instantiated, so null is expected.
        assertSame(null, ReflectUtil.newInstanceOf(Runnable.class));
    }
}
