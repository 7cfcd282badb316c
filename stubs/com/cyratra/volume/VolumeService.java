/*
 * Stand-in for the box's volume app (action com.cyratra.setVolume_Server), which is another app
 * and not part of this project: a small working service that keeps room 1 and room 2 volumes and
 * maxima, the last volume shown and whether local music runs, and logs what it is told.
 */
package com.cyratra.volume;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class VolumeService extends Service {
    public static final String ACTION = "com.cyratra.setVolume_Server";
    private static final String TAG = "VolumeService";

    public static int room1Volume = 40;
    public static int room2Volume = 10;
    public static int room1MaxVolume = 100;
    public static int room2MaxVolume = 30;
    public static int shownVolume = -1;
    public static boolean musicRuns = false;

    public static final IVolumeOptionSerivce.Stub BINDER = new IVolumeOptionSerivce.Stub() {
        @Override
        public void setRoom1Volume(int volume) {
            Log.d(TAG, "setRoom1Volume " + volume);
            room1Volume = Math.min(volume, room1MaxVolume);
        }

        @Override
        public void setRoom2Volume(int volume) {
            Log.d(TAG, "setRoom2Volume " + volume);
            room2Volume = Math.min(volume, room2MaxVolume);
        }

        @Override
        public void showVolumeUI(int volume) {
            Log.d(TAG, "showVolumeUI " + volume);
            shownVolume = volume;
        }

        @Override
        public int getRoom1Volume() {
            return room1Volume;
        }

        @Override
        public int getRoom2Volume() {
            return room2Volume;
        }

        @Override
        public int getRoom1MaxVolume() {
            return room1MaxVolume;
        }

        @Override
        public int getRoom2MaxVolume() {
            return room2MaxVolume;
        }

        @Override
        public boolean musicIsRun() {
            return musicRuns;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }
}
