package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatUser;
import gk.hindi.offline.R;

import java.util.ArrayList;

/**
 * List of blocked users with an unblock button per row; the adapter is its own ChatApi callback.
 */
public class BlockedUsersAdapter  extends ArrayAdapter<ChatUser> implements ChatApi.ChatCallback
{
    ArrayList<ChatUser> users;
    /**
     * The row whose unblock reply is being handled; each reply finds it again by the user id it
     * carries, so taps on several rows before their replies arrive each unblock their own user.
     */
    private int selectedPosition;
    private final Context context;

    static class BlockedUserHolder
    {
        TextView nameLabel;
        TextView timeLabel;
        ImageView avatar;
        Button unblockButton;
    }

    public BlockedUsersAdapter(Context context, ArrayList<ChatUser> values)
    {
        super(context, 0, values);
        this.users=values;
        this.context=context;
    }

    @Override
    public void onResult(String action, Object... args)
    {
        // Unblocking sets the relation back to "Friend" locally, saves it, and removes the row.
        selectedPosition = -1;
        for (int i = 0; i < users.size(); i++)
            if (users.get(i).getName().equals(args[1])) selectedPosition = i;
        if (selectedPosition < 0) return;
        users.get(selectedPosition).setWebsite("Friend");
        MyApplication.getInstance().getMessageDatabase().saveUser(users.get(selectedPosition));
        users.remove(selectedPosition);
        selectedPosition = -1;
        notifyDataSetChanged();
        Toast.makeText(getContext(), "Unblocked User", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String action, Object... args)
    {
        selectedPosition = -1;
        Toast.makeText(getContext(), "Network Error. Please try later", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.recent_message_content, parent, false);
            BlockedUserHolder holder = new BlockedUserHolder();
            holder.nameLabel = (TextView) convertView.findViewById(R.id.labelName);
            holder.avatar = (ImageView) convertView.findViewById(R.id.imageAvatarButton);
            holder.timeLabel = (TextView) convertView.findViewById(R.id.labelTimeStamp);
            holder.unblockButton = (Button) convertView.findViewById(R.id.btnUnblock);
            // The shared row layout hides the unblock button by default, so it is shown only in
            // this list.
            holder.unblockButton.setVisibility(View.VISIBLE);

            holder.nameLabel.setText(null);
            holder.avatar.setImageBitmap(null);
            holder.timeLabel.setText(null);

            // Cache the viewHolder object inside the fresh view
            convertView.setTag(holder);
        }
        // View is being recycled, retrieve the viewHolder object from tag
        BlockedUserHolder holder = (BlockedUserHolder) convertView.getTag();

        final ChatUser user = users.get(position);

        holder.nameLabel.setText(user.getEmail()+ " ");

        holder.avatar.setImageBitmap(null);
        // The phone field holds the avatar image address here; an empty value leaves the avatar
        // blank.
        if (!(user.getPhone()).equals(""))
        {
            Picasso.with(context).load(user.getPhone()).into (holder.avatar);
        }
        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The row's position is stored so the callback knows which user to update.
                selectedPosition = position;
                ChatApi api = new ChatApi(BlockedUsersAdapter.this);
                api.dispatch("CreateRelation",users.get(selectedPosition).getName(),"Friend");
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }
}
