/*
 * A text panel that shows state only when refresh is called, since it does not update itself when
 * the config or adapter set changes.
 */
package com.qualavik.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import services.AppServices;
import util.AppInfo;

/** The debug panel: the app's version and channel, the config state and the registered adapters. */
public class SKMDebugView extends TextView {
    public SKMDebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Rewrites the panel with the current state. */
    public void refresh() {
        // Lists the adapter map's keys, which are the names adapters were registered under, such
        // as "skm_fcm".
        setText("version " + AppInfo.getVersionName() + " channel " + AppInfo.getChannel()
                + "\nconfig parsed " + AppServices.config().configParsed
                + "\nadapters " + AppServices.adapters().getAdapterMap().keySet());
    }
}
