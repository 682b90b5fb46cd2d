// Stand-in for Firebase's FirebaseInstanceIdService (not served by any registry): a started intent (the host's
// INSTANCE_ID_EVENT) hands on to onTokenRefresh, off the main thread as Firebase does.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(this::onTokenRefresh).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
