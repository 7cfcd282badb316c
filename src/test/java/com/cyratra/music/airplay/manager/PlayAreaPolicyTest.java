/*
 * The area arbitration: the remote player's current area keeps the music while it plays there,
 * else it goes where music plays; the sync area plays in area 1 unless only area 2 plays.
 */
package com.cyratra.music.airplay.manager;

import static org.junit.Assert.assertEquals;

import com.cyratra.music.airplay.TestSupport;
import com.cyratra.remote.control.RemoteControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayAreaPolicyTest {

    @Test
    public void areaFollowsWhatPlays() {
        TestSupport.idle();
        assertEquals(11, area(11));
        assertEquals(12, area(11, 12));
        assertEquals(11, area(11, 11, 12));
        assertEquals(12, area(12));
        assertEquals(11, area(12, 11));
        assertEquals(12, area(12, 11, 12));
        assertEquals(11, area(13));
        assertEquals(11, area(13, 13));
        assertEquals(12, area(13, 12));
    }

    private static int area(int current, int... playing) {
        RemoteControlService.currentArea = current;
        RemoteControlService.playStatus.clear();
        for (int area : playing) {
            RemoteControlService.playStatus.put(area, true);
        }
        return PlayAreaPolicy.getInstance().getPlayArea();
    }
}
