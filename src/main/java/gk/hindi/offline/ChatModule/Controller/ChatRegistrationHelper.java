/*
 * Registers a signed-in Google account with the chat server and, when that succeeds, opens the
 * screen the sign-in began from. register reads an FCM token, subscribes to the room's topic, and
 * sends the account, token and app id; the reply arrives through onResult, which depends on the
 * origin that register stored earlier. If the token is missing, an error dialog is shown and no
 * request is sent, and a failed request shows a login failure dialog.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.ChatModule.dialog.AlertDialogHelper;
import gk.hindi.offline.ChatModule.gcm.FcmTokenManager;
import gk.hindi.offline.ExamTest.RankerExamActivity;
import gk.hindi.offline.LaunchTarget;
import gk.hindi.offline.R;

public class ChatRegistrationHelper implements ChatApi.ChatCallback{

    Context context;
    ChatApi request;
    String fcmToken;
    GoogleSignInAccount account;
    LaunchTarget origin;

    public ChatRegistrationHelper(Context context) {
        this.context = context;
        request = new ChatApi(this);
    }

    /**
     * Account and origin are saved in fields first, because onResult uses the origin later to
     * choose where to go.
     */
    public void register(GoogleSignInAccount account, LaunchTarget origin) {
        this.account = account;
        FcmTokenManager manager = new FcmTokenManager();
        fcmToken = manager.getToken();
        this.origin = origin;

        // The topic name is "topic_" followed by the room id string; the subscription is made even
        // when the token turns out to be empty.
        manager.subscribeToTopic("topic_" + context.getString(R.string.roomID));

                if (fcmToken != null && !fcmToken.equals("")) {
            request.dispatch("RegisterChatUserWithGoogle", account, fcmToken, context.getString(R.string.AppID));
        } else {

            new AlertDialogHelper().showAlert(context, "FCM Error", "Error in registering FCM Server");
        }
    }

    @Override
    public void onResult(String tag, Object... obj) {
        switch (tag) {
            case "RegisterChatUserWithGoogle":
                Intent intent;
                // Ranker opens the exam screen, and Chat opens the chat home with the room id and
                // name as extras; any other origin returns and no screen is started.
                switch (origin) {
                    case Ranker:
                        intent = new Intent(context, RankerExamActivity.class);
                        break;
                    case Chat:
                        intent = new Intent(context, ChatHomeTabActivity.class);
                        intent.putExtra("chat_room_id", context.getString(R.string.roomID));
                        intent.putExtra("chat_room_name", "GK Hindi discussion");
                        break;
                    default:
                        return;
                }
                context.startActivity(intent);
                break;
            case "GetChatUserDetail":
                // The first result object is expected to be a ChatUser and is saved as the current
                // user.
                MyApplication.getInstance().getUserPrefs().saveUser((ChatUser) obj[0]);
                break;

        }

    }

    @Override
    public void onError(String tag, Object... obj) {
        // Every failed request, whatever its tag, shows the same network message.
        new AlertDialogHelper().showAlert(context,
                "Login Failed", "Network Issue. Please try later.");
    }

}
