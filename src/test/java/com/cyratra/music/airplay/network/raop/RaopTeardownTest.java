/*
 * TEARDOWN is answered, then the box is told the sender left and the app restarts.
 */
package com.cyratra.music.airplay.network.raop;

import static org.junit.Assert.assertEquals;

import com.cyratra.music.airplay.TestSupport;
import com.cyratra.music.airplay.manager.AirPlayServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RaopTeardownTest {

    @Test
    public void teardownDisconnectsAndRestarts() throws Exception {
        // Installed before the session, so the restart's System.exit throws and is counted instead
        // of ending the JVM.
        TestSupport.catchExit();
        try (RaopClient sender = RaopClient.connect()) {
            sender.record();
            TestSupport.expectExit(() -> {
                // expectExit catches only RuntimeException, so an IOException wrapped in
                // AssertionError still fails the test.
                try {
                    // request asserts the 200 answer, so TEARDOWN is answered before the exit is
                    // awaited.
                    sender.request("TEARDOWN", null, null);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
            // Exactly one STOP_AIRPLAY broadcast: the box is told once that the sender left.
            assertEquals(1, TestSupport.broadcasts(AirPlayServerManager.STOP_AIRPLAY).size());
        }
    }
}
