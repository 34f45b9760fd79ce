/*
 * Handles the chat topics fetched for a ride or booking on the chat room list: stores them with
 * the room's details, subscribes to them, tells the server this member talks with the driver
 * ("mid." and the car's id), then reloads the list the room belongs to.
 */
package com.obtetec.gettaxi.chatting.activity;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.asynctask.WidMqttChatTopicGet;
import com.obtetec.gettaxi.chatting.api.DoChatAnswer;
import com.obtetec.gettaxi.chatting.utils.ChatManager;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.chatting.utils.MqttManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class WidMqttChatTopicGetHandler implements OnTaskCompleted<WidMqttChatTopicGet.Result> {
    /**
     * One single-thread executor is shared by every handler, so DoChatAnswer requests run one at a
     * time, in the order they are started.
     */
    private static final ExecutorService CHAT_ANSWER_EXECUTOR = Executors.newSingleThreadExecutor();
    private final String workId;
    private final String bookId;
    private final String useTime;
    private final String address;
    private final String destination;
    private final String car;
    private final String mid;
    /**
     * This is the list screen refreshed once the topics are stored. It may no longer be attached
     * when the result arrives.
     */
    private final ChatRoomListFragment fragment;

    public WidMqttChatTopicGetHandler(String workId, String bookId, String useTime, String address,
                                      String destination, String car, String mid, ChatRoomListFragment fragment) {
        this.workId = workId;
        this.bookId = bookId;
        this.useTime = useTime;
        this.address = address;
        this.destination = destination;
        this.car = car;
        this.mid = mid;
        this.fragment = fragment;
    }

    @Override
    public void onTaskCompleted(WidMqttChatTopicGet.Result result) {
        // A null result changes nothing: no topic is stored or subscribed, and no answer is sent.
        if (result == null) {
            return;
        }
        ChatManager.getInstance().subscribeFromAnswer();
        // The topics and details are saved under the work id before the reload below, because that
        // reload reads the rooms back from ChatPreferences.
        ChatPreferences.setChatInfoWithWid(workId, 3, result.getPublish(), result.getSubscribe());
        ChatPreferences.setDetailWithWid(workId, bookId, useTime, address, destination, car);
        // The subscribe list may be null. In that case nothing is subscribed, but the room is
        // still saved.
        if (result.getSubscribe() != null) {
            for (String sub : result.getSubscribe()) {
                MqttManager.getInstance().subscribe(sub);
            }
        }
        try {
            // Sent with a null listener, so the reply is not used. The DoChatAnswer constructor
            // builds its JSON body and may throw, and that exception is rethrown unchecked.
            new DoChatAnswer(workId, "mid." + mid, null).executeOnExecutor(CHAT_ANSWER_EXECUTOR);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The list reloads only while the fragment is attached. It reads history type 2 for the
        // booking tab and 1 for the ride tab, then sorts before setting the adapter.
        if (fragment.isAdded()) {
            fragment.setChatRoomList(ChatPreferences.getHistoryList(fragment.isBook() ? 2 : 1));
            fragment.sortChatRoomList();
            fragment.setAdapter();
        }
    }
}
