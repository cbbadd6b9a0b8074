/*
 * Holds only string constants, so writers and readers of the same stored setting, bundle field,
 * remote config key or event use one spelling. The values, not the field names, are what is stored
 * and sent, so editing a value orphans data already saved under the old text or stops a remote key
 * from matching.
 */
package constant;

/**
 * Keys shared by the event, settings and remote config code: stored setting names, bundle keys,
 * remote config keys and event names.
 */
public final class EventKeys {
    // Consent flow, written by ConsentManager and read back by FirebaseAdapter.reportCmpEvents.
    public static final String CMP_FLOW = "cmp_pop_source";
    public static final String CMP_LOAD_RESULT = "cmp_pop_show";
    public static final String CMP_CONSENT_STATUS = "cmp_pop_status";
    public static final String CMP_FLOW_STARTED = "cmp_flow_started";

    // Stored settings (util.EventLogger).
    public static final String PLAY_TIME = "play_time";
    /**
     * The stored total is kept under this name, while TOTAL_REVENUE_EVENT, a different string,
     * names the event.
     */
    public static final String TOTAL_REVENUE_KEY = "total_ads_revenue";
    public static final String AD_MEDIATED_PLATFORM_DATA = "ad_mediated_platform_data";

    // Analytics events and their bundle keys.
    public static final String AD_REVENUE_EVENT = "ad_revenue";
    public static final String TOTAL_REVENUE_EVENT = "total_ads_revenue_001";
    /**
     * Same text as AD_REVENUE_EVENT, but one is an event name and the other a bundle key, so
     * either can change without the other.
     */
    public static final String AD_REVENUE_TRACK_KEY = "ad_revenue";
    public static final String AD_MEDIATION = "ad_mediation";
    public static final String AD_PLACE_ID = "ad_place_id";
    public static final String FIREBASE_SOURCE = "source";
    public static final String FIREBASE_PAYLOAD = "firebase_push";
    public static final String MODEL_KEY = "model";
    public static final String PRODUCT_ID = "product_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String REVIEW_OPENED = "review_opened";
    public static final String REVIEW_FAILED = "review_failed";

    // Remote config keys.
    public static final String AD_OBJECT_SUFFIX = "_ad_object";
    public static final String IAP_CONFIG_SUFFIX = "_iap_config";
    public static final String IGNORED_KEY = "lib_config_version";
    public static final String IGNORED_KEY_ALT = "lib_config_name";
    public static final String SPLASH_CONFIG_KEY = "star_favor_splash_config";
    public static final String APP_LUCK_CONFIG_KEY = "app_luck_config";
    public static final String MEDIATION_CONFIG_KEY = "ad_mediated_platform";
    public static final String ADMOB_CONFIG_KEY = "admob_config";
    public static final String MORE_PAY_CONFIG_KEY = "more_pay_config";
    public static final String MAX_CONFIG_KEY = "max_config";
    public static final String SPLASH_DELAY = "SPLASH_DELAY";
    public static final String NOTICE_CONFIG = "NOTICE_CONFIG";
    // The remote update mode (CoreAdapter.getConfigLong): 3 forces the update.
    public static final String APP_UPDATE_MODE_KEY = "app_update_mode";
    public static final String FLEXIBLE_UPDATE_ACTION = "flexible";

    // NOTICE_CONFIG's JSON fields.
    public static final String POSITIVE_TEXT = "positiveText";
    public static final String NEGATIVE_TEXT = "negativeText";
    public static final String SHOW_CLOSE = "showClose";

    // Counter names that ad condition expressions replace with their values.
    public static final String GAME_COUNT = "GameCount";
    public static final String ROUND_COUNT = "RoundCount";
    public static final String STAGE = "Stage";

    /**
     * Private so the class is never instantiated; it only carries constants.
     */
    private EventKeys() {
    }
}
