// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): no engine here; each message meant for the
// game is recorded in order and printed.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Every message sent, as "object.method: message". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String obj, String method, String msg) {
        String line = obj + "." + method + ": " + msg;
        messages.add(line);
        System.out.println(line);
    }
}
