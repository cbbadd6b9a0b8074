/*
 * Answers two app-wide questions: whether ads are removed, and whether the launch splash must be a
 * splash ad.
 */
package services;

/**
 * App-wide switches: the ad removal state and the forced splash from the asset config's "Other" section.
 */
public class AppStatus {
    /**
     * Ads are removed only by a purchase that removes them; none of this app's products does, so
     * the splash and app-open ads always go through.
     */
    public boolean isAdRemoved() {
        return false;
    }

    /**
     * True when the launch splash must be a splash ad ("lib_ad_splash_forced"), served by the star
     * favor splash adapter when it is registered.
     */
    public boolean isSplashForced() {
        // Reads the live "Other" section of the config service, so a change made there at runtime
        // is seen by the next call.
        return AppServices.config().getOtherBool("lib_ad_splash_forced");
    }
}
