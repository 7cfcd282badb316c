/*
 * The sender's volume in dB reaches the remote player as the play area's level, with mute and
 * out-of-range values mapped onto 0..1 first.
 */
package com.cyratra.music.airplay.network.raop;

import static org.junit.Assert.assertEquals;

import com.cyratra.remote.control.RemoteControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RaopVolumeTest {

    @Test
    public void senderVolumeReachesTheRemotePlayer() throws Exception {
        try (RaopClient sender = RaopClient.connect()) {
            sender.record();
            // room 1's maximum is 100; in double-area mode the level is divided by 3.3
            sender.request("SET_PARAMETER", "text/parameters", "volume: -15.000000\r\n");
            assertEquals(Integer.valueOf(15), RemoteControlService.volumes.get(11));
            sender.request("SET_PARAMETER", "text/parameters", "volume: -144.000000\r\n");
            assertEquals(Integer.valueOf(0), RemoteControlService.volumes.get(11));
            sender.request("SET_PARAMETER", "text/parameters", "volume: 6.000000\r\n");
            assertEquals(Integer.valueOf(30), RemoteControlService.volumes.get(11));
        }
    }
}
