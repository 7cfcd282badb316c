/*
 * Test helpers: catches the process exit that the app's restart makes, and waits for work on
 * other threads while the main looper delivers what they post.
 */
package com.cyratra.music.airplay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyratra.music.airplay.manager.AirPlayServerManager;

import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

public final class TestSupport {
    /** How many times the app tried to end its process */
    public static final AtomicInteger exits = new AtomicInteger();

    private TestSupport() {}

    @SuppressWarnings("removal")
    public static void catchExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkPermission(Permission perm, Object context) {}

            @Override
            public void checkExit(int status) {
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    if (frame.getClassName().equals(AirPlayServerManager.class.getName())) {
                        exits.incrementAndGet();
                        throw new SecurityException("exit " + status);
                    }
                }
            }
        });
    }

    /** Runs the action, which ends in a process exit, and checks that the app asked for it */
    public static void expectExit(Runnable action) {
        int before = exits.get();
        try {
            action.run();
            idle();
        } catch (RuntimeException expected) {
            // the exit, caught (a click wraps it)
        }
        await("process exit", () -> exits.get() > before);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                idle();
            } catch (RuntimeException exitOnMainThread) {
                // counted in exits
            }
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The broadcasts the app sent with this action */
    public static List<Intent> broadcasts(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> action.equals(intent.getAction())).collect(Collectors.toList());
    }
}
