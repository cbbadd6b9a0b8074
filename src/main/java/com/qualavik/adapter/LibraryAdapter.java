package com.qualavik.adapter;

/**
 * An adapter that a library hands out through a static factory, loaded by name with
 * util.ReflectUtil.getAdapter.
 */
public abstract class LibraryAdapter {
    /**
     * Called by ReflectUtil once the instance was obtained: starts the library.
     */
    public abstract void initInternalLibraryHasExecution();
}
