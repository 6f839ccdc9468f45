package gk.hindi.offline.ChatModule.Controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.MainActivity;
import gk.hindi.offline.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import chatserver.ChatServer;

/**
 * The chat jobs through the screens against the chat server stand-in, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private ChatServer server;
    private ChatUser a, b, c;

    @Before
    public void setUp() throws Exception {
        server = ChatServer.start(0);
        System.setProperty("chat.api.url", server.apiUrl());
        c = register("gc", "c@x", "Chand");
        b = register("gb", "b@x", "Bina");
        a = register("ga", "a@x", "Asha");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- helpers ----

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Calls the server through the app's ChatApi; the error's arguments come back after "error". */
    static Object[] call(String function, Object... args) throws Exception {
        final Object[][] out = new Object[1][];
        new ChatApi(new ChatApi.ChatCallback() {
            public void onResult(String type, Object... data) { out[0] = data; }
            public void onError(String type, Object... data) { out[0] = new Object[]{"error", data}; }
        }).dispatch(function, args);
        await(() -> out[0] != null);
        return out[0];
    }

    static ChatUser register(String id, String email, String name) throws Exception {
        return (ChatUser) call("RegisterChatUserWithGoogle", new GoogleSignInAccount(id, email, name, null), "tok-" + id, "gk.hindi.offline")[0];
    }

    static void as(ChatUser user) {
        MyApplication.getInstance().getUserPrefs().saveUser(user);
    }

    static String post(String text, String room, String isSub) throws Exception {
        return (String) call("CreateMessageChatUser", text, UUID.randomUUID().toString(), room, isSub)[1];
    }

    static ArrayList<ChatRequest> roomPage() throws Exception {
        return (ArrayList<ChatRequest>) call("GetChatMessagesPaginated", "1", "0", "0")[0];
    }

    static ActivityController<ChatHomeTabActivity> home() {
        return Robolectric.buildActivity(ChatHomeTabActivity.class, new Intent()
                .putExtra("chat_room_id", "1").putExtra("chat_room_name", "GK Hindi discussion")).setup();
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Lays the list out on a short screen and scrolls it up to its first row, as a user does. */
    static void scrollToTop(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 400);
        rv.scrollBy(0, -100000);
    }

    static void click(RecyclerView rv, int position, int id) {
        row(rv, position).itemView.findViewById(id).performClick();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void send(View root, String text) {
        ((EditText) root.findViewById(R.id.textViewMessageText)).setText(text);
        root.findViewById(R.id.buttonSendMessage).performClick();
    }

    static int unread(ChatUser user) {
        int n = 0;
        for (String id : MyApplication.getInstance().getUserPrefs().getUnreadMsgIds()) if (id.equals(user.getName())) n++;
        return n;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // ---- jobs ----

    @Test
    public void chatHomeAndRoom() throws Exception {
        as(b);
        for (int i = 0; i < 22; i++) post("b" + i, "1", "0");
        as(a);
        ChatHomeTabActivity home = home().get();
        assertEquals("GK Hindi discussion", home.getTitle());
        ViewPager pager = (ViewPager) home.findViewById(R.id.chatPager);
        assertEquals(Arrays.asList("Chat Room", "Contacts", "Liked", "Blocked"), Arrays.asList(
                pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1),
                pager.getAdapter().getPageTitle(2), pager.getAdapter().getPageTitle(3)));
        final RecyclerView rv = (RecyclerView) home.findViewById(R.id.rviewMessages);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20);
        assertEquals("b21", text(row(rv, 19).itemView, R.id.labelMessage));
        assertEquals(0, rv.getAdapter().getItemViewType(19));

        send(home.getWindow().getDecorView(), "hello all");
        final ChatMessageFragment room = (ChatMessageFragment) home.getSupportFragmentManager().getFragments().get(0);
        final ChatRequest mine = room.messages.get(20);
        assertEquals("hello all", mine.getResponse());
        assertFalse(mine.isActive());
        await(mine::isActive);
        assertEquals(1, rv.getAdapter().getItemViewType(20));
        assertEquals(mine.getMessage(), roomPage().get(19).getMessage());

        // like counts up and keeps the message in the liked list; down removes the row
        click(rv, 19, R.id.btnLikeHit);
        await(() -> text(row(rv, 19).itemView, R.id.tvLikehit).equals("1"));
        assertEquals("b21", MyApplication.getInstance().getMessageDatabase().getLikedMessages().get(0).getResponse());
        click(rv, 18, R.id.btnDownHit);
        await(() -> rv.getAdapter().getItemCount() == 20);
        assertEquals("b19", room.messages.get(17).getResponse());
        assertEquals("b21", room.messages.get(18).getResponse());

        click(rv, 18, R.id.btnReply);
        Intent reply = nextStarted();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("b21", ((ChatRequest) reply.getSerializableExtra("MyMessage")).getResponse());

        // context menu of the sender's name: "Chat with me", then "Report abuse"
        row(rv, 0).itemView.findViewById(R.id.labelName).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = nextStarted();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(b.getName(), ((ChatUser) chat.getSerializableExtra("RecipientUser")).getName());
        assertEquals(b.getName(), MyApplication.getInstance().getMessageDatabase().getFriends(a.getName()).get(0).getName());
        row(rv, 0).itemView.findViewById(R.id.imageAvatarButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        await(() -> "Report Updated ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imageMessageInRoom() throws Exception {
        ChatHomeTabActivity home = home().get();
        final ChatMessageFragment room = (ChatMessageFragment) home.getSupportFragmentManager().getFragments().get(0);
        await(() -> room.progressDialog == null);
        home.findViewById(R.id.btnAddImage).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        File file = new File(home.getFilesDir(), "map.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.editText)).setText("Map ");
        popup.findViewById(R.id.buttonUpload).performClick();
        await(() -> room.messages.size() == 1 && room.messages.get(0).isActive());
        String[] sent = roomPage().get(0).getResponse().split("ImageURL=>");
        assertEquals("Map ", sent[0]);
        HttpURLConnection image = (HttpURLConnection) new URL(sent[1]).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getContentLength() > 0);
    }

    @Test
    public void roomSortsByLikes() throws Exception {
        as(b);
        post("older", "1", "0");
        post("newer", "1", "0");
        as(a);
        ChatHomeTabActivity home = home().get();
        final RecyclerView rv = (RecyclerView) home.findViewById(R.id.rviewMessages);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("older", text(row(rv, 0).itemView, R.id.labelMessage));
        click(rv, 1, R.id.btnLikeHit);
        await(() -> text(row(rv, 1).itemView, R.id.tvLikehit).equals("1"));

        Spinner sort = (Spinner) home.findViewById(R.id.msgSort_spinner);
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 1, 1);
        await(() -> rv.getAdapter().getItemCount() == 2 && text(row(rv, 0).itemView, R.id.labelMessage).equals("newer"));
    }

    @Test
    public void replies() throws Exception {
        as(b);
        String q = post("Which river is longest?", "1", "0");
        post("Ganga", q, "1");
        post("Godavari", q, "1");
        as(a);
        ChatRequest message = (ChatRequest) call("GetMessageByID", q, null)[0];
        ActivityController<ReplyActivity> controller = Robolectric.buildActivity(ReplyActivity.class,
                new Intent().putExtra("MyMessage", message)).setup();
        ReplyActivity activity = controller.get();
        assertEquals("Which river is longest?", ((TextView) activity.findViewById(R.id.lbReplyHeader)).getText().toString());
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rviewMessages);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals("Godavari", text(row(rv, 1).itemView, R.id.labelMessage));

        send(activity.getWindow().getDecorView(), "Nile is longer");
        final ChatRequest mine = activity.messages.get(2);
        assertFalse(mine.isActive());
        await(mine::isActive);
        assertEquals("3", ((ChatRequest) call("GetMessageByID", q, null)[0]).getGroupId());

        // opened from a notification, back goes home
        shadowOf(activity).setIsTaskRoot(true);
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void earlierRepliesLoadAfterOwnReplies() throws Exception {
        as(b);
        String q = post("Longest rivers of India", "1", "0");
        for (int i = 1; i <= 22; i++) post("Reply " + i, q, "1");
        as(a);
        ChatRequest message = (ChatRequest) call("GetMessageByID", q, null)[0];
        final ReplyActivity activity = Robolectric.buildActivity(ReplyActivity.class,
                new Intent().putExtra("MyMessage", message)).setup().get();
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.rviewMessages);
        await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 20);
        send(activity.getWindow().getDecorView(), "Meera: Ganga, about 2525 km, through five states");
        send(activity.getWindow().getDecorView(), "Meera: Godavari is second, about 1465 km");
        await(() -> activity.messages.get(20).isActive() && activity.messages.get(21).isActive());

        View loadMore = activity.findViewById(R.id.btnLoadMessage);
        scrollToTop(rv);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        await(() -> activity.messages.size() == 24);
        assertEquals("Reply 1", activity.messages.get(0).getResponse());
        assertEquals("Reply 2", activity.messages.get(1).getResponse());
        scrollToTop(rv);
        assertEquals(View.INVISIBLE, loadMore.getVisibility());
    }

    @Test
    public void personalChat() throws Exception {
        as(b);
        ChatRequest first = (ChatRequest) call("CreatePersonalMessageChatUser", "hi Asha", a.getName(), a.getStatus(), "r1")[0];
        call("CreatePersonalMessageChatUser", "are you there?", a.getName(), a.getStatus(), "r2");
        as(a);
        // the first one already stored, as the push receiver stores it
        b.setWebsite("Friend");
        first.setUser(b);
        first.setSessionId(b.getName());
        MyApplication.getInstance().getMessageDatabase().saveMessage(first);

        ActivityController<PersonalChatActivity> controller = Robolectric.buildActivity(PersonalChatActivity.class,
                new Intent().putExtra("RecipientUser", b)).create();
        final PersonalChatActivity activity = controller.get();
        assertEquals(1, activity.messages.size());
        controller.start().resume().visible();
        assertTrue(PersonalChatActivity.isActive);
        await(() -> activity.messages.size() == 2);
        assertEquals("are you there?", activity.messages.get(1).getResponse());

        send(activity.getWindow().getDecorView(), "yes, here");
        assertFalse(activity.messages.get(2).isActive());
        await(() -> MyApplication.getInstance().getMessageDatabase().getMessagesForUser(b.getName()).size() == 2);
        assertEquals("yes, here", MyApplication.getInstance().getMessageDatabase().getMessagesForUser(b.getName()).get(1).getResponse());

        ChatRequest push = new ChatRequest();
        push.setResponse("good");
        push.setUser(b);
        push.setSessionId(b.getName());
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("pushPersonalNotification").putExtra("message", push));
        await(() -> activity.messages.size() == 4);
        assertEquals("good", ((TextView) row((RecyclerView) activity.findViewById(R.id.rviewMessages), 3)
                .itemView.findViewById(R.id.labelMessage)).getText().toString());
        controller.pause();
        assertFalse(PersonalChatActivity.isActive);
    }

    @Test
    public void contactsWithUnreadCounts() throws Exception {
        call("CreateRelation", b.getName(), "Friend");
        call("CreateRelation", c.getName(), "Friend");
        MyApplication.getInstance().getUserPrefs().addUnreadMsgId(b.getName());
        MyApplication.getInstance().getUserPrefs().addUnreadMsgId(c.getName());
        MyApplication.getInstance().getUserPrefs().addUnreadMsgId(b.getName());
        ChatHomeTabActivity home = home().get();
        ((ViewPager) home.findViewById(R.id.chatPager)).setCurrentItem(1);
        final ListView list = (ListView) home.findViewById(R.id.lvemessage);
        await(() -> list.getAdapter().getCount() == 2);
        int bRow = ((ChatUser) list.getAdapter().getItem(0)).getName().equals(b.getName()) ? 0 : 1;
        assertEquals("(2)", text(list.getAdapter().getView(bRow, null, list), R.id.btnNotificationPending));
        assertEquals("(1)", text(list.getAdapter().getView(1 - bRow, null, list), R.id.btnNotificationPending));

        list.performItemClick(null, bRow, 0);
        assertEquals(0, unread(b));
        assertEquals(1, unread(c));
        Intent chat = nextStarted();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(b.getName(), ((ChatUser) chat.getSerializableExtra("RecipientUser")).getName());
        assertEquals(2, MyApplication.getInstance().getMessageDatabase().getFriends(a.getName()).size());
    }

    @Test
    public void likedTab() throws Exception {
        as(b);
        String q = post("Capital of India?", "1", "0");
        post("Delhi", q, "1");
        as(a);
        ChatRequest liked = (ChatRequest) call("GetMessageByID", q, null)[0];
        liked.getUser().setName(b.getName());
        MyApplication.getInstance().getMessageDatabase().saveLikeMessage(liked);
        ChatHomeTabActivity home = home().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.chatPager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        ListView list = (ListView) home.findViewById(R.id.lvlikemessage);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Capital of India?", text(row, R.id.labelMessage));

        list.performItemClick(row, 0, 0);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent reply = nextStarted();
        assertEquals(ReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(q, ((ChatRequest) reply.getSerializableExtra("MyMessage")).getMessage());

        row.findViewById(R.id.btnRemove).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, MyApplication.getInstance().getMessageDatabase().getLikedMessages().size());
    }

    @Test
    public void blockedTab() throws Exception {
        ChatUser d = register("gd", "d@x", "Dev");
        as(a);
        call("CreateRelation", b.getName(), "Friend");
        call("CreateRelation", c.getName(), "Block");
        call("CreateRelation", d.getName(), "Block");
        ChatHomeTabActivity home = home().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.chatPager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        final ListView list = (ListView) home.findViewById(R.id.lvBlockUsers);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Chand ", text(list.getAdapter().getView(0, null, list), R.id.labelName));
        assertEquals(c.getName(), MyApplication.getInstance().getMessageDatabase().getBlockedUsers().get(0).getName());

        // both rows tapped before either reply comes: each reply unblocks its own user
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnUnblock).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnUnblock).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, MyApplication.getInstance().getMessageDatabase().getBlockedUsers().size());
        assertEquals(3, ((ArrayList<?>) call("GetChatUserRelation", "Friend")[0]).size());
    }

    // ---- rules ----

    @Test
    public void roomPagingMergesOverlappingPage() throws Exception {
        as(b);
        for (int i = 0; i < 25; i++) post("m" + i, "1", "0");
        as(a);
        ActivityController<ChatHomeTabActivity> controller = home();
        final ChatMessageFragment room = (ChatMessageFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        await(() -> room.messages.size() == 20);
        assertEquals("m5", room.messages.get(0).getResponse());
        controller.get().findViewById(R.id.btnLoadMessage).performClick();
        await(() -> room.messages.size() == 25);
        assertEquals("m0", room.messages.get(0).getResponse());
        assertEquals("m24", room.messages.get(24).getResponse());

        as(b);
        post("m25", "1", "0");
        as(a);
        controller.pause().resume();
        await(() -> room.messages.size() == 26);
        for (int i = 0; i < 26; i++) assertEquals("m" + i, room.messages.get(i).getResponse());
    }

    @Test
    public void roomKeepsOwnMessagesNotYetConfirmedOrSentWithoutAPage() throws Exception {
        as(b);
        for (int i = 0; i < 3; i++) post("m" + i, "1", "0");
        as(a);
        ChatHomeTabActivity home = home().get();
        final ChatMessageFragment room = (ChatMessageFragment) home.getSupportFragmentManager().getFragments().get(0);
        await(() -> room.progressDialog == null);
        // the first page reloaded (as on resume) while the newest message is an unconfirmed own one
        ArrayList<ChatRequest> page = roomPage();
        send(home.getWindow().getDecorView(), "late");
        room.onResult("GetChatMessagesPaginated", page);
        assertEquals(4, room.messages.size());
        assertEquals("m0", room.messages.get(0).getResponse());
        assertEquals("late", room.messages.get(3).getResponse());

        // sent after the first page failed to load
        server.stop();
        home = home().get();
        final ChatMessageFragment offline = (ChatMessageFragment) home.getSupportFragmentManager().getFragments().get(0);
        await(() -> offline.progressDialog == null);
        send(home.getWindow().getDecorView(), "early");
        assertEquals("early", offline.messages.get(0).getResponse());
        await(() -> "Message not delivered ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(offline.messages.get(0).isActive());
    }

    @Test
    public void sentMessagesMatchedByRequestIdAndEmptyOnesNotSent() throws Exception {
        ChatHomeTabActivity home = home().get();
        final ChatMessageFragment room = (ChatMessageFragment) home.getSupportFragmentManager().getFragments().get(0);
        View root = home.getWindow().getDecorView();
        await(() -> room.progressDialog == null);
        send(root, "   ");
        send(root, "first");
        send(root, "second");
        assertEquals(2, room.messages.size());
        // a confirmation marks only the message with its request id, whatever the order
        room.onResult("CreateMessageChatUser", room.messages.get(1).getRequestId(), "77");
        assertFalse(room.messages.get(0).isActive());
        assertTrue(room.messages.get(1).isActive());
        await(() -> room.messages.get(0).isActive() && !room.messages.get(1).getMessage().equals("77"));
        assertNotEquals(room.messages.get(0).getMessage(), room.messages.get(1).getMessage());
        ArrayList<ChatRequest> page = roomPage();
        assertEquals(2, page.size());
        for (int i = 0; i < 2; i++) {
            ChatRequest onServer = page.get(0).getMessage().equals(room.messages.get(i).getMessage()) ? page.get(0) : page.get(1);
            assertEquals(room.messages.get(i).getResponse(), onServer.getResponse());
        }
    }

    @Test
    public void duplicateRequestRefused() throws Exception {
        assertNotEquals("error", call("CreateMessageChatUser", "once", "req-1", "1", "0")[0]);
        Object[] again = call("CreateMessageChatUser", "once", "req-1", "1", "0");
        assertEquals("error", again[0]);
        assertEquals(1, roomPage().size());
    }
}
