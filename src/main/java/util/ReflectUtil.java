/*
 * Reflection helpers that create instances, look up public methods, fetch LibraryAdapter objects
 * from static factory methods named by class and method, and read version fields from a build
 * config class. The reflection failures that each method catches end as null or an empty string
 * rather than propagating.
 */
package util;

import com.qualavik.adapter.LibraryAdapter;
import com.qualavik.util.debug.SKMDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ReflectUtil {

    /**
     * Uses the public no-argument constructor; an instantiation or access failure gives null.
     */
    public static Object newInstanceOf(Class cls) {
        try {
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException ignored) {
            return null;
        }
    }

    /**
     * Parses JSON text into an instance of cls with fastjson2.
     */
    public static Object parseJson(String str, Class cls) {
        return com.alibaba.fastjson2.JSON.parseObject(str, cls);
    }

    public static LibraryAdapter getAdapter(String className, String methodName) {
        return getAdapterInternal(className, methodName, true);
    }

    /**
     * Calls the named public static no-argument method, casts its result to LibraryAdapter and
     * initialises it when non-null before returning it; the four caught reflection failures are
     * logged and give null.
     */
    public static LibraryAdapter getAdapterInternal(String className, String methodName, boolean execute) {
        Class<?>[] noParams = new Class[0];
        try {
            LibraryAdapter adapter = (LibraryAdapter) Class.forName(className).getMethod(methodName, noParams).invoke(null, new Object[0]);
            if (adapter != null) {
                if(execute){
                    adapter.initInternalLibraryHasExecution();
                }else {
                    adapter.initInternalLibraryHasExecution();
                }
            }
            return adapter;
        } catch (ClassNotFoundException e) {
            SKMDebug.LogW("skm_common", "GetInstanceMethod()=> ClassNotFoundException error", e.getMessage(), " -> ", methodName);
        } catch (NoSuchMethodException e) {
            SKMDebug.LogW("skm_common", "GetInstanceMethod()=> NoSuchMethodException error", e.getMessage(), " -> ", methodName);
        } catch (IllegalAccessException e) {
            SKMDebug.LogW("skm_common", "GetInstanceMethod()=> IllegalAccessException error", e.getMessage(), " -> ", methodName);
        } catch (InvocationTargetException e) {
            SKMDebug.LogW("skm_common", "GetInstanceMethod()=> InvocationTargetException error", e.getMessage(), " -> ", methodName);
        }
        return null;
    }

    /**
     * getMethod finds only public methods, inherited ones included, that match the given parameter
     * types.
     */
    public static Method getStaticMethod(String className, String methodName, Class<?>... parameterTypes) {
        try {
            return Class.forName(className).getMethod(methodName, parameterTypes);
        } catch (ClassNotFoundException e) {
            SKMDebug.LogW("skm_common", "GetStaticMethod()=>", "ClassNotFoundException error", e.getMessage(), " -> ", methodName);
            return null;
        } catch (NoSuchMethodException e) {
            SKMDebug.LogW("skm_common", "GetStaticMethod()=>", "NoSuchMethodException error", e.getMessage(), " -> ", methodName);
            return null;
        }
    }

    /**
     * Reads the public static fields VERSION_NAME and VERSION_CODE, logs the tag followed by "
     * v:<name> c:<code>" and returns that text; any failure gives "".
     */
    public static String logVersion(String tag, String buildConfigClass) {
        String version = "";
        try {
            Class<?> cls = Class.forName(buildConfigClass);
            version = (version + " v:" + ((String) cls.getField("VERSION_NAME").get(null))) + " c:" + cls.getField("VERSION_CODE").getInt(null);
            SKMDebug.LogI(tag, tag + version);
            return version;
        } catch (Exception e) {
            SKMDebug.LogW(tag, "get versionName error " + e.getMessage());
            return "";
        }
    }
}
