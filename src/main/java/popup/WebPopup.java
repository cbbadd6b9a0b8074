/*
 * Shows a web page in a dimmed full-screen overlay on an activity, with a title and a close
 * button. The container is inflated once, reused on later calls, and added to the activity's
 * content again whenever it has been detached. The page is reloaded only when the URL differs from
 * the last one loaded. Closing hides the WebView, detaches the container and notifies the most
 * recently passed listener.
 */
package popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualavik.util.debug.SKMDebug;
import com.qualavik.view.webView.SKMMyWebView;

import java.util.Objects;

import callback.CloseListener;

import util.StringUtil;

import res.AdViewIds;
import res.LayoutIds;
import res.StringRes;

public class WebPopup {
    /**
     * Created on the first show and kept across closes, so view state such as the title text
     * persists between shows.
     */
    FrameLayout container;
    private SKMMyWebView webView;
    /**
     * Last URL loaded; compared with pageUrl to avoid reloading the same page.
     */
    private String url;

    /**
     * Replaced on every show, so the close button notifies only the latest caller's listener.
     */
    private CloseListener listener;

    public void show(Activity activity,String pageUrl,String showTextName, CloseListener listener){
        this.listener = listener;
        try {
            if (container == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);

                container = (FrameLayout) inflater.inflate(LayoutIds.webPopup, null);
                // Black at alpha 140 of 255 dims the activity behind the popup.
                container.setBackground(new ColorDrawable(Color.argb(140, 0, 0, 0)));
            }
            // Added again after the close button detached it.
            if (container.getParent() == null) {
                FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                rootParams.gravity = Gravity.CENTER_HORIZONTAL;
                activity.addContentView(container, rootParams);
            }
            TextView title = container.findViewById(AdViewIds.title);
            if(title !=null){
                // Any other showTextName leaves the title as it was from the previous show or the
                // layout.
                if(StringUtil.isEqual(showTextName,"subscribe")){
                    title.setText(StringRes.subscribeTitle);
                }else if(StringUtil.isEqual(showTextName,"privacy")){
                    title.setText(StringRes.privacyTitle);
                }
            }
            webView = container.findViewById(AdViewIds.webView);
            webView.setBackgroundColor(Color.WHITE);
            WebSettings webSettings = webView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);//支持缩放
            webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
            webSettings.setSupportZoom(true);// 支持缩放
            // Undoes the GONE set by the close button on an earlier show.
            webView.setVisibility(View.VISIBLE);

            // On the first show url is null, so any non-null pageUrl loads; a null pageUrl then
            // loads nothing. History is cleared so back navigation cannot return to the previous
            // page.
            if(!Objects.equals(url, pageUrl)){
                url = pageUrl;
                webView.clearHistory();
                webView.loadUrl(url);
            }

            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            // Each link is loaded inside this WebView, and returning true tells the WebView the
            // host handled it.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url){
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.setOnScrollChangedCallback(new SKMMyWebView.OnScrollChangedCallback() {
                @Override
                public void onScrollChanged(int l, int t) {

                }
            });
            Button closeBtn = container.findViewById(AdViewIds.closeButton);
            // The click handler is set anew on each show and reads the current fields when
            // clicked.
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.setVisibility(View.GONE);
                    // The parent check keeps a second click from failing once the container is
                    // already detached.
                    if (container.getParent() != null) {
                        ((ViewGroup) (container.getParent())).removeView(container);
                    }
                    if(WebPopup.this.listener !=null){
                        WebPopup.this.listener.onClose();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup is only logged, so show returns normally even if the
            // popup was not fully set up.
            SKMDebug.LogE("skm_common",e);
        }
    }
}
