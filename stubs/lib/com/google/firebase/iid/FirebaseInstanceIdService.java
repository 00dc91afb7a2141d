// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase Instance ID, not served
// here): the service the app extends to hear of a new token. Nothing calls onTokenRefresh on its
// own; a test calls it after FirebaseInstanceId.deleteInstanceId().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
