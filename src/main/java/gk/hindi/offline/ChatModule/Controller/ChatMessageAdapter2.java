/*
 * Binds a mixed list of chat messages to a RecyclerView, placing the signed-in user's own messages
 * in right-hand rows and all other messages in left-hand rows. getItemViewType chooses the row
 * kind, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it and then
 * binds its vote footer. The adapter shares its message list with the footers: each footer keeps
 * the position it was bound at and calls back into onRemove, which takes the item out of the list
 * and refreshes the rows that follow. The readOnly flag reaches every footer and hides its reply
 * controls.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatSession;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.R;

import java.util.List;

/**
 * The type constants double as switch labels, which is why they are final and why only the values
 * 0 and 1 are ever returned as view types.
 */
public class ChatMessageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MessageFooterHolder.OnRemoveListener {
    final int VIEW_TYPE_LEFT = 0;
    final int VIEW_TYPE_RIGHT = 1;
    Context context;
    boolean readOnly= false;
    private List<ChatRequest> messages;

    public ChatMessageAdapter2(List<ChatRequest> messages, Context context, boolean readOnly) {
        this.messages = messages;
        this.context = context;
        this.readOnly = readOnly;
    }

    /**
     * Fills a row for someone else's message; because holders are recycled, every view is reset or
     * overwritten here so nothing from a previous message stays on screen.
     */
    private void bindLeftMessage(LeftMessageHolder holder, int position) {
        String[] strings;
        ChatRequest message = messages.get(position);
        holder.nameLabel.setText(message.getUser().getEmail() + " ");
        holder.timeLabel.setText(ChatSession.formatTime(message.getQuery()));
        holder.avatarView.setImageBitmap(null);
        // The user's phone field holds the avatar image address; when it is empty the avatar stays
        // cleared.
        if (!message.getUser().getPhone().equals("")) {
            Picasso.with(context).load(message.getUser().getPhone()).into(holder.avatarView);
        }

        // message text, optionally followed by an image URL after the marker
        strings = message.getResponse().split("ImageURL=>");

        // Example: "Look here ImageURL=> pic .png" splits into "Look here " and " pic .png"; the
        // text keeps the first part and the image loads "pic.png" once spaces are removed. Parts
        // after a second marker are ignored.
        if(strings.length >1) {
            holder.messageLabel.setText(strings[0]);
            // The address is stored on the holder as well, so its click handler can open the same
            // image in a popup.
            String imageUrl = strings[1].replace(" ", "");
            holder.setImageUrl(imageUrl);
            holder.postImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.defaultloadimage).into(holder.postImage);
        }else {
            holder.postImage.setVisibility(View.GONE);
            holder.postImage.setImageBitmap(null);
            holder.messageLabel.setText(strings[0]);
            holder.messageLabel.setTextColor(Color.BLACK);
        }

    }

    /**
     * Same layout steps as the left row, but the time and the footer depend on whether the message
     * is active.
     */
    private void bindRightMessage(RightMessageHolder holder, int position) {
        String[] strings;
        ChatRequest message = messages.get(position);
        holder.nameLabel.setText(message.getUser().getEmail() + " ");
        String time = "";
        // An inactive message shows no time and an invisible footer that still keeps its space in
        // the layout.
        if (message.isActive()) {
            time = ChatSession.formatTime(message.getQuery());
        }
        holder.timeLabel.setText(time);
        holder.avatarView.setImageBitmap(null);
        holder.footer.setFooterVisibility(
                message.isActive() ?
                        View.VISIBLE : View.INVISIBLE
        );
        if (!message.getUser().getPhone().equals("")) {
            Picasso.with(context).load(message.getUser().getPhone()).into(holder.avatarView);
        }
        strings = message.getResponse().split("ImageURL=>");

        if(strings.length >1) {
            holder.messageLabel.setText(strings[0]);
            String imageUrl = strings[1].replace(" ", "");
            holder.setImageUrl(imageUrl);
            holder.postImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.defaultloadimage).into(holder.postImage);
        }else {
            holder.postImage.setVisibility(View.GONE);
            holder.postImage.setImageBitmap(null);
            // Without a marker the whole response text is shown.
            holder.messageLabel.setText(message.getResponse());
            holder.messageLabel.setTextColor(Color.BLACK);
        }


    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the stored user's email with the message author's email exactly and
        // case-sensitively; a match puts the message on the right.
        ChatUser currentUser = MyApplication.getInstance().getUserPrefs().getUser();
        if (currentUser.getEmail()
                .contentEquals(messages.get(position).getUser().getEmail())) {
            return VIEW_TYPE_RIGHT;
        } else {
            return VIEW_TYPE_LEFT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View tempView;
        switch (type) {
            case VIEW_TYPE_LEFT:
                tempView = inflater.inflate(R.layout.layoutmessagelistleft, parent, false);
                return new LeftMessageHolder(tempView, readOnly);
            case VIEW_TYPE_RIGHT:
                tempView = inflater.inflate(R.layout.layoutmessagelistright, parent, false);
                return new RightMessageHolder(tempView, readOnly);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        MessageFooterHolder footer;
        // Uses the view type the holder was created with, so the cast always matches the holder's
        // class.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_LEFT:
                LeftMessageHolder holderLeft = (LeftMessageHolder) holder;
                bindLeftMessage(holderLeft, i);
                footer = holderLeft.footer;
                break;
            case VIEW_TYPE_RIGHT:
                RightMessageHolder holderRight = (RightMessageHolder) holder;
                bindRightMessage(holderRight, i);
                footer = holderRight.footer;
                break;
            default:
                return;
        }
        // The adapter is passed as remove listener, and position i is fixed in the footer until
        // the row is bound again.
        footer.bind(this, messages.get(i), i);
    }

    @Override
    public void onRemove(int position) {
        messages.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one move up a place, so they are rebound and their footers pick
        // up their new positions.
        notifyItemRangeChanged(position, messages.size());
    }
}
