/*
 * Routes every message to the core's myHandleMessage on the main thread, whichever thread sent it.
 */
package services;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The main-thread handler: posted work runs on the main looper and every message goes to the
 * core's myHandleMessage.
 */
public class MainHandler extends Handler {
    public MainHandler() {
        // Bound to the main looper rather than the creating thread's looper, so posted runnables
        // and messages always run on the UI thread.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        AppServices.getCore().myHandleMessage(msg);
    }

    public boolean sendMessageDelayed(int what, Object obj, long delayMs) {
        // Wraps what and obj in a message taken from the handler's pool before delaying it.
        return this.sendMessageDelayed(this.obtainMessage(what, obj), delayMs);
    }
}
