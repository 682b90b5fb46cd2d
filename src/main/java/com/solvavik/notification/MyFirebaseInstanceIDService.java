/*
 * Registers this device's refreshed Firebase messaging token with the backend so pushes can reach
 * it. onTokenRefresh reads the new token and hands it, with status "true", to updateUserOnServer,
 * which fills a JSON template with the token, the stored university id and the current event id,
 * appends it to the request URL and posts it through RequestHelper.
 */
package com.solvavik.notification;

import android.util.Log;

import app.network.RequestHelper;
import app.settings.AppSettings;
import app.util.AppInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("MyFirebaseInstance", "Refreshed token: " + refreshedToken);

        // The boolean result is ignored here, so a failed post is only logged.
        this.updateUserOnServer(refreshedToken, "true");

    }


    public boolean updateUserOnServer(String userId, String status) {

        Log.d("MyFirebaseInstance", "Sending : " + AppSettings.getUniversidadeId(getApplicationContext()));

        RequestHelper requestHelper = new RequestHelper();

        String urlBase = "https://backend.example/?r=appuser/cadastrar&json=";
        // Event, university and status placeholders sit outside quotes and go in as raw JSON
        // values; e.g. token abc, university 3, event 7 and status true give
        // {"userID":"abc","eventoID":7,"universidadeID":3,"ativo":true}.
        String jsonBase = "{\"userID\":\"{USER_ID}\",\"eventoID\":selected_evento_id,\"universidadeID\":{UNI_ID},\"ativo\":{STATUS}}";

        jsonBase = jsonBase.replace("{USER_ID}", userId);
        jsonBase = jsonBase.replace("{UNI_ID}", AppSettings.getUniversidadeId(getApplicationContext()));
        jsonBase = jsonBase.replace("{STATUS}", status);
        jsonBase = jsonBase.replace("selected_evento_id", AppInfo.getEventId());

        String url = urlBase + jsonBase;
        Log.d("MyFirebaseInstance", "URL : " + url);

        requestHelper.postJsonObject(url);

        // Success is judged only by the helper's error flag once the post call returns.
        if (requestHelper.hasErrorFlag()) {

            Log.d("MyFirebaseInstance", "Error to update user");
            return false;
        } else {
            Log.d("MyFirebaseInstance", "User updated");
            return true;
        }

    }

}
