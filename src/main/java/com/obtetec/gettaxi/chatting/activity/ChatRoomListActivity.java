/*
 * The chat room list: two tabs, the rooms of taxi rides and those of bookings, each a
 * ChatRoomListFragment. The extras "wid" (a room to open at once), "isBook" (start on the booking
 * tab) and "fromChatRoom" (pick a room for the calling chat screen) are handed to the fragments.
 * New messages and the end of the ride reach it through ChatManager and ChatGetWidStatus.
 */
package com.obtetec.gettaxi.chatting.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.google.android.material.tabs.TabLayoutMediator;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.chatting.utils.ChatGetWidStatus;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.databinding.ActivityChatRoomListBinding;
import com.obtetec.util.JDialog;

public class ChatRoomListActivity extends BaseActivity {

    public ActivityChatRoomListBinding binding;
    public final ChatRoomListFragment[] fragments = new ChatRoomListFragment[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityChatRoomListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Bundle extras = getIntent().getExtras();
        final String wid = extras != null && extras.getString("wid") != null ? extras.getString("wid") : "";
        final boolean isBook = extras != null && extras.getBoolean("isBook");
        final boolean fromChatRoom = extras != null && extras.getBoolean("fromChatRoom");

        binding.btnBack.setOnClickListener(v -> finish());
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + i);
            if (restored instanceof ChatRoomListFragment) {
                fragments[i] = (ChatRoomListFragment) restored;
            }
        }
        binding.viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                boolean book = position == 1;
                // The room to open is passed only to the tab it belongs to.
                ChatRoomListFragment fragment = ChatRoomListFragment.Companion.newInstance(book, book == isBook ? wid : "", fromChatRoom);
                fragments[position] = fragment;
                return fragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        new TabLayoutMediator(binding.tabLayout, binding.viewPager, (tab, position) ->
                tab.setText(position == 0 ? R.string.chatting_room_tab_call : R.string.chatting_room_tab_booking)).attach();
        binding.viewPager.setCurrentItem(isBook ? 1 : 0, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatManager.getInstance().setActivity(this);
        ChatGetWidStatus.getInstance().startPollingWorkState(this);
    }

    @Override
    public void onPause() {
        ChatGetWidStatus.getInstance().stopPollingWorkState();
        super.onPause();
    }

    /**
     * A message arrived for a room: the lists holding it reload.
     */
    public void receiveNewChatItem(String wid) {
        runOnUiThread(() -> {
            for (ChatRoomListFragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.receiveNewChatItem(wid);
                }
            }
        });
    }

    /**
     * The ride being polled has ended: the user is told, and the screen closes.
     */
    public void getOffNotify() {
        runOnUiThread(() -> JDialog.showDialog(ChatRoomListActivity.this, app.getString(R.string.note),
                app.getString(R.string.chatting_got_off), -1,
                new Object[]{app.getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                }}));
    }
}
