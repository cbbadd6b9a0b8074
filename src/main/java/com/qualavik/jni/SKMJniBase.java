/*
 * The game's static entry points forward each call to one delegate held in a static field.
 * setDelegate, an instance method on any subclass, must therefore run before the game calls
 * CustomMethod or CustomMethodByString.
 */
package com.qualavik.jni;

import com.qualavik.util.SKMBundle;

/**
 * Base of the game's JNI service. The game calls the static entry points; they reach the
 * registered delegate.
 */
public abstract class SKMJniBase {
    /**
     * Shared by all instances, so the last setDelegate call wins.
     */
    private static SKMJniBase delegate;

    public void setDelegate(SKMJniBase jniDelegate) {
        delegate = jniDelegate;
    }

    public static void CustomMethod(String call, String argv) {
        delegate.customMethod(call, argv);
    }

    public static String CustomMethodByString(String call, String argv) {
        return delegate.customMethodByString(call, argv);
    }

    public abstract void onEventCount(String eventName, SKMBundle bundle);

    public abstract void customMethod(String call, String argv);

    public abstract String customMethodByString(String call, String argv);

    public abstract void toPay(int payId, int accountId);
}
