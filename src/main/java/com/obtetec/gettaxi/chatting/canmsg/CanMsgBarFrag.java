/*
 * The bar of canned messages above the chat input. Tapping one appends it to the draft in the
 * hosting ChatActivity, where the user can still edit it before sending.
 */
package com.obtetec.gettaxi.chatting.canmsg;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.databinding.ChatFragCanMsgBinding;
import com.obtetec.gettaxi.databinding.ChatItemCanMsgBinding;

public class CanMsgBarFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChatFragCanMsgBinding binding = ChatFragCanMsgBinding.inflate(inflater, container, false);
        for (String msg : ChatCanMsgMgr.getInstance().getMsgList()) {
            ChatItemCanMsgBinding item = ChatItemCanMsgBinding.inflate(inflater, binding.layoutCanMsg, true);
            item.textCanMsg.setText(msg);
            item.getRoot().setOnClickListener(v -> {
                if (getActivity() instanceof ChatActivity) {
                    ((ChatActivity) getActivity()).addCanMessage(msg);
                }
            });
        }
        return binding.getRoot();
    }
}
