/*
 * Maps each build channel to the exact channel string it is compared with; only the "white"
 * channel is defined.
 */
package constant;

/**
 * Build channels, matched against AppInfo.getChannel() (the manifest's UMENG_CHANNEL).
 */
public enum PackageType {
    WhitePackage("white");

    private final String value;

    PackageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
