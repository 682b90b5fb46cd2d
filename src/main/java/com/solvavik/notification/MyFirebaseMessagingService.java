/*
 * Turns incoming push payloads into system notifications for the current event. Payloads arrive
 * either as a raw intent, whose String extras handleIntent copies into a map, or as a
 * RemoteMessage whose data map onMessageReceived forwards; both paths check AppInfo.isPushEnabled
 * before calling showNotification. showNotification reads the payload keys and drops messages that
 * lack a type or event, belong to another event or fall in a category the user switched off in
 * AppSettings. For the rest it picks the screen to open, a notification id and a large icon, and
 * posts the notification on the KN_CHANNEL channel.
 */
package com.solvavik.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.helpers.UniversidadeHelper;
import app.settings.AppSettings;
import app.util.AppInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.solvavik.activity.home.HomeActivity;
import com.solvavik.activity.jogo.JogoActivity;
import com.solvavik.activity.jogos.JogosActivity;
import com.solvavik.activity.noticias.NoticiasActivity;
import com.solvavik.general.KnApplication;
import com.solvavik.lhesp2020.R;
import com.solvavik.models.Universidade;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void handleIntent(Intent intent) {

        // super is not called, so each intent with extras is handled here directly; extras that
        // are not Strings are left out of the map.
        if (intent.getExtras() != null && AppInfo.isPushEnabled()) {

            Map<String, String> data = new HashMap<String, String>();
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);

                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }

            this.showNotification(data);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("MyFirebaseService", "Chegou!");

        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseService", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        if (AppInfo.isPushEnabled()) {
            // Only data payloads produce a notification; a message with just a notification part
            // is logged and dropped.
            if (remoteMessage.getData().size() > 0) {
                showNotification(remoteMessage.getData());
            }
        }

    }

    public void showNotification(Map<String, String> data) {

        // Any exception thrown below is caught at the end and logged, and no notification is shown
        // for that payload.
        if (data != null) {

            try {

                String evento = null;
                String jogoId = null;
                String msg = null;
                String title = null;
                String tipo = null;

                if (data.containsKey("evento"))
                    evento = data.get("evento");
                if (data.containsKey("jogoId"))
                    jogoId = data.get("jogoId");
                if (data.containsKey("msg"))
                    msg = data.get("msg");

                // The title falls back to the gcm.notification.title key, which can be present
                // when the map was built from raw intent extras.
                if (data.containsKey("title"))
                    title = data.get("title");
                else if (data.containsKey("gcm.notification.title"))
                    title = data.get("gcm.notification.title");

                if (data.containsKey("tipo"))
                    tipo = data.get("tipo");

                // The builder is set up before the filters below, so an early return just discards
                // it; its channel id must match the channel created further down.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),"KN_CHANNEL")
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(title)
                        .setContentText(msg);

                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(msg);
                mBuilder.setStyle(bigText);
                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                // Type and event are both required; a payload missing either is dropped without a
                // log.
                if (TextUtils.isEmpty(tipo))
                    return;

                if (TextUtils.isEmpty(evento))
                    return;

                /* VERIFICA SE É DO EVENTO ATUAL */
                if (evento.equals(AppInfo.getEventId()) == false)
                    return;

                Intent intent = null;
                // Stays 1 unless a game type replaces it with the game id plus one, so all
                // non-game messages share id 1 and each replaces the previous one still showing.
                int notificationId = 1;

                switch (tipo) {

                    case "jogoIni":

                        if (AppSettings.isNotificationStartEnabled(getApplicationContext()) == false)
                            return;

                        try {
                            // Example: jogoId "41" gives id 42 and opens the game screen with
                            // jogo_id "41"; a null or non-numeric jogoId throws, falls back to 1
                            // and opens the game list, as does jogoId "0".
                            notificationId = Integer.valueOf(jogoId);
                            notificationId++;
                        } catch (Exception e) {
                            notificationId = 1;
                        }

                        if (notificationId == 1) {
                            intent = new Intent(this, JogosActivity.class);
                        } else {
                            Log.d("MyFirebaseService", "Notification id: " + notificationId);
                            intent = new Intent(this, JogoActivity.class);
                            Bundle bundle = new Bundle();
                            // The game id is passed on as the original String, not the parsed
                            // number.
                            bundle.putSerializable("jogo_id", jogoId);
                            intent.putExtras(bundle);
                        }

                        break;

                    case "jogoFim":

                        // Same id and target logic as jogoIni, gated by the end-of-game setting
                        // instead.
                        if (AppSettings.isNotificationEndEnabled(getApplicationContext()) == false)
                            return;

                        try {
                            notificationId = Integer.valueOf(jogoId);
                            notificationId++;
                        } catch (Exception e) {
                            notificationId = 1;
                        }

                        if (notificationId == 1) {
                            intent = new Intent(this, JogosActivity.class);
                        } else {
                            Log.d("MyFirebaseService", "Notification id: " + notificationId);
                            intent = new Intent(this, JogoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("jogo_id", jogoId);
                            intent.putExtras(bundle);
                        }

                        break;

                    case "geral":


                        // General messages and the rate prompt are both gated by the same "other"
                        // setting.
                        if (AppSettings.isNotificationOtherEnabled(getApplicationContext()) == false)
                            return;

                        intent = new Intent(this, HomeActivity.class);
                        break;

                    case "noticias":

                        if (AppSettings.isNotificationNewsEnabled(getApplicationContext()) == false)
                            return;

                        intent = new Intent(this, NoticiasActivity.class);
                        break;

                    case "rate":

                        if (AppSettings.isNotificationOtherEnabled(getApplicationContext()) == false)
                            return;

                        // Opens the store listing for this app's own package through the market
                        // scheme.
                        Uri uri = Uri.parse("market://details?id=" + KnApplication.getInstance().getPackageName());
                        intent = new Intent(Intent.ACTION_VIEW, uri);

                        // NO_HISTORY keeps the store screen out of the history stack once the user
                        // leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        break;

                }

                // An unknown tipo leaves intent null, so the notification is still posted but has
                // no tap action and no auto-cancel.
                if (intent != null) {

                    // Home sits under the target screen, so Back from the opened screen lands on
                    // home; NEW_TASK is needed because the stack is started from a service.
                    Intent homeIntent = new Intent(KnApplication.getInstance().getApplicationContext(), HomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent[] intentArray = new Intent[2];
                    intentArray[0] = homeIntent;
                    intentArray[1] = intent;

                    // notificationId doubles as the request code, so different games get separate
                    // PendingIntents, while UPDATE_CURRENT refreshes the extras of one with the
                    // same code.
                    PendingIntent pendingIntent = PendingIntent.getActivities(this,
                            notificationId, intentArray,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setAutoCancel(true);

                }

                Bitmap bitmap;

                Universidade universidade = UniversidadeHelper.getInstance().findById(AppSettings.getUniversidadeId(getApplicationContext()));

                // Only game start and end notifications fetch a remote image, and only when the
                // stored university id resolves to a known university.
                if (universidade != null && (tipo.equals("jogoFim") || tipo.equals("jogoIni"))) {

                    String url = "http://scoreboard.example/index.php?r=site/ImagemNotificacao&json={\"eventoID\":selected_evento_id, \"universidadeID\":{UNI_ID}}";

                    // As in the token registration, the ids are inserted as raw JSON values.
                    url = url.replace("selected_evento_id", AppInfo.getEventId());
                    url = url.replace("{UNI_ID}", universidade.mId);

                    try {
                        FutureTarget<Bitmap> futureTarget = Glide
                                .with(this.getApplicationContext())
                                .load(url)
                                .asBitmap()
                                .into(50, 50);

                        // get() blocks until Glide has loaded the image scaled to 50x50; any
                        // failure falls back to the bundled icon.
                        bitmap = futureTarget.get();
                    } catch (Exception e) {
                        bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
                    }

                } else {
                    bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
                }

                mBuilder.setLargeIcon(bitmap);

                // The id of the channel.
                String id = "KN_CHANNEL";

                // Channels exist only from Android O on; creating the channel again with the same
                // id before each notify does not add a second one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The user-visible name of the channel.
                    CharSequence name = "Sports";
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mChannel = new NotificationChannel(id, name, importance);

                    NotificationManagerCompat.from(this).createNotificationChannel(mChannel);
                }

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // Posting with an id already showing replaces that notification.
                notificationManager.notify(notificationId, mBuilder.build());

            } catch (Exception e) {
                Log.e("MyFirebaseService", "Error during notification : " + e.toString());
            }


        }

    }
}
