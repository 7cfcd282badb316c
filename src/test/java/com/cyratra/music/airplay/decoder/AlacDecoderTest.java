/*
 * Checks that AlacDecoder turns ffmpeg-encoded ALAC frames (a compressed, stereo-mixed tone and
 * an escaped, uncompressed noise burst) back into their exact source PCM.
 */
package com.cyratra.music.airplay.decoder;

import static org.junit.Assert.assertArrayEquals;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class AlacDecoderTest {
    private static final int[] FMTP = {352, 0, 16, 40, 10, 14, 2, 255, 0, 0, 44100};

    @Test
    public void decodesFramesToSourcePcm() throws IOException {
        AlacDecoder decoder = new AlacDecoder(FMTP);
        for (String name : new String[] {"tone", "noise"}) {
            byte[] pcm = decoder.decode(read("/alac/" + name + ".alac"));
            assertArrayEquals(name, read("/alac/" + name + ".pcm"), pcm);
        }
    }

    private byte[] read(String resource) throws IOException {
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            return in.readAllBytes();
        }
    }
}
