package gk.hindi.offline.ChatModule;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import chatserver.ChatServer;
import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.Controller.ChatMessageFragment;
import gk.hindi.offline.ChatModule.Controller.PersonalChatActivity;
import gk.hindi.offline.ChatModule.Controller.ReplyActivity;
import gk.hindi.offline.ChatModule.gcm.MyGcmPushReceiver;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.ChatModule.network.ImagePicker;

/** Push messages as the messaging service receives them (on its own thread), by flag. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private ChatServer server;
    private MyGcmPushReceiver service;
    private NotificationManager notifications;
    private MyApplication app;
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() {
        // screens left in front by other test classes of this JVM
        PersonalChatActivity.isActive = false;
        ChatMessageFragment.isForeground = false;
        ReplyActivity.active = false;
        server = ChatServer.start(0);
        System.setProperty("chat.api.url", server.apiUrl());
        app = MyApplication.getInstance();
        // the signed-in user: id "1" (kept in name), display name "Asha" (kept in email)
        ChatUser me = new ChatUser();
        me.setName("1");
        me.setEmail("Asha");
        me.setAddress("asha@example.com");
        me.setStatus("token-1");
        me.setBio("0");
        me.setPhone("");
        app.getUserPrefs().saveUser(me);
        service = Robolectric.setupService(MyGcmPushReceiver.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("chat.api.url");
        PersonalChatActivity.isActive = false;
        ChatMessageFragment.isForeground = false;
        ReplyActivity.active = false;
    }

    private void push(String flag, boolean background, String data) throws Exception {
        final Map<String, String> map = new HashMap<>();
        map.put("title", "GK Chat");
        map.put("is_background", String.valueOf(background));
        map.put("flag", flag);
        map.put("data", data);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onMessageReceived(new RemoteMessage("/topics/topic_1", map));
            }
        });
        thread.start();
        long deadline = System.currentTimeMillis() + 30000;
        boolean alive = true;
        while (alive && System.currentTimeMillis() < deadline) {
            alive = thread.isAlive();
            // Picasso's dispatcher batches its results with a short delay: let the clock run
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void idleUntil(int notificationId) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (shadowOf(notifications).getNotification(notificationId) == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private ChatApi api() {
        return new ChatApi(new ChatApi.ChatCallback() {
            @Override
            public void onResult(String type, Object... data) {
                results.add(data);
            }

            @Override
            public void onError(String type, Object... data) {
                results.add(new Object[]{"error", type});
            }
        });
    }

    private Object[] awaitResult() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        return results.remove(0);
    }

    private static String personal(String text) {
        return "{\"message\":{\"message\":\"" + text + "\",\"messageID\":\"31\",\"createdAt\":\"2026-01-05 10:00:00\","
                + "\"userID\":\"2\"},\"USER\":{\"name\":\"Ravi\",\"authenticity\":\"0\",\"gcm\":\"token-2\",\"imagePath\":\"\"}}";
    }

    private static String roomMessage(String room, String userId, String text) {
        return "{\"message\":{\"message\":\"" + text + "\",\"messageID\":\"40\",\"room\":\"" + room + "\","
                + "\"createdAt\":\"2026-01-05 10:00:00\",\"requestId\":\"q40\"},\"USER\":{\"id\":\"" + userId
                + "\",\"name\":\"User " + userId + "\",\"authenticity\":\"0\",\"gcm\":\"token-" + userId + "\",\"imagePath\":\"\"}}";
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void flag3UpdatesTheStoredUser() throws Exception {
        push("3", false, "{\"name\":\"Asha K\",\"authenticity\":\"5\",\"gcm\":\"token-new\",\"imagePath\":\"http://pic\",\"email\":\"asha@mail.example\"}");
        ChatUser user = app.getUserPrefs().getUser();
        assertEquals("1", user.getName());
        assertEquals("Asha K", user.getEmail());
        assertEquals("token-new", user.getStatus());
        assertEquals("5", user.getBio());
        assertEquals("asha@mail.example", user.getAddress());
    }

    @Test
    public void flag1PersonalMessageIsStoredCountedAndNotified() throws Exception {
        push("1", false, personal("Namaste"));
        ChatRequest stored = app.getMessageDatabase().getMessagesForUser("2").get(0);
        assertEquals("Namaste", stored.getResponse());
        assertEquals("Ravi", stored.getUser().getEmail());
        assertTrue(Arrays.asList(app.getUserPrefs().getUnreadMsgIds()).contains("2"));
        Notification n = shadowOf(notifications).getNotification(80121);
        assertEquals("Ravi : Namaste", text(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PersonalChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", ((ChatUser) open.getSerializableExtra("RecipientUser")).getName());
    }

    @Test
    public void screensInFrontGetBroadcastsInsteadOfNotifications() throws Exception {
        final List<Intent> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        broadcasts.registerReceiver(receiver, new IntentFilter("pushPersonalNotification"));
        broadcasts.registerReceiver(receiver, new IntentFilter("pushNotification"));
        PersonalChatActivity.isActive = true;
        ChatMessageFragment.isForeground = true;
        ReplyActivity.active = true;
        app.getUserPrefs().addMessageId("7");

        push("1", false, personal("Hi there"));
        push("2", true, roomMessage("1", "2", "Room hello"));
        push("4", true, roomMessage("7", "2", "Reply hello"));

        assertEquals(3, received.size());
        assertEquals("Hi there", ((ChatRequest) received.get(0).getSerializableExtra("message")).getResponse());
        assertEquals("Room hello", ((ChatRequest) received.get(1).getSerializableExtra("MyMessage")).getResponse());
        assertEquals("7", received.get(2).getStringExtra("chat_room_id"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void flag2RoomMessageNotifiesOnlyInBackgroundAndFromOthers() throws Exception {
        push("2", false, roomMessage("1", "2", "not background"));
        push("2", true, roomMessage("1", "1", "my own message"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        push("2", true, roomMessage("1", "2", "Room hello"));
        Notification n = shadowOf(notifications).getNotification(1);
        assertEquals("User 2 : Room hello", text(n));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReplyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("40", ((ChatRequest) open.getSerializableExtra("MyMessage")).getMessage());
    }

    @Test
    public void flag4ReplyNotifiesOnlyForThreadsTheUserPostedIn() throws Exception {
        // the user posts in the room; the new message's thread is now his
        api().dispatch("CreateMessageChatUser", "Who wrote Godan?", "req-1", "1", "0");
        String threadId = (String) awaitResult()[1];

        push("4", true, roomMessage("999", "2", "not my thread"));
        push("4", true, roomMessage(threadId, "2", "Premchand"));
        idleUntil(Integer.parseInt(threadId));

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification n = shadowOf(notifications).getNotification(Integer.parseInt(threadId));
        assertEquals("User 2 : Premchand", text(n));
        ChatRequest parent = (ChatRequest) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("MyMessage");
        assertEquals(threadId, parent.getMessage());
        assertEquals("Who wrote Godan?", parent.getResponse());
    }

    @Test
    public void personalImageMessageShowsThePictureFromTheServer() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ImagePicker.selectedImage = Uri.parse("file:///sdcard/DCIM/photo.jpg");
        api().dispatch("Uploadimage", image, ImagePicker.selectedImage, "cap");
        String url = (String) awaitResult()[0];
        assertTrue(url, url.startsWith(server.apiUrl().replace("/qp", "/upload/img/")));

        push("1", false, personal("Look ImageURL=>" + url));
        Notification n = shadowOf(notifications).getNotification(80121);
        assertNotNull(n);
        assertEquals("Ravi : Look ", text(n));
        assertTrue(n.extras.get(Notification.EXTRA_PICTURE) != null || n.extras.get(Notification.EXTRA_PICTURE_ICON) != null);
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void imageMessageWithoutAPictureToLoadIsNotifiedAsText() throws Exception {
        push("1", false, personal("Look ImageURL=>no address"));
        assertEquals("Ravi : Look ", text(shadowOf(notifications).getNotification(80121)));
        push("1", false, personal("See ImageURL=>" + server.apiUrl().replace("/qp", "/upload/img/missing.png")));
        assertEquals("Ravi : See ", text(shadowOf(notifications).getNotification(80121)));
    }

    @Test
    public void roomPushThatIsNotJsonIsReportedOnTheMainThread() throws Exception {
        push("2", true, "not json");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Json parse error: "));
    }

    @Test
    public void replyForAnotherThreadWhileRepliesAreOpenShowsItsPicture() throws Exception {
        api().dispatch("CreateMessageChatUser", "First thread", "req-1", "1", "0");
        String open = (String) awaitResult()[1];
        api().dispatch("CreateMessageChatUser", "Second thread", "req-2", "1", "0");
        String other = (String) awaitResult()[1];
        api().dispatch("GetMessageByID", open, null);
        ChatRequest message = (ChatRequest) awaitResult()[0];
        Robolectric.buildActivity(ReplyActivity.class, new Intent().putExtra("MyMessage", message)).setup();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        api().dispatch("Uploadimage", image, Uri.parse("file:///sdcard/DCIM/photo.jpg"), "cap");
        String url = (String) awaitResult()[0];

        push("4", true, roomMessage(other, "2", "Look ImageURL=>" + url));
        int id = Integer.parseInt(other);
        long deadline = System.currentTimeMillis() + 30000;
        while (shadowOf(notifications).getNotification(id) == null && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Notification n = shadowOf(notifications).getNotification(id);
        assertEquals("User 2 : Look ", text(n));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
    }
}
