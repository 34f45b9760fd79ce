/*
 * The attachment panel of the chat room: take a photo, pick one from the album, or close the
 * panel. Each choice goes back to the ChatActivity that hosts it.
 */
package com.obtetec.gettaxi.chatting.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.databinding.ChatFragSelectBinding;

public class FragChatSelect extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChatFragSelectBinding binding = ChatFragSelectBinding.inflate(inflater, container, false);
        binding.btnCamera.setOnClickListener(v -> ((ChatActivity) getActivity()).openCamera());
        binding.btnAlbum.setOnClickListener(v -> ((ChatActivity) getActivity()).openAlbum());
        binding.btnCancel.setOnClickListener(v -> ((ChatActivity) getActivity()).cancelSelect());
        return binding.getRoot();
    }
}
