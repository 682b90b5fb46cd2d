package com.solvavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.settings.AppSettings;

import java.util.function.BooleanSupplier;

import stubs.server.EventServer;

/** Starts the event server stand-in for a test, points the app at it, and idles the main looper while work runs. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static EventServer startServer(String json) throws Exception {
        EventServer server = EventServer.startWithJson(json, 0);
        AppSettings.writeString("server_url", server.url());
        return server;
    }

    /** Idles the main looper until the condition holds (Volley delivers there), for at most 15 seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
