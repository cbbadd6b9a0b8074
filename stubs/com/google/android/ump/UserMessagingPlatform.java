// Stand-in for Google UMP's UserMessagingPlatform (not served): one consent state whose answers tests set
// (by default consent not required, ads may be requested, no form); updates and forms answer on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public final class UserMessagingPlatform {
    private static FormError updateError;
    private static long updateDelayMs;
    private static int consentStatus;
    private static boolean canRequestAds;
    /** True after reset() until the next successful info update. */
    private static boolean cleared;
    private static boolean formSet;
    private static int formStatus;
    private static boolean formCanRequestAds;
    private static String formPurposeConsents;
    private static FormError formError;
    /** Counts a run or a test reads. */
    public static int updateRequests;
    public static int formsShown;

    private static final ConsentInformation INFO = new ConsentInformation() {
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // Answers from the test settings after updateDelayMs with no network request, unlike
            // UMP, which asks its server.
            updateRequests++;
            FormError error = updateError;
            post(() -> {
                if (error != null) {
                    onFailure.onConsentInfoUpdateFailure(error);
                } else {
                    cleared = false;
                    onSuccess.onConsentInfoUpdateSuccess();
                }
            }, updateDelayMs);
        }

        @Override
        public int getConsentStatus() {
            return cleared ? ConsentStatus.UNKNOWN : consentStatus;
        }

        @Override
        public boolean canRequestAds() {
            return !cleared && canRequestAds;
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            int status = getConsentStatus();
            if (status == ConsentStatus.UNKNOWN) {
                return PrivacyOptionsRequirementStatus.UNKNOWN;
            }
            return status == ConsentStatus.NOT_REQUIRED
                    ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.REQUIRED;
        }

        @Override
        public void reset() {
            cleared = true;
        }
    };

    static {
        resetForTest();
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return INFO;
    }

    /**
     * Shows the form only when consent is required and a form is set. A form shown without error
     * stores its purpose-consent string under IABTCF_PurposeConsents and its consent outcome.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        FormError error = null;
        // Without setForm, required consent shows nothing and reports no error, unlike UMP, which
        // loads and shows its consent form.
        if (formSet && INFO.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            formsShown++;
            error = formError;
            if (error == null) {
                // Only the purpose-consent string is written here; the UMP form also writes other
                // IABTCF keys, such as IABTCF_TCString.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("IABTCF_PurposeConsents", formPurposeConsents).apply();
                consentStatus = formStatus;
                canRequestAds = formCanRequestAds;
            }
        }
        FormError result = error;
        post(() -> listener.onConsentFormDismissed(result), 0);
    }

    private static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    // ---- test hooks ----

    /** The next info updates fail with error (null: succeed), answering after delayMs. */
    public static void setUpdateResult(FormError error, long delayMs) {
        updateError = error;
        updateDelayMs = delayMs;
    }

    /** The consent status and canRequestAds that info updates find. */
    public static void setConsent(int status, boolean adsAllowed) {
        consentStatus = status;
        canRequestAds = adsAllowed;
    }

    /** A form to show while consent is required: its outcome, or the error it fails with. */
    public static void setForm(int statusAfter, boolean adsAllowedAfter, String purposeConsents, FormError error) {
        formSet = true;
        formStatus = statusAfter;
        formCanRequestAds = adsAllowedAfter;
        formPurposeConsents = purposeConsents;
        formError = error;
    }

    public static void resetForTest() {
        updateError = null;
        updateDelayMs = 0;
        consentStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        canRequestAds = true;
        cleared = false;
        formSet = false;
        formError = null;
        formPurposeConsents = null;
        updateRequests = 0;
        formsShown = 0;
    }
}
