/*
 * A chat request ("ring") from the driver or the service desk for a work id, as listed in the
 * work state's "ring_list" or sent on the command topic. Gson fills it by the JSON names.
 */
package com.obtetec.gettaxi.chatting.item;

public class ChatRxRingItem {
    private String work_id;
    private String client_id;

    public String get_work_id() {
        return work_id;
    }

    public void set_work_id(String workId) {
        this.work_id = workId;
    }

    public String get_client_id() {
        return client_id;
    }

    public void set_client_id(String clientId) {
        this.client_id = clientId;
    }
}
