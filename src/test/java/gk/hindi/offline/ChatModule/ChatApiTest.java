package gk.hindi.offline.ChatModule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import chatserver.ChatServer;
import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatUser;

/** The chat API address setting (chat.api.url), the request body, and the error path when no server answers. */
@RunWith(RobolectricTestRunner.class)
public class ChatApiTest {

    private final List<String> results = new ArrayList<>();
    private final List<Object[]> data = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private ChatServer server;

    private final ChatApi api = new ChatApi(new ChatApi.ChatCallback() {
        @Override
        public void onResult(String type, Object... data) {
            results.add(type);
            ChatApiTest.this.data.add(data);
        }

        @Override
        public void onError(String type, Object... data) {
            errors.add(type);
            ChatApiTest.this.data.add(data);
        }
    });

    @After
    public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty("chat.api.url");
    }

    private void awaitCallbacks(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (results.size() + errors.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void requestsGoToTheAddressSetWhenTheyAreMade() throws Exception {
        ChatServer first = ChatServer.start(0);
        System.setProperty("chat.api.url", first.apiUrl());
        // feedback ("FBCon") goes to the chat API like every other request
        api.dispatch("FBCon", "Nice quiz", "GK Hindi: Asha", "feedback");
        awaitCallbacks(1);
        first.stop();
        assertEquals("[FBCon]", results.toString());

        server = ChatServer.start(0);
        System.setProperty("chat.api.url", server.apiUrl());
        api.dispatch("FBCon", "Second note", "GK Hindi: Asha", "feedback");
        awaitCallbacks(2);
        assertEquals("[FBCon, FBCon]", results.toString());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void personalMessageTextReachesTheServerUnchanged() throws Exception {
        server = ChatServer.start(0);
        System.setProperty("chat.api.url", server.apiUrl());
        ChatUser me = new ChatUser();
        me.setName("1");
        me.setEmail("Asha");
        MyApplication.getInstance().getUserPrefs().saveUser(me);
        api.dispatch("CreatePersonalMessageChatUser", "Page 3/4 done", "2", "token-2", "req-7");
        awaitCallbacks(1);
        ChatRequest sent = (ChatRequest) data.get(0)[0];
        assertEquals("Page 3/4 done", sent.getResponse());
        assertEquals("2", sent.getSessionId());
    }

    @Test
    public void noServerAnsweringGivesOnError() throws Exception {
        ChatServer gone = ChatServer.start(0);
        gone.stop();
        System.setProperty("chat.api.url", gone.apiUrl());
        api.dispatch("GetChatUserDetail", "1");
        awaitCallbacks(1);
        assertEquals("[GetChatUserDetail]", errors.toString());
        assertTrue(results.isEmpty());
    }

    @Test
    public void rankOfAUserWithoutAResultIsReportedAsNoResult() throws Exception {
        server = ChatServer.start(0);
        System.setProperty("chat.api.url", server.apiUrl());
        api.dispatch("GetAppRanckerExamResultForUser", "gk.hindi.offline", "7", "XO-History Set 1");
        awaitCallbacks(1);
        assertEquals("[GetAppRanckerExamResultForUser]", errors.toString());
        assertEquals("NoResult", data.get(0)[0]);
    }
}
