/*
 * Through the activity's buttons, close and rename save the restart request, set the
 * alarm that starts AirPlayRebootServer and end the process; renaming to the same name does nothing.
 */
package com.cyratra.music.airplay;

import static com.cyratra.music.airplay.TestSupport.expectExit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.cyratra.music.airplay.manager.AirPlayServerManager;
import com.cyratra.music.airplay.server.AirPlayRebootServer;
import com.cyratra.music.airplay.utils.SaveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsCloseAndRenameWithARestart() {
        // catchExit must come before any click: it makes System.exit called from
        // AirPlayServerManager throw a SecurityException and count in TestSupport.exits, so the
        // test JVM keeps running.
        TestSupport.catchExit();
        // setup() runs the activity through create, start and resume; the next assertion shows
        // that this alone leaves the receiver open.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AirPlayServerManager.getInstance().isOpen());

        // The click wraps the SecurityException from the exit in a RuntimeException; expectExit
        // swallows it and waits until the exit counter rises.
        expectExit(() -> activity.findViewById(R.id.close_airplay).performClick());
        assertFalse(AirPlayServerManager.getInstance().isOpen());
        assertTrue(SaveData.getInstance().getBoolean(SaveData.REBOOT_AIRPLAY_KEY));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Robolectric records the alarm instead of firing it; the saved intent inside its
        // PendingIntent shows which service the alarm would start.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AirPlayRebootServer.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The flag is cleared first, so the next assertion proves that rename saves the restart
        // request itself rather than leaving close's value.
        SaveData.getInstance().saveBooleanData(SaveData.REBOOT_AIRPLAY_KEY, false);
        expectExit(() -> activity.findViewById(R.id.rename_airplay).performClick());
        // Each rename takes a numbered name: the first gives "CyratraReName0", the second
        // "CyratraReName1".
        assertEquals("CyratraReName0", AirPlayServerManager.getInstance().getAirPlayName());
        assertTrue(SaveData.getInstance().getBoolean(SaveData.REBOOT_AIRPLAY_KEY));
        expectExit(() -> activity.findViewById(R.id.rename_airplay).performClick());
        assertEquals("CyratraReName1", AirPlayServerManager.getInstance().getAirPlayName());

        // The count is taken before the call, so an equal count after it shows that setting the
        // current name again neither exits nor restarts.
        int exits = TestSupport.exits.get();
        AirPlayServerManager.getInstance().updateAirPlayName("CyratraReName1");
        assertEquals(exits, TestSupport.exits.get());
    }
}
