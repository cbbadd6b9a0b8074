package services;

/**
 * App-wide switches read from the asset config's "Other" section.
 */
public class AppStatus {
    /**
     * True when the build has ads removed ("lib_ad_removed"): no splash or app-open ad is shown.
     */
    public boolean isAdRemoved() {
        return AppServices.config().getOtherBool("lib_ad_removed");
    }

    /**
     * True when the launch splash must be a splash ad ("lib_ad_splash_forced"), served by the star
     * favor splash adapter when it is registered.
     */
    public boolean isSplashForced() {
        return AppServices.config().getOtherBool("lib_ad_splash_forced");
    }
}
