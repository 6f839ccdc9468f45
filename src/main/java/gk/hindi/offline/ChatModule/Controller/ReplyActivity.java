package gk.hindi.offline.ChatModule.Controller;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdView;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.gcm.GcmNotifier;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatSession;
import gk.hindi.offline.ChatModule.network.ImagePicker;
import gk.hindi.offline.MainActivity;
import gk.hindi.offline.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Chat screen for one conversation, whose key message arrives as the "MyMessage" extra; it also
 * receives ChatApi results for loading, sending and uploading.
 */
public class ReplyActivity extends android.support.v7.app.AppCompatActivity implements ChatApi.ChatCallback
{
    ChatRequest message;
    ArrayList<ChatRequest> messages;
    private RecyclerView messagesView;
    Button loadMoreButton;
    ChatApi api;
    EditText messageText;
    ProgressDialog progressDialog;
    String clearNotification;

    ChatMessageAdapter2 messageAdapter;

    private BroadcastReceiver pushReceiver;
    private AdView adView;
    private com.google.android.gms.common.api.GoogleApiClient apiClient;

    public static boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        this.api = new ChatApi(this);

        //extract user object passed by calling activity
        Bundle extras = getIntent().getExtras();
        // The activity requires the "MyMessage" extra; with no extras or no message, later calls
        // on message will throw.
        message = (ChatRequest)extras.getSerializable("MyMessage");
        // Only the exact string "true" clears pending notifications; a missing extra defaults to
        // "false".
        clearNotification = extras.getString("clear_notification","false");

        if(clearNotification.equals("true"))
        {
            MyApplication.getInstance().getUserPrefs().clearNotifications();
        }

        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this)
                .enableAutoManage(this, new com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
                        Toast.makeText(getApplicationContext(), "Network issue..", Toast.LENGTH_SHORT).show();
                    }
                })
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API).build();

        //receive push notifications live
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("pushNotification")) {
                    receivePushMessage(intent);
                }
            }
        };

        final TextView titleLabel = (TextView)findViewById(R.id.lbReplyHeader);
        messageText = (EditText)findViewById(R.id.textViewMessageText);

        // A response may carry an image as "text" + "ImageURL=>" + url; parts[0] is the caption
        // and parts[1] the image address.
        String[] parts = message.getResponse().split("ImageURL=>");
        if(parts.length > 1) {
            ImageView thumbnail = (ImageView) findViewById(R.id.imageHeaderReply);
            thumbnail.setVisibility(View.VISIBLE);
            // The header thumbnail is shown only when the response has an image part; otherwise
            // the whole response becomes the title.
            Picasso.with(this).load(parts[1]).into(thumbnail);
            thumbnail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ImagePopup popup = new ImagePopup(v.getContext(), parts[1]);
                    popup.showImagePopup(v);
                }
            });
            titleLabel.setText(parts[0]);
        }
        else
        {
            titleLabel.setText(message.getResponse());
        }


        adView = (AdView) findViewById(R.id.MsgAdView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);

        loadMoreButton = (Button)findViewById(R.id.btnLoadMessage);
        loadMoreButton.setVisibility(View.INVISIBLE);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sequence of the oldest loaded message (index 0) is the paging cursor, so
                // this needs at least one message; the scroll listener shows the button only when
                // messages is non-empty.
                api.dispatch("GetChatMessagesPaginated", message.getMessage(),String.valueOf(messages.get(0).getPageIndex()),message.getMessage());
            }
        });

        messagesView = (RecyclerView)findViewById(R.id.rviewMessages);
        messages = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The layout is stacked from the end, so new messages appear at the bottom and older pages
        // are prepended at index 0.
        layoutManager.setStackFromEnd(true);
        messagesView.setLayoutManager(layoutManager);
        messagesView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));
        messagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Load more is offered only after the first scroll event, when the top item is
                // fully visible and older messages remain on the server: the oldest loaded one is
                // not the first (rank 1). Replies sent since the page came do not count.
                if (firstLoad == false && layoutManager.findFirstCompletelyVisibleItemPosition() == 0&&messages.size() > 0 && messages.get(0).getPageIndex() > 1) {
                    loadMoreButton.setVisibility(View.VISIBLE);
                    loadMoreButton.bringToFront();
                } else {
                    loadMoreButton.setVisibility(View.INVISIBLE);
                }
                // The first scroll callback fires from the initial layout, not from the user, so
                // it is skipped once.
                firstLoad = false;
            }
        });
    }

    boolean firstLoad =true;

    private int requestCode = 1;

    private void pickImage()
    {
        startActivityForResult(ImagePicker.getPickImageIntent(ReplyActivity.this), requestCode);
    }

    private void uploadImage(Bitmap image,Uri uri,String msgId)
    {
        showProgress("Uploading...");
        api.dispatch("Uploadimage",image,uri,msgId);
    }

    private void showProgress(String message)
    {
        // A single dialog is reused across uploads and loads; only its message changes.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideProgress()
    {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    public void SendMessage_Click(View v)
    {
        String text = messageText.getText().toString();
        // Whitespace-only input is rejected, but the untrimmed text is what gets sent.
        if(!TextUtils.isEmpty(messageText.getText().toString().trim())) {
            String msgId = UUID.randomUUID().toString();
            // The random id links this local copy to the server reply, which returns it in
            // args[0].
            api.dispatch("CreateMessageChatUser", text,msgId,message.getMessage(),getResources().getString(R.string.roomID));

            ChatRequest localMessage = new ChatRequest();
            localMessage.setResponse(text);
            localMessage.setUser(MyApplication.getInstance().getUserPrefs().getUser());
            localMessage.setActive(false);
            localMessage.setRequestId(msgId);
            // The message is shown at once as undelivered, before the server confirms it.
            messages.add(localMessage);
            // messageAdapter must already exist; onStart creates it directly, or after the first
            // page loads.
            messageAdapter.notifyDataSetChanged();
            messagesView.scrollToPosition(messages.size()-1);
            messageText.setText("");
        }
    }

    @Override
    public void onResult(String action, Object... args)
    {
        ArrayList<ChatRequest> messages;
        switch(action)
        {
            case "CreateMessageChatUser":
                // Matches the server reply to the local placeholder by local id; the first match
                // is updated and the search stops.
                for(ChatRequest message:this.messages)
                {
                    // Messages loaded from the server may not have a local id; the comparison is
                    // made on each message in the list.
                    if(message.getRequestId().equals(args[0]))
                    {
                        message.setActive(true);
                        message.setMessage((String)args[1]);
                        message.setQuery(ChatSession.getCurrentTimestamp());
                        messageAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case "GetChatMessagesPaginated":
                hideProgress();
                messages = (ArrayList<ChatRequest>)args[0];
                // On an empty list the first page replaces the list and a new adapter is bound to
                // it.
                if(this.messages.size() == 0)
                {
                    this.messages = messages;
                    this.messageAdapter = new ChatMessageAdapter2(this.messages,getApplicationContext(),true);
                    messagesView.setAdapter(messageAdapter);
                }
                else
                {
                    if(messages.size() > 0)
                    {
                        // Older pages go in front, and the scroll goes to the last of the inserted
                        // items so the user's place is kept.
                        this.messages.addAll(0, messages);
                        this.messageAdapter.notifyDataSetChanged();
                        this.messagesView.scrollToPosition(messages.size()-1);
                    }
                    loadMoreButton.setVisibility(View.INVISIBLE);
                }
                break;
            case "Uploadimage":
                hideProgress();
                String image =(String)args[0];
                Uri localImage=(Uri)args[1];
                String msgtext = (String)args[2];
                String msgId = UUID.randomUUID().toString();
                // The message is sent only if the upload returned an http(s) address; the local
                // copy is added even when it did not.
                if(image.startsWith("http")) {

                    api.dispatch("CreateMessageChatUser", msgtext+"ImageURL=>"+image,msgId,message.getMessage(),getResources().getString(R.string.roomID));
                }

                ChatRequest localMessage = new ChatRequest();
                // The local copy points at the device Uri rather than the uploaded address, so the
                // image shows before delivery.
                localMessage.setResponse(msgtext+"ImageURL=>"+localImage.toString());
                localMessage.setRequestId(msgId);
                localMessage.setActive(false);
                localMessage.setUser(MyApplication.getInstance().getUserPrefs().getUser());
                this.messages.add(localMessage);
                messageAdapter.notifyDataSetChanged();
                messagesView.scrollToPosition(this.messages.size() - 1);
                break;

            // A push for another chat room: notify with an intent that reopens this activity on
            // that room.
            case "GetMessageByID":
                Intent intent = new Intent(getApplicationContext(), ReplyActivity.class);
                ChatRequest message1 = (ChatRequest)args[0];
                ChatRequest response = (ChatRequest)args[1];
                intent.putExtra("MyMessage",message1);
                intent.putExtra("chat_room_id",message1.getMessage());

                GcmNotifier notifier = new GcmNotifier(this);

                // CLEAR_TASK with NEW_TASK makes the opened chat the only activity in its task,
                // which is why onBackPressed checks isTaskRoot.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

                String[] parts = response.getResponse().split("ImageURL=>");
                if(parts.length >1) {
                    notifier.showNotificationOnChannel("New Message", response.getUser().getEmail() + " : " + parts[0],response.getQuery(), intent,parts[1],message1.getMessage());
                }
                else
                {
                    notifier.showNotification("New Message", response.getUser().getEmail() + " : " + response.getResponse(), response.getQuery(), intent,message1.getMessage());
                }
                break;
        }
    }

    @Override
    public void onError(String action, Object... args)
    {
        switch(action)
        {
            case "GetChatMessagesPaginated":
                hideProgress();
                Toast.makeText(getBaseContext(), "failed to load messages. Network error..", Toast.LENGTH_SHORT).show();
                // If loading fails the screen closes, since it has no messages to page from.
                finish();
                break;
            case "CreateMessageChatUser":
                Toast.makeText(this, "Message not delivered ", Toast.LENGTH_SHORT).show();
                break;

            case "Uploadimage":
                hideProgress();
                Toast.makeText(getBaseContext(), "Image failed to upload", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Only results for this activity's own image-pick request code are handled.
        if (requestCode == this.requestCode && resultCode == RESULT_OK)
        {
            Bitmap bitmap = ImagePicker.getImageFromResult(this, resultCode, data);

            if (bitmap != null)
            {
                ImageSendPopup popup = new ImageSendPopup(new ImageSendPopup.ImageSendListener() {
                    @Override
                    public void onSend(Bitmap image, String text) {
                        // The caption is taken from the popup, while the bitmap comes from the
                        // pick result; the Uri is read from ImagePicker's static field at send
                        // time.
                        uploadImage(bitmap, ImagePicker.imageUri, text);
                    }
                }, getApplicationContext(), bitmap);
                popup.showPopup(messageText.getRootView());
            }
        }
    }

    private void receivePushMessage(Intent intent)
    {
        ChatRequest pushMessage =(ChatRequest)intent.getSerializableExtra("MyMessage");
        if(pushMessage == null)
        {
            return;
        }
        String chatRoomId = intent.getStringExtra("chat_room_id");
        // A push for the open room is added to this list; any other room is fetched and raised as
        // a notification.
        if(chatRoomId.equals(message.getMessage()))
        {
            // Pushes whose sender has the current user's status are dropped, because those
            // messages are already shown locally.
            if(pushMessage.getUser().getStatus().equals(MyApplication.getInstance().getUserPrefs().getUser().getStatus()))
            {
                return;
            }
            messages.add(pushMessage);
            messageAdapter.notifyDataSetChanged();
            messagesView.scrollToPosition(messages.size()-1);
            new GcmNotifier().playNotificationSound();
        }
        else
        {
            //download push message from server and dispatch notification
            api.dispatch("GetMessageByID",chatRoomId,pushMessage);
        }
    }

    @Override
    public void onBackPressed()
    {
        // When opened from a notification there is no screen beneath, so the main screen is
        // started first.
        if(isTaskRoot())
        {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
        }
        finish();
    }

    @Override
    protected void onPause()
    {
        // The receiver is registered only while resumed, so while paused live pushes are not
        // handled here.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pushReceiver);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(this.pushReceiver,
                new IntentFilter("pushNotification"));
        // Notifications are cleared on resume, since the user is now looking at the chat.
        GcmNotifier.cancelAllNotifications();
    }


    public void onChoose(View v)
    {
        pickImage();
    }

    public void onReplyHeaderClick(View v)
    {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        String[] parts = message.getResponse().split("ImageURL=>");
        // The full header is shown in a dialog only when the text is over 70 characters, since the
        // title label may not show it all.
        if(parts[0].length() > 70)
        {
            builder.setMessage(parts[0]).setCancelable(true);
            builder.create().show();
        }
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        apiClient.connect();
        active = true;
        // A group id above 0 means there is history to fetch; anything else starts an empty chat.
        // A non-numeric id throws here.
        if(Integer.parseInt(message.getGroupId()) > 0)
        {
            // The list is reset on every start, so returning to the screen reloads the first page
            // from scratch.
            messages = new ArrayList<>();
            api.dispatch("GetChatMessagesPaginated", message.getMessage(), "0","1");
            showProgress("Message Loading..");
        }
        else
        {
            messages = new ArrayList<>();
            messageAdapter = new ChatMessageAdapter2(messages, getApplicationContext(), true);
            messagesView.setAdapter(messageAdapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        apiClient.disconnect();
    }
}
