package gk.hindi.offline.ChatModule.Controller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatUser;

import java.util.ArrayList;

/**
 * Tab listing blocked users: the local message database at once, then the server's "Block"
 * relation, saved and listed.
 */
public class BlockUserFragment extends android.support.v4.app.Fragment implements ChatApi.ChatCallback
{
    private ArrayList<ChatUser> users;
    ListView usersList;
    private BlockedUsersAdapter adapter;
    int selectedIndex=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view= inflater.inflate(gk.hindi.offline.R.layout.fragment_block_user, container, false);

        usersList =(ListView) view.findViewById(gk.hindi.offline.R.id.lvBlockUsers);

        users = MyApplication.getInstance().getMessageDatabase().getBlockedUsers();
        adapter = new BlockedUsersAdapter(getContext(), users);
        usersList.setAdapter(adapter);

        return  view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        new ChatApi(this).dispatch("GetChatUserRelation", "Block");
    }

    @Override
    public void onResult(String action, Object... args)
    {
        ArrayList<ChatUser> userlist = (ArrayList<ChatUser>) args[0];
        for (ChatUser user : userlist)
        {
            MyApplication.getInstance().getMessageDatabase().saveUser(user);
        }
        users = MyApplication.getInstance().getMessageDatabase().getBlockedUsers();
        adapter = new BlockedUsersAdapter(getContext(), users);
        usersList.setAdapter(adapter);
    }

    @Override
    public void onError(String action, Object... args)
    {
    }

}
