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
import gk.hindi.offline.ChatModule.network.ChatApi;

/** The chat API address setting (chat.api.url) and the error path when no server answers. */
@RunWith(RobolectricTestRunner.class)
public class ChatApiTest {

    private final List<String> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private ChatServer server;

    private final ChatApi api = new ChatApi(new ChatApi.ChatCallback() {
        @Override
        public void onResult(String type, Object... data) {
            results.add(type);
        }

        @Override
        public void onError(String type, Object... data) {
            errors.add(type);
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
    public void noServerAnsweringGivesOnError() throws Exception {
        ChatServer gone = ChatServer.start(0);
        gone.stop();
        System.setProperty("chat.api.url", gone.apiUrl());
        api.dispatch("GetChatUserDetail", "1");
        awaitCallbacks(1);
        assertEquals("[GetChatUserDetail]", errors.toString());
        assertTrue(results.isEmpty());
    }
}
