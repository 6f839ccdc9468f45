/*
 * Sends chat, relation, exam-result and image-upload operations as POST requests through Volley to
 * one endpoint and reports each outcome to a single ChatCallback. Callers pass an operation name
 * and positional arguments to dispatch, which casts them and calls the matching private method.
 * Each method builds an outer JSON body of requestID, function and data, where data is itself a
 * JSON object stored as a string. The response is trimmed by extractJson and parsed into
 * ChatRequest or ChatUser objects or plain strings. registerGoogleUser saves the signed-in user to
 * the app's user prefs, and most other methods read that saved user to fill the body, so
 * registration has to happen first.
 */
package gk.hindi.offline.ChatModule.network;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import gk.hindi.offline.ChatModule.Common.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatApi {

    /**
     * Receives every result and error from this instance; since all operations share it, the type
     * string passed back is what tells one operation's reply from another's.
     */
    private ChatApi.ChatCallback callback;

    public ChatApi(ChatApi.ChatCallback callback) {
        this.callback = callback;
    }


    /**
     * In both methods type is the operation name, and the data items differ per operation. For
     * errors the first item is usually a message, which can be null when Volley gives no message.
     */
    public interface ChatCallback {
        void onResult(String type, Object... data);
        void onError(String type, Object... data);

    }


    /**
     * data is positional and is cast without checks: a wrong type throws ClassCastException and a
     * short array throws ArrayIndexOutOfBoundsException on the caller's thread, before any request
     * is queued. A name matching no case sends nothing and calls no callback.
     */
    public void dispatch(String function,Object... data){
        String id, rank, isSub ;
        switch (function){
            case "GetAllCategory":
                break;
            case "GetChatGroupInCategory":
                break;
            // Both paginated names go to the same method. The name passed through is the only
            // difference, and it is used both as the request's function and as the callback type.
            case "GetChatMessagesPaginated":
                id = (String) data[0];
                rank = (String) data[1];
                isSub = (String) data[2];
                getChatMessagesPaginated(id, rank, isSub, function);
                break;
            case "GetChatMessagesPaginatedSortByLike":
                id = (String) data[0];
                rank = (String) data[1];
                isSub = (String) data[2];
                getChatMessagesPaginated(id, rank, isSub, function);
                break;
            case "RegisterChatUserWithGoogle":
                // Expects the signed-in account, then a push token, then an app id.
                registerGoogleUser((GoogleSignInAccount)data[0],(String)data[1],(String)data[2]);
                break;
            case "CreateChatGroup":
                break;
            case "CreateMessageChatUser":
                createMessageChatUser((String)data[0],(String)data[1],(String)data[2],(String)data[3]);
                break;
            case "GetMessageByID":
                // The ChatRequest in data[1] is not sent to the server; it is handed back with the
                // result so the caller can tell which item asked.
                getMessageById((String)data[0],(ChatRequest)data[1]);
                break;
            case "GetChatUserDetail":
                getChatUserDetail((String)data[0]);
                break;
            case "RateChatMessageChatUser":
                rateChatMessage((String)data[0],(String)data[1],(String)data[2]);
                break;
            case "Uploadimage":
                // Expects a Bitmap, a Uri and an app id. The Uri is only echoed back in the
                // result.
                uploadImage((Bitmap)data[0],(Uri)data[1],(String)data[2]);
                break;
            case "ReportChatUserSpam":
                reportChatUserSpam((String)data[0],(String)data[1]);
                break;
            case "FBCon":
                // The name "FBCon" routes to submitRating with message, user name and type.
                submitRating((String) data[0], (String) data[1], (String) data[2]);
                break;
            case "GetPersonalChatMessagesPaginated":
                getPersonalChatMessagesPaginated((String) data[0], (String) data[1]);
                break;
            case "CreatePersonalMessageChatUser":
                createPersonalMessageChatUser((String) data[0], (String) data[1], (String) data[2], (String) data[3]);
                break;
            case "CreateRelation":
                createRelation((String) data[0], (String) data[1]);
                break;
            case "GetChatUserRelation":
                getChatUserRelation((String) data[0]);
                break;
            case "GetAppRanckerExamResultForUser":
                getAppRankerExamResult((String) data[0], (String) data[1], (String) data[2]);
                break;
            case "FeedUserExamResult":
                // Six strings in this order: id, examId, correct, wrong, notAttempted, appId. The
                // userID sent in the body is the saved user's name.
                feedUserExamResult((String) data[0], (String) data[1], (String) data[2], (String) data[3], (String) data[4], (String) data[5]);
                break;
            case "GetRanckersAllExamResult":
                getRankersAllExamResult((String) data[0], (String) data[1]);
                break;
        }
    }


    // The chat API address: the system property chat.api.url, read at each request
    static String apiUrl() {
        // The property is read each time a request is built, so changing it affects only requests
        // created afterwards. The second argument is the fallback when it is unset.
        return System.getProperty("chat.api.url", "https://api.quiz-chat.example/qp");
    }

    // Drops anything before the first opening bracket of the JSON payload
    public String extractJson(String data) {
        // Picks the kind of bracket that closes last, then cuts at the first one of that kind.
        // Example: in "OK[{\"a\":1}]" the last "}" is at 9 and the last "]" at 10, so it searches
        // for "[" and returns the text from index 2.
        int index = data.indexOf(data.lastIndexOf("}") > data.lastIndexOf("]") ? "{" : "[");
        // With no bracket at all both last indexes are -1, the search for "[" fails, and the text
        // comes back unchanged. A reply such as "NoResult" is then left for the parser to reject.
        if (index < 0) return data;
        return data.substring(index);
    }

    /**
     * Uses a requestID supplied by the caller, so the same id appears in the body and in the
     * callbacks that match replies to pending messages.
     */
    private HashMap<String, String> buildParams(String function, String requestID) {
        HashMap<String, String> params = new HashMap<>();
        params.put("requestID", requestID);
        params.put("function", function);
        return params;
    }
    /**
     * A fresh random UUID per call. The body is built from this same map, so a Volley retry of
     * this request sends the same id.
     */
    private HashMap<String, String> newRequestParams(String function){
        HashMap<String, String> params = new HashMap<>();
        params.put("requestID", UUID.randomUUID().toString());
        params.put("function", function);
        return params;
    }

    /**
     * Serves both paginated message lists. It sends the room or message id, the rank to page from
     * and isSub, and returns one ChatRequest per message with its sender attached.
     */
    private void getChatMessagesPaginated(String id, String rank, String isSub, String function) {
        // Read once when the request is built, but getName is only called later in getBody, so a
        // saved user must exist by the time Volley sends.
        ChatUser chatUser = MyApplication.getInstance().getUserPrefs().getUser();
        final HashMap<String, String> params = newRequestParams(function);
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String jsonStr = extractJson(response);
                final ArrayList<ChatRequest> responses = new ArrayList<>();
                try {
                    // The reply must be an array whose elements each hold a "message" object and a
                    // "USER" object. Any missing key throws JSONException, which drops the whole
                    // page and reports onError with no partial list.
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    JSONObject jobj;
                    JSONObject msg;
                    JSONObject user;
                    ChatRequest chatRequest;
                    ChatUser chatUser;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jobj = jsonArray.getJSONObject(i);
                        msg = jobj.getJSONObject("message");
                        chatRequest = new ChatRequest();
                        // Mapping used by every message parser here: message text to response,
                        // messageID to message, createdAt to query. Below, totalMessage goes to
                        // pageSize and rank to pageIndex.
                        chatRequest.setResponse(msg.getString("message"));
                        chatRequest.setMessage(msg.getString("messageID"));
                        chatRequest.setQuery(msg.getString("createdAt"));
                        chatRequest.setPageSize(msg.getString("totalMessage"));
                        chatRequest.setPageIndex(msg.getString("rank"));

                        // The like, dislike and replyCount values are kept in the userId, chatId
                        // and groupId slots, so readers must use those getters to get the counts
                        // back.
                        chatRequest.setUserId(msg.getString("like"));
                        chatRequest.setChatId(msg.getString("dislike"));
                        chatRequest.setGroupId(msg.getString("replyCount"));

                        // Sender mapping shared with the other user parsers: id via setName, name
                        // via setEmail, authenticity via setBio, gcm via setStatus, imagePath via
                        // setPhone. The request bodies read the saved user back through the same
                        // getters.
                        user = jobj.getJSONObject("USER");
                        chatUser = new ChatUser();
                        chatUser.setName(user.getString("id"));
                        chatUser.setEmail(user.getString("name"));
                        chatUser.setBio(user.getString("authenticity"));
                        chatUser.setStatus(user.getString("gcm"));
                        chatUser.setPhone(user.getString("imagePath"));
                        chatRequest.setUser(chatUser);
                        responses.add(chatRequest);
                    }
                    // One data item: the ArrayList of ChatRequest in the order the server sent
                    // them.
                    callback.onResult(function, responses);
                } catch (JSONException e) {
                    Log.e("API :"+function, e.getMessage());
                    callback.onError(function, e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :"+function, String.valueOf(error.getMessage()));
                // String.valueOf keeps the log call from receiving null, but the callback gets the
                // raw message, which may be null.
                callback.onError(function, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                String createUser = chatUser.getName();
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("id", id);
                jsonP.put("rank", rank);
                // The caller's server id, taken from the saved user's name, travels under the
                // "password" key for this operation.
                jsonP.put("password", createUser);
                jsonP.put("isSub", isSub);
                // The inner map becomes JSON text with every backslash removed, then is stored as
                // a string under "data". The outer JSONObject escapes that string again, so the
                // server receives data as text to parse a second time.
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        // Timeout 120000 ms with one retry and multiplier 1. Volley adds timeout times multiplier
        // on each retry, so the second attempt waits 240000 ms.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(120000, 1, 1f));
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Uploads one exam score for the saved user and passes the server's reply back without parsing
     * it.
     */
    private void feedUserExamResult(String id, String examId, String correct, String wrong, String notAttempted, final String appId) {
        ChatUser chatUser = MyApplication.getInstance().getUserPrefs().getUser();
        final HashMap<String, String> params = newRequestParams("FeedUserExamResult");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String res = extractJson(response);
                // One data item: the reply after extractJson, as text.
                callback.onResult("FeedUserExamResult", res);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :FeedUserExamResult", String.valueOf(error.getMessage()));
                callback.onError("FeedUserExamResult", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                String createUser = chatUser.getName();
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("userID", createUser);
                jsonP.put("examID", examId);
                jsonP.put("correct", correct);
                jsonP.put("wrong", wrong);
                jsonP.put("notAttempted", notAttempted);
                jsonP.put("appID", appId);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        // 8000 ms for the first attempt and 16000 ms for the single retry.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(8000, 1, 1f));
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Fetches the exam names recorded for a user in an app and returns them as an ArrayList of
     * String.
     */
    private void getRankersAllExamResult(String userId, String appId) {
        final HashMap<String, String> params = newRequestParams("GetRanckersAllExamResult");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final ArrayList<String> examsList = new ArrayList<>();
                    String jsonStr = extractJson(response);
                    // An empty array goes straight back as an empty list. The loop below would
                    // give the same result.
                    if (jsonStr.equals("[]")) {
                        callback.onResult("GetRanckersAllExamResult", examsList);
                    } else {
                        // Each element must be an object with an "exam" string. Any other shape
                        // throws and is reported through onError, because the catch below takes
                        // every Exception.
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        JSONObject jobj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jobj = jsonArray.getJSONObject(i);
                            String exams = jobj.getString("exam");
                            examsList.add(exams);
                        }
                        callback.onResult("GetRanckersAllExamResult", examsList);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("API :GetRanckersAllExamResult", e.getMessage());
                    callback.onError("GetRanckersAllExamResult", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :GetRanckersAllExamResult", String.valueOf(error.getMessage()));
                callback.onError("GetRanckersAllExamResult", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("userID", userId);
                jsonP.put("appID", appId);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Argument order is appId, userId, examId, matching data[0] to data[2] in dispatch.
     */
    private void getAppRankerExamResult(final String appId, String userId, String examId) {
        final HashMap<String, String> params = newRequestParams("GetAppRanckerExamResultForUser");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String jsonStr = extractJson(response);
                    // Expects a single object with all seven keys, each read as a string.
                    JSONObject jobj = new JSONObject(jsonStr);
                    String attempted = jobj.getString("attempted");
                    String correct = jobj.getString("correct");
                    String wrong = jobj.getString("wrong");
                    String percentage = jobj.getString("percentage");
                    String percentile = jobj.getString("percentile");
                    String rank = jobj.getString("rank");
                    String total = jobj.getString("total");
                    // Seven data items in this fixed order: attempted, correct, wrong, percentage,
                    // percentile, rank, total. Receivers read them by position.
                    callback.onResult("GetAppRanckerExamResultForUser", attempted, correct, wrong, percentage, percentile, rank, total);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("API :GetAppRanckerExamResultForUser", e.getMessage());
                    // A plain "NoResult" reply has no bracket, so extractJson returns it unchanged
                    // and JSONObject throws. In that case the error carries "NoResult" rather than
                    // the parser's text, letting callers tell a missing record from a failure.
                    callback.onError("GetAppRanckerExamResultForUser", response.trim().equals("NoResult") ? "NoResult" : e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :GetAppRanckerExamResultForUser", String.valueOf(error.getMessage()));
                callback.onError("GetAppRanckerExamResultForUser", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("userID", userId);
                jsonP.put("appID", appId);
                jsonP.put("examID", examId);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        // 5000 ms for the first attempt and 10000 ms for the retry.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 1, 1f));
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * The relation string is both the filter sent to the server and the label put on each returned
     * user.
     */
    private void getChatUserRelation(final String relation) {
        ChatUser user = MyApplication.getInstance().getUserPrefs().getUser();
        final HashMap<String, String> params = newRequestParams("GetChatUserRelation");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final ArrayList<ChatUser> users = new ArrayList<>();
                    String jsonStr = extractJson(response);
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    JSONObject jobj;
                    ChatUser user;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jobj = jsonArray.getJSONObject(i);
                        user = new ChatUser();
                        user.setEmail(jobj.getString("name"));
                        user.setName(jobj.getString("id"));
                        user.setBio(jobj.getString("authenticity"));
                        user.setStatus(jobj.getString("gcm"));
                        user.setPhone(jobj.getString("imagePath"));
                        // Only the exact string "Block" is kept as the label; any other value, for
                        // example "Follow", becomes "Friend".
                        user.setWebsite(relation.equals("Block") ? relation : "Friend");
                        // The email is stored through setAddress, as in getChatUserDetail and
                        // registerGoogleUser.
                        user.setAddress(jobj.getString("email"));
                        users.add(user);
                    }
                    callback.onResult("GetChatUserRelation", users);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API :GetChatUserRelation", e.getMessage());
                    callback.onError("GetChatUserRelation", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :GetChatUserRelation", String.valueOf(error.getMessage()));
                callback.onError("GetChatUserRelation", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                // This is the saved user read at the top of the method, not the loop variable of
                // the same name in onResponse.
                String createUser = user.getName();
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("id", createUser);
                jsonP.put("relation", relation);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Posts a group message for the saved user and records a session id in prefs on success. Every
     * callback carries the caller's requestId so a pending message can be matched.
     */
    private void createMessageChatUser(String message, String requestId, String room, String isSub) {
        ChatUser chatUser = MyApplication.getInstance().getUserPrefs().getUser();
        // The caller's requestId goes into the outer requestID and again into the inner requestId
        // field.
        final HashMap<String, String> params = buildParams("CreateMessageChatUser", requestId);
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String jsonStr = extractJson(response);
                    JSONObject jobj = new JSONObject(jsonStr);
                    String messageId = jobj.getString("messageID");
                    // A messageID of "-1" is reported as an error, still carrying requestId, and
                    // nothing is stored.
                    if (messageId.equals("-1")) {
                        callback.onError("CreateMessageChatUser", "Message already sent to server", requestId);
                    } else {
                        // With isSub "0" and messageID "42", "42" is stored; with isSub "1" and
                        // room "17", "17" is stored. isSub must be non-null, or equals throws.
                        String newSessionId = isSub.equals("0") ? messageId : room;
                        // Stored before onResult runs, so the callback already sees the new id in
                        // prefs.
                        MyApplication.getInstance().getUserPrefs().addMessageId(newSessionId);
                        callback.onResult("CreateMessageChatUser", requestId, messageId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API :CreateMessageChatUser", e.getMessage());
                    // Both error paths pass requestId as the second data item, after the message.
                    callback.onError("CreateMessageChatUser", e.getMessage(), requestId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :CreateMessageChatUser", String.valueOf(error.getMessage()));
                callback.onError("CreateMessageChatUser", error.getMessage(), requestId);
            }
        }) {
            @Override
            public byte[] getBody() {
                // Reads the saved user through the getters matching the parse mapping: getName is
                // the id, getStatus the gcm, getEmail the name, getPhone the imagePath, getBio the
                // authenticity.
                String createUser = chatUser.getName();
                String gcm = chatUser.getStatus();
                String name = chatUser.getEmail();
                String imagePath = chatUser.getPhone();
                String authenticity = chatUser.getBio();
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("userID", createUser);
                jsonP.put("ChatMessage", message);
                // Always sent as "0" from this method.
                jsonP.put("isChild", "0");
                jsonP.put("room", room);
                jsonP.put("name", name);
                jsonP.put("authenticity", authenticity);
                jsonP.put("gcm", gcm);
                jsonP.put("imagePath", imagePath);
                jsonP.put("isSub", isSub);
                jsonP.put("requestId", requestId);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(8000, 1, 1f));
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Reports a user with a spam value, naming the saved user as reporter. The reply is passed on
     * raw, without extractJson.
     */
    private void reportChatUserSpam(String userId, String spam) {
        ChatUser chatUser = MyApplication.getInstance().getUserPrefs().getUser();
        final HashMap<String, String> params = newRequestParams("ReportChatUserSpam");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any HTTP success counts as a result, whatever the body says.
                callback.onResult("ReportChatUserSpam", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :ReportChatUserSpam", String.valueOf(error.getMessage()));
                callback.onError("ReportChatUserSpam", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                String createUser = chatUser.getName();
                Map<String, String> jsonP = new HashMap<>();

                jsonP.put("user", userId);
                jsonP.put("createUser", createUser);
                jsonP.put("spam", spam);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Loads one user's profile and returns it as a ChatUser.
     */
    private void getChatUserDetail(final String id) {
        final HashMap<String, String> params = newRequestParams("GetChatUserDetail");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String jsonStr = extractJson(response);
                    JSONObject jobj = new JSONObject(jsonStr);
                    ChatUser user = new ChatUser();
                    // The id is taken from the argument, not from the reply.
                    user.setName(id);
                    user.setEmail(jobj.getString("name"));
                    user.setBio(jobj.getString("authenticity"));
                    user.setStatus(jobj.getString("gcm"));
                    user.setPhone(jobj.getString("imagePath"));
                    user.setAddress(jobj.getString("email"));
                    callback.onResult("GetChatUserDetail", user);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API :GetChatUserDetail", e.getMessage());
                    callback.onError("GetChatUserDetail", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :GetChatUserDetail", String.valueOf(error.getMessage()));
                callback.onError("GetChatUserDetail", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("id", id);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Sends a direct message to another user and returns the stored message, built from the reply,
     * as a ChatRequest with the saved user attached.
     */
    private void createPersonalMessageChatUser(String message, String toUser, String toUserGcm, final String requestId) {
        final ChatUser user = MyApplication.getInstance().getUserPrefs().getUser();
        final HashMap<String, String> params = buildParams("CreatePersonalMessageChatUser", requestId);
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String jsonStr = extractJson(response);
                    JSONObject jobj = new JSONObject(jsonStr);

                    ChatRequest chatRequest = new ChatRequest();
                    chatRequest.setResponse(jobj.getString("message"));
                    chatRequest.setMessage(jobj.getString("messageID"));
                    chatRequest.setQuery(jobj.getString("createdAt"));
                    chatRequest.setSessionId(jobj.getString("room"));
                    // The requestId echoed by the server is stored on the ChatRequest, and the
                    // caller's own requestId is passed as a second data item.
                    chatRequest.setRequestId(jobj.getString("requestId"));
                    chatRequest.setUser(user);
                    callback.onResult("CreatePersonalMessageChatUser", chatRequest, requestId);


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API :CreatePersonalMessageChatUser", e.getMessage());
                    // Both error paths here pass only the message, with no requestId.
                    callback.onError("CreatePersonalMessageChatUser", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :CreatePersonalMessageChatUser", String.valueOf(error.getMessage()));
                callback.onError("CreatePersonalMessageChatUser", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("toUserGCM", toUserGcm);
                jsonP.put("ChatMessage", message);
                jsonP.put("toUser", toUser);
                jsonP.put("requestId", requestId);
                // Sender details come from the saved user through the same getters as in
                // createMessageChatUser.
                jsonP.put("userID", user.getName());
                jsonP.put("name", user.getEmail());
                jsonP.put("authenticity", user.getBio());
                jsonP.put("gcm", user.getStatus());
                jsonP.put("imagePath", user.getPhone());
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(5000, 1, 1f));
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Loads one page of the direct conversation between the saved user and toUser, starting from
     * rank.
     */
    private void getPersonalChatMessagesPaginated(String toUser, final String rank) {
        final ChatUser chatUser = MyApplication.getInstance().getUserPrefs().getUser();
        final HashMap<String, String> params = newRequestParams("GetPersonalChatMessagesPaginated");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final ArrayList<ChatRequest> responses = new ArrayList<>();
                    String jsonStr = extractJson(response);
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    JSONObject jobj;
                    JSONObject msg;
                    JSONObject user;
                    ChatRequest chatRequest;
                    ChatUser chatUser;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jobj = jsonArray.getJSONObject(i);
                        msg = jobj.getJSONObject("message");
                        chatRequest = new ChatRequest();
                        chatRequest.setResponse(msg.getString("message"));
                        chatRequest.setMessage(msg.getString("messageID"));
                        chatRequest.setQuery(msg.getString("createdAt"));
                        // Same message mapping as the group list, minus the like, dislike and
                        // reply counts.
                        chatRequest.setPageIndex(msg.getString("rank"));
                        chatRequest.setPageSize(msg.getString("totalMessage"));
                        user = jobj.getJSONObject("USER");
                        chatUser = new ChatUser();
                        chatUser.setEmail(user.getString("name"));
                        chatUser.setName(user.getString("id"));
                        chatUser.setBio(user.getString("authenticity"));
                        chatUser.setStatus(user.getString("gcm"));
                        chatUser.setPhone(user.getString("imagePath"));
                        chatRequest.setUser(chatUser);
                        responses.add(chatRequest);
                    }
                    callback.onResult("GetPersonalChatMessagesPaginated", responses);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API :GetPersonalChatMessagesPaginated", e.getMessage());
                    callback.onError("GetPersonalChatMessagesPaginated", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("API :GetPersonalChatMessagesPaginated", String.valueOf(error.getMessage()));
                Log.e("Volley API :GetPersonalChatMessagesPaginated", String.valueOf(error.getMessage()));
                callback.onError("GetPersonalChatMessagesPaginated", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> jsonP = new HashMap<>();
                // fromUser is the saved user's id; the other party is sent under the lowercase key
                // "touser".
                jsonP.put("fromUser", chatUser.getName());
                jsonP.put("rank", rank);
                jsonP.put("touser", toUser);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Posts a message with a user name and type. Success is judged only by whether the reply text
     * contains a "1".
     */
    private void submitRating(String message, final String userName, String type) {
        final HashMap<String, String> params = newRequestParams("FBCon");

        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    boolean success = false;
                    // A reply of "1" or "{\"status\":1}" counts as success; "0" gives the failure
                    // error. Any "1" anywhere in the text passes.
                    if (response.contains("1")) success = true;
                    if (success) {
                        // The result carries only the user name that was passed in.
                        callback.onResult("FBCon", userName);
                    } else {
                        callback.onError("FBCon", "Failed to submit rating");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("API :FBCon", e.getMessage());
                    callback.onError("FBCon", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :FBCon", String.valueOf(error.getMessage()));
                callback.onError("FBCon", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> jsonP = new HashMap<>();
                // The message sits under an inner "data" key, inside the outer "data" string.
                jsonP.put("data", message);
                jsonP.put("user", userName);
                jsonP.put("type", type);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Two steps. First it asks the server for an upload target; then it queues an
     * ImageUploadRequest that sends the bitmap there and reports the final image address.
     */
    private void uploadImage(final Bitmap bitmap, final Uri url, final String appId) {
        // The server function sent is "gets3PostUrl", while every callback for this flow uses the
        // type "Uploadimage".
        final HashMap<String, String> params = newRequestParams("gets3PostUrl");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String responses) {
                String jsonStr = extractJson(responses);
                JSONObject jobj;
                String filecontents = "";
                String fields = "";
                String fileKey;
                try {
                    jobj = new JSONObject(jsonStr);
                    // The reply gives a "url" and a "fields" value. fields is itself JSON text,
                    // which is parsed again to read the file "key".
                    filecontents = jobj.getString("url");
                    fields = jobj.getString("fields");
                    jobj = new JSONObject(fields);
                    fileKey = jobj.getString("key");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("Uploadimage", e.getMessage());
                    // Returning here means no upload request is queued after a bad first reply.
                    return;
                }
                String downloadPath = filecontents;
                String name = fileKey;

                // The raw fields text and the key go with the bitmap to the upload URL. Note the
                // error listener comes before the success listener in this constructor.
                ImageUploadRequest imageUploadRequest = new ImageUploadRequest<>(filecontents, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError("Uploadimage", error.getMessage());
                    }
                }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The address is plain concatenation: a url ending in "/" and the key
                        // "img/a.png" give that url followed by "img/a.png". No separator is
                        // added.
                        String imgUrl = downloadPath + name;
                        // Three data items: the image address, the Uri given to dispatch and the
                        // app id.
                        callback.onResult("Uploadimage", imgUrl, url, appId);

                    }
                }, bitmap, fileKey, fields);
                // 20000 ms for the upload and 40000 ms for its one retry.
                imageUploadRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, 1, 1f));
                MyApplication.getInstance().getVolleyManager().addToRequestQueue(imageUploadRequest);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :Uploadimage", String.valueOf(error.getMessage()));
                callback.onError("Uploadimage", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> data = new HashMap<>();
                // The extension comes from ImagePicker.selectedImage, not from the Uri argument,
                // so that field must point at the image being uploaded when Volley builds this
                // body.
                data.put("ext", ImagePicker.getFileExtension(MyApplication.getInstance().getApplicationContext(), ImagePicker.selectedImage));
                data.put("folder", "img");
                params.put("data", new JSONObject(data).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Sends a rating point for a message on behalf of the saved user.
     */
    private void rateChatMessage(String id, final String userName, final String point) {
        ChatUser chatUser = MyApplication.getInstance().getUserPrefs().getUser();
        final HashMap<String, String> params = newRequestParams("RateChatMessageChatUser");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String res = extractJson(response);
                // Reports the point that was sent, not anything read from the server's reply.
                callback.onResult("RateChatMessageChatUser", point);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :RateChatMessageChatUser", String.valueOf(error.getMessage()));
                callback.onError("RateChatMessageChatUser", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                String createUser = chatUser.getName();
                Map<String, String> data = new HashMap<>();
                data.put("userID", createUser);
                // The saved user's id goes under both userID and password.
                data.put("password", createUser);
                data.put("point", point);
                data.put("id", id);
                data.put("RName", userName);
                params.put("data", new JSONObject(data).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Fetches one message by id with its sender, using the same mapping as the paginated list
     * without rank or total.
     */
    private void getMessageById(String id, final ChatRequest request) {
        final HashMap<String, String> params = newRequestParams("GetMessageByID");
        StringRequest jReq = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String jsonStr = extractJson(response);
                    JSONObject jobj = new JSONObject(jsonStr);
                    JSONObject msg = jobj.getJSONObject("message");
                    ChatRequest chatRequest = new ChatRequest();
                    chatRequest.setResponse(msg.getString("message"));
                    chatRequest.setMessage(msg.getString("messageID"));
                    chatRequest.setQuery(msg.getString("createdAt"));
                    chatRequest.setUserId(msg.getString("like"));
                    chatRequest.setChatId(msg.getString("dislike"));
                    chatRequest.setGroupId(msg.getString("replyCount"));
                    JSONObject user = jobj.getJSONObject("USER");
                    ChatUser chatUser = new ChatUser();
                    chatUser.setName(user.getString("id"));
                    chatUser.setEmail(user.getString("name"));
                    chatUser.setBio(user.getString("authenticity"));
                    chatUser.setStatus(user.getString("gcm"));
                    chatUser.setPhone(user.getString("imagePath"));
                    chatRequest.setUser(chatUser);
                    // Two data items: the parsed message, then the ChatRequest the caller passed
                    // in.
                    callback.onResult("GetMessageByID", chatRequest, request);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API :GetMessageByID", e.getMessage());
                    callback.onError("GetMessageByID", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :GetMessageByID", String.valueOf(error.getMessage()));
                callback.onError("GetMessageByID", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> data = new HashMap<>();
                data.put("id", id);
                params.put("data", new JSONObject(data).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();

            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(jReq);
    }

    /**
     * Registers or logs in with a Google account. On success it saves the returned profile as the
     * current user that the other methods read.
     */
    private void registerGoogleUser(final GoogleSignInAccount googleUser, String gcmToken, final String appId) {
        final HashMap<String, String> params = newRequestParams("RegisterChatUserWithGoogle");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String jsonStr = extractJson(response);
                    JSONObject jobj = new JSONObject(jsonStr);
                    // Succeeds only if the server echoes back a password equal to the account id;
                    // otherwise an error is reported and nothing is saved.
                    boolean login = jobj.getString("password").equals(googleUser.getId());
                    if (login) {
                        ChatUser chatUser = new ChatUser();
                        chatUser.setName(jobj.getString("id"));
                        chatUser.setEmail(jobj.getString("name"));
                        chatUser.setBio(jobj.getString("authenticity"));
                        chatUser.setStatus(jobj.getString("gcm"));
                        chatUser.setPhone(jobj.getString("imagePath"));
                        chatUser.setAddress(jobj.getString("email"));
                        // Saved before onResult, so code reacting to the result already reads the
                        // new user from prefs.
                        MyApplication.getInstance().getUserPrefs().saveUser(chatUser);
                        callback.onResult("RegisterChatUserWithGoogle", chatUser);
                    } else {
                        callback.onError("RegisterChatUserWithGoogle", "Failed to authenticate user");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("API :RegisterChatUserWithGoogle", e.getMessage());
                    callback.onError("RegisterChatUserWithGoogle", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :RegisterChatUserWithGoogle", String.valueOf(error.getMessage()));
                callback.onError("RegisterChatUserWithGoogle", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> data = new HashMap<>();
                data.put("name", googleUser.getDisplayName());
                data.put("email", googleUser.getEmail());
                data.put("password", googleUser.getId());
                // A missing photo is sent as an empty string rather than null.
                data.put("profilePic", googleUser.getPhotoUrl() == null ? "" : googleUser.getPhotoUrl().toString());
                data.put("gcm", gcmToken);
                data.put("appid", appId);
                params.put("data", new JSONObject(data).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

    /**
     * Records a relation such as a block from the saved user to toUser.
     */
    private void createRelation(String toUser, String relation) {
        ChatUser user = MyApplication.getInstance().getUserPrefs().getUser();
        final HashMap<String, String> params = newRequestParams("CreateRelation");
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl(),new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Passes the raw reply and the target user, with no parsing or success check.
                callback.onResult("CreateRelation", response, toUser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Volley API :CreateRelation", String.valueOf(error.getMessage()));
                callback.onError("CreateRelation", error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                String createUser = user.getName();
                Map<String, String> jsonP = new HashMap<>();
                jsonP.put("toUser", toUser);
                jsonP.put("fromUser", createUser);
                jsonP.put("relation", relation);
                params.put("data", new JSONObject(jsonP).toString().replace("\\", ""));
                return new JSONObject(params).toString().getBytes();
            }
        };
        MyApplication.getInstance().getVolleyManager().addToRequestQueue(request);
    }

}
