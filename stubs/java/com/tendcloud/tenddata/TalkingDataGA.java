/*
 * Stand-in for TalkingData's game analytics SDK, which no registry serves: init logs the start
 * with the app id and the channel, and reports nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channelId);
    }
}
