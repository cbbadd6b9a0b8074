// Stand-in for Unity's UnityPlayer (not served): a plain view for the game, and UnitySendMessage
// keeps and prints each message sent to the game so a run and a test can read them.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Each message as "object.method(argument)", in the order sent. */
    public static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        // The real method is native and hands the call to the game; here no game receives it.
        String message = gameObject + "." + method + "(" + argument + ")";
        messages.add(message);
        System.out.println("UnitySendMessage " + message);
    }
}
