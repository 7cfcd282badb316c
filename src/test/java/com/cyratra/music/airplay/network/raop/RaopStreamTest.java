/*
 * A RAOP session plays its ALAC frames as PCM on the AudioTrack of the chosen area, and tells
 * the box it plays there; RTP packets of other payload types are not audio.
 */
package com.cyratra.music.airplay.network.raop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyratra.music.airplay.TestSupport;
import com.cyratra.music.airplay.manager.AirPlayServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RaopStreamTest {

    @Test
    public void framesPlayOnTheAreaTrack() throws Exception {
        // Collects the PCM of every AudioTrack write in arrival order; the listener is added
        // before connecting, so no write is missed.
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        try (RaopClient sender = RaopClient.connect()) {
            String options = sender.request("OPTIONS", null, null);
            // contains also passes when more methods follow TEARDOWN, but these six must appear in
            // this order.
            assertTrue(options, options.contains("Public: ANNOUNCE, SETUP, RECORD, PAUSE, FLUSH, TEARDOWN,"));
            sender.record();

            // PLAY_AIRPLAY arrives asynchronously after RECORD, so the test polls the sent
            // broadcasts until it appears.
            TestSupport.await("PLAY_AIRPLAY", () -> !TestSupport.broadcasts(AirPlayServerManager.PLAY_AIRPLAY).isEmpty());
            List<Intent> play = TestSupport.broadcasts(AirPlayServerManager.PLAY_AIRPLAY);
            assertEquals(11, play.get(0).getIntExtra("AREA_KEY", 0));
            assertTrue(AirPlayServerManager.getInstance().isPlay());

            byte[] tone = RaopClient.resource("/alac/tone.pcm");
            byte[] noise = RaopClient.resource("/alac/noise.pcm");
            // 0xe0 is 0x80 | 0x60: payload type 96 (the SDP's rtpmap type) with the marker bit
            // set. 0xd4 is type 0x54 with the marker bit, and its 8 bytes must produce no PCM.
            sender.sendRtp(0xe0, RaopClient.resource("/alac/tone.alac"));
            sender.sendRtp(0xd4, new byte[8]);
            sender.sendRtp(0x60, RaopClient.resource("/alac/noise.alac"));
            // The wait ends at the combined length, and the exact comparison that follows shows
            // the 0xd4 packet added nothing and the frames kept their order.
            TestSupport.await("PCM", () -> played.size() >= tone.length + noise.length);

            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            expected.write(tone);
            expected.write(noise);
            assertArrayEquals(expected.toByteArray(), played.toByteArray());
        }
    }
}
