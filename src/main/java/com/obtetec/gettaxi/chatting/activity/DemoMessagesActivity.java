/*
 * Base of the chat room screen: holds the chatkit message adapter and the image loader that draws
 * message photos with Glide, and keeps how many messages are selected in the list.
 */
package com.obtetec.gettaxi.chatting.activity;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.chatting.view.Message;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

public abstract class DemoMessagesActivity extends BaseActivity implements MessagesListAdapter.SelectionListener {

    public final String senderId = "0";
    public ImageLoader imageLoader;
    public MessagesListAdapter<Message> messagesAdapter;
    public int selectionCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = (imageView, url, payload) -> Glide.with(DemoMessagesActivity.this).load(url).into(imageView);
    }

    @Override
    public void onSelectionChanged(int count) {
        selectionCount = count;
    }
}
