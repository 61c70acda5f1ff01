/*
 * Stand-in for the LanSong video SDK's LanSoEditor (a commercial native SDK, not rebuilt here).
 * The app's video screens do their own work, so there is nothing to set up.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {

    public static void initSDK(Context context, String str) {
    }
}
