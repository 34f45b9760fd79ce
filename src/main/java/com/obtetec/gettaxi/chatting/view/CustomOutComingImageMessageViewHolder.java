/*
 * Binds an outgoing image chat message to its row: it shows a delivery or read label taken from
 * the message status, shows the creation time as hours and minutes, and loads the image URL into
 * the inherited image view through the inherited image loader. onBind is the only entry point and
 * calls the two display helpers before it starts the image load.
 */
package com.obtetec.gettaxi.chatting.view;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomOutComingImageMessageViewHolder extends MessageHolders.OutcomingImageMessageViewHolder<Message> {

    public TaxiApp app = (TaxiApp) TaxiApp.getAppContext();
    public TextView textStatus;
    public TextView messageTime;

    public CustomOutComingImageMessageViewHolder(View itemView) {
        super(itemView);
        // Both views are looked up once here, so every later onBind call reuses them.
        textStatus = itemView.findViewById(R.id.messageStatus);
        messageTime = itemView.findViewById(R.id.messageTime);
    }

    @Override
    public void onBind(Message message) {
        showMessageStatus(message.getStatus(), message.getReadCount());

        //顯示時間
        showMessageTime(message.getCreatedAt());
        imageLoader.loadImage(image, message.getImageUrl(),null);
    }

    public final void showMessageStatus(String status, int readCount) {
        switch (status) {
            case "msg_deliver":
                textStatus.setText(app.getString(R.string.chatting_message_status_delivery));
                break;
            case "msg_read":
                textStatus.setText(app.getString(R.string.chatting_message_status_read));
                break;
            default:
                // Any other status, including an empty one, clears the label, so a reused row does
                // not keep a status from an earlier message.
                textStatus.setText("");
                break;
        }
    }

    public final void showMessageTime(Date date) {
        // A 24-hour pattern, e.g. a message sent at 2:05 pm shows as 14:05, formatted in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        messageTime.setText(sdf.format(date));
    }
}
