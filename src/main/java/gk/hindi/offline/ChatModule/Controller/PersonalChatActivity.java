/*
 * Shows and sends the messages of a one-to-one chat. onCreate fills one list from the local
 * message database. After that, the load-more button, onResult, the push receiver and
 * SendMessage_Click all edit that list and call notifyDataSetChanged on the adapter built from it.
 * ChatApi calls back into onResult and onError with the method name given to dispatch, so that
 * string picks the branch. The receiver is registered only between onResume and onPause, and
 * isActive follows the same window.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * Conversation with the "RecipientUser" extra: the stored messages at once, then the server's
 * pages merged by message id in time order. Sent messages show at once and are stored when the
 * server confirms them; while in front, "pushPersonalNotification" broadcasts add incoming ones.
 */
public class PersonalChatActivity extends AppCompatActivity implements ChatApi.ChatCallback {

    /**
     * True while the screen is in front, so the push receiver broadcasts instead of notifying.
     */
    public static boolean isActive = false;
    /**
     * Read from the intent in onCreate; the title and every request use it, so the extra must be
     * present.
     */
    ChatUser recipient;
    /**
     * The adapter is built from this list, and every change is followed by notifyDataSetChanged.
     */
    ArrayList<ChatRequest> messages;
    PersonalChatAdapter adapter;
    RecyclerView messageList;
    EditText messageInput;
    Button loadMoreButton;
    ChatApi api;
    private BroadcastReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_chat);
        recipient = (ChatUser) getIntent().getSerializableExtra("RecipientUser");
        setTitle(recipient.getEmail());
        api = new ChatApi(this);
        messageInput = (EditText) findViewById(R.id.textViewMessageText);
        loadMoreButton = (Button) findViewById(R.id.btnLoadMessage);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the oldest rank shown as text, or "-1" when no message has come from the
                // server yet.
                api.dispatch("GetPersonalChatMessagesPaginated", recipient.getName(), String.valueOf(oldestRank()));
            }
        });
        messageList = (RecyclerView) findViewById(R.id.rviewMessages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation against the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));

        messages = MyApplication.getInstance().getMessageDatabase().getMessagesForUser(recipient.getName());
        adapter = new PersonalChatAdapter(messages, this);
        messageList.setAdapter(adapter);
        messageList.scrollToPosition(messages.size() - 1);
        // Asks for rank "0" on opening, while the button asks for the oldest rank held.
        api.dispatch("GetPersonalChatMessagesPaginated", recipient.getName(), "0");

        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ChatRequest message = (ChatRequest) intent.getSerializableExtra("message");
                // Only this conversation's messages; the push keeps the sender in the session id.
                if (message != null && recipient.getName().equals(message.getSessionId())) {
                    // Appended without the time sort that onResult applies, so it stays last until
                    // the next page arrives.
                    messages.add(message);
                    adapter.notifyDataSetChanged();
                    messageList.scrollToPosition(messages.size() - 1);
                }
            }
        };
    }

    /**
     * Rank of the oldest server message shown, or -1 when none came from the server.
     */
    private int oldestRank() {
        // The value -1 marks "none yet"; messages whose page index is 0 or less, such as sent
        // placeholders, are not counted.
        int rank = -1;
        for (ChatRequest message : messages)
            if (message.getPageIndex() > 0 && (rank < 0 || message.getPageIndex() < rank))
                rank = message.getPageIndex();
        return rank;
    }

    public void SendMessage_Click(View view) {
        String text = messageInput.getText().toString();
        // Whitespace-only text is not sent and stays in the box.
        if (!TextUtils.isEmpty(text.trim())) {
            // The random id ties this placeholder to the server's reply, which onResult matches
            // against response[1].
            String requestId = UUID.randomUUID().toString();
            api.dispatch("CreatePersonalMessageChatUser", text, recipient.getName(), recipient.getStatus(), requestId);
            ChatRequest message = new ChatRequest();
            message.setResponse(text);
            message.setUser(MyApplication.getInstance().getUserPrefs().getUser());
            message.setSessionId(recipient.getName());
            message.setActive(false);
            message.setRequestId(requestId);
            // The placeholder has no time, so the comparator in onResult keeps it last until it is
            // confirmed.
            messages.add(message);
            adapter.notifyDataSetChanged();
            messageList.scrollToPosition(messages.size() - 1);
            messageInput.setText("");
        }
    }

    @Override
    public void onResult(String method, Object... response) {
        switch (method) {
            case "GetPersonalChatMessagesPaginated":
                ArrayList<ChatRequest> page = (ArrayList<ChatRequest>) response[0];
                for (ChatRequest message : page) {
                    // Each page entry replaces the list entry with an equal getMessage(), in
                    // place, or else is appended; the scan is linear per entry, and getMessage()
                    // of a page entry must not be null.
                    int i = 0;
                    while (i < messages.size() && !message.getMessage().equals(messages.get(i).getMessage())) i++;
                    if (i < messages.size()) messages.set(i, message);
                    else messages.add(message);
                }
                // Times are "yyyy-MM-dd HH:mm:ss", so they sort as text; unsent messages stay last.
                Collections.sort(messages, new Comparator<ChatRequest>() {
                    @Override
                    public int compare(ChatRequest a, ChatRequest b) {
                        // Example: a without a time and b with one gives 1 - 0 = 1, so a sorts
                        // after b; two messages without times compare equal and keep their order.
                        if (a.getQuery() == null || b.getQuery() == null)
                            return (a.getQuery() == null ? 1 : 0) - (b.getQuery() == null ? 1 : 0);
                        return a.getQuery().compareTo(b.getQuery());
                    }
                });
                adapter.notifyDataSetChanged();
                // Shown only when the oldest rank is above 1; a rank of 1, or -1 for none, hides
                // it.
                loadMoreButton.setVisibility(oldestRank() > 1 ? View.VISIBLE : View.INVISIBLE);
                break;
            case "CreatePersonalMessageChatUser":
                ChatRequest sent = (ChatRequest) response[0];
                // Only the placeholder carrying this request id is swapped for the server's copy;
                // if none matches, nothing is stored.
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getRequestId().equals(response[1])) {
                        messages.set(i, sent);
                        // Messages reach the local database only once the server confirms them, so
                        // an unconfirmed placeholder is never stored.
                        MyApplication.getInstance().getMessageDatabase().saveMessage(sent);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onError(String method, Object... error) {
        // Only send failures are reported, and the placeholder stays in the list; a failed page
        // load is silent.
        if (method.equals("CreatePersonalMessageChatUser"))
            Toast.makeText(this, "Message not delivered ", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("pushPersonalNotification"));
    }

    @Override
    protected void onPause() {
        // The receiver is unregistered before isActive is cleared.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        isActive = false;
        super.onPause();
    }
}
