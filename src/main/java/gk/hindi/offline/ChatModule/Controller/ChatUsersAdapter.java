package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.R;

import java.util.ArrayList;

/**
 * Contact list rows showing a count of unread messages per user.
 */
class ChatUsersAdapter extends ArrayAdapter<ChatUser>
{
    ArrayList<ChatUser> users;
    private final Context context;

    static class ChatUserHolder
    {
        TextView nameLabel;
        TextView timeLabel;
        ImageView avatar;
        Button notificationButton;
    }

    public ChatUsersAdapter(Context context, ArrayList<ChatUser> values)
    {
        super(context, 0, values);
        this.users=values;
        this.context=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.recent_message_content, parent, false);

            ChatUserHolder holder = new ChatUserHolder();
            holder.nameLabel = (TextView) convertView.findViewById(R.id.labelName);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageAvatarButton);
            holder.timeLabel = (TextView) convertView.findViewById(R.id.labelTimeStamp);
            holder.notificationButton = (Button) convertView.findViewById(R.id.btnNotificationPending);

            holder.nameLabel.setText(null);
            holder.avatar.setImageBitmap(null);
            holder.timeLabel.setText(null);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(holder);
        }
        // View is being recycled, retrieve the viewHolder object from tag
        ChatUserHolder holder = (ChatUserHolder) convertView.getTag();

        final ChatUser user = users.get(position);

        // Pending notifications are stored as one sender name per unread message, so the count is
        // the number of entries equal to this user's name.
        String[] unreadMessages =MyApplication.getInstance().getUserPrefs().getUnreadMsgIds();
        int unreadCount =0;
        for(String senderName:unreadMessages)
        {
            if(senderName.equals(user.getName()))
            {
                unreadCount++;
            }
        }

        if(unreadCount >0)
        {
            holder.notificationButton.setVisibility(View.VISIBLE);
            // Example: three pending entries for this user show "(3)".
            holder.notificationButton.setText("("+String.valueOf(unreadCount)+")");
        }
        else
        {
            holder.notificationButton.setVisibility(View.GONE);
            holder.notificationButton.setText("");
        }


        holder.nameLabel.setText(user.getEmail() + " ");

        //Download avatar image.
        holder.avatar.setImageBitmap(null);
        // The avatar address is stored in the phone field; an empty value leaves no image.
        if (!(user.getPhone()).equals(""))
        {
            Picasso.with(context).load(user.getPhone()).into(holder.avatar);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
