/*
 * Logs the new FCM registration token each time Firebase reports a refresh. The token is read
 * again from FirebaseInstanceId and is only written to the debug log.
 */
package gk.hindi.offline.ChatModule.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String logTag = MyInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken  = FirebaseInstanceId.getInstance().getToken();
        Log.d(logTag, "Refreshed token: " + refreshedToken );
    }
}
