package gk.hindi.offline.ChatModule.gcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * this class provides methods to get refresh GCM token
 * subscribe/un-subscribe to chat rooms
 */
public class FcmTokenManager {

    private static final String logTag = FcmTokenManager.class.getSimpleName();

    /**
     * Fetching FCM registration token
     */
    public String getToken() {
        // Returns null when the lookup throws; getToken may also return null before a token has
        // been generated.
        try {
            // [START retrieve_current_token]
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.e(logTag, "GCM Registration Token: " + token);
            return token;
            // [END retrieve_current_token]
        } catch (Exception e) {
            Log.e(logTag, "Failed to complete token refresh", e);
            return null;
        }
    }

    /**
     * Method used to subscribe for topic/channel
     *
     */
    public void subscribeToTopic(String topic) {
        try {
            // [START subscribe_topics]
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
            Log.e(logTag, "Subscribed to topic: " + topic);
            // [END subscribe_topics]
        } catch (Exception e) {
            Log.e(logTag, "Exception in subscribing " + topic);
        }
    }

    /**
     * Method used to Unsubscribe from topic/channel
     *
     * @param topic topic to unsubscribe
     */
    public void unsubscribeFromTopic(String topic) {
        // Unlike subscribeToTopic, exceptions here reach the caller.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/" + topic);
        Log.e(logTag, "Unsubscribed to topic: " + topic);
    }
}
