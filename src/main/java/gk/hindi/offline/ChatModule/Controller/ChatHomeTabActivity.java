/*
 * Builds the chat home screen: the layout's pager gets an adapter that makes its four pages from
 * fixed fragment classes, each titled from a string resource in the same order.
 */
package gk.hindi.offline.ChatModule.Controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import gk.hindi.offline.R;

/**
 * Chat home: the room, contacts, liked and blocked tabs in a ViewPager, with the room name
 * ("chat_room_name" extra) as title. The FragmentPagerAdapter hands setUserVisibleHint to the tabs.
 */
public class ChatHomeTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_home_tab);
        String roomName = getIntent().getStringExtra("chat_room_name");
        // Without the extra, the title stays the activity's default.
        if (roomName != null) setTitle(roomName);
        ViewPager pager = (ViewPager) findViewById(R.id.chatPager);
        pager.setAdapter(new ChatTabsAdapter(getSupportFragmentManager()));
    }

    class ChatTabsAdapter extends FragmentPagerAdapter {
        /**
         * The length of this array is the page count, and its order must match the switch in
         * getItem, so adding a tab means changing both.
         */
        private final int[] titles = {R.string.chat_tab_room, R.string.chat_tab_contacts,
                R.string.chat_tab_liked, R.string.chat_tab_blocked};

        ChatTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new ChatMessageFragment();
                case 1:
                    return new ChatUsersFragment();
                case 2:
                    return new LikedMessagesFragment();
                default:
                    // Position 3 lands here, as would any position the switch does not name.
                    return new BlockUserFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager only asks for positions 0 to getCount() - 1, so this index stays inside
            // titles.
            return getString(titles[position]);
        }
    }
}
