// Stand-in for lifecycle-process's ProcessLifecycleOwner (AAR, not served): the app's lifecycle,
// started while any activity is started and stopped when the last one stops.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessLifecycleOwner implements LifecycleOwner {
    private static ProcessLifecycleOwner instance;
    private final Application application;
    private final List<LifecycleObserver> observers = new ArrayList<>();
    private Lifecycle.State state = Lifecycle.State.CREATED;
    private final Set<Activity> started = new HashSet<>();

    private final Lifecycle lifecycle = new Lifecycle() {
        @Override
        public void addObserver(LifecycleObserver observer) {
            // Nothing is replayed here, unlike LifecycleRegistry, which brings a new observer up
            // to the current state, so an observer added while started gets no onStart.
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }
    };

    private ProcessLifecycleOwner(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                if (started.add(activity) && started.size() == 1) dispatch(Lifecycle.Event.ON_START);
            }

            public void onActivityStopped(Activity activity) {
                // ON_STOP goes out at once here; the library sends it about 700 ms after the last
                // activity stops.
                if (started.remove(activity) && started.isEmpty()) dispatch(Lifecycle.Event.ON_STOP);
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /** One owner per application (a new application, as in a new process, gets a new owner). */
    public static ProcessLifecycleOwner get() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.application != app) {
            instance = new ProcessLifecycleOwner(app);
        }
        return instance;
    }

    private void dispatch(Lifecycle.Event event) {
        state = event == Lifecycle.Event.ON_START ? Lifecycle.State.STARTED : Lifecycle.State.CREATED;
        for (LifecycleObserver observer : new ArrayList<>(observers)) {
            DefaultLifecycleObserver o = (DefaultLifecycleObserver) observer;
            if (event == Lifecycle.Event.ON_START) o.onStart(this); else o.onStop(this);
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
