/*
 * What the RTSP side refuses: RECORD before an ALAC ANNOUNCE, an ANNOUNCE without the ALAC fmtp,
 * and methods it does not know.
 */
package com.cyratra.music.airplay.network.raop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyratra.music.airplay.manager.AirPlayServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RaopRefusalsTest {

    @Test
    public void refusesWhatItCannotPlay() throws Exception {
        try (RaopClient sender = RaopClient.connect()) {
            String record = sender.send("RECORD", null, null);
            assertTrue(record, record.startsWith("RTSP/1.0 455"));
            String announce = sender.send("ANNOUNCE", "application/sdp", "v=0\r\nm=audio 0 RTP/AVP 0\r\n");
            assertTrue(announce, announce.startsWith("RTSP/1.0 400"));
            String post = sender.send("POST", null, null);
            assertTrue(post, post.startsWith("RTSP/1.0 501"));
            assertFalse(AirPlayServerManager.getInstance().isPlay());
        }
    }
}
