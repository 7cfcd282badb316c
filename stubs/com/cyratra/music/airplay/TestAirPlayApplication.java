/*
 * Robolectric's application for this app (picked by its name): it plays the box around the app.
 * Before AirPlayApplication.onCreate it brings Ethernet up, installs the stand-in volume and
 * remote player apps (stubs/com/cyratra/...) and answers their binding, and, when the start
 * command asks (-Dairplay.prefs=FILE), restores the preferences saved by the previous run.
 * Every broadcast the app sends is logged.
 */
package com.cyratra.music.airplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.cyratra.remote.control.RemoteControlService;
import com.cyratra.volume.VolumeService;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TestAirPlayApplication extends AirPlayApplication {
    private static final String TAG = "TestAirPlayApplication";
    public static final String PREFS_PROPERTY = "airplay.prefs";
    public static final String PREFS_NAME = "AirPlayData";

    @Override
    public void onCreate() {
        setNetwork(ConnectivityManager.TYPE_ETHERNET);
        install(VolumeService.class, VolumeService.ACTION, VolumeService.BINDER);
        install(RemoteControlService.class, RemoteControlService.ACTION, RemoteControlService.BINDER);
        restorePreferences();
        super.onCreate();
    }

    /** The box's active network: a ConnectivityManager type, or -1 for none */
    public void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void install(Class<?> service, String action, IBinder binder) {
        ComponentName component = new ComponentName(service.getPackage().getName(), service.getName());
        shadowOf(getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(getPackageManager()).addIntentFilterForService(component, new IntentFilter(action));
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(component), component, binder);
    }

    private void restorePreferences() {
        String file = System.getProperty(PREFS_PROPERTY);
        if (file == null || !new java.io.File(file).exists()) {
            return;
        }
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            saved.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        for (String key : saved.stringPropertyNames()) {
            String value = saved.getProperty(key);
            if (value.startsWith("b:")) {
                editor.putBoolean(key, Boolean.parseBoolean(value.substring(2)));
            } else {
                editor.putString(key, value.substring(2));
            }
        }
        editor.commit();
    }

    @Override
    public void sendBroadcast(Intent intent) {
        Log.i(TAG, "broadcast " + intent.getAction() + " " + intent.getExtras());
        super.sendBroadcast(intent);
    }
}
