/*
 * Abstract pooled event whose subclasses reset their own fields in clean before the instance is
 * reused.
 */
package eventbase;

/**
 * A pooled event: clean() empties it before it goes back to pool.ObjectPool.
 */
public abstract class BaseEvent {
    public abstract void clean();
}
