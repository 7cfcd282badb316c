/*
 * The broadcasts: BOOT_COMPLETED starts AirPlayRebootServer, which opens the receiver while
 * the network is up and closes it through NetWorkReceiver when the network goes; the rename
 * broadcast renames with a restart.
 */
package com.cyratra.music.airplay.receiver;

import static com.cyratra.music.airplay.TestSupport.expectExit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyratra.music.airplay.TestAirPlayApplication;
import com.cyratra.music.airplay.TestSupport;
import com.cyratra.music.airplay.manager.AirPlayServerManager;
import com.cyratra.music.airplay.server.AirPlayRebootServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void bootOpensWithTheNetworkAndRenameRestarts() {
        // Lets the exits caused by losing the network and by renaming be counted instead of ending
        // the JVM.
        TestSupport.catchExit();
        // The test application is a TestAirPlayApplication, and its setNetwork is what changes the
        // network state later.
        TestAirPlayApplication app = (TestAirPlayApplication) RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast to its receiver on the main looper before the started
        // services are inspected.
        TestSupport.idle();
        // Robolectric records a started service without running it, so the test finds the intent
        // here and builds the service by hand below.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(intent -> intent.getComponent().getClassName().equals(AirPlayRebootServer.class.getName()))
                .findFirst().orElseThrow(() -> new AssertionError("AirPlayRebootServer not started"));

        // create() runs the service's start-up, which opens the receiver because the network is up
        // at this point.
        Robolectric.buildService(AirPlayRebootServer.class, started).create();
        assertTrue(AirPlayServerManager.getInstance().isOpen());

        // After setNetwork(-1), the connectivity broadcast reaches NetWorkReceiver, which closes
        // the receiver and ends the process.
        app.setNetwork(-1);
        expectExit(() -> app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertFalse(AirPlayServerManager.getInstance().isOpen());

        // The new name is taken unchanged from the "airplay_name" extra, and the rename also ends
        // in an exit.
        expectExit(() -> app.sendBroadcast(new Intent("com.sntron.action.AIRPLAY_RENAME")
                .putExtra("airplay_name", "Kitchen")));
        assertEquals("Kitchen", AirPlayServerManager.getInstance().getAirPlayName());
    }
}
