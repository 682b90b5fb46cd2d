/*
 * Starts the token-refresh service against the local event server. It checks that the device ends
 * up as one row in the server's appusers table, holding the Firebase token, the server's event ID
 * and the university stored in settings.
 */
package com.solvavik.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.settings.AppSettings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;
import com.solvavik.AppTestSupport;
import com.solvavik.general.KnApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.EventServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseInstanceIDServiceTest {

    /** Firebase starts the service with a new token: the device is registered (appuser/cadastrar) with the user's university. */
    @Test
    public void aTokenRefreshRegistersTheDeviceWithTheUsersUniversity() throws Exception {
        EventServer server = AppTestSupport.startServer("{\"evento\":{\"ID\":\"242\"},\"appusers\":[]}");
        // Volley's finished-request listener may append while the await loop below streams the
        // list. A copy-on-write list lets both happen without a ConcurrentModificationException.
        List<String> finished = new CopyOnWriteArrayList<>();
        KnApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
        AppSettings.setUniversidadeId(RuntimeEnvironment.getApplication(), "12");

        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);

        // Waits only until the registration request has finished, not for its outcome; the table
        // check that follows shows what the server stored.
        assertTrue(AppTestSupport.await(() -> finished.stream().anyMatch(url -> url.contains("appuser/cadastrar"))));
        // The two sides are compared as Gson trees, so key order inside the row doesn't matter,
        // but the array must hold exactly this one row. ativo is the string "true", not a boolean.
        assertEquals(JsonParser.parseString("[{\"userID\":\"" + FirebaseInstanceId.getInstance().getToken()
                + "\",\"eventoID\":\"242\",\"universidadeID\":\"12\",\"ativo\":\"true\"}]"), AppTestSupport.table(server, "appusers"));
        server.stop();
    }
}
