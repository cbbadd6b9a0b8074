/*
 * Subclasses run the consent flow and set the three flags, and the queries below read only those
 * flags. Before the first request, all flags are false, so consent reads as not done and ads as
 * required.
 */
package consent;

import android.app.Activity;

import com.qualavik.adapter.AdapterBase;

import callback.ConsentCallback;

/**
 * Base of the consent (CMP) adapter registered as "skm_google_cmp". It holds the consent state
 * that the implementation updates and that the ad code reads before showing or initialising ads.
 */
public abstract class ConsentAdapter extends AdapterBase {
    /** The consent flow has ended with a status other than NOT_REQUIRED. */
    protected boolean consentDone;
    /** The CMP has said ads may be requested. */
    protected boolean adsAllowed;
    /** Consent info is loaded, so a later request can show the form. */
    protected boolean formLoaded;

    /**
     * Codes passed to the callback: 0 info loaded or consent already gathered, 3 ads may be
     * requested, 1 they may not (or the request failed or timed out).
     */
    public abstract void requestConsent(Activity activity, int mode, ConsentCallback callback);

    public abstract void resetConsent();

    public boolean isConsentDone() {
        return consentDone;
    }

    /** A form can be shown by the next request. */
    public boolean isAvailable() {
        return formLoaded;
    }

    /** Consent is gathered or not needed: a request would answer 0 at once. */
    public boolean isConsented() {
        // True when either the flow has finished or the CMP already allows ads, so adsAllowed true
        // with consentDone false still answers true.
        return isConsentDone() || adsAllowed;
    }

    /** Ads are not yet allowed by the CMP, so full-screen ads go through the consent check. */
    public boolean isAdRequired() {
        return !adsAllowed;
    }
}
