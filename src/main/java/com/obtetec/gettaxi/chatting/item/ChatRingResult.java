/*
 * The server's reply to DoWidChatRing (asking the driver to chat): a status, its message and the
 * name to show as the chat room's title.
 */
package com.obtetec.gettaxi.chatting.item;

import org.json.JSONObject;

public class ChatRingResult {
    private final String status;
    private final String msg;
    private final String userName;

    public ChatRingResult(JSONObject json) {
        status = json.optString("status");
        msg = json.optString("msg");
        userName = json.optString("user_name");
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserName() {
        return userName;
    }
}
