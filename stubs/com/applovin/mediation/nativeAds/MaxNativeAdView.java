// Stand-in for AppLovin MAX's MaxNativeAdView (not served): inflates the binder's template, or holds a plain view.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        if (binder != null) {
            LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
            TextView title = findViewById(binder.titleTextViewId);
            // Fixed text here; MAX fills the title from the loaded ad when it renders.
            if (title != null) title.setText("Ad");
        } else {
            View plain = new View(context);
            plain.setBackgroundColor(Color.GRAY);
            addView(plain, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
