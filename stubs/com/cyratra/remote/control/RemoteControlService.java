/*
 * Stand-in for the box's remote player app (action com.cyratra.remote_Control), which is another
 * app and not part of this project: a small working service that keeps a volume per area, the
 * current area, a play status per area and the flags, and logs what it is told.
 */
package com.cyratra.remote.control;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteControlService extends Service {
    public static final String ACTION = "com.cyratra.remote_Control";
    private static final String TAG = "RemoteControlService";

    public static final Map<Integer, Integer> volumes = new ConcurrentHashMap<>();
    public static final Map<Integer, Boolean> playStatus = new ConcurrentHashMap<>();
    public static final Map<Integer, Integer> flags = new ConcurrentHashMap<>();
    public static volatile int currentArea = 11;

    public static final RemoteControl.Stub BINDER = new RemoteControl.Stub() {
        @Override
        public int getFlag(int area) {
            return flags.getOrDefault(area, 0);
        }

        @Override
        public void setVolume(int area, int volume) {
            Log.d(TAG, "setVolume area " + area + ": " + volume);
            volumes.put(area, volume);
        }

        @Override
        public boolean isPlaying() {
            return playStatus.containsValue(true);
        }

        @Override
        public int getCurrentArea() {
            return currentArea;
        }

        @Override
        public boolean getPlayStatus(int area) {
            return playStatus.getOrDefault(area, false);
        }

        @Override
        public void setAreaVolume(int area, int volume, int direction) {
            Log.d(TAG, "setAreaVolume area " + area + ": " + volume + " direction " + direction);
            volumes.put(area, volume);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
