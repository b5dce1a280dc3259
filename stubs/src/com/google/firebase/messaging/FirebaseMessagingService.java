// Stand-in for Firebase Cloud Messaging's service base class, which needs Google Play services
// and Google's servers. Nothing delivers tokens or messages here; the app's subclass is called
// directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
