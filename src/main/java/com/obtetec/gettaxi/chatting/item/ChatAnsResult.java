/*
 * The server's reply to DoChatAnswer (accepting a chat request): a status and its message.
 */
package com.obtetec.gettaxi.chatting.item;

import org.json.JSONObject;

public class ChatAnsResult {
    private final String status;
    private final String msg;

    public ChatAnsResult(JSONObject json) {
        status = json.optString("status");
        msg = json.optString("msg");
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
