/*
 * The "talk" answer on the command topic: the other side accepted the chat for a work id and
 * names the topic this side publishes to and the one it subscribes to.
 * {"cmd":"talk","work_id":..,"publish_topic":..,"subscribe_topic":..}
 */
package com.obtetec.gettaxi.chatting.item;

import org.json.JSONObject;

public class ChatMessage {
    private final String workId;
    private final String cmd;
    private final String publishTopic;
    private final String subscribeTopic;

    public ChatMessage(JSONObject json) {
        workId = json.optString("work_id");
        cmd = json.optString("cmd");
        publishTopic = json.optString("publish_topic");
        subscribeTopic = json.optString("subscribe_topic");
    }

    public String get_work_id() {
        return workId;
    }

    public String getCmd() {
        return cmd;
    }

    public String getPublishTopic() {
        return publishTopic;
    }

    public String getSubscribeTopic() {
        return subscribeTopic;
    }
}
