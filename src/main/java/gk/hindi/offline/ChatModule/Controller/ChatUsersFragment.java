package gk.hindi.offline.ChatModule.Controller;

import android.content.Intent;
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
 * Contact list: shows cached users at once, then refreshes them from the server.
 */
public class ChatUsersFragment extends android.support.v4.app.Fragment implements ChatApi.ChatCallback
{
    ArrayList<ChatUser> users;
    ChatUsersAdapter adapter;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(gk.hindi.offline.R.layout.fragment_chat_users, container, false);
        listView = (ListView) view.findViewById(gk.hindi.offline.R.id.lvemessage);

        ChatApi api = new ChatApi(this);
        users = MyApplication.getInstance().getMessageDatabase().getFriends(MyApplication.getInstance().getUserPrefs().getUser().getName());

        api.dispatch("GetChatUserRelation","Friend");
        adapter = new ChatUsersAdapter(getContext(), users);

        // Assign adapter to ListView
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int index, long l)
            {
                // Opening a chat clears that user's unread count first.
                MyApplication.getInstance().getUserPrefs().removeUnreadMsgId(users.get(index).getName());
                Intent i = new Intent(getContext(), PersonalChatActivity.class);
                i.putExtra("RecipientUser", users.get(index));
                getContext().startActivity(i);
            }
        });

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResult(String action, Object... args)
    {
        ArrayList<ChatUser> userlist;
        switch (action)
        {
            case "GetChatUserRelation":
                userlist = (ArrayList<ChatUser>) args[0];
                for (int i=0;i<userlist.size();i++)
                {
                    MyApplication.getInstance().getMessageDatabase().saveUser(userlist.get(i));
                }
                users = userlist;
                adapter = new ChatUsersAdapter(getContext(), users);
                listView.setAdapter(adapter);
                break;
        }
    }

    @Override
    public void onError(String action, Object... args)
    {
        switch (action)
        {
            case "GetChatUserDetail":
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed() guards against a visibility callback arriving before the view exists; listView is
        // needed below.
        if(isResumed() &&isVisibleToUser)
        {
            //load view here
            users = MyApplication.getInstance().getMessageDatabase().getFriends(MyApplication.getInstance().getUserPrefs().getUser().getName());
            // A new adapter is built so the reloaded list is the one actually displayed.
            adapter = new ChatUsersAdapter(getContext(), users);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
