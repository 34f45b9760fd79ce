/*
 * Holds the canned chat messages the passenger can tap instead of typing ("I am at the pickup
 * point", ...). They come from the app's chatting_can_msg string array and are read once, when
 * the singleton is first made.
 */
package com.obtetec.gettaxi.chatting.canmsg;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;

import java.util.ArrayList;
import java.util.Arrays;

public class ChatCanMsgMgr {
    public static ChatCanMsgMgr sInstance;
    public final ArrayList<String> msgList = new ArrayList<>();

    public static ChatCanMsgMgr getInstance() {
        if (sInstance == null) {
            sInstance = new ChatCanMsgMgr();
        }
        return sInstance;
    }

    public ChatCanMsgMgr() {
        msgList.addAll(Arrays.asList(TaxiApp.getAppContext().getResources().getStringArray(R.array.chatting_can_msg)));
    }

    public ArrayList<String> getMsgList() {
        return msgList;
    }
}
