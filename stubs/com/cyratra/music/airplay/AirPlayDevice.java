/*
 * The start command's device (README): runs the app on Robolectric as the box does. The first run
 * launches MainActivity; a run after the app ended its own process (-Dairplay.restart=true) starts
 * AirPlayRebootServer, as the alarm would. Typed lines tap the buttons (open, close, rename), quit
 * ends it; the main looper is idled meanwhile. The preferences are saved when the JVM ends, and the
 * PCM written to the AudioTracks goes to target/speaker-<area>.pcm.
 */
package com.cyratra.music.airplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.cyratra.music.airplay.manager.AudioTrackManager;
import com.cyratra.music.airplay.server.AirPlayRebootServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AirPlayDevice {
    private static final int QUIT = 3;

    @Test
    public void run() throws Exception {
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences(TestAirPlayApplication.PREFS_NAME, 0);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> save(preferences)));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> play(data));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line.trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        ActivityController<MainActivity> activity = null;
        if (Boolean.getBoolean("airplay.restart")) {
            Robolectric.buildService(AirPlayRebootServer.class).create();
        } else {
            activity = Robolectric.buildActivity(MainActivity.class).setup();
        }
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (line == null || line.isEmpty()) {
                continue;
            }
            if (line.equals("quit")) {
                System.exit(QUIT);
            }
            if (activity == null) {
                activity = Robolectric.buildActivity(MainActivity.class).setup();
            }
            switch (line) {
            case "open":
                activity.get().findViewById(R.id.open_airplay).performClick();
                break;
            case "close":
                activity.get().findViewById(R.id.close_airplay).performClick();
                break;
            case "rename":
                activity.get().findViewById(R.id.rename_airplay).performClick();
                break;
            default:
                System.out.println("type open, close, rename or quit");
            }
        }
    }

    private static synchronized void play(byte[] pcm) {
        int area = AudioTrackManager.getInstance().getAudioQueuePlayArea();
        try (OutputStream out = new FileOutputStream("target/speaker-" + area + ".pcm", true)) {
            out.write(pcm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void save(SharedPreferences preferences) {
        Properties saved = new Properties();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            saved.setProperty(entry.getKey(), (entry.getValue() instanceof Boolean ? "b:" : "s:") + entry.getValue());
        }
        try (OutputStream out = new FileOutputStream(System.getProperty(TestAirPlayApplication.PREFS_PROPERTY))) {
            saved.store(out, "AirPlay preferences");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
