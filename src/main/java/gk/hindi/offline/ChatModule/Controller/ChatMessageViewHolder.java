/*
 * Holds the child views of one chat-message row for a RecyclerView adapter, looked up once when
 * the row is created so binding can set them directly. The constructor empties the texts and
 * images, so a new row shows nothing until it is bound.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gk.hindi.offline.R;

class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    TextView messageLabel;
    TextView nameLabel;
    ImageView avatar;
    ImageView postImage;
    TextView timeLabel;

    public ChatMessageViewHolder(View rowView) {
        super(rowView);
        this.messageLabel = (TextView) rowView.findViewById(R.id.labelMessage);
        this.nameLabel = (TextView) rowView.findViewById(R.id.labelName);
        this.avatar = (ImageView) rowView.findViewById(R.id.imageAvatarButton);
        this.postImage = (ImageView) rowView.findViewById(R.id.imagePost);
        this.timeLabel = (TextView) rowView.findViewById(R.id.labelTimeStamp);
        this.messageLabel.setText(null);
        this.nameLabel.setText(null);
        this.avatar.setImageBitmap(null);
        this.postImage.setImageBitmap(null);
        this.timeLabel.setText(null);
    }
}
