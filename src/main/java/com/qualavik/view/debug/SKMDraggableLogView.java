/*
 * A text view that grows by one line per addLog and follows a dragging finger by changing its
 * translation, while its layout position stays the same.
 */
package com.qualavik.view.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/** The debug log: lines appended at the bottom, the view dragged with a finger. */
public class SKMDraggableLogView extends TextView {
    private float lastX;
    private float lastY;

    public SKMDraggableLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLog(String line) {
        append(line + "\n");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down claims the gesture, and without it no move events would
                // arrive.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event, so going from raw x 100 to 130
                // shifts the view 30 pixels right. Raw coordinates are used because they do not
                // move with the view.
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
