/*
 * Drives the consent flow on top of the UMP SDK through one shared instance. requestConsent stores
 * the caller's activity, mode and callback, and checkConsentStatus then does one of three things:
 * answers at once, shows a form already loaded, or starts requestConsentInfo. The info update ends
 * in onConsentInfoUpdated or onConsentInfoFailed; in modes other than 1, success goes on to
 * loadForm and onFormLoaded, which record the status and report to the callback. The flags
 * requestPending, requestInFlight, formShowing and formLoaded are shared by all these steps and
 * decide which branch runs next. Failed updates and resetConsent schedule a later reloadConsent on
 * the AppServices handler.
 */
package consent;

import android.app.Activity;
import android.app.Application;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.qualavik.util.debug.SKMDebug;

import java.util.concurrent.TimeUnit;

import callback.ConsentCallback;

import constant.EventKeys;

import services.AppServices;

import util.EventLogger;

/**
 * Adapter around Google UMP.
 * It requests the consent info, shows the consent form when required and forwards
 * the result through a single callback.
 */
public class ConsentManager extends ConsentAdapter {

    /**
     * Mode of the current request. 0 arms a 5 second timeout in requestConsentInfo, and 1 stops
     * onConsentInfoUpdated from loading the form; reloads and timeouts switch it to 1.
     */
    private int loadMode;
    private static final String TAG = "skm_google_cmp";
    private ConsentCallback callback = null;
    Activity activity;
    /**
     * True from requestConsent until checkConsentStatus answers or the info update succeeds or
     * fails; while it is true, further requestConsent calls are dropped.
     */
    private boolean requestPending = false;
    /**
     * Counts consecutive info update failures; a success resets it to 0, and no retry is scheduled
     * once it passes 3.
     */
    private int loadRetryCount;
    /**
     * Set when a request is started or scheduled, and cleared on success, on failure, on a form
     * error or by resetConsent; while it is set, scheduleRequestIfIdle does nothing.
     */
    private boolean requestInFlight;
    /**
     * Set when a form show is posted and cleared when onFormLoaded runs, so checkConsentStatus
     * does not post a second show in between.
     */
    private boolean formShowing;
    private String consentStatusText;
    private ConsentInformation consentInformation;
    private Application application;

    private static ConsentManager instance;
    /** The one delayed reload, so a new schedule replaces a waiting one. */
    private final Runnable reloadTask = this::reloadConsent;

    public ConsentManager() {
        logVersionName(TAG, "com.qualavik.google.cmp.BuildConfig");
    }

    /**
     * Clears the stored callback.
     */
    public void clearCallback() {
        this.callback = null;
    }

    @Override
    public boolean isConsentDone() {
        return this.consentDone;
    }

    /**
     * Trigger a UMP request and optionally show the form.
     *
     * @param activity activity used by UMP
     * @param mode request mode
     * @param consentCallback callback to be invoked when the loading is success or fail
     */
    @Override
    public void requestConsent(Activity activity, int mode, ConsentCallback consentCallback) {
        // Only one flow runs at a time: a call made while one is pending returns here, and its
        // callback is never called.
        if (requestPending) {
            SKMDebug.LogD(TAG, "The last request load was not completed");
            return;
        }
        this.clearCallback();

        // Without an activity, the inherited getActivity() supplies both the activity and, through
        // it, the application.
        if (activity == null) {
            this.activity = getActivity();
            this.application = getActivity().getApplication();
        } else {
            this.activity = activity;
            this.application = getApplication();
        }
        requestPending = true;
        this.callback = consentCallback;
        this.loadMode = mode;
        // The CMP_FLOW_STARTED value is 0 only before the first flow, so the first call logs
        // first_flow and sets it, and every later call logs next_flow.
        int launches = EventLogger.getInt(EventKeys.CMP_FLOW_STARTED, 0);
        if (launches == 0) {
            EventLogger.putInt(EventKeys.CMP_FLOW_STARTED, 1);
        }
        EventLogger.putString(EventKeys.CMP_FLOW, launches == 0 ? "first_flow" : "next_flow");

        checkConsentStatus();
    }

    /**
     * Resets consent-related state and schedules a fresh request.
     */
    @Override
    public void resetConsent() {
        SKMDebug.LogD(TAG, "CMP reset");
        this.adsAllowed = false;
        this.consentDone = false;
        formShowing = false;
        formLoaded = false;
        // Before any requestConsent there is no consent information or activity to reload with.
        if (consentInformation == null) {
            return;
        }
        consentInformation.reset();

        // Cleared so the delayed request below is not swallowed by one already marked in flight;
        // it replaces a retry still waiting to run. The reload runs in mode 1, so it refreshes info
        // without showing the form or reporting to a callback.
        requestInFlight = false;
        scheduleRequest(60000L);
    }

    /**
     * @return {@code true} when UMP reports that a privacy options entry point is required.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    private void checkConsentStatus() {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(this.application);
        // The inherited consentDone and adsAllowed flags decide whether work remains; if either is
        // set, the code below answers with code 0 straight away.
        if (!this.consentDone && !this.adsAllowed) {
            SKMDebug.LogD(TAG, "RequestConsentInfoUpdate()=> request GDPR isPrivacyOptionsRequired:", SKMDebug.LogStr(isPrivacyOptionsRequired()));
            // A show already posted sends nothing now; onFormLoaded will report to the callback
            // this call just stored.
            if (this.formShowing) {
                this.requestPending = false;
                SKMDebug.LogD(TAG, "CMP has triggered show");
                return;
            } else if (this.formLoaded) {
                SKMDebug.LogD(TAG, "CMP execution show");
                scheduleShowForm();
                this.requestPending = false;
                return;
            } else if (!this.requestInFlight) {
                scheduleRequest(0L);
                return;
            } else {
                return;
            }
        }

        SKMDebug.LogD(TAG, "CMP has been authorized _consentInformationStatus", this.consentStatusText, " ,GDPR isPrivacyOptionsRequired:", SKMDebug.LogStr(isPrivacyOptionsRequired()));
        if (this.callback != null) {
            this.callback.onCallBack(0, null);
        }
        this.requestPending = false;
    }

    private void scheduleRequest(long delayMs) {
        scheduleRequestIfIdle(delayMs);
    }

    private void scheduleRequestIfIdle(long delayMs) {
        if(this.requestInFlight){
            return;
        }
        // Marked before the request starts so a second schedule during the delay is ignored.
        // Delayed requests go through reloadConsent, which switches to mode 1 and drops the
        // callback unless a requestConsent is waiting for it.
        this.requestInFlight = true;
        // A zero delay calls requestConsentInfo directly and bypasses reloadConsent, so the mode
        // and callback from requestConsent stay in use.
        if (delayMs == 0) {
            requestConsentInfo();
        }else {
            AppServices.handler().removeCallbacks(reloadTask);
            AppServices.handler().postDelayed(reloadTask, delayMs);
        }
    }

    /**
     * Creates the shared instance lazily and registers it with AppServices under TAG once, on
     * creation.
     */
    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
            AppServices.adapters().addAdapters(TAG, instance);
        }
        return instance;
    }

    /**
     * Called by UMP once the form has been shown or judged not needed; requestShow records whether
     * the status was REQUIRED when loadForm ran.
     */
    private void onFormLoaded(boolean requestShow, FormError formError) {
        // Consent gathering failed.
        if (formError != null) {
            SKMDebug.LogD(TAG, "CMP show fail");
            // Clearing the flag lets a later request start even though the form failed.
            this.requestInFlight = false;
            SKMDebug.LogE(TAG, formError.getErrorCode() + ",e:" + formError.getMessage());
        } else {
            SKMDebug.LogD(TAG, "CMP loadAndShowConsentFormIfRequired");
        }

        // show_fail or show_success is logged only when a form was required; otherwise the result
        // is not_request, even on an error.
        if (requestShow) {
            EventLogger.putString(EventKeys.CMP_LOAD_RESULT, formError != null ? "show_fail" : "show_success");
        } else {
            EventLogger.putString(EventKeys.CMP_LOAD_RESULT, "not_request");
        }
        // Every status except NOT_REQUIRED sets consentDone, which makes later checkConsentStatus
        // calls answer 0 at once; NOT_REQUIRED leaves the flag as it was.
        switch (consentInformation.getConsentStatus()) {
            case ConsentInformation.ConsentStatus.UNKNOWN:
                this.consentStatusText = "unknown";
                EventLogger.putString(EventKeys.CMP_CONSENT_STATUS, "unknown");
                this.consentDone = true;
                break;
            case ConsentInformation.ConsentStatus.REQUIRED:
                this.consentStatusText = "request";
                EventLogger.putString(EventKeys.CMP_CONSENT_STATUS, "request");
                this.consentDone = true;
                break;
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                this.consentStatusText = "not_required";
                EventLogger.putString(EventKeys.CMP_CONSENT_STATUS, "not_required");
                break;
            case ConsentInformation.ConsentStatus.OBTAINED:
                this.consentStatusText = "obtained";
                EventLogger.putString(EventKeys.CMP_CONSENT_STATUS, "obtained");
                this.consentDone = true;
                break;
        }

        if (AppServices.getConsentListener() != null) {
            AppServices.getConsentListener().reportCmpEvents();
            AppServices.getConsentListener().updateConsent();
        }

        // The final answer is code 3 when UMP allows ad requests, which also sets adsAllowed, and
        // code 1 otherwise.
        if (this.consentInformation.canRequestAds()) {
            this.adsAllowed = true;
            if (this.callback != null) {
                this.callback.onCallBack(3, null);
            }
        } else {
            if (this.callback != null) {
                this.callback.onCallBack(1, null);
            }
        }
        this.formShowing = false;
    }

    /**
     * Runs 5 seconds after a mode 0 request and acts only while requestPending is still true, that
     * is, before the info update has succeeded or failed.
     */
    private void onLoadTimeout() {
        if (this.requestPending) {
            SKMDebug.LogD(TAG, "CMP load time out");
            EventLogger.putString(EventKeys.CMP_LOAD_RESULT, "time_out");

            if (AppServices.getConsentListener() != null) {
                AppServices.getConsentListener().reportCmpEvents();
            }

            // Mode 1 keeps a late success from loading the form, and dropping the callback keeps
            // it from being called again after this code 1.
            this.loadMode = 1;
            if (this.callback != null) {
                this.callback.onCallBack(1, null);
                this.callback = null;
            }
        }
    }

    /**
     * In modes other than 1, the callback hears twice: code 0 here, then 3 or 1 from onFormLoaded.
     */
    private void onConsentInfoUpdated() {
        SKMDebug.LogD(TAG, "CMP load Success");
        if (this.callback != null) {
            this.callback.onCallBack(0, null);
        }

        this.requestInFlight = false;
        this.loadRetryCount = 0;
        // Marks the info as loaded, so a later requestConsent can go straight to showing the form.
        this.formLoaded = true;
        this.requestPending = false;
        if (this.loadMode != 1) {
            loadForm();
        }
    }

    private void onConsentInfoFailed(FormError formError) {
        SKMDebug.LogW(TAG, formError.getMessage());
        EventLogger.putString(EventKeys.CMP_LOAD_RESULT, "update_fail");
        this.requestPending = false;

        if (this.callback != null) {
            this.callback.onCallBack(1, null);
        }

        if (AppServices.getConsentListener() != null) {
            AppServices.getConsentListener().reportCmpEvents();
        }

        this.requestInFlight = false;
        this.loadRetryCount++;
        if (this.loadRetryCount <= 3) {
            // The backoff is added to one minute: failures 1, 2 and 3 wait 2000+60000, 4000+60000
            // and 8000+60000 ms, that is 62, 64 and 68 seconds, and a fourth failure in a row
            // schedules nothing.
            long backoffSeconds = (long) Math.pow(2.0d, this.loadRetryCount);
            scheduleRequest(TimeUnit.SECONDS.toMillis(backoffSeconds) + 60000L);
        }
    }

    /**
     * Run from the handler for scheduled retries and after resets.
     */
    private void reloadConsent() {
        SKMDebug.LogD(TAG, "CMP reload");
        // A requestConsent that arrived while this reload waited keeps its mode and callback.
        if (!this.requestPending) {
            this.loadMode = 1;
            this.callback = null;
        }
        requestConsentInfo();
    }

    /**
     * Shows the form on the stored activity if UMP says one is required; the status is read before
     * the show, so the logged result reflects the state at load time.
     */
    private void loadForm() {
        SKMDebug.LogD(TAG, "loadForm");
        boolean requestShow = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this.activity,
                formError -> onFormLoaded(requestShow, formError));
    }

    /**
     * Relies on consentInformation having been set by checkConsentStatus; the under-age flag is
     * always sent as false.
     */
    private void requestConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Only mode 0 arms the 5 second timeout check.
        if (this.loadMode == 0) {
            AppServices.handler().postDelayed(this::onLoadTimeout, 5000L);
        }

        this.consentInformation.requestConsentInfoUpdate(
                this.activity,
                params,
                this::onConsentInfoUpdated,
                formError -> onConsentInfoFailed(formError));
    }

    /**
     * The form is loaded through the handler rather than inside checkConsentStatus, and
     * formShowing is set first so repeated checks do not post it twice.
     */
    private void scheduleShowForm() {
        this.formShowing = true;
        SKMDebug.LogD(TAG, "loadShowForm");
        AppServices.handler().post(this::loadForm);
    }
}
