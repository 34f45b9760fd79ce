/*
 * Rows of the chat room list (layout item_chat_room): the room's title, its last message and
 * time, the pickup address, and a mark while it has unread messages.
 */
package com.obtetec.gettaxi.chatting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.chatting.item.ChatRoomInfoItem;
import com.obtetec.gettaxi.databinding.ItemChatRoomBinding;
import com.obtetec.util.ArrayListRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatRoomListAdapter extends ArrayListRecyclerAdapter<ChatRoomInfoItem, ChatRoomListAdapter.VH> {

    public ChatRoomListAdapter(Context context, ArrayList<ChatRoomInfoItem> list) {
        super(context, list);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(ItemChatRoomBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        ChatRoomInfoItem item = getItem(position);
        if (item == null) {
            return;
        }
        vh.binding.textTitle.setText(item.get_username());
        vh.binding.textMessage.setText(item.get_message());
        vh.binding.textAddress.setText(item.getAddress());
        long time = item.get_timestamp();
        vh.binding.textTime.setText(time > 0 ? new SimpleDateFormat("MM/dd HH:mm", Locale.TAIWAN).format(new Date(time)) : "");
        vh.binding.imgUnread.setVisibility(item.get_read() ? View.GONE : View.VISIBLE);
    }

    public static class VH extends RecyclerView.ViewHolder {
        public final ItemChatRoomBinding binding;

        public VH(ItemChatRoomBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
