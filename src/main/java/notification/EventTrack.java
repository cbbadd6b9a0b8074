/*
 * Enumerates the tracks events are routed on; each constant carries a string name. EventCenter
 * keys its subscriber map on the constant itself and uses the name only in warnings and when
 * building new events, so changing a name does not change routing.
 */
package notification;

public enum EventTrack {
    CocosActivity("CocosActivity"),
    ShuShuEvent("ShuShuOnEvent"),
    CyreLio("CyreLioEvent"),
    SKMFBCrashlytics("FirebaseCrashlytics"),
    FirebaseEvent("Firebase_onEvent"),
    SKMFBPerformance("SKMFBPerformance"),
    BuglyEvent("BuglyEvent"),
    AdjustEvent("Adjust_Event"),
    BytePlusEvent("BytePlusEvent"),
    GPIRef("GooglePlayInstallReferrer"),
    TikTok("TikTok"),
    AppLuck("AppLuck"),
    SKMLocalNotification("SKMLocalNotification"),
    GooglePlayCore("GooglePlayCore"),
    GPGames("GPGames_customMethod"),
    Facebook_Logger("Facebook_Logger"),
    Facebook_Login("Facebook_Login"),
    Facebook_Share("Facebook_Share"),
    GameAnalytics("GameAnalytics"),
    TalkingData("TalkingData"),
    StarFavorSplash("StarFavorSplash"),
    AdmobMgr("AdmobMgr"),
    MaxMgr("MaxMgr"),
    OppoTrackMgr("OppoTrackMgr"),
    InmobTrackMgr("InmobTrackMgr"),
    MorePayMgr("MorePayMgr");

    private final String name;

    EventTrack(String name) {
        this.name = name;
    }

    /**
     * Package-private, so only code in the notification package can read the name.
     */
    String getName() {
        return this.name;
    }
}
