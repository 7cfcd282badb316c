/*
 * The start check reopens the receiver when the last run asked for a restart, and clears the request.
 */
package com.cyratra.music.airplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyratra.music.airplay.manager.AirPlayServerManager;
import com.cyratra.music.airplay.utils.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AirPlayApplicationTest {

    @Test
    public void resetKeyReopensTheReceiverOnceAtStart() {
        // this run started without a restart request
        assertFalse(AirPlayServerManager.getInstance().isOpen());

        SaveData.getInstance().saveBooleanData(SaveData.REBOOT_AIRPLAY_KEY, true);
        AirPlayServerManager.getInstance().onCheckIsReset();

        assertTrue(AirPlayServerManager.getInstance().isOpen());
        assertFalse(SaveData.getInstance().getBoolean(SaveData.REBOOT_AIRPLAY_KEY));
    }
}
