/*
 * Close callback for a splash activity's web popup: opening does nothing, and closing drops the
 * cached popup.
 */
package app.activity;

import callback.CloseListener;

class AdCloseListener implements CloseListener {
    final SplashAdActivity splashActivity;

    AdCloseListener(SplashAdActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose() {
        // The next showDialog then fetches a fresh popup from AppServices.webPopup().
        this.splashActivity.webPopup = null;
    }
}
