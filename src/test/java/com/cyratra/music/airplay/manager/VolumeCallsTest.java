/*
 * The manager's volume members read and write through the stand-in volume and remote player apps.
 */
package com.cyratra.music.airplay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyratra.music.airplay.Interface.IAirPlayServerManager;
import com.cyratra.music.airplay.utils.RemotePlayerService;
import com.cyratra.remote.control.RemoteControlService;
import com.cyratra.volume.VolumeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeCallsTest {

    @Test
    public void volumeCallsReachTheVolumeServiceAndRemotePlayer() {
        // Runs what is already queued on the main looper, so the manager is used only after the
        // work posted at start has run.
        shadowOf(Looper.getMainLooper()).idle();
        IAirPlayServerManager manager = AirPlayServerManager.getInstance();

        // Before any write, the manager reads room 1's level of 40 on a maximum of 100.
        assertEquals(VolumeService.room1Volume, manager.getVolume());
        assertEquals(40f, manager.getFloatVolume(), 0f);
        assertEquals(100, manager.getMaxVolume());

        // The float overload is a fraction of the maximum: 0.3 × 100 = 30, which is returned and
        // shown.
        assertEquals(30f, manager.setVolume(0.3f), 0f);
        assertEquals(30, VolumeService.shownVolume);
        // While music runs, the level also goes to the remote player: 0.7 × 100 = 70, stored under
        // key 0.
        VolumeService.musicRuns = true;
        manager.setVolume(0.7f);
        assertEquals(Integer.valueOf(70), RemoteControlService.volumes.get(0));

        // The int overload takes an absolute level, so 12 is shown as 12 without scaling.
        manager.setVolume(12);
        assertEquals(12, VolumeService.shownVolume);

        // Both reads go through RemotePlayerService to the remote player's maps for area 11.
        RemoteControlService.flags.put(11, 2);
        RemoteControlService.playStatus.put(11, true);
        assertEquals(2, RemotePlayerService.getInstance().getFlag(11));
        assertTrue(RemotePlayerService.getInstance().isPlaying());
    }
}
