// Stand-in for Unity's player (the host program), which can't be had here: only the field the
// plug-in reads. In a game, Unity sets it to the activity the game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
