/*
 * Static, synchronized pool keyed by exact runtime class, so a subclass instance goes to its own
 * queue. push and poll both work at the head, so obtain returns the most recently released
 * instance.
 */
package pool;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Reuse of short-lived objects by class: obtain returns a released instance or null (the caller
 * then creates one); release keeps at most MAX_PER_CLASS instances of a class.
 */
public final class ObjectPool {
    static final int MAX_PER_CLASS = 10;
    private static final Map<Class<?>, ArrayDeque<Object>> pools = new HashMap<>();

    private ObjectPool() {
    }

    public static synchronized Object obtain(Class<?> cls) {
        ArrayDeque<Object> pool = pools.get(cls);
        return pool != null ? pool.poll() : null;
    }

    /**
     * The caller must have cleaned obj and must not use it afterwards.
     */
    public static synchronized void release(Object obj) {
        ArrayDeque<Object> pool = pools.get(obj.getClass());
        if (pool == null) {
            pool = new ArrayDeque<>();
            pools.put(obj.getClass(), pool);
        }
        // contains compares with equals, so an instance equal to one already pooled is not added;
        // once ten instances of a class are pooled, further ones are dropped.
        if (pool.size() < MAX_PER_CLASS && !pool.contains(obj)) {
            pool.push(obj);
        }
    }
}
