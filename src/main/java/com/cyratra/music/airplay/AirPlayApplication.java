/*
 * Application subclass that on startup publishes itself through a static accessor and asks the
 * manager from AirPlayServerManager.getInstance to run its reset check.
 */
package com.cyratra.music.airplay;

import android.app.Application;

import com.cyratra.music.airplay.Interface.IAirPlayServerManager;
import com.cyratra.music.airplay.manager.AirPlayServerManager;

public class AirPlayApplication extends Application{

    /**
     * Set only in onCreate, so getInstance returns null before the application is created.
     */
    private static AirPlayApplication instance = null;

    private IAirPlayServerManager mAirplayManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mAirplayManager = AirPlayServerManager.getInstance();
        mAirplayManager.onCheckIsReset();

    }

    public static AirPlayApplication getInstance(){
        return instance;
    }

}
