/*
 * A read receipt. The reader publishes it on the sender's command topic ("cmd/<sender>") with the
 * id and time of the last message read; the sender's ChatManager then marks its own messages read.
 */
package com.obtetec.gettaxi.chatting.item;

import org.json.JSONObject;

public class ChatClientItem {
    private String topic;
    private String msgId;
    private String timeStamp;
    private String clientId;
    private String fromClientId;
    private String cmd = "msg_read";
    private boolean mine = false;

    /**
     * topic: the chat topic the message came on; clientId: who sent the message that was read;
     * fromClientId: this side's MQTT client id.
     */
    public ChatClientItem(String topic, String msgId, String timeStamp, String clientId, String fromClientId) {
        this.topic = topic;
        this.msgId = msgId;
        this.timeStamp = timeStamp;
        this.clientId = clientId;
        this.fromClientId = fromClientId;
    }

    public ChatClientItem(JSONObject json) {
        topic = json.optString("topic", null);
        msgId = json.optString("msg_id", null);
        timeStamp = json.optString("time_stamp", null);
        clientId = json.optString("client_id", null);
        fromClientId = json.optString("from_client_id", null);
        cmd = json.optString("cmd", "msg_read");
        mine = json.optBoolean("mine", false);
    }

    public String getTopic() {
        return topic;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getClientId() {
        return clientId;
    }

    public String getFromClientId() {
        return fromClientId;
    }

    public String getCmd() {
        return cmd;
    }

    public boolean isMine() {
        return mine;
    }
}
