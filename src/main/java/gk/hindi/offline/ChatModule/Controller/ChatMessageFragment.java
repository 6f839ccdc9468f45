/*
 * Runs the chat-room screen. Messages are loaded from the server a page at a time through ChatApi,
 * and onResult and onError handle the outcomes by the same method names used in dispatch. The
 * messages list is shown oldest first in a RecyclerView through ChatMessageAdapter2. Sent texts
 * and uploaded images appear at once as pending items keyed by a random request id, and they are
 * confirmed when CreateMessageChatUser returns a server id. Pushed messages come in over a local
 * broadcast registered between onStart and onStop. onResume reloads page 0 in the chosen sort
 * order, and a later page is merged into the list by matching server message ids.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.gcm.FcmTokenManager;
import gk.hindi.offline.ChatModule.gcm.GcmNotifier;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatSession;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.ChatModule.network.ImagePicker;
import gk.hindi.offline.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Fragment showing the messages of the chat room, loaded page by page from the server.
 * New messages arrive as local "pushNotification" broadcasts.
 */
public class ChatMessageFragment extends Fragment implements ChatApi.ChatCallback {

    /**
     * Static, so other classes can tell whether the chat screen is in front; true only between onResume()
     * and onPause().
     */
    public static boolean isForeground = false;
    /**
     * Pending own items have no server id (getMessage()) until CreateMessageChatUser confirms
     * them. onResult may swap in a new list object, and it binds a new adapter whenever it does.
     */
    ArrayList<ChatRequest> messages;
    ChatMessageAdapter2 messageAdapter;
    ChatApi requestHandler;
    FcmTokenManager notificationHelper;
    private TextView emptyView;
    ProgressDialog progressDialog;
    Button loadMoreButton;
    EditText messageInput;
    private RecyclerView messageList;
    /**
     * Set in onCreate from a string resource. Every request uses it, and pushed messages for other
     * rooms are ignored.
     */
    String chatRoomId = "";
    private GoogleApiClient apiClient;
    /**
     * The code handed to the image picker; onActivityResult acts only on results that carry it.
     */
    private int requestCode = 1;
    private BroadcastReceiver messageReceiver;
    /**
     * Makes the first onScrolled call, which comes from the initial layout, hide the load-more
     * button; that call clears it.
     */
    boolean firstLoad = true;
    /**
     * The spinner position. 0 loads by time with GetChatMessagesPaginated, and any other value
     * loads by likes.
     */
    int sortMode = 0;

    /**
     * Shows a non-cancelable dialog first; the "Uploadimage" branch of onResult or onError hides
     * it.
     */
    private void uploadImage(Bitmap bitmap, Uri uri, String caption) {
        showProgress("Uploading...");
        requestHandler.dispatch("Uploadimage", bitmap, uri, caption);
    }

    /**
     * Runs through runOnUiThread, so it works from any thread. It dismisses the dialog and drops
     * it so the next showProgress builds a new one; a dialog that exists but is not showing is
     * left as is.
     */
    private void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.hide();
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            }
        });
    }

    private void openImagePicker() {
        Intent chooseImageIntent = ImagePicker.getPickImageIntent(getContext());
        // The result comes back to onActivityResult with this fragment's requestCode.
        startActivityForResult(chooseImageIntent, requestCode);
    }

    /**
     * Reads the message from the "MyMessage" extra and its room from the "chat_room_id" extra; an
     * intent without a message does nothing.
     */
    private void handlePushMessage(Intent intent) {
        ChatRequest chatRequest = (ChatRequest) intent.getSerializableExtra("MyMessage");
        String roomId = intent.getStringExtra("chat_room_id");

        if (chatRequest == null)
            return;
        // Messages for other rooms are dropped. A sender whose getStatus() equals the local user's
        // getStatus() counts as the local user.
        if (roomId.equals(chatRoomId)) {
            // own messages are already in the list
            if (chatRequest.getUser().getStatus().equals(MyApplication.getInstance().getUserPrefs().getUser().getStatus()))
                return;
            messages.add(chatRequest);
            messageAdapter.notifyDataSetChanged();
            // Scrolls to the end, where new messages are added, and then plays the notification
            // sound.
            messageList.scrollToPosition(messages.size() - 1);
            GcmNotifier gcmNotifier = new GcmNotifier();
            gcmNotifier.playNotificationSound();
        }

    }

    /**
     * Reuses any existing dialog and only changes its text. It is non-cancelable, so the user
     * cannot close it while a load or upload runs.
     */
    private void showProgress(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                }
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    /**
     * Whitespace-only input is not sent, but other text is sent untrimmed. The item is shown at
     * once as inactive under a new UUID request id, and onResult for CreateMessageChatUser finds
     * it by that id to mark it active.
     */
    public void SendMessage_Click(View view) {

        String message = messageInput.getText().toString();
        if (!TextUtils.isEmpty(messageInput.getText().toString().trim())) {
            String requestId = UUID.randomUUID().toString();

            requestHandler.dispatch("CreateMessageChatUser", message, requestId, chatRoomId, "0");
            ChatRequest chatRequest = new ChatRequest();
            chatRequest.setResponse(message);
            chatRequest.setUser(MyApplication.getInstance().getUserPrefs().getUser());
            chatRequest.setActive(false);
            chatRequest.setRequestId(requestId);
            messages.add(chatRequest);
            messageAdapter.notifyDataSetChanged();
            messageList.scrollToPosition(messages.size() - 1);
            messageInput.setText("");
        }
    }


    /**
     * Builds the views, the list, the adapter and every listener. Sorting, push handling and
     * sending all depend on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_message, container, false);

        requestHandler = new ChatApi(this);
        messageInput = (EditText) view.findViewById(R.id.textViewMessageText);
        // The client is auto-managed by the host activity and carries the Google sign-in API. A
        // connection failure only shows a toast.
        apiClient = new GoogleApiClient.Builder(getContext())
                .enableAutoManage(getActivity(),
                        new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                Toast.makeText(getContext(), "Network issue..", Toast.LENGTH_SHORT).show();
                            }
                        })
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API).build();
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        loadMoreButton = (Button) view.findViewById(R.id.btnLoadMessage);
        // Hidden until the scroll listener finds the top of the list with older messages left.
        loadMoreButton.setVisibility(View.INVISIBLE);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String method;
                if (sortMode == 0) method = "GetChatMessagesPaginated";
                else method = "GetChatMessagesPaginatedSortByLike";
                // Asks for more in the current sort order, passing the oldest loaded message's
                // getPageIndex() as the page argument; onResult merges the page.
                requestHandler.dispatch(method, chatRoomId, String.valueOf(messages.get(0).getPageIndex()), "0");
            }
        });
        notificationHelper = new FcmTokenManager();
        final Spinner msgSortSpinner = (Spinner) view.findViewById(R.id.msgSort_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(view.getContext(),
                R.array.msg_sort_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        msgSortSpinner.setAdapter(adapter);
        msgSortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Changes while the list is still empty, as before the first page has loaded, are
                // ignored.
                if (messages.isEmpty()) return;
                // Counted before clearing so the adapter can be told how many rows went. An empty
                // list also makes the next page result take the replace path in onResult.
                int messageCount = messages.size();
                messages.clear();
                messageAdapter.notifyItemRangeRemoved(0,messageCount);
                // Stored before the request, so onResume and the load-more button later use the
                // new order too.
                sortMode = position;
                showProgress("Message Loading..");
                // Only positions 0 and 1 send a request; any other position just leaves the list
                // empty.
                switch (position) {
                    case 0:
                        requestHandler.dispatch("GetChatMessagesPaginated", chatRoomId, "0", "0");
                        break;
                    case 1:
                        requestHandler.dispatch("GetChatMessagesPaginatedSortByLike", chatRoomId, "0", "0");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        messageList = (RecyclerView) view.findViewById(R.id.rviewMessages);
        messages = new ArrayList<>();
        // Bound at once, so messages sent or pushed before the first page loads are shown.
        messageAdapter = new ChatMessageAdapter2(messages, getContext(), false);
        messageList.setAdapter(messageAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Stacks rows from the bottom, so the newest messages at the end of the list stay in view.
        linearLayoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.addItemDecoration(new DividerItemDecoration(getContext(),
                R.drawable.divider));
        // Runs on every scroll, including the initial layout pass, which firstLoad screens out.
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // show the load-more button only at the top of the list when older messages exist
                if (!firstLoad && llm.findFirstCompletelyVisibleItemPosition() == 0) {
                    // The button shows only at the top of the list and only when older messages
                    // remain on the server: the oldest loaded one is not the first (rank 1).
                    if (messages.size() > 0 && messages.get(0).getPageIndex() > 1) {
                        loadMoreButton.setVisibility(View.VISIBLE);
                        loadMoreButton.bringToFront();

                    } else {
                        loadMoreButton.setVisibility(View.INVISIBLE);

                    }
                } else
                    loadMoreButton.setVisibility(View.INVISIBLE);
                firstLoad = false;
            }
        });
        // Acts only on the "pushNotification" action, the same one the IntentFilter in onStart
        // registers.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushNotification")) {
                    handlePushMessage(intent);
                }
            }
        };

        ImageButton sendButton = (ImageButton) view.findViewById(R.id.buttonSendMessage);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SendMessage_Click(view);
            }
        });
        ImageButton msgButton = (ImageButton) view.findViewById(R.id.btnAddImage);
        msgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onChoose(view);
            }
        });
        return view;
    }

    /**
     * Decodes the picked image and opens a preview popup; sending from it uploads the photo with
     * ImagePicker.imageUri and the typed caption. A null bitmap ends the flow with no message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            final Bitmap photo = ImagePicker.getImageFromResult(getContext(), resultCode, data);
            if (photo != null) {
                ImageSendPopup imageSendPopup = new ImageSendPopup(new ImageSendPopup.ImageSendListener() {
                    @Override
                    public void onSend(Bitmap bitmap, String caption) {
                        // photo is the same bitmap the popup was built with, so it matches the
                        // listener's bitmap argument.
                        uploadImage(photo, ImagePicker.imageUri, caption);
                    }
                }, getContext(), photo);

                // Anchored on the root view so the full-screen popup has a window to attach to.
                imageSendPopup.showPopup(messageInput.getRootView());
            }
        }
    }


    /**
     * Reads the id of the chat room from the resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatRoomId = getResources().getString(R.string.roomID);
    }

    /**
     * Handles successful server responses: merges loaded pages into the list,
     * confirms sent messages and reacts to uploads, reports and new relations.
     */
    @Override
    public void onResult(String method, Object... response) {


        switch (method) {
            case "GetChatMessagesPaginated":
            case "GetChatMessagesPaginatedSortByLike":
                hideProgress();
                ArrayList<ChatRequest> messages = (ArrayList<ChatRequest>) response[0];
                // An empty list means a first load or a sort change. The page becomes the list
                // itself, and a new adapter is bound because the list reference has changed.
                if (this.messages.size() == 0) {
                    this.messages = messages;
                    messageAdapter = new ChatMessageAdapter2(this.messages, getContext(), false);
                    messageList.setAdapter(messageAdapter);
                } else {
                    if (messages.size() > 0) {
                        // -10000 marks "no overlap found". A match of page item i with the current
                        // newest item that has a server id aligns page item i with that item's
                        // slot. For example, with 20 items loaded and a match at i=4, searchedIndex
                        // is 19-4=15. Own messages still waiting for their id are passed over.
                        int searchedIndex = -10000;
                        // Walks back from the last item past pending own messages. It stops at
                        // index 0 whatever that item's id, so a list of only pending items
                        // compares against item 0.
                        int newest = this.messages.size() - 1;
                        while (newest > 0 && this.messages.get(newest).getMessage() == null) newest--;
                        for (int i = 0; i < messages.size(); i++) {
                            if (messages.get(i).getMessage().equals(this.messages.get(newest).getMessage())) {
                                searchedIndex = newest - i;
                                break;
                            }
                        }
                        if (searchedIndex != -10000) {
                            if (searchedIndex < 0) {
                                // Page items older than the whole list, as when the only earlier
                                // item is a message sent before the first page came, go in front.
                                this.messages.addAll(0, messages.subList(0, -searchedIndex));
                                searchedIndex = 0;
                            }
                            for (int i = 0; i < messages.size(); i++) {
                                int index = searchedIndex + i;
                                // Matching ids are replaced in place, and anything past the end
                                // or not matching is appended.
                                if (index < this.messages.size()) {
                                    if (messages.get(i).getMessage().equals(this.messages.get(index).getMessage()))
                                        this.messages.set(index, messages.get(i));
                                    else this.messages.add(messages.get(i));
                                } else this.messages.add(messages.get(i));
                            }
                            messageAdapter.notifyDataSetChanged();
                        } else {
                            int size = messages.size();
                            this.messages.addAll(0, messages);
                            messageAdapter.notifyDataSetChanged();
                            messageList.scrollToPosition(size - 1);
                        }
                    }
                    // Hidden after a merge; the next scroll to the top decides again whether to
                    // show it.
                    loadMoreButton.setVisibility(View.INVISIBLE);
                }
                // Any successful load hides the empty-list text, even when the page is empty.
                emptyView.setVisibility(View.GONE);
                break;
            case "CreateMessageChatUser":
                // Finds the pending item by request id (response[0]) and gives it the server id
                // (response[1]) and the current timestamp. The loop stops at the first match.
                for (ChatRequest chatRequest : this.messages) {
                    if (chatRequest.getRequestId().equals(response[0])) {
                        chatRequest.setActive(true);
                        chatRequest.setMessage((String) response[1]);
                        chatRequest.setQuery(ChatSession.getCurrentTimestamp());
                        messageAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case "Uploadimage":
                hideProgress();
                String imageUrl = (String) response[0];
                Uri imageURI = (Uri) response[1];
                String caption = (String) response[2];
                String requestId = UUID.randomUUID().toString();
                // Only an address starting with "http" is posted. The caption and address are
                // joined by the marker that ChatMessageAdapter splits on.
                if (imageUrl.startsWith("http")) {
                    requestHandler.dispatch("CreateMessageChatUser", caption + "ImageURL=>" + imageUrl, requestId, chatRoomId, "0");
                }

                ChatRequest chatRequest = new ChatRequest();
                // The local item shows the image from its local uri, and it stays inactive until
                // CreateMessageChatUser confirms the same request id.
                chatRequest.setResponse(caption + "ImageURL=>" + imageURI.toString());
                chatRequest.setUser(MyApplication.getInstance().getUserPrefs().getUser());
                chatRequest.setRequestId(requestId);
                chatRequest.setActive(false);
                this.messages.add(chatRequest);
                messageAdapter.notifyDataSetChanged();
                messageList.scrollToPosition(this.messages.size() - 1);
                break;
            case "ReportChatUserSpam":
                Toast.makeText(getContext(), "Report Updated ", Toast.LENGTH_SHORT).show();
                break;
            case "CreateRelation":
                ChatUser chatUser = null;
                String name = (String) response[1];
                for (int i = 0; i < this.messages.size(); i++) {
                    // Looks up the user by name. The first match wins; with no match, as after the
                    // list was cleared by a sort change, no chat is opened.
                    if (this.messages.get(i).getUser().getName().equals(name)) {
                        chatUser = this.messages.get(i).getUser();
                        break;
                    }
                }
                if (chatUser == null) break;
                // The matched user is tagged "Friend" through setWebsite, saved to the local
                // database and opened in a personal chat.
                chatUser.setWebsite("Friend");
                MyApplication.getInstance().getMessageDatabase().saveUser(chatUser);
                Intent intent = new Intent(getContext(), PersonalChatActivity.class);
                intent.putExtra("RecipientUser", chatUser);
                startActivity(intent);
                break;
        }
    }


    /**
     * Each failure hides any dialog its request showed and tells the user. A failed send leaves
     * its pending item in the list, still inactive.
     */
    @Override
    public void onError(String method, Object... error) {
        switch (method) {
            case "GetChatMessagesPaginated":
            case "GetChatMessagesPaginatedSortByLike":
                hideProgress();
                emptyView.setVisibility(View.VISIBLE);
                break;
            case "CreateMessageChatUser":

                Toast.makeText(getContext(), "Message not delivered ", Toast.LENGTH_SHORT).show();
                break;
            case "Uploadimage":
                hideProgress();
                Toast.makeText(getContext(), "Image failed to upload", Toast.LENGTH_SHORT).show();
                break;
            case "CreateRelation":
            case "ReportChatUserSpam":
                Toast.makeText(getContext(), "Network issue.  ", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * The menu item's order is used as the message position, and its item id picks the action on
     * that sender's name: 0 adds a relation, and 1 and 2 send ReportChatUserSpam with "1" and "0".
     * It returns true whatever the item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getOrder();
        String userId = messages.get(menuItemIndex).getUser().getName();
        switch (item.getItemId()) {
            case 0:
                requestHandler.dispatch("CreateRelation", userId, "Friend");
                break;
            case 1:
                requestHandler.dispatch("ReportChatUserSpam", userId, "1");
                break;
            case 2:
                requestHandler.dispatch("ReportChatUserSpam", userId, "0");
                break;
        }
        return true;
    }

    /**
     * Connects the api client and reloads the messages in the current sort order.
     */
    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        apiClient.connect();
        String method;
        if (sortMode == 0) method = "GetChatMessagesPaginated";
        else method = "GetChatMessagesPaginatedSortByLike";
        // When messages are already loaded, the reloaded page goes through the merge in onResult,
        // so existing items are updated in place instead of duplicated.
        requestHandler.dispatch(method, chatRoomId, "0", "0");
        showProgress("Message Loading..");
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cleared as the screen leaves the front, in step with onResume.
        isForeground = false;
        apiClient.disconnect();
    }

    public void onChoose(View caller) {
        openImagePicker();
    }


    /**
     * Registers the receiver for incoming messages.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
                new IntentFilter("pushNotification"));
        GcmNotifier.cancelAllNotifications();

    }

    /**
     * Unregisters the receiver for messages.
     */
    @Override
    public void onStop() {
        // Unregistered before the rest of the teardown, so no push reaches the list once the
        // fragment stops.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
        super.onStop();
        // Stops auto-management here because onCreateView enables it again on the same activity
        // each time the view is built.
        apiClient.stopAutoManage(getActivity());
        apiClient.disconnect();
    }


}
