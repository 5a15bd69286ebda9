/*
 * Application subclass that starts TalkingData game analytics once, at process start, with an app
 * id and channel.
 */
package com.sysato;

import android.app.Application;

import com.tendcloud.tenddata.TalkingDataGA;

public class TDApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "pvpcar");
    }
}
