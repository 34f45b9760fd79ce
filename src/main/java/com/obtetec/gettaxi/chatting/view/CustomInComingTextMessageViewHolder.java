/*
 * Draws a message from the driver or the service desk (layout chat_incoming_message): who sent
 * it, the text, its translation when there is one, and the time. A photo from them is shown as a
 * "picture sent" note.
 */
package com.obtetec.gettaxi.chatting.view;

import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CustomInComingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {
    public TextView textName;
    public TextView textMessage;
    public TextView textTranslate;
    public TextView messageTime;

    public CustomInComingTextMessageViewHolder(View itemView) {
        super(itemView);
        textName = itemView.findViewById(R.id.messageUserName);
        textMessage = itemView.findViewById(R.id.messageText);
        textTranslate = itemView.findViewById(R.id.messageTranslate);
        messageTime = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(Message message) {
        textName.setText(message.getName());
        if (message.getImageUrl() != null) {
            textMessage.setText(R.string.chatting_pass_picture);
        } else {
            textMessage.setText(message.getText());
        }
        String translate = message.getTranslateText();
        textTranslate.setVisibility(translate != null && translate.length() > 0 ? View.VISIBLE : View.GONE);
        textTranslate.setText(translate);
        messageTime.setText(new SimpleDateFormat("HH:mm", Locale.TAIWAN).format(message.getCreatedAt()));
    }
}
