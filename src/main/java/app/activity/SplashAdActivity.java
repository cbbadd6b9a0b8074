/*
 * Adds the splash overlay and ad-launch logic. An ImageView is layered over the host content,
 * shown while a splash or interstitial ad is requested and hidden afterwards. Loading, debug,
 * web-popup and notice views are created lazily. Each *Later method posts its work to the shared
 * AppServices handler instead of touching views directly. showSplashAd and showInterstitial both
 * check splashEnabled and the configured delay threshold. showSplashAd calls showConfigAd
 * directly, while showInterstitial posts message 1004, which MessageActivity turns into an ad
 * request.
 */
package app.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import callback.CloseListener;

import com.alibaba.fastjson2.JSONObject;
import com.qualavik.ad.SKMAdsType;
import com.qualavik.ad.base.SKMAdBase;
import com.qualavik.ad.data.SKMAdParam;
import com.qualavik.util.debug.SKMDebug;
import com.qualavik.view.debug.SKMDebugView;
import com.qualavik.view.debug.SKMDraggableLogView;

import core.CoreAdapter;

import constant.EventKeys;

import dialog.NoticeDialog;

import popup.WebPopup;

import res.AdViewIds;
import res.LayoutIds;

import services.AppServices;

public abstract class SplashAdActivity extends MessageActivity {
    /**
     * Inflated on the first showLoading and reused after that.
     */
    View loadingView;
    protected ImageView splashImage;
    View debugContainer;
    SKMDebugView debugView;
    SKMDraggableLogView logView;
    /**
     * Cached between showDialog calls; AdCloseListener sets it back to null when the popup closes.
     */
    WebPopup webPopup;

    public SplashAdActivity() {
        this.splashImage = null;
    }

    @Override
    public void onAdDelay(long delay) {
        super.onAdDelay(delay);
        // Schedules a hide only if the splash is currently visible. For example, delay 500 makes
        // MessageActivity handle 1003 and hide the image after 500 ms.
        if (this.splashImage != null && this.splashImage.getVisibility() == View.VISIBLE) {
            AppServices.handler().sendEmptyMessageDelayed(1003, delay);
        }

    }

    @Override
    public void setSplashVisible(boolean visible) {
        super.setSplashVisible(visible);
        // Does nothing until initSplashImage has found the image view.
        if (this.splashImage != null) {
            if (visible) {
                SKMDebug.LogD("skm_common", "Show ImageView");
                this.splashImage.setVisibility(View.VISIBLE);
            } else {
                SKMDebug.LogD("skm_common", "Close ImageView");
                this.splashImage.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Adds the debug layout over the content, hands the log view to AppServices, and leaves
     * everything hidden until setDebugViewVisible(true).
     */
    private void initDebugView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        this.debugContainer = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.debug_layout, null);
        if (this.debugContainer != null) {
            this.getActivity().addContentView(this.debugContainer, params);
            this.debugView = this.getActivity().findViewById(AdViewIds.debug_view);
            this.logView = this.getActivity().findViewById(AdViewIds.log_view);
            AppServices.setLogView(this.logView);
            this.debugContainer.setVisibility(View.GONE);
            this.debugView.setVisibility(View.GONE);
        }

    }

    public void onDebugChanged(boolean showOrHide) {
        SKMDebug.IsDebug();
    }

    public void setSplashEnabled(boolean enable) {
        this.splashEnabled = enable;
    }

    /**
     * The first call inflates the debug layout. If the layout or its views cannot be found,
     * debugView stays null and the call changes nothing; exceptions are logged.
     */
    public void setDebugViewVisible(boolean visible) {
        try {
            if (this.debugView == null) {
                this.initDebugView();
            }

            if (this.debugView != null) {
                if (visible) {
                    this.debugContainer.setVisibility(View.VISIBLE);
                    this.debugView.setVisibility(View.VISIBLE);
                    this.debugView.refresh();
                } else {
                    this.debugContainer.setVisibility(View.GONE);
                    this.debugView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
        }

    }

    public void setDebugButtonVisible(boolean visible) {
        // Acts only in debug mode. The click goes through AppServices.getCore() rather than this
        // instance.
        if (SKMDebug.IsDebug()) {
            Button debugBtn = this.getActivity().findViewById(AdViewIds.debug_button);
            if (debugBtn != null) {
                debugBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppServices.getCore().setDebugViewVisible(true);
                    }
                });
                if (visible) {
                    debugBtn.setVisibility(View.VISIBLE);
                } else {
                    debugBtn.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * The first call inflates and adds the overlay, which shows as inflated; later calls only
     * unhide it.
     */
    private void showLoading() {
        if (this.loadingView == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            this.loadingView = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.loading_layout, null);
            if (this.loadingView != null) {
                this.getActivity().addContentView(this.loadingView, params);
            }
        } else {
            this.loadingView.setVisibility(View.VISIBLE);
        }

    }

    public void showLoadingLater() {
        // Skipped once the Activity is gone.
        if (this.getActivity() != null) {
            AppServices.handler().post(this::showLoading);
        }

    }

    private void hideLoading() {
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }

    }

    public void hideLoadingLater() {
        if (this.getActivity() != null) {
            AppServices.handler().post(this::hideLoading);
        }

    }

    private void showSplashImage() {
        // Applies the placeholder at most once across calls, then always makes the image visible.
        if (!this.imageShown) {
            this.imageShown = true;
            this.splashImage.setImageResource(this.placeholderResId);
        }

        this.setSplashVisible(true);
    }

    public void showSplashImageLater() {
        // Guarded here because showSplashImage itself dereferences splashImage without a check.
        if (this.splashImage != null && this.getActivity() != null) {
            AppServices.handler().post(this::showSplashImage);
        }

    }

    public void showInterstitial(int place, long delay) {
        if (this.splashEnabled) {
            // Example: a SPLASH_DELAY of 2.5 s needs delay ≥ 2500.
            if (this.interstitialReady && this.isDelayElapsed(delay)) {
                String placeId = AppServices.config().getOtherString("lib_ad_splash_place_id");
                int newType = SKMAdsType.AT_Splash;
                // If the splash is forced, the splash place id is used, with StarFavorSplash when
                // that adapter exists and AT_Splash otherwise. If it is not forced and
                // lib_ad_open_splash is false, the interstitial place id is used with
                // AT_IntGraphic. Otherwise the splash place id is used with AT_Splash.
                if (AppServices.status().isSplashForced()) {
                    if (AppServices.adapters().getAdapter("skm_star_favor_splash") != null) {
                        newType = SKMAdsType.StarFavorSplash;
                    }
                } else if (!AppServices.config().getOtherBool("lib_ad_open_splash")) {
                    placeId = AppServices.config().getOtherString("lib_ad_int_place_id");
                    newType = SKMAdsType.AT_IntGraphic;
                }

                this.showSplashImageLater();
                SKMAdParam adConfig = SKMAdParam.Create();
                adConfig.mCpPlaceId = placeId;
                adConfig.mType = newType;
                adConfig.mValue = 0;
                // The image show is posted first, so MessageActivity handles 1004 about 800 ms
                // after the splash has been made visible.
                AppServices.handler().sendMessageDelayed(1004, adConfig, 800L);
            }

        }
    }

    public boolean isDelayElapsed(long delayTime) {
        // SPLASH_DELAY is in seconds. A value of 0 (unset) falls back to 1000 ms; for example, 1.5
        // becomes 1500 ms, so a delayTime of 1200 returns false.
        double delaySeconds = CoreAdapter.getConfigDouble(EventKeys.SPLASH_DELAY);
        long delay = delaySeconds != 0.0 ? (long)(delaySeconds * 1000.0) : 1000L;
        return delayTime >= delay;
    }

    public void showSplashAd(long delayTime) {
        // Nothing happens when ads are removed or no skm_ad adapter exists, and pageCallback is
        // not completed in those cases.
        if (AppServices.status().isAdRemoved()) {
            SKMDebug.LogD("skm_common", "Check the ad removal status.");
        } else {
            SKMAdBase ad = AppServices.adapters().getAdapter("skm_ad");
            if (ad != null) {
                // pageOpening blocks the ad while a page from openUrlLater is open.
                if (this.splashEnabled && !this.pageOpening) {
                    if (AppServices.config().getOtherBool("lib_ad_open_splash")) {
                        if (this.isDelayElapsed(delayTime)) {
                            SKMAdParam adConfig = SKMAdParam.Create();
                            adConfig.mCpPlaceId = AppServices.config().getOtherString("lib_ad_splash_place_id");
                            adConfig.mType = SKMAdsType.AT_Splash;
                            adConfig.mValue = 0;
                            // A direct call rather than a message. On failure, onAdDelay hides the
                            // splash only if something has made it visible.
                            if (!AppServices.ads().showConfigAd(adConfig)) {
                                this.onAdDelay(500L);
                            }

                            adConfig.Recycle();
                        }
                    } else {
                        this.showInterstitial(2, delayTime);
                    }
                }

                // Completes whenever the ad adapter exists, whether or not an ad was requested.
                if (this.pageCallback != null) {
                    this.pageCallback.onComplete(null);
                }
            }

        }
    }

    private void showDialog(String url, String title) {
        // Fetched lazily; because AdCloseListener clears it on close, each show after a close gets
        // a fresh popup.
        if (this.webPopup == null) {
            this.webPopup = AppServices.webPopup();
        }

        this.webPopup.show(this.getActivity(), url, title, new AdCloseListener(this));
    }

    public void showDialogLater(String url, String title) {
        try {
            AppServices.handler().post(() -> {
                this.showDialog(url, title);
            });
        } catch (ActivityNotFoundException e) {
            SKMDebug.LogE("skm_common", e);
            this.openUrlLater(url);
        }

    }

    /**
     * Must run before the splash methods, which do nothing while splashImage is null. It layers
     * the splash layout over the content, crops the image to fill, applies a non-zero placeholder,
     * and shows the debug button.
     */
    public void initSplashImage() {
        try {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            View view = LayoutInflater.from(this.getActivity()).inflate(LayoutIds.splash_layout, null);
            if (view != null) {
                this.getActivity().addContentView(view, params);
                this.splashImage = this.getActivity().findViewById(AdViewIds.splash_image);
                if (this.splashImage != null) {
                    this.splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                if (this.placeholderResId != 0 && this.splashImage != null) {
                    this.imageShown = true;
                    this.splashImage.setImageResource(this.placeholderResId);
                }

                this.setDebugButtonVisible(true);
            }

            if (SKMDebug.IsDebug()) {
                this.initDebugView();
            }
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
        }

        // The image always ends hidden, even when a placeholder was applied; showSplashImage shows
        // it later.
        if (this.splashImage != null) {
            this.splashImage.setVisibility(View.GONE);
        }

    }

    private void openUrl(String url) {
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openUrlLater(String url) {
        try {
            // Set before posting, so showSplashAd is blocked from this point until the next
            // onResume clears the flag.
            this.pageOpening = true;
            AppServices.handler().post(() -> {
                this.openUrl(url);
            });
        } catch (ActivityNotFoundException e) {
            this.pageOpening = false;
            SKMDebug.LogE("skm_common", e);
        }

    }

    private void showNoticeDialog() {
        // NOTICE_CONFIG is a JSON object supplying title, content, url, button texts and the close
        // flag. A parse or lookup failure is logged and no dialog is shown.
        String noticeConfig = CoreAdapter.getConfigString(EventKeys.NOTICE_CONFIG);

        try {
            JSONObject notice = JSONObject.parseObject(noticeConfig);
            String url = notice.getString("url");
            // The dialog cannot be cancelled and dismisses itself. On close it opens the url
            // through AppServices.getCore(), but only if the url is non-empty.
            NoticeDialog.Builder noticeParam = new NoticeDialog.Builder().title(notice.getString("title")).content(notice.getString("content")).context(this.getActivity()).positiveText(notice.getString(EventKeys.POSITIVE_TEXT)).negativeText(notice.getString(EventKeys.NEGATIVE_TEXT)).showClose(notice.getBooleanValue(EventKeys.SHOW_CLOSE)).cancelable(Boolean.FALSE).autoDismiss(Boolean.TRUE).listener(new CloseListener() {
                @Override
                public void onOpen() {
                }

                @Override
                public void onClose() {
                    if (!TextUtils.isEmpty(url)) {
                        AppServices.getCore().openUrlLater(url);
                    }

                }
            });
            NoticeDialog.show(noticeParam);
        } catch (Exception e) {
            SKMDebug.LogE("skm_common", e);
        }

    }

    public void showNoticeLater() {
        AppServices.handler().post(this::showNoticeDialog);
    }
}
