/*
 * Activity that opens the AirPlay server as soon as it is created, and whose three public handlers
 * take a View so layout buttons can bind them to open, close and rename actions.
 */
package com.cyratra.music.airplay;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyratra.music.airplay.Interface.IAirPlayServerManager;
import com.cyratra.music.airplay.manager.AirPlayServerManager;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so the suffix keeps counting across activity instances: the first rename sends
     * CyratraReName0, the next CyratraReName1.
     */
    private static int NAME = 0;

    private IAirPlayServerManager mAirPlayManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAirPlayManager = AirPlayServerManager.getInstance();
        mAirPlayManager.openAirPlayServer();
    }

    public void openAirPlay(View view) {
        mAirPlayManager.openAirPlayServer();
    }

    public void closeAirPlay(View view) {
        mAirPlayManager.closeAirPlayServer();
    }

    public void updateAirPlayName(View view) {
        String name = "CyratraReName"+NAME;
        NAME++;
        mAirPlayManager.updateAirPlayName(name);
    }

}
