/*
 * Builds the chatkit Message objects of the chat screens. The user's own messages get the sender
 * id "0" (the adapter's own id) so they are drawn as outgoing; others get their client id. The
 * status is the message's last command (msg_deliver, msg_read).
 */
package com.obtetec.gettaxi.chatting.view;

import java.util.Date;

public class MessagesFixtures {

    public static Message getTextMessage(String id, String text, String translateText, Date date, boolean isMine,
                                         String client, String name, String avatar, String status, String workId, int readCount) {
        User user = new User(isMine ? "0" : (client != null ? client : ""), name, avatar);
        return new Message(id, user, text, translateText != null ? translateText : "", date != null ? date : new Date(),
                status != null ? status : "", workId, readCount);
    }

    public static Message getImageMessage(String id, String url, Date date, boolean isMine,
                                          String client, String name, String avatar, String status, int readCount) {
        User user = new User(isMine ? "0" : (client != null ? client : ""), name, avatar);
        Message message = new Message(id, user, null, "", date != null ? date : new Date(),
                status != null ? status : "", "", readCount);
        message.setImage(new Message.Image(url));
        return message;
    }
}
