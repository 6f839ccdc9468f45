/*
 * Runs the like, down-vote and reply controls under a chat message row. Both row holders create
 * one footer over their row view, and the adapter calls bind each time the row is shown, passing
 * the message, its position and a listener for removal. A like or down tap sends a rating request
 * with this footer as callback. The server result either removes the row through the listener or
 * raises the like count on screen and in the local message database. Reply opens a separate screen
 * for the message.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gk.hindi.offline.ChatModule.Common.MessageDatabase;
import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.R;

public class MessageFooterHolder implements
        View.OnClickListener,ChatApi.ChatCallback {

    private final ImageButton likeButton;
    private final ImageButton downButton;
    private final ImageButton replyButton;

    private final TextView likeCount;
    private final TextView downCount;
    private final TextView replyCount;

    private final LinearLayout footerView;

    /**
     * These three fields are set only by bind; a tap before the first bind would find them null.
     */
    private ChatRequest message;
    private int position;
    private OnRemoveListener listener;

    MessageFooterHolder(View itemView, boolean hideReply) {
        this.likeButton = (ImageButton) itemView.findViewById(R.id.btnLikeHit);
        this.downButton = (ImageButton) itemView.findViewById(R.id.btnDownHit);
        this.replyButton = (ImageButton) itemView.findViewById(R.id.btnReply);

        this.likeCount = (TextView) itemView.findViewById(R.id.tvLikehit);
        this.downCount = (TextView) itemView.findViewById(R.id.tvDownhit);
        this.replyCount = (TextView) itemView.findViewById(R.id.tvReply);
        this.footerView = (LinearLayout) itemView.findViewById(R.id.footerView);

        likeCount.setOnClickListener(this);
        downCount.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        downButton.setOnClickListener(this);

        // Hidden reply controls keep their layout space and get no click listener, so they cannot
        // be tapped.
        if (hideReply) {
            this.replyButton.setVisibility(View.INVISIBLE);
            this.replyCount.setVisibility(View.INVISIBLE);
        } else {
            this.replyCount.setOnClickListener(this);
            this.replyButton.setOnClickListener(this);
        }
    }

    void setFooterVisibility(int visibility) {
        footerView.setVisibility(visibility);
    }

    void bind(OnRemoveListener listener,
             ChatRequest message,
             int position) {
        // The counts are read from the message's user id, chat id and group id fields as they
        // stand; these must be strings, as setText with an int would look up a resource instead.
        this.likeCount.setText(message.getUserId());
        this.downCount.setText(message.getChatId());
        this.replyCount.setText(message.getGroupId());
            this.message = message;
            this.position = position;
            this.listener = listener;

    }

    @Override
    public void onResult(String tag, Object... obj) {
        // The choice depends on the first result object, not on the tag; results other than "0" or
        // "1" change nothing.
        switch ((String) obj[0]) {
            case "0": //it is delete case
                // Removes the row at the position recorded by the last bind; the adapter's
                // onRemove then shifts the later rows.
                listener.onRemove(position);
                break;
            case "1": //increasing the like count
                MessageDatabase db = MyApplication.getInstance().getMessageDatabase();

                // The shown count must be a whole number; for example "4" becomes 5, which is
                // shown and written back into the message's user id field before it is saved.
                int n = Integer.parseInt(likeCount.getText().toString());
                n++;
                likeCount.setText(String.valueOf(n));
                message.setUserId(String.valueOf(n));
                db.saveLikeMessage(message);
                break;
        }
    }
    @Override
    public void onError(String tag, Object... obj) {
        // Any view of the row gives a context suitable for the toast.
        Toast.makeText(replyButton.getContext(), "Network issue. Please try later..", Toast.LENGTH_LONG).show();
    }


    @Override
    public void onClick(View v) {
        ChatApi request;
        Object[] params;
        switch (v.getId()) {
            case R.id.tvReply:
            case R.id.btnReply:
                Intent replyIntent = new Intent(replyCount.getContext(), ReplyActivity.class);
                // The whole message goes along as an extra, so ChatRequest must be able to travel
                // in an Intent.
                replyIntent.putExtra("MyMessage", this.message);
                replyCount.getContext().startActivity(replyIntent);
                break;
            case R.id.tvDownhit:
            case R.id.btnDownHit:

                request = new ChatApi(this);
                // The request sends the message text, the author's email and the rating, "0" for a
                // down vote and "1" for a like; each tap creates a new request with this footer as
                // its callback.
                params = new Object[]{message.getMessage(), message.getUser().getEmail(), "0"};
                request.dispatch("RateChatMessageChatUser", params);
                break;
            case R.id.tvLikehit:
            case R.id.btnLikeHit:
                request = new ChatApi(this);
                params = new Object[]{message.getMessage(), message.getUser().getEmail(), "1"};
                request.dispatch("RateChatMessageChatUser", params);
                break;
        }
    }



    /**
     * Implemented by the adapter so the footer can ask for its row to be removed.
     */
    public interface OnRemoveListener {
        void onRemove(int position);
    }


}
