/*
 * A client bound to AirPlayRemoteServer reads the name and play state, and moves the
 * playing session to area 2, whose track (the standard one on stock Android) then plays.
 */
package com.cyratra.music.airplay.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioTrack;

import com.cyratra.music.IAirPlayOperationServer;
import com.cyratra.music.airplay.TestSupport;
import com.cyratra.music.airplay.network.raop.RaopClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AirPlayRemoteServerTest {

    @Test
    public void remoteClientReadsStateAndMovesTheArea() throws Exception {
        // onBind is called directly and its binder wrapped as IAirPlayOperationServer; because the
        // service is in the same process, the calls reach it directly.
        IAirPlayOperationServer remote = IAirPlayOperationServer.Stub.asInterface(
                Robolectric.buildService(AirPlayRemoteServer.class).create().get().onBind(new Intent()));
        // With no session yet, the name is "Music" and the play state is false.
        assertEquals("Music", remote.getAirPlayName());
        assertFalse(remote.getPlayState());

        // A CopyOnWriteArrayList is used because the listener runs on the audio thread while the
        // test thread reads the size.
        List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
        // One entry is added per AudioTrack write, and one frame gives one write, so the size
        // counts frames played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
        byte[] frame = RaopClient.resource("/alac/tone.alac");
        try (RaopClient sender = RaopClient.connect()) {
            sender.record();
            assertTrue(remote.getPlayState());
            // The session starts in area 11 (area 1).
            assertEquals(11, remote.getCurrentPlayArea());
            sender.sendRtp(0x60, frame);
            TestSupport.await("area 1 plays", () -> tracks.size() == 1);

            // After the move, the next frame must be written to a different AudioTrack object;
            // assertNotSame below checks it.
            remote.setPlayArea(12);
            assertEquals(12, remote.getCurrentPlayArea());
            sender.sendRtp(0x60, frame);
            TestSupport.await("area 2 plays", () -> tracks.size() == 2);
            assertNotSame(tracks.get(0), tracks.get(1));
        }
    }
}
