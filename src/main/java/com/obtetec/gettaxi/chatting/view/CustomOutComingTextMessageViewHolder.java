/*
 * Draws the user's own text message (layout chat_outcoming_text_message): the text, the time and
 * whether the message was delivered or read.
 */
package com.obtetec.gettaxi.chatting.view;

import android.view.View;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.stfalcon.chatkit.messages.MessageHolders;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CustomOutComingTextMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {
    public TaxiApp app = (TaxiApp) TaxiApp.getAppContext();
    public TextView textMessage;
    public TextView textStatus;
    public TextView messageTime;

    public CustomOutComingTextMessageViewHolder(View itemView) {
        super(itemView);
        textMessage = itemView.findViewById(R.id.messageText);
        textStatus = itemView.findViewById(R.id.messageStatus);
        messageTime = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(Message message) {
        textMessage.setText(message.getText());
        switch (message.getStatus()) {
            case "msg_deliver":
                textStatus.setText(app.getString(R.string.chatting_message_status_delivery));
                break;
            case "msg_read":
                textStatus.setText(app.getString(R.string.chatting_message_status_read));
                break;
            default:
                textStatus.setText("");
                break;
        }
        messageTime.setText(new SimpleDateFormat("HH:mm", Locale.TAIWAN).format(message.getCreatedAt()));
    }
}
