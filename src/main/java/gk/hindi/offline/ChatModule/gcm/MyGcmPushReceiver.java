/*
 * Receives Firebase data messages and routes each one by its numeric flag: 3 updates the stored
 * user profile, 1 is a personal chat message, 2 is a chat room message and 4 is a reply. Chat
 * messages are parsed from the JSON in the data field into ChatRequest and ChatUser objects. When
 * the matching screen is open, they reach it as a local broadcast; otherwise a notification may be
 * posted through GcmNotifier. Replies take an extra step: ChatApi is asked for the message by ID,
 * and onResult posts the notification built from its response. Parse failures are logged, and room
 * pushes also show them as a toast.
 */
package gk.hindi.offline.ChatModule.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.Controller.ChatMessageFragment;
import gk.hindi.offline.ChatModule.Controller.PersonalChatActivity;
import gk.hindi.offline.ChatModule.Controller.ReplyActivity;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatUser;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmPushReceiver extends FirebaseMessagingService implements ChatApi.ChatCallback {

    private static final String logTag = MyGcmPushReceiver.class.getSimpleName();
    /**
     * Replaced by a new GcmNotifier for the given context on every notification.
     */
    private GcmNotifier notificationHelper;
    /**
     * Holds the last reply message handed to ChatApi.
     */
    ChatRequest pendingMessage;

    /**
     * Showing text notification, the room ID is used as notification ID
     */
    private void showNotification(Context context, String title, String message, String createdAt, Intent intent, String roomID) {
        notificationHelper = new GcmNotifier(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // roomID becomes GcmNotifier's notification id and PendingIntent request code, so it must
        // be a numeric string.
        notificationHelper.showNotification(title, message, createdAt, intent, roomID);
    }

    private void showNotificationOnChannel(Context context, String title, String message, String createdAt, Intent intent, String imageURL, String roomID) {
        notificationHelper = new GcmNotifier(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showNotificationOnChannel(title, message, createdAt, intent, imageURL, roomID);
    }

    /**
     * process store user push notification
     */
    private void processStoreUser(String title, Boolean isBackground, String data) {

        // All five keys are required; a missing one throws before saveUser, so the stored user is
        // left as it was. The title and isBackground arguments are not read.
        ChatUser user = MyApplication.getInstance().getUserPrefs().getUser();
        try {
            JSONObject mObj = new JSONObject(data);
            // The keys map onto the user's setters as written: name to email, authenticity to bio,
            // gcm to status, imagePath to phone, and email to address.
            user.setEmail(mObj.getString("name"));
            user.setBio(mObj.getString("authenticity"));
            user.setStatus(mObj.getString("gcm"));
            user.setPhone(mObj.getString("imagePath"));
            user.setAddress(mObj.getString("email"));
            MyApplication.getInstance().getUserPrefs().saveUser(user);
        }
        catch (JSONException e) {
            Log.e("GCM: processStoreUser:", data+"\n"+e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * processing personal chat push notification
     *
     * @throws JSONException
     */
    private void processPersonalChatPush(String title, boolean isBackground, String data) throws JSONException {

        // A personal push flagged as background is dropped entirely; nothing is saved or shown.
        if (!isBackground) {
            JSONObject chatData = new JSONObject(data);

            JSONObject mObj = chatData.getJSONObject("message");

            ChatRequest message = new ChatRequest();
            // Message processing
            message.setResponse(mObj.getString("message"));
            message.setMessage(mObj.getString("messageID"));
            message.setQuery(mObj.getString("createdAt"));

            String userId = mObj.getString("userID");
            message.setSessionId(userId);
            // Recipient user processing
            JSONObject userParams = chatData.getJSONObject("USER");
            ChatUser recipientUser = new ChatUser();
            // The sender ID becomes the user's name, which later keys the unread list. Website is
            // always set to Friend.
            recipientUser.setName(userId);
            recipientUser.setEmail(userParams.getString("name"));
            recipientUser.setBio(userParams.getString("authenticity"));
            recipientUser.setStatus(userParams.getString("gcm"));
            recipientUser.setWebsite("Friend");
            recipientUser.setPhone(userParams.getString("imagePath"));

            message.setUser(recipientUser);

            // The message is saved before the branch, so it is stored whether it is broadcast or
            // shown as a notification.
            MyApplication.getInstance().getMessageDatabase().saveMessage(message);

            // An open personal chat screen receives the message as a type 1 broadcast and no
            // notification is shown.
            if (PersonalChatActivity.isActive) {
                Intent pushNotification = new Intent("pushPersonalNotification");
                pushNotification.putExtra("type", 1);
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(MyGcmPushReceiver.this).sendBroadcast(pushNotification);
            } else {

                // Records the sender's ID as having unread messages.
                MyApplication.getInstance().getUserPrefs().addUnreadMsgId(message.getUser().getName());

                Intent resultIntent = new Intent(getApplicationContext(), PersonalChatActivity.class);
                resultIntent.putExtra("RecipientUser", message.getUser());

                // Text and image share one string, split at ImageURL=>. For "Look
                // ImageURL=><url>", part 0 ("Look ") is shown and part 1 is loaded as the picture.
                // If nothing follows the marker, split drops the trailing empty string and leaves
                // one part, so the whole text is shown, marker included.
                String[] imageURLS = message.getResponse().split("ImageURL=>");
                if (imageURLS.length > 1) {
                    // The fixed id 80121 puts every personal chat in one notification slot, so
                    // each new message replaces the previous one.
                    showNotificationOnChannel(getApplicationContext(), title, message.getUser().getEmail() + " : " + imageURLS[0], message.getQuery(), resultIntent, imageURLS[1], "80121");
                } else {
                    showNotification(getApplicationContext(), title, message.getUser().getEmail() + " : " + message.getResponse(), message.getQuery(), resultIntent, "80121");
                }
            }
        }
    }

    /**
     * Managing push notification for reply and chat room
     */
    private void showReplyNotification(String title, boolean isReply, String chatRoomId, ChatRequest new_message, ChatRequest MyMessage) {
        // ReplyActivity receives the room ID, a clear_notification extra and new_message. The
        // shown text and time come from MyMessage.
        Intent resultIntent = new Intent(getApplicationContext(), ReplyActivity.class);
        resultIntent.putExtra("chat_room_id", chatRoomId);
        resultIntent.putExtra("clear_notification", "true");
        resultIntent.putExtra("MyMessage", new_message);

        String[] imageURLS = MyMessage.getResponse().split("ImageURL=>");
        // Replies use the message ID as the notification id, giving one entry per message. Room
        // pushes use the room ID, giving one entry per room. Both must be numeric.
        if (imageURLS.length > 1) {
            showNotificationOnChannel(getApplicationContext(), title, MyMessage.getUser().getEmail() + " : " + imageURLS[0], MyMessage.getQuery(), resultIntent, imageURLS[1], (isReply ? new_message.getMessage() : chatRoomId));
        } else {
            showNotification(getApplicationContext(), title, MyMessage.getUser().getEmail() + " : " + MyMessage.getResponse(), MyMessage.getQuery(), resultIntent, (isReply ? new_message.getMessage() : chatRoomId));
        }
    }

    /**
     * processing chat room/reply notification
     */
    private void processChatRoomPush(String title, boolean isBackground, String data, boolean isReply) {
        try {
            JSONObject chatData = new JSONObject(data);

            JSONObject mObj = chatData.getJSONObject("message");
            String strMessageId = mObj.getString("messageID");
            String chatRoomId = mObj.getString("room");
            // A reply for a room that is not in the stored ID list returns here, before the rest
            // of the JSON is read.
            if (isReply == true && !isSubscribedToRoom(chatRoomId)) return;

            ChatRequest message = new ChatRequest();
            // Message processing
            message.setResponse(mObj.getString("message"));
            message.setMessage(strMessageId);
            message.setQuery(mObj.getString("createdAt"));
            // Unlike personal pushes, room pushes also require requestId; if it is missing,
            // control goes to the JSONException handler.
            message.setRequestId(mObj.getString("requestId"));

            // User sending message
            JSONObject userParams = chatData.getJSONObject("USER");
            ChatUser recipientUser = new ChatUser();
            recipientUser.setName(userParams.getString("id"));
            recipientUser.setEmail(userParams.getString("name"));
            recipientUser.setBio(userParams.getString("authenticity"));
            recipientUser.setStatus(userParams.getString("gcm"));
            recipientUser.setPhone(userParams.getString("imagePath"));

            message.setUser(recipientUser);
            // Which screen counts as open depends on the kind of push: ReplyActivity for replies,
            // ChatMessageFragment for room messages.
            if (isReply ? ReplyActivity.active : ChatMessageFragment.isForeground) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                // The open screen receives type 2 along with the message, the room ID and the
                // title.
                pushNotification.putExtra("type", 2);
                pushNotification.putExtra("MyMessage", message);
                pushNotification.putExtra("chat_room_id", chatRoomId);
                pushNotification.putExtra("title", title);
                LocalBroadcastManager.getInstance(MyGcmPushReceiver.this).sendBroadcast(pushNotification);

            } else {
                // A room message that is neither flagged background nor a reply shows nothing when
                // its screen is closed.
                if (isBackground || isReply) {
                    // app is in background. show the message in notification try
                    if (isReply) {
                        // The notification is posted later, in onResult, from the message ChatApi
                        // returns.
                        ChatApi api = new ChatApi(this);
                        pendingMessage = message;
                        api.dispatch("GetMessageByID", chatRoomId, message);
                    } else if (!message.getUser().getName().equals(MyApplication.getInstance().getUserPrefs().getUser().getName()))
                        showReplyNotification(title, isReply, chatRoomId, message, message);
                }
                // don't show notification when message is from user himself
             }

        } catch (JSONException e) {
            Log.e("GCM:processChatRoomPush", data + "\n" + e.getMessage());
            // Both handlers log the raw data and show the error text to the user.
            showToast("Json parse error: " + e.getMessage());

        } catch (Exception e) {
            Log.e("GCM:processChatRoomPush", "exception\n" + data + "\n" + e.getMessage());
            showToast("Exception error: " + e.getMessage());
        }
    }

    /**
     * Pushes arrive on the messaging thread, which has no looper, so the toast is shown on the main
     * thread.
     */
    private void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isSubscribedToRoom(String roomId) {
        // Scans the whole stored list without stopping early; an empty list gives false.
        boolean result = false;
        String[] roomList = MyApplication.getInstance().getUserPrefs().getMessageIds();
        for (String room : roomList)
            if (room.equals(roomId))
                result = true;
        return result;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        // Messages carrying a notification payload are not handled here
        if (message.getNotification() != null)
            return;
        // Each of title, is_background, flag and data must be present, because toString on a
        // missing key throws.
        Map rawData = message.getData();
        String title = rawData.get("title").toString();
        // Boolean.valueOf gives true only for "true" in any letter case; any other text gives
        // false.
        Boolean isBackground = Boolean.valueOf(rawData.get("is_background").toString());
        String flag = rawData.get("flag").toString();
        String data = rawData.get("data").toString();

        Log.d(logTag, "From: " + from);
        Log.d(logTag, "title: " + title);
        Log.d(logTag, "isBackground: " + isBackground);
        Log.d(logTag, "flag: " + flag);
        Log.d(logTag, "data: " + data);

        if (flag == null)
            return;

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        // flag must be a decimal integer. Values other than 1 to 4 are ignored.
        switch (Integer.parseInt(flag)) {
            case 3:
                processStoreUser(title, isBackground, data);
                break;
            case 1:
                try {
                    processPersonalChatPush(title, isBackground, data);
                } catch (JSONException e) {
                    Log.e("GCM:onMessageReceived", data+"\n"+e.getMessage());
                    e.printStackTrace();
                }
                break;
            case 2:
                processChatRoomPush(title, isBackground, data, false);
                break;
            case 4:
                // A reply runs the same parser as a room message, with isReply set to true.
                processChatRoomPush(title, isBackground, data, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(String flag, Object... response) {
        // The string flag is first mapped to an int case. Unknown flags keep -1 and do nothing.
        int resultId = -1;
        switch (flag) {
            case "GetMessageByID":
                resultId = 0;
                break;
        }
        switch (resultId) {
            case 0:
                // Element 0 is taken as the requested message and element 1 as the message to
                // show. Element 0's ID is used as both the room ID extra and the notification id.
                ChatRequest myMessage = (ChatRequest) response[0];
                ChatRequest message = (ChatRequest) response[1];
                showReplyNotification("New Message", true, myMessage.getMessage(), myMessage, message);
                break;
        }
    }

    @Override
    public void onError(String flag, Object... params) {
        // Every failed request shows the same toast, whatever its flag.
        Toast.makeText(getApplicationContext(), "Network Problem", Toast.LENGTH_LONG).show();
    }
}
