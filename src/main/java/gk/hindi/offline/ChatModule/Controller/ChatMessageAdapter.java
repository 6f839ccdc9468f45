/*
 * Turns a list of liked chat messages into ListView rows. It inflates the like_message_content
 * layout once per new row and keeps the child views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. Each row shows the sender's email, the time formatted from
 * getQuery(), an avatar loaded by Picasso and the message text. Text holding the "ImageURL=>"
 * marker is split into a caption and an image shown under it. The remove button deletes the
 * message from the message database and from the shared list, then refreshes the rows.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.ChatModule.network.ChatSession;
import gk.hindi.offline.R;

import java.util.ArrayList;

/**
 * Android ArrayAdapter to convert a ArrayList of messages into Views to be displayed
 * Reuses views to be more efficient.
 */
public class ChatMessageAdapter extends ArrayAdapter<ChatRequest> {

    /**
     * The same list object that the caller passed in and that the superclass holds, so removing an
     * item here also shrinks the caller's list.
     */
    ArrayList<ChatRequest> messages;

    private final Context context;

/**
 * Constructor.
 * Let superclass handle most of the setup.
 * Keep the message Arraylist and the context locally.
 */
    public ChatMessageAdapter(Context context, ArrayList<ChatRequest> messages) {
        // Resource id 0 is passed because getView always inflates its own layout and never uses
        // the superclass's default row view.
        super(context, 0, messages);
        this.messages = messages;
        this.context = context;
    }

    /**
     * On getView: Create a new view (or reuse). Fill in data from message Object.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against the parent for layout parameters but not attached (false), because
            // the ListView attaches rows itself.
            rowView = inflater.inflate(R.layout.like_message_content, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.messageLabel = (TextView) rowView.findViewById(R.id.labelMessage);
            viewHolder.nameLabel = (TextView) rowView.findViewById(R.id.labelName);
            viewHolder.avatar = (ImageView) rowView.findViewById(R.id.imageAvatarButton);
            viewHolder.postImage = (ImageView) rowView.findViewById(R.id.imagePost);
            viewHolder.timeLabel = (TextView) rowView.findViewById(R.id.labelTimeStamp);
            viewHolder.removeButton = (Button) rowView.findViewById(R.id.btnRemove);
            // A fresh row starts blank, and the fill step below sets each field.
            viewHolder.messageLabel.setText(null);
            viewHolder.nameLabel.setText(null);
            viewHolder.avatar.setImageBitmap(null);
            viewHolder.postImage.setImageBitmap(null);
            viewHolder.timeLabel.setText(null);
            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();
        ChatRequest message = this.messages.get(position);
        // The email is shown with a trailing space appended.
        holder.nameLabel.setText(message.getUser().getEmail() + " ");
        holder.timeLabel.setText(ChatSession.formatTime(message.getQuery()));
        // Cleared on every bind, so a recycled row never keeps the previous sender's picture while
        // Picasso loads, or when this sender has no avatar value.
        holder.avatar.setImageBitmap(null);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletes the database entry by the message's getMessage() value first, then drops
                // the item from the list. notifyDataSetChanged rebinds the rows, so later items
                // move up one slot.
                MyApplication.getInstance().getMessageDatabase().deleteLikeMessage(messages.get(position).getMessage());
                messages.remove(position);
                notifyDataSetChanged();
            }
        });
        // An empty getPhone() value means no avatar; any other value is handed to Picasso as the
        // image location.
        if (!message.getUser().getPhone().equals(""))
            Picasso.with(context).load(message.getUser().getPhone()).into(holder.avatar);

        // A caption, then the marker, then an image address splits into two parts, caption first.
        // Text without the marker gives a one-element array that holds the whole text.
        String[] messageLinks = message.getResponse().split("ImageURL=>");
        if (messageLinks.length > 1) {

            holder.messageLabel.setText(messageLinks[0]);
            // Only the part right after the first marker is used as the image location.
            final String imageUrl = messageLinks[1];
            holder.postImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.defaultloadimage).into(holder.postImage);
            holder.postImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ImagePopup imagePopup = new ImagePopup(context, imageUrl);
                    imagePopup.showImagePopup(v);

                }
            });
        } else {
            // GONE rather than INVISIBLE, so a text-only row reserves no space for the image. The
            // bitmap is cleared too, because the row may be recycled from an image row.
            holder.postImage.setVisibility(View.GONE);
            holder.postImage.setImageBitmap(null);
            holder.messageLabel.setText(messageLinks[0]);
            holder.messageLabel.setTextColor(Color.BLACK);

        }

        return rowView;
    }

    /**
     * Boilerplate view holder
     */
    static class ViewHolder {
        TextView nameLabel;
        TextView messageLabel;
        ImageView avatar;
        ImageView postImage;
        TextView timeLabel;
        Button removeButton;
    }
}
