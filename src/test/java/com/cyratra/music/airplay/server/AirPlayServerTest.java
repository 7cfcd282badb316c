/*
 * Opening publishes the receiver over mDNS as <MAC>@Music on the RTSP port; closing
 * unpublishes it and frees the port, and it opens again after that.
 */
package com.cyratra.music.airplay.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyratra.music.airplay.TestSupport;
import com.cyratra.music.airplay.manager.AirPlayServerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
public class AirPlayServerTest {
    /**
     * The mDNS service type under which the receiver publishes itself.
     */
    private static final String RAOP = "_raop._tcp.local.";

    @Test
    public void openPublishesAndCloseReleases() throws Exception {
        // The browser is bound to loopback, and try-with-resources closes it even when an
        // assertion fails.
        try (JmDNS browser = JmDNS.create(InetAddress.getLoopbackAddress())) {
            long start = System.nanoTime();
            AirPlayServerManager.getInstance().openAirPlayServer();
            // openAirPlayServer must return within one second, so publishing and opening the port
            // happen off the main thread; hence the awaits that follow.
            assertTrue("open held the main thread", System.nanoTime() - start < 1_000_000_000L);
            TestSupport.await("published", () -> published(browser) != null);
            ServiceInfo info = published(browser);
            // The name is twelve uppercase hex digits followed by @Music.
            assertTrue(info.getName(), info.getName().matches("[0-9A-F]{12}@Music"));
            assertEquals(8998, info.getPort());
            // The TXT record's "et" property must be "0".
            assertEquals("0", info.getPropertyString("et"));
            // A plain connect that succeeds shows the RTSP port is listening.
            new Socket(InetAddress.getLoopbackAddress(), 8998).close();

            AirPlayServerManager.getInstance().closeAirPlay();
            TestSupport.await("unpublished", () -> published(browser) == null);
            // A refused connection after unpublishing shows the port was released, not just the
            // mDNS record.
            assertThrows(ConnectException.class, () -> new Socket(InetAddress.getLoopbackAddress(), 8998));

            // Reopening after a close must publish again, so close leaves the manager able to
            // start over.
            AirPlayServerManager.getInstance().openAirPlayServer();
            TestSupport.await("published again", () -> published(browser) != null);
        }
    }

    private static ServiceInfo published(JmDNS browser) {
        // list waits up to 200 ms for answers; an empty result gives null, and await then keeps
        // polling.
        for (ServiceInfo info : browser.list(RAOP, 200)) {
            // Matched by suffix because the prefix depends on the MAC address.
            if (info.getName().endsWith("@Music")) {
                return info;
            }
        }
        return null;
    }
}
