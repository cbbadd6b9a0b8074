// Stand-in for Firebase Installations (not served): hands out an auth token it makes, new on a forced refresh.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private String token;

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (token == null || forceRefresh) {
            // The token is made up locally; the real service gets it from the Firebase backend.
            token = "fis_" + UUID.randomUUID().toString().replace("-", "");
        }
        TaskCompletionSource<InstallationTokenResult> source = new TaskCompletionSource<>();
        source.setResult(new InstallationTokenResult(token));
        return source.getTask();
    }
}
