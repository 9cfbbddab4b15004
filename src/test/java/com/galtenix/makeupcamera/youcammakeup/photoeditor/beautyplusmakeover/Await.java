package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/** Waits for work the app does on its own threads; gives hosts where nothing listens. */
public final class Await {
    private Await() {
    }

    public static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** An address on this machine where no server listens. */
    public static String deadHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
