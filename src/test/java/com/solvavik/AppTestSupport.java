package com.solvavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.settings.AppSettings;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import stubs.server.EventServer;

/** Starts the event server stand-in for a test, points the app at it, and idles the main looper while work runs. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static EventServer startServer(String json) throws Exception {
        // Port 0 lets the system pick a free port. The URL goes into settings so the app's
        // requests reach this server.
        EventServer server = EventServer.startWithJson(json, 0);
        AppSettings.writeString("server_url", server.url());
        return server;
    }

    /** Stops {@code server} and starts one with {@code json} on its port (the app's request queue keeps the address it
     *  was made with), as soon as the stopped socket has let the port go. */
    public static EventServer restartServer(EventServer server, String json) throws Exception {
        server.stop();
        // Retries every 10 ms. A BindException only means the stopped socket still holds the port,
        // and it is rethrown once 15 seconds have passed.
        for (long deadline = System.currentTimeMillis() + 15_000; ; Thread.sleep(10)) {
            try {
                return EventServer.startWithJson(json, server.port());
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
            }
        }
    }

    /** Idles the main looper until the condition holds (Volley delivers there), for at most 15 seconds. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            // The looper is idled on every pass, so queued deliveries run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** A table of the server stand-in's data as it stands now (for the rows that no route reads back). */
    public static JsonArray table(EventServer server, String name) throws Exception {
        // "data" and its "db" are private fields read by reflection. Renaming either in
        // EventServer breaks this lookup.
        Field data = EventServer.class.getDeclaredField("data");
        data.setAccessible(true);
        Object eventData = data.get(server);
        Field db = eventData.getClass().getDeclaredField("db");
        db.setAccessible(true);
        // The table is read while holding eventData's monitor. The deep copy is a snapshot that
        // later changes to the table do not reach.
        synchronized (eventData) {
            return ((JsonObject) db.get(eventData)).getAsJsonArray(name).deepCopy();
        }
    }
}
