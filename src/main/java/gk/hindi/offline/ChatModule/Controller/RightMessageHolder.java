/*
 * Holds the views for a chat row sent by the signed-in user. The adapter fills the public fields
 * and stores the post image address through setImageUrl, and a tap on the post image opens it in a
 * popup. Unlike the left row, the name and avatar have no menu or tap handling, and the vote
 * footer is built over the same row view.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gk.hindi.offline.R;

class RightMessageHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener {

    public TextView messageLabel;
    public TextView nameLabel;
    public ImageView avatarView;
    public ImageView postImage;
    public TextView timeLabel;
    public MessageFooterHolder footer;

    /**
     * Set by the adapter only when a message has an image, so it stays null until then.
     */
    String imageUrl;

    public RightMessageHolder(View itemView, boolean hideReply) {
        super(itemView);
        this.messageLabel = (TextView) itemView.findViewById(R.id.labelMessage);
        this.nameLabel = (TextView) itemView.findViewById(R.id.labelName);

        this.avatarView = (ImageView) itemView.findViewById(R.id.imageAvatarButton);
        this.postImage = (ImageView) itemView.findViewById(R.id.imagePost);

        this.timeLabel = (TextView) itemView.findViewById(R.id.labelTimeStamp);
        // Cleared when the holder is created, so a new row shows nothing until it is bound.
        timeLabel.setText(null);
        messageLabel.setText(null);
        nameLabel.setText(null);
        avatarView.setImageBitmap(null);
        postImage.setImageBitmap(null);
        this.postImage.setOnClickListener(this);
        footer = new MessageFooterHolder(itemView, hideReply);
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(){return imageUrl;}

    @Override
    public void onClick(View v) {
        // Only the post image is registered with this listener, so this one case is the only click
        // it handles.
        switch (v.getId()) {
            case R.id.imagePost:
                ImagePopup popUp = new ImagePopup(v.getContext(),getImageUrl());
                popUp.showImagePopup(v);
                break;
        }
    }
}
