/*
 * Lists the messages stored as liked in the local message database, shown with ChatMessageAdapter
 * in a ListView. The list is reloaded from the database whenever setUserVisibleHint reports the
 * fragment visible while resumed. Tapping a row asks the server for that message by id, and a
 * ReplyActivity opens with the result when its group id is above zero.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import gk.hindi.offline.ChatModule.Common.MyApplication;
import gk.hindi.offline.ChatModule.network.ChatApi;
import gk.hindi.offline.ChatModule.network.ChatRequest;
import gk.hindi.offline.R;

import java.util.ArrayList;

public class LikedMessagesFragment extends Fragment {

    ArrayList<ChatRequest> messages;
    ListView listView;
    ChatMessageAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_like_message, container, false);
        listView = (ListView) root.findViewById(R.id.lvlikemessage);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                ChatApi chatApi = new ChatApi(new ChatApi.ChatCallback() {
                    @Override
                    public void onResult(String method, Object... response) {
                        ChatRequest chatRequest = (ChatRequest) response[0];
                        // getGroupId() is parsed as an integer, and a value of 0 or less opens
                        // nothing.
                        if (Integer.parseInt(chatRequest.getGroupId()) > 0) {
                            Intent intent = new Intent(getContext(), ReplyActivity.class);
                            intent.putExtra("MyMessage", chatRequest);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(String method, Object... response) {
                        Toast.makeText(getContext(), "No Internet", Toast.LENGTH_SHORT).show();
                    }
                });
                // Sends both the tapped message's server id and the message object itself with the
                // request.
                chatApi.dispatch("GetMessageByID", messages.get(position).getMessage(), messages.get(position));
            }
        });
        return root;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Once the fragment is resumed, onCreateView has run and listView is set. Each visible
        // call builds a new list and adapter from the database.
        if (isResumed() && isVisibleToUser) {
            messages = MyApplication.getInstance().getMessageDatabase().getLikedMessages();
            adapter = new ChatMessageAdapter(getContext(), messages);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            // Scrolls to the last row of the list.
            listView.setSelection(messages.size() - 1);
        }
    }


}
