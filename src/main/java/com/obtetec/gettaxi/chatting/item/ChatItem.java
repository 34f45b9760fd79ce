/*
 * One chat message as it travels over MQTT and as it is kept in ChatPreferences: the sender's
 * client id, the body (text or an image file URL), whether the user sent it, its id and time
 * stamp, the last status command (msg_deliver, msg_read) and how many times it was read.
 * The JSON form is the one MqttManager publishes: {"chat":{"text","file"},"cmd","mine","msg_id",
 * "time_stamp"}, plus "client_id" when a sender is named.
 */
package com.obtetec.gettaxi.chatting.item;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatItem {

    /**
     * The body of a message: text, or the URL of an uploaded image.
     */
    public static class Chat {
        private String text;
        private String file;

        public Chat() {
        }

        public Chat(JSONObject json) {
            if (json != null) {
                text = json.isNull("text") ? null : json.optString("text", null);
                file = json.isNull("file") ? null : json.optString("file", null);
                if (text != null && text.isEmpty()) text = null;
                if (file != null && file.isEmpty()) file = null;
            }
        }

        public String getText() {
            return text;
        }

        public String get_file() {
            return file;
        }
    }

    private String clientId;
    private Chat chat = new Chat();
    private boolean mine;
    private String msgId;
    private String cmd = "";
    private String timeStamp;
    private int readCount;
    private String translateText = "";

    public ChatItem() {
    }

    /**
     * Reads a published or received payload.
     */
    public ChatItem(JSONObject json) throws JSONException {
        this(json.optString("client_id", null), json.optJSONObject("chat"), json.optBoolean("mine"),
                json.optString("msg_id"), json.optString("cmd"), json.optString("time_stamp"));
        readCount = json.optInt("read_count", readCount);
    }

    /**
     * An entry of the server's chat history: the sender, the body and the message's status.
     */
    public ChatItem(String clientId, JSONObject chat, boolean mine, String msgId, String cmd, String timeStamp) {
        this.clientId = clientId;
        this.chat = new Chat(chat);
        this.mine = mine;
        this.msgId = msgId;
        this.cmd = cmd;
        this.timeStamp = timeStamp;
        if ("msg_read".equals(cmd) && mine) {
            readCount = 1;
        }
    }

    public void setChatWithText(String text) {
        chat = new Chat();
        chat.text = text;
    }

    public void setChatWithFile(String file) {
        chat = new Chat();
        chat.file = file;
    }

    public Chat getChat() {
        return chat;
    }

    public String getTextMsg() {
        return chat == null ? null : chat.text;
    }

    public String getFileMsg() {
        return chat == null ? null : chat.file;
    }

    public String getTranslateTexMsg() {
        return translateText;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean getMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
