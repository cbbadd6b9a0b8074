/*
 * Holds the app's shared services in static fields behind static accessors, so callers reach them
 * without passing instances around. Most services are created eagerly when the class loads. The
 * core LaunchActivity, the main handler and the ad manager are created lazily on first request,
 * under the class lock. Activities call initialize so that the core and handler exist before they
 * bind. Several accessors go through the core's application, so they need the core attached to one
 * first. The debug log view stays null until setLogView is called.
 */
package services;

import android.content.Context;

import app.activity.LaunchActivity;

import com.qualavik.ad.SKMAdManager;
import com.qualavik.pool.thread.SKMThreadPool;
import com.qualavik.service.SKMConfigService;
import com.qualavik.view.debug.SKMDraggableLogView;

import notification.EventCenter;

import popup.WebPopup;

import util.EventLogger;
import util.PermissionUtil;

/**
 * The app's service hub: one instance of each shared service, reached through static accessors.
 */
public class AppServices {
    /**
     * Created first when the class loads, so getInstance never returns null, and every eager
     * service below exists before any accessor can run.
     */
    private static final AppServices instance = new AppServices();
    private static final SKMConfigService configService = new SKMConfigService();
    private static final EventCenter eventCenter = new EventCenter();
    private static final AdapterRegistry adapterRegistry = new AdapterRegistry();
    private static final PlaySession playSession = new PlaySession();
    private static final AppStatus appStatus = new AppStatus();
    private static final PermissionUtil permissionUtil = new PermissionUtil();
    private static final NetworkMonitor networkMonitor = new NetworkMonitor();
    private static final AppAnalytics appAnalytics = new AppAnalytics();
    /**
     * These three are null until their synchronized getter first runs, and the shown code never
     * resets them, so each keeps one object for the process; logView alone is replaced through
     * setLogView.
     */
    private static LaunchActivity core;
    private static MainHandler mainHandler;
    private static SKMAdManager adManager;
    private static SKMDraggableLogView logView;

    private AppServices() {
    }

    public static AppServices getInstance() {
        return instance;
    }

    /**
     * Reads the app's asset config (see SKMConfigService.onCreate).
     */
    public void onCreate(Context context, String fileName) {
        configService.onCreate(context, fileName);
    }

    /**
     * Called by each activity's onCreate before it binds to the core: makes sure the core and the
     * main handler exist.
     */
    public static void initialize() {
        // The handler forwards its messages to getCore(), so creating the core here means a
        // message handled later finds it.
        getCore();
        handler();
    }

    /**
     * The one LaunchActivity that every activity binds to and forwards its lifecycle to.
     */
    public static synchronized LaunchActivity getCore() {
        if (core == null) {
            // Built with new rather than by the system; the synchronized getter keeps two threads
            // from each creating a core.
            core = new LaunchActivity();
        }
        return core;
    }

    public static AdapterRegistry adapters() {
        return adapterRegistry;
    }

    /**
     * Main-thread handler; its messages go to the core's myHandleMessage.
     */
    public static synchronized MainHandler handler() {
        if (mainHandler == null) {
            mainHandler = new MainHandler();
        }
        return mainHandler;
    }

    /**
     * Keeps no field here: SKMThreadPool holds its own singleton.
     */
    public static SKMThreadPool getExecutor() {
        return SKMThreadPool.getInstance();
    }

    public static SKMConfigService config() {
        return configService;
    }

    public static synchronized SKMAdManager ads() {
        if (adManager == null) {
            adManager = new SKMAdManager();
        }
        return adManager;
    }

    public static EventCenter getEventCenter() {
        return eventCenter;
    }

    public static PlaySession session() {
        return playSession;
    }

    public static AppStatus status() {
        return appStatus;
    }

    public static WebPopup webPopup() {
        // Returns a new WebPopup on every call, so a caller that needs to close or reuse the same
        // popup must keep the instance it got.
        return new WebPopup();
    }

    public static void setLogView(SKMDraggableLogView view) {
        logView = view;
    }

    /**
     * The debug log view, once the debug overlay was built; null otherwise.
     */
    public static SKMDraggableLogView getLogView() {
        return logView;
    }

    public static PermissionUtil getPermissionUtil() {
        return permissionUtil;
    }

    /**
     * The stored settings: util.EventLogger, read through getString(key).
     */
    public static EventLogger getSettingsService() {
        return EventLogger.getInstance();
    }

    /**
     * The play core adapter's update flow (remote config's update mode 3 starts it).
     */
    public static appupdate.UpdateFlow appUpdater() {
        return com.qualavik.google.SKMGooglePlayCoreMgr.getInstance().getUpdateFlow();
    }

    /**
     * One PayTools object backs iapTools, billing, revenueFilter and stats, so anything set
     * through one of these accessors is seen through the others.
     */
    private static final googlepay.PayTools payTools = new googlepay.PayTools();

    /** The IAP configuration from remote config (the pay adapters' payConfigs). */
    public static googlepay.PayTools iapTools() {
        return payTools;
    }

    /** Prepares the IAP configuration before billing connects. */
    public static googlepay.PayTools billing() {
        return payTools;
    }

    /** Whether purchase revenue and orders are kept out of the records (white-package builds). */
    public static googlepay.PayTools revenueFilter() {
        return payTools;
    }

    /** Purchase counts per product. */
    public static googlepay.PayTools stats() {
        return payTools;
    }

    /** The paid orders kept in the app's Room database (pay table skm_pay_data). */
    public static pay.SKMPayDao orders() {
        // Gets the Room database from the core's application on every call, so it needs the core
        // attached to an application before orders is used.
        return com.qualavik.room.SKMAppDatabase.getInstance(getCore().getApplication()).payDao();
    }

    private static final ValueTracker valueTracker = new ValueTracker();

    /** The value tracker (running totals of tracked values, e.g. ad revenue while IAP tools are active). */
    public static ValueTracker tracker() {
        return valueTracker;
    }

    /** MAX revenue goes to the "skm_firebase" adapter's logAdRevenue; null before it starts. */
    public static core.CoreAdapter getRevenueListener() {
        // The adapter is looked up again on each call, so the result is null until "skm_firebase"
        // is registered and the current adapter afterwards; getConsentListener returns the same
        // object.
        return adapterRegistry.getAdapter("skm_firebase");
    }

    /** Consent results go to the "skm_firebase" adapter (updateConsent, reportCmpEvents); null before it starts. */
    public static core.CoreAdapter getConsentListener() {
        return adapterRegistry.getAdapter("skm_firebase");
    }

    /** The consent (CMP) adapter "skm_google_cmp": whether full-screen ads go through its consent check. */
    public static consent.ConsentAdapter getConsentService() {
        // Returns the ConsentManager singleton, typed as ConsentAdapter.
        return consent.ConsentManager.getInstance();
    }

    public static NetworkMonitor getNetwork() {
        return networkMonitor;
    }

    public static AppAnalytics getAnalytics() {
        return appAnalytics;
    }
}
