/*
 * Holds the views for a chat row from another user and handles taps on them. The adapter fills the
 * public fields and stores the post image address with setImageUrl. A tap on the name or avatar
 * opens a context menu with three actions, and a tap on the post image opens that image in a
 * popup. The vote footer is created over the same row view, and the read-only flag decides whether
 * its reply controls appear.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import gk.hindi.offline.R;

public class LeftMessageHolder extends RecyclerView.ViewHolder implements
        View.OnClickListener, View.OnCreateContextMenuListener {
    public TextView messageLabel;
    public TextView nameLabel;
    public ImageView avatarView;
    public ImageView postImage;
    public TextView timeLabel;
    public MessageFooterHolder footer;
    /**
     * Null until the adapter binds a message that carries an image.
     */
    String imageUrl;

    public LeftMessageHolder(View itemView, boolean readOnly) {
        super(itemView);
        this.messageLabel = (TextView) itemView.findViewById(R.id.labelMessage);
        this.nameLabel = (TextView) itemView.findViewById(R.id.labelName);
        this.avatarView = (ImageView) itemView.findViewById(R.id.imageAvatarButton);
        this.postImage = (ImageView) itemView.findViewById(R.id.imagePost);

        this.timeLabel = (TextView) itemView.findViewById(R.id.labelTimeStamp);
        // Cleared when the holder is created, so a new row shows nothing until it is bound.
        messageLabel.setText(null);
        nameLabel.setText(null);
        avatarView.setImageBitmap(null);
        postImage.setImageBitmap(null);
        timeLabel.setText(null);
        // A long press on the name or avatar opens the context menu through the system, and a
        // plain tap opens it through onClick.
        this.nameLabel.setOnCreateContextMenuListener(this);
        this.avatarView.setOnCreateContextMenuListener(this);
        this.avatarView.setOnClickListener(this);
        this.postImage.setOnClickListener(this);
        this.nameLabel.setOnClickListener(this);
        footer = new MessageFooterHolder(itemView, readOnly);
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.labelName:
            case R.id.imageAvatarButton:
                v.showContextMenu();
                break;
            case R.id.imagePost:
                // The stored value is the image address set during binding.
                ImagePopup popUp = new ImagePopup(v.getContext(),getImageUrl());
                popUp.showImagePopup(v);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Choose");
        String[] menuItems = {"Chat with me", "Report abuse", "Endorse profile"};

        for (int i = 0; i < menuItems.length; i++) {
            // Item ids run from 0 to 2 in menu order, and each item's order field carries the
            // row's adapter position, so every choice records which row it was made on.
            menu.add(Menu.NONE, i, getAdapterPosition(), menuItems[i]);
        }
    }

    public String getImageUrl(){return imageUrl;}
}
