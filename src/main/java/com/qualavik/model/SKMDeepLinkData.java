/*
 * Holds the link string exactly as given, null included.
 */
package com.qualavik.model;

/** The deep link the app was opened with. */
public class SKMDeepLinkData {
    public String mDeeplink;

    public SKMDeepLinkData(String deeplink) {
        mDeeplink = deeplink;
    }
}
