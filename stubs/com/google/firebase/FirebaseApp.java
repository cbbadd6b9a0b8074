// Stand-in for Firebase's FirebaseApp (not served): the default app, which exists from the process's
// start (as FirebaseInitProvider makes it), built on the process's application.
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** A new application object (a new process under a test host) gets a new default app. */
    private static synchronized FirebaseApp defaultApp() {
        Application app = ActivityThread.currentApplication();
        // Replaced when the application object changes; Firebase builds the default app once per
        // process.
        if (app != null && (defaultApp == null || defaultApp.applicationContext != app)) {
            defaultApp = new FirebaseApp(app);
        }
        return defaultApp;
    }

    public static List<FirebaseApp> getApps(Context context) {
        List<FirebaseApp> apps = new ArrayList<>();
        if (defaultApp() != null) {
            apps.add(defaultApp);
        }
        return apps;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp() == null) {
            // Built from the context alone; Firebase reads its options from resources.
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static FirebaseApp getInstance() {
        FirebaseApp app = defaultApp();
        if (app == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return app;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
