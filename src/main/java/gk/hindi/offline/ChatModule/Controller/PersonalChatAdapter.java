/*
 * Shows the messages of a personal chat as identical rows, each with the sender's email, time,
 * avatar, text and an optional image. Each row is filled from one message in onBindViewHolder. The
 * text is split at the image marker, and when an image is present, a tap on it opens the image in
 * a popup. There are no vote footers, and every item uses the same layout and holder.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatSession;
import gk.hindi.offline.R;

import java.util.List;

public class PersonalChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private List<ChatRequest> messages;

    public PersonalChatAdapter(List<ChatRequest> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty, with no rows.
        if (messages != null)
            return messages.size();
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.content_personal_chat, parent, false);
        return new ChatMessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChatMessageViewHolder holder = (ChatMessageViewHolder) viewHolder;
        String[] strings;

        ChatRequest message = messages.get(position);
        holder.nameLabel.setText(message.getUser().getEmail() + " ");
        // A message without a time clears the label, so a recycled row shows no earlier time.
        if (message.getQuery() != null)
            holder.timeLabel.setText(ChatSession.formatTime(message.getQuery()));
        else holder.timeLabel.setText(null);
        // Cleared before loading, so a recycled row does not keep the previous sender's picture
        // while the new one loads.
        holder.avatar.setImageBitmap(null);

        // The phone field holds the avatar address; an empty value leaves the avatar blank.
        if (!message.getUser().getPhone().equals("")) {
            Picasso.with(context)
                    .load(message.getUser().getPhone()).into(holder.avatar);
        }
        // message text, optionally followed by an image URL after the marker
        strings = message.getResponse().split("ImageURL=>");

        if(strings.length >1){
            holder.messageLabel.setText(strings[0]);
            // Example: " pic .png" after the marker becomes "pic.png"; the final copy lets the
            // click listener capture it.
            final String imageUrl = strings[1].replace(" ", "");
            holder.postImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.defaultloadimage).into(holder.postImage);
            // Each bind replaces the listener, so the popup always shows this row's image rather
            // than one from an earlier message.
            holder.postImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ImagePopup(context,imageUrl).showImagePopup(v);
                }
            });
        }else {
            // Text-only rows hide the image; any listener left from an earlier bind cannot be
            // reached while the view is gone.
            holder.postImage.setVisibility(View.GONE);
            holder.postImage.setImageBitmap(null);
            holder.messageLabel.setText(strings[0]);
            holder.messageLabel.setTextColor(Color.BLACK);
        }

    }

}
