// Stand-in for Play services' Task (not served): completes once; listeners hear it on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();

    Task() {
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public T getResult() {
        // Gives the stored value even when incomplete or failed; Play services throws
        // IllegalStateException or RuntimeExecutionException then.
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        synchronized (listeners) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        notifyLater(listener);
        return this;
    }

    /** The activity-scoped form; the listener is not dropped when the activity stops here. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    void complete(T value, Exception error) {
        List<OnCompleteListener<T>> waiting;
        synchronized (listeners) {
            complete = true;
            result = value;
            exception = error;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : waiting) {
            notifyLater(listener);
        }
    }

    private void notifyLater(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
    }
}
