// Stand-in for Firebase Installations' InstallationTokenResult (not served).
package com.google.firebase.installations;

/**
 * Unlike the real result, there are no expiration or creation timestamps here.
 */
public class InstallationTokenResult {
    private final String token;

    InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
