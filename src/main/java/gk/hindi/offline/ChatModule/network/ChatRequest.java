/*
 * Holds one serializable chat request: paging numbers, query, session, message and response text,
 * a ChatUser, a request id, an active flag and three string ids. Values are only stored and
 * returned, except that the two paging setters parse their input. ChatUser is also Serializable,
 * so it is serialized along with the request.
 */
package gk.hindi.offline.ChatModule.network;

import java.io.Serializable;

public class ChatRequest implements Serializable {
    /**
     * Both paging values stay -1 until their setter parses a string.
     */
    int pageIndex = -1;
    int pageSize = -1;
    String query;
    String sessionId;
    String message;
    String response;
    ChatUser user;
    /**
     * requestId, active and the three ids have fixed defaults, so reading them before any setter
     * runs returns "reqid", true or "0" rather than null.
     */
    String requestId = "reqid";
    boolean active = true;
    private String userId = "0";
    private String chatId = "0";
    private String groupId = "0";

    public void setUser(ChatUser user) {
        this.user = user;
    }


    public void setRequestId(String s) {
        this.requestId = s;
    }

    public void setActive(boolean b) {
        this.active = b;
    }

    public boolean isActive() {
        return active;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setPageIndex(String pageIndex) {
        // Integer.valueOf throws NumberFormatException for null or non-numeric text such as "2a",
        // and the old value is kept; "5" stores 5. setPageSize behaves the same way.
        this.pageIndex = Integer.valueOf(pageIndex);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = Integer.valueOf(pageSize);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ChatUser getUser() {
        return user;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUserId() {
        return userId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
