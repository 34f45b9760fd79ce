/*
 * Keeps the chat state of every work id in the "ChatPreferences" shared preferences, as Gson JSON:
 * one ChatRoomInfoItem per room (status, topics, title, last message, read flag, ride details),
 * the room's messages, and the messages waiting for topics before they can be sent. Rooms whose
 * ride ended more than MAX_KEEP_TIME seconds ago, or that were removed as invalid, no longer count
 * as valid. Every method is static and reads the preferences of TaxiApp.getAppContext().
 */
package com.obtetec.gettaxi.chatting.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.item.ChatRoomInfoItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ChatPreferences {

    /**
     * How long, in seconds after the ride ended, a chat room stays open. Set from the member
     * profile's chat time-out.
     */
    public static int MAX_KEEP_TIME = 3600;

    private static final String PREF_NAME = "ChatPreferences";
    private static final String KEY_WIDS = "wids";
    private static final String KEY_INVALID = "invalid_wids";
    private static final Gson gson = new Gson();

    private static SharedPreferences pref() {
        return TaxiApp.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static Set<String> getSet(String key) {
        return new HashSet<>(pref().getStringSet(key, new HashSet<>()));
    }

    // ---- room info ----

    public static synchronized ChatRoomInfoItem getChatInfoItemWithWid(String wid) {
        if (wid == null) {
            return null;
        }
        String json = pref().getString("info_" + wid, null);
        return json == null ? null : gson.fromJson(json, ChatRoomInfoItem.class);
    }

    public static synchronized void saveChatInfoWithWid(String wid, ChatRoomInfoItem info) {
        if (wid == null || info == null) {
            return;
        }
        Set<String> wids = getSet(KEY_WIDS);
        wids.add(wid);
        pref().edit().putString("info_" + wid, gson.toJson(info)).putStringSet(KEY_WIDS, wids).apply();
    }

    private static ChatRoomInfoItem getOrCreate(String wid) {
        ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
        return info != null ? info : new ChatRoomInfoItem(wid);
    }

    /**
     * Stores the room's state and topics, creating the room if needed, and returns it.
     */
    public static synchronized ChatRoomInfoItem setChatInfoWithWid(String wid, int status, ArrayList<String> publish, ArrayList<String> subscribe) {
        ChatRoomInfoItem info = getOrCreate(wid);
        info.setStatus(status);
        info.setPublish(publish);
        info.setSubscribe(subscribe);
        saveChatInfoWithWid(wid, info);
        return info;
    }

    public static synchronized int getChatStatusWithWid(String wid) {
        ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
        return info == null ? 0 : info.getStatus();
    }

    public static synchronized void setChatStatusWithWid(String wid, int status) {
        if (wid == null) {
            return;
        }
        ChatRoomInfoItem info = getOrCreate(wid);
        info.setStatus(status);
        saveChatInfoWithWid(wid, info);
    }

    public static synchronized ArrayList<String> getPublishTopicWithWid(String wid) {
        ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
        return info == null ? null : info.getPublish();
    }

    public static synchronized ArrayList<String> getSubscribeWithWid(String wid) {
        ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
        return info == null ? null : info.getSubscribe();
    }

    public static synchronized String getUserNameWithWid(String wid) {
        ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
        return info == null ? "" : info.get_username();
    }

    /**
     * Ride details of the room; the car line ("fleet | car number") is also the room's title.
     */
    public static synchronized void setDetailWithWid(String wid, String bookId, String useTime, String address, String destination, String car) {
        if (wid == null) {
            return;
        }
        ChatRoomInfoItem info = getOrCreate(wid);
        info.setBookId(bookId != null ? bookId : "");
        info.setUseTime(useTime != null ? useTime : "");
        info.setAddress(address != null ? address : "");
        info.setDestination(destination != null ? destination : "");
        info.setCar(car != null ? car : "");
        if (car != null && car.length() > 0) {
            info.set_username(car);
        }
        saveChatInfoWithWid(wid, info);
    }

    public static synchronized void setAddressWithWid(String wid, String address, String destination) {
        if (wid == null) {
            return;
        }
        ChatRoomInfoItem info = getOrCreate(wid);
        info.setAddress(address);
        info.setDestination(destination);
        saveChatInfoWithWid(wid, info);
    }

    /**
     * Marks the room as a booking's chat.
     */
    public static synchronized void setIsBookWithWid(String wid, String bookId, String useTime, String address) {
        if (wid == null) {
            return;
        }
        ChatRoomInfoItem info = getOrCreate(wid);
        info.setBook(true);
        info.setBookId(bookId != null ? bookId : "");
        info.setUseTime(useTime != null ? useTime : "");
        info.setAddress(address != null ? address : "");
        saveChatInfoWithWid(wid, info);
    }

    /** The ride's end, in seconds since the epoch. */
    public static synchronized void setWorkEndTimeWithWid(String wid, double endTimeSec) {
        if (wid == null) {
            return;
        }
        ChatRoomInfoItem info = getOrCreate(wid);
        info.setWorkEndTime(endTimeSec);
        saveChatInfoWithWid(wid, info);
    }

    public static synchronized void setWorkEndTimeWithWid(String wid, long endTimeSec) {
        setWorkEndTimeWithWid(wid, (double) endTimeSec);
    }

    /**
     * The room's last message, shown in the room list, and its time.
     */
    public static synchronized void saveMessageToChatInfo(String wid, String message) {
        if (wid == null) {
            return;
        }
        ChatRoomInfoItem info = getOrCreate(wid);
        info.set_message(message != null ? message : "");
        info.set_timestamp(System.currentTimeMillis());
        saveChatInfoWithWid(wid, info);
    }

    public static synchronized void setRead(String wid, boolean read) {
        if (wid == null) {
            return;
        }
        ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
        if (info != null) {
            info.set_read(read);
            saveChatInfoWithWid(wid, info);
        }
    }

    /**
     * Puts every room back to status 0, so the next opening rings or answers again.
     */
    public static synchronized void resetAllStatus() {
        for (String wid : getSet(KEY_WIDS)) {
            ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
            if (info != null) {
                info.setStatus(0);
                saveChatInfoWithWid(wid, info);
            }
        }
    }

    /**
     * A room is valid unless it was removed as invalid or its ride ended more than MAX_KEEP_TIME
     * seconds ago.
     */
    public static synchronized Boolean isChatValid(String wid) {
        if (wid == null || getSet(KEY_INVALID).contains(wid)) {
            return false;
        }
        ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
        return info == null || !isExpired(info);
    }

    private static boolean isExpired(ChatRoomInfoItem info) {
        return info.getWorkEndTime() > 0 && System.currentTimeMillis() / 1000.0 - info.getWorkEndTime() > MAX_KEEP_TIME;
    }

    /**
     * Drops a room and its messages and remembers the work id as invalid.
     */
    public static synchronized void removeUnvalidChat(String wid) {
        if (wid == null) {
            return;
        }
        Set<String> wids = getSet(KEY_WIDS);
        wids.remove(wid);
        Set<String> invalid = getSet(KEY_INVALID);
        invalid.add(wid);
        pref().edit().remove("info_" + wid).remove("items_" + wid).remove("unsend_" + wid)
                .putStringSet(KEY_WIDS, wids).putStringSet(KEY_INVALID, invalid).apply();
    }

    /**
     * Drops every room whose ride ended more than MAX_KEEP_TIME seconds ago.
     */
    public static synchronized void removeExpireTimeInfo() {
        for (String wid : getSet(KEY_WIDS)) {
            ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
            if (info != null && isExpired(info)) {
                removeUnvalidChat(wid);
            }
        }
    }

    /**
     * Valid rooms: type 0 all of them, 1 the rides' rooms, 2 the bookings' rooms.
     */
    public static synchronized ArrayList<ChatRoomInfoItem> getHistoryList(int type) {
        ArrayList<ChatRoomInfoItem> list = new ArrayList<>();
        Set<String> invalid = getSet(KEY_INVALID);
        for (String wid : getSet(KEY_WIDS)) {
            ChatRoomInfoItem info = getChatInfoItemWithWid(wid);
            if (info == null || invalid.contains(wid) || isExpired(info)) {
                continue;
            }
            if (type == 0 || (type == 1 && !info.isBook()) || (type == 2 && info.isBook())) {
                list.add(info);
            }
        }
        return list;
    }

    // ---- messages ----

    private static ArrayList<ChatItem> getItems(String key) {
        String json = pref().getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, new TypeToken<ArrayList<ChatItem>>() {}.getType());
    }

    private static void putItems(String key, ArrayList<ChatItem> list) {
        pref().edit().putString(key, gson.toJson(list)).apply();
    }

    public static synchronized ArrayList<ChatItem> getChatItemListWithWid(String wid) {
        return wid == null ? null : getItems("items_" + wid);
    }

    /**
     * Appends a message to the room; a message with the same id and sender side replaces the
     * stored one, so one message sent to several topics is kept once.
     */
    public static synchronized void addChatItemToList(String wid, ChatItem item) {
        if (wid == null || item == null) {
            return;
        }
        ArrayList<ChatItem> list = getItems("items_" + wid);
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            ChatItem old = list.get(i);
            if (old != null && old.getMsgId() != null && old.getMsgId().equals(item.getMsgId()) && old.getMine() == item.getMine()) {
                list.set(i, item);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            list.add(item);
        }
        putItems("items_" + wid, list);
        if (getChatInfoItemWithWid(wid) == null) {
            saveChatInfoWithWid(wid, new ChatRoomInfoItem(wid));
        }
    }

    /**
     * Sets the status command of one message and, when readCount is not negative, its read count.
     */
    public static synchronized void setChatItemStatus(String wid, String msgId, String cmd, int readCount) {
        ArrayList<ChatItem> list = getChatItemListWithWid(wid);
        if (list == null || msgId == null) {
            return;
        }
        for (ChatItem item : list) {
            if (item != null && msgId.equals(item.getMsgId())) {
                item.setCmd(cmd);
                if (readCount >= 0) {
                    item.setReadCount(readCount);
                }
            }
        }
        putItems("items_" + wid, list);
    }

    public static synchronized void addChatItemToUnsendList(String wid, ChatItem item) {
        if (wid == null || item == null) {
            return;
        }
        ArrayList<ChatItem> list = getItems("unsend_" + wid);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(item);
        putItems("unsend_" + wid, list);
    }

    public static synchronized ArrayList<ChatItem> getUnsendListWithWid(String wid) {
        return wid == null ? null : getItems("unsend_" + wid);
    }

    public static synchronized void clearUnsendList(String wid) {
        if (wid != null) {
            pref().edit().remove("unsend_" + wid).apply();
        }
    }
}
