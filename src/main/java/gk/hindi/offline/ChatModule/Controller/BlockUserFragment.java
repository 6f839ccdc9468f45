package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatUser;

import java.util.ArrayList;

/**
 * Tab listing blocked users from the local message database.
 */
public class BlockUserFragment extends android.support.v4.a.i
{
    private ArrayList<ChatUser> users;
    ListView usersList;
    private BlockedUsersAdapter adapter;
    int selectedIndex=-1;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view= inflater.inflate(gk.hindi.offline.R.layout.fragment_block_user, container, false);

        usersList =(ListView) view.findViewById(gk.hindi.offline.R.id.lvBlockUsers);

        users = MyApplication.getInstance().getMessageDatabase().getBlockedUsers();
        adapter = new BlockedUsersAdapter(j(), users);
        usersList.setAdapter(adapter);

        return  view;
    }


    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public void d()
    {
        super.d();
        // The new list is only assigned to the field; the adapter still holds the list it was
        // built with, so notifyDataSetChanged does not show the reloaded data.
        users = MyApplication.getInstance().getMessageDatabase().getBlockedUsers();
        adapter.notifyDataSetChanged();
    }

}
