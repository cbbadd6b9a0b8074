/*
 * Forwards each scroll change, after the WebView's own handling, to a single optional callback
 * with the new horizontal and vertical offsets. Setting a callback replaces the old one, and null
 * stops the reports.
 */
package com.qualavik.view.webView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that reports its scrolling to a callback. */
public class SKMMyWebView extends WebView {
    private OnScrollChangedCallback scrollChangedCallback;

    public SKMMyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedCallback != null) {
            scrollChangedCallback.onScrollChanged(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        scrollChangedCallback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t);
    }
}
