/*
 * Wraps the private SharedPreferences file "mychatapp". It stores the signed-in user's profile
 * under fixed keys and keeps three id lists (message ids, exam ids and unread message ids), each
 * as one semicolon-joined string. The constructor creates one Editor that every write reuses, and
 * each write ends with a synchronous commit.
 */
package gk.hindi.offline.ChatModule.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import gk.hindi.offline.ChatModule.network.ChatUser;

public class UserPrefs {

    private String tag = UserPrefs.class.getSimpleName();

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;

    public UserPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("mychatapp", mode);
        editor = prefs.edit();
    }

    private String getUnreadMsgIdString() {
        return prefs.getString("UnReadUserMsgIds", "");

    }

    /**
     * Returns null when no guid is stored; this is how a caller can tell that no user is saved.
     * Otherwise it fills the same shifted ChatUser fields that saveUser writes, with imagePath
     * defaulting to "" and authenticity to "0".
     */
    public ChatUser getUser() {
        if (prefs.getString("guid", null) != null) {
            String guid = prefs.getString("guid", null);
            String name = prefs.getString("name", null);
            String email = prefs.getString("email", null);
            String token = prefs.getString("token", null);
            String imagePath = prefs.getString("imagePath", "");
            String authenticity = prefs.getString("authenticity", "0");

            ChatUser user = new ChatUser();
            user.setName(guid);
            user.setAddress(email);
            user.setEmail(name);
            user.setStatus(token);
            user.setPhone(imagePath);
            user.setBio(authenticity);

            return user;
        } else {
            return null;
        }
    }

    public void saveUser(ChatUser user) {
        // A user whose name, which holds the guid, is empty is not stored at all, and a null name
        // throws here.
        if (!user.getName().equals("")) {
            editor.putString("guid", user.getName());
            editor.putString("name", user.getEmail());
            editor.putString("token", user.getStatus());
            editor.putString("authenticity", user.getBio());
            editor.putString("email", user.getAddress());
            editor.putString("imagePath", user.getPhone());
            editor.commit();

            Log.e(tag, "User is stored in shared preferences. " + user.getEmail() + ", " + user.getAddress());
        }
    }

    /**
     * Appends the id only if it is not already in the list. With "a;b" stored, adding "c" gives
     * "a;b;c", and adding "b" changes nothing.
     */
    public void addMessageId(String id) {
        String strId = prefs.getString("IdForMessages", "");
        String[] strArray = strId.split(";");

        for (String str : strArray) {
            if (str.equals(id)) {
                return;
            }
        }
        if (!strId.equals("")) {
            strId = strId + ";" + id;
        } else
            strId = id;
        editor.putString("IdForMessages", strId);
        editor.commit();
    }

    public void clearNotifications() {
        editor.putString("notifications", "");
        editor.commit();
    }


    public void addRankerExamId(String id) {
        String strId = prefs.getString("IdForRankerExam", "");
        String[] strArray = strId.split(";");

        for (String str : strArray) {
            if (str.equals(id)) {
                return;
            }
        }
        if (!strId.equals("")) {
            strId = strId + ";" + id;
        } else
            strId = id;
        editor.putString("IdForRankerExam", strId);
        editor.commit();
    }

    /**
     * Unlike addMessageId, this method does not check for duplicates, so the same id can be stored
     * more than once.
     */
    public void addUnreadMsgId(String msgId) {
        String strId = getUnreadMsgIdString();
        if (!strId.equals("")) {
            strId = strId + ";" + msgId;
        } else
            strId = msgId;
        editor.putString("UnReadUserMsgIds", strId);
        editor.commit();
    }

    /**
     * Splitting an empty stored string gives a one-element array holding "", so callers get a
     * non-empty array even when no id was saved. The same holds for the other two getters.
     */
    public String[] getMessageIds() {
        String strId = prefs.getString("IdForMessages", "");
        return strId.split(";");
    }

    public void removeUnreadMsgId(String msgId) {
        // Removes every stored copy of exactly this id; other ids, longer ones included, stay.
        String strId = "";
        for (String str : getUnreadMsgIdString().split(";")) {
            if (!str.equals(msgId) && !str.equals("")) strId = strId.equals("") ? str : strId + ";" + str;
        }
        editor.putString("UnReadUserMsgIds", strId);
        editor.commit();
    }

    public String[] getRankerExamIds() {
        String strId = prefs.getString("IdForRankerExam", "");
        return strId.split(";");
    }

    public String[] getUnreadMsgIds() {
        String strId = prefs.getString("UnReadUserMsgIds", "");
        return strId.split(";");
    }

    /**
     * Removes every key in this preferences file in one commit, so the user and all three id lists
     * go together.
     */
    public void clearSession(){
        editor.clear();
        editor.commit();
    }
}
