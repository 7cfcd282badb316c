/*
 * FLUSH pauses the receiver.
 */
package com.cyratra.music.airplay.network.raop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyratra.music.airplay.manager.AirPlayServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RaopFlushTest {

    @Test
    public void flushPauses() throws Exception {
        // connect opens the receiver and returns only once its RTSP port accepts a connection.
        try (RaopClient sender = RaopClient.connect()) {
            sender.record();
            assertTrue(AirPlayServerManager.getInstance().isPlay());
            sender.request("FLUSH", null, null);
            // No wait comes between the 200 answer and this check, so the play state is already
            // cleared when FLUSH is answered.
            assertFalse(AirPlayServerManager.getInstance().isPlay());
        }
    }
}
