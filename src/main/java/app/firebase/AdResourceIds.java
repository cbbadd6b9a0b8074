/*
 * Holds the two boolean resource ids that the remote-config code reads as feature switches.
 */
package app.firebase;

public abstract class AdResourceIds {
    public static int configListFlag;
    public static int installationTokenFlag;

    static {
        configListFlag = 2131034122;
        installationTokenFlag = 2131034123;
    }

}
