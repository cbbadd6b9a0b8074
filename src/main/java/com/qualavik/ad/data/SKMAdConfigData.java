/*
 * Plain holder of one placement's rules, filled from remote config JSON by field name.
 */
package com.qualavik.ad.data;

/**
 * One placement's rules from remote config JSON, e.g.
 * {"CpPlaceId":"int_level","AdType":3,"AdIdx":1,"Status":1,"Total":9999,"ProtectionTime":60,"CdTime":30}.
 * Status 0 closes it; Total 9999 is unlimited; ProtectionTime and CdTime are seconds.
 */
public class SKMAdConfigData {
    public String CpPlaceId;
    public int AdType;
    /**
     * These defaults apply when a key is missing from the JSON: index 1, open, and an unlimited
     * total.
     */
    public int AdIdx = 1;
    public int Status = 1;
    public int Total = 9999;
    public int ProtectionTime;
    public int CdTime;

    @Override
    public String toString() {
        return "SKMAdConfigData{CpPlaceId=" + CpPlaceId + ", AdType=" + AdType + ", AdIdx=" + AdIdx + ", Status=" + Status
                + ", Total=" + Total + ", ProtectionTime=" + ProtectionTime + ", CdTime=" + CdTime + "}";
    }
}
