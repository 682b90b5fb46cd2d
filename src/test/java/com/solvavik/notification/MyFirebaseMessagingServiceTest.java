/*
 * Delivers Firebase data messages to the messaging service and reads back what the notification
 * manager shows. One test checks that a game-start message is posted and, when tapped, opens the
 * game above the home screen. The other checks that two messages are dropped: one for another
 * event and one of a kind the user switched off.
 */
package com.solvavik.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.settings.AppSettings;

import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.jogo.JogoActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The push service hands the app a message: an intent whose extras are the message's data (key, value, ...). */
    private List<Notification> push(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read as key, value pairs; an odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Returns every notification posted so far in the test, not just this message's, so a
        // later push's result also includes earlier ones.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void gameStartMessageIsPostedAndOpensThatGameOverHome() {
        AppSettings.setNotificationStartEnabled(app, true);

        // Event 242 is accepted here while 243 is dropped in the next test, so 242 acts as the
        // app's own event.
        List<Notification> posted = push("evento", "242", "tipo", "jogoIni", "jogoId", "1001", "title", "Começou!", "msg", "Unicamp x USP");

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("KN_CHANNEL", notification.getChannelId());
        assertEquals("Começou!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Unicamp x USP", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap starts a stack of activities, with HomeActivity at the bottom and JogoActivity
        // on top, so Back from the game lands on home. The message's jogoId reaches the game as
        // the jogo_id extra.
        Intent[] tap = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(HomeActivity.class.getName(), tap[0].getComponent().getClassName());
        assertEquals(JogoActivity.class.getName(), tap[1].getComponent().getClassName());
        assertEquals("1001", tap[1].getStringExtra("jogo_id"));
    }

    @Test
    public void anotherEventAndASwitchedOffKindAreIgnored() {
        AppSettings.setNotificationStartEnabled(app, true);
        AppSettings.setNotificationEndEnabled(app, false);

        // This message is for the wrong event. Start messages are enabled, so only the event ID
        // can explain the empty result.
        assertTrue(push("evento", "243", "tipo", "jogoIni", "jogoId", "1001", "title", "Começou!", "msg", "x").isEmpty());

        // This message has the right event, but it is an end message and end notifications are
        // off. Because posted notifications accumulate, an empty result here also confirms that
        // the first push posted none.
        assertTrue(push("evento", "242", "tipo", "jogoFim", "jogoId", "1001", "title", "Fim", "msg", "x").isEmpty());
    }
}
