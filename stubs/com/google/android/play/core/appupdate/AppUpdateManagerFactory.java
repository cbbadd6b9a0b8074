// Stand-in for Play Core's AppUpdateManagerFactory (not served): an update is available or not as a test sets; started flows are kept.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class AppUpdateManagerFactory {
    private static boolean updateAvailable;
    /** The AppUpdateType of each update flow started so far (read by tests). */
    public static final List<Integer> startedFlows = new ArrayList<>();

    private AppUpdateManagerFactory() {
    }

    /** Test hook: whether the store holds a newer version. */
    public static void setUpdateAvailable(boolean available) {
        updateAvailable = available;
    }

    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return new Task<>(new AppUpdateInfo(updateAvailable), null);
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                // Records the type and reports a start without showing any update flow, unlike
                // Play Core.
                startedFlows.add(appUpdateType);
                return true;
            }
        };
    }
}
