/*
 * Asks Play for the app's update info. When an update of the requested type is available and
 * allowed, it starts Play's update flow on an activity. checkUpdate and startFlexibleUpdate use
 * the caller's activity, while startUpdate uses the play core adapter's activity and marks the
 * request forced. onActivityResult starts another forced immediate request whenever a forced flow
 * ends without RESULT_OK.
 */
package appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.qualavik.adapter.AdapterBase;
import com.qualavik.util.debug.SKMDebug;

import services.AppServices;

/**
 * In-app updates through Play. Every flow is started with request code 99007, whose result
 * BaseActivity hands to the play core adapter and so back here.
 */
public class UpdateFlow {
    private static final int REQUEST_CODE = 99007;

    /**
     * Created lazily from the first activity passed to request and reused by later requests.
     */
    private AppUpdateManager updateManager;
    /**
     * Activity of the last flow that actually started; onActivityResult reuses it for a forced
     * retry.
     */
    private Activity activity;
    // Set by startUpdate: a forced update that is cancelled or fails is started again.
    private boolean forced;

    /**
     * Update modes 1 and 2: offers the immediate update when the store has one; the user may
     * decline it.
     */
    public void checkUpdate(Activity activity) {
        request(activity, AppUpdateType.IMMEDIATE, false);
    }

    /**
     * The game's "flexible" action: the update downloads in the background while play goes on.
     */
    public void startFlexibleUpdate(Activity activity) {
        request(activity, AppUpdateType.FLEXIBLE, false);
    }

    /**
     * Update mode 3: the immediate update on the play core adapter's activity, offered again
     * until it is accepted.
     */
    public void startUpdate() {
        AdapterBase playCore = AppServices.adapters().getAdapter("skm_google_play_core");
        request(playCore.getActivity(), AppUpdateType.IMMEDIATE, true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SKMDebug.LogD("skm_google_play_core", "update flow result:", String.valueOf(resultCode));
        // Any non-OK result of a forced flow starts it again; a declined optional flow is only
        // logged.
        if (resultCode != Activity.RESULT_OK && forced) {
            request(activity, AppUpdateType.IMMEDIATE, true);
        }
    }

    private void request(Activity activity, int updateType, boolean forced) {
        if (null == updateManager) {
            updateManager = AppUpdateManagerFactory.create(activity);
        }
        // The check is asynchronous. activity and forced are stored only when an update really
        // starts, so a request that finds nothing leaves the previous flow's state as it was.
        updateManager.getAppUpdateInfo().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                SKMDebug.LogE("skm_google_play_core", task.getException());
                return;
            }
            AppUpdateInfo info = task.getResult();
            // Gives up both when no update exists and when the store doesn't allow this type, for
            // example FLEXIBLE for an update that allows only IMMEDIATE.
            if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                    || !info.isUpdateTypeAllowed(updateType)) {
                SKMDebug.LogD("skm_google_play_core", "no update of type ", String.valueOf(updateType));
                return;
            }
            this.activity = activity;
            this.forced = forced;
            try {
                updateManager.startUpdateFlowForResult(info, updateType, activity, REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                SKMDebug.LogE("skm_google_play_core", e);
            }
        });
    }
}
