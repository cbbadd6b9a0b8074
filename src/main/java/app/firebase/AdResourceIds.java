package app.firebase;

public abstract class AdResourceIds {
    /**
     * Both values are read through AppInfo.getBooleanRes as on/off flags.
     */
    public static int bannerLayoutId;
    public static int dialogLayoutId;

    static {
        bannerLayoutId = 2131034122;
        dialogLayoutId = 2131034123;
    }

}
