/*
 * Runs the passenger side of a per-booking chat over MQTT. It fetches broker settings in the
 * background and throttles that fetch to one attempt per five minutes. Each booking, keyed by work
 * id, has its chat state stored through ChatPreferences: a status code, publish and subscribe
 * topic lists, message history and a queue of unsent items. Incoming command and chat payloads are
 * parsed here, the stored state is updated, topics are subscribed through MqttManager, and the
 * result goes to whatever screen was last given to setActivity. All UI callbacks depend on that
 * activity reference being current.
 */
package com.obtetec.gettaxi.chatting.utils;

import android.app.Activity;
import android.widget.Toast;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.booking.BookingDetail;
import com.obtetec.gettaxi.callcar.CarComing;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.callcar.OnCar;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.activity.ChatRoomListActivity;
import com.obtetec.gettaxi.chatting.api.DoChatAnswer;
import com.obtetec.gettaxi.chatting.api.DoWidChatRing;
import com.obtetec.gettaxi.chatting.api.GetMqttInfo;
import com.obtetec.gettaxi.chatting.canmsg.ChatCanMsgMgr;
import com.obtetec.gettaxi.chatting.item.ChatAnsResult;
import com.obtetec.gettaxi.chatting.item.ChatClientItem;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.item.ChatMessage;
import com.obtetec.gettaxi.chatting.item.ChatMsgButton;
import com.obtetec.gettaxi.chatting.item.ChatRingResult;
import com.obtetec.gettaxi.chatting.item.ChatRoomInfoItem;
import com.obtetec.gettaxi.chatting.item.ChatRxRingItem;
import com.obtetec.gettaxi.chatting.item.MqttInfoItem;
import com.obtetec.gettaxi.chatting.view.Message;
import com.obtetec.gettaxi.chatting.view.MessagesFixtures;
import com.obtetec.gettaxi.menu.MenuShareCoupon;
import com.obtetec.util.JDialog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared as a lazily created singleton, so every screen reads and writes the same activity, broker
 * info and handlers.
 */
public class ChatManager {

    /**
     * Stays null until a GetMqttInfo call returns status "OK". While it is null, getInstance keeps
     * requesting it again, subject to the throttle.
     */
    public MqttInfoItem mqttInfoItem;
    /**
     * Every UI callback picks its path with instanceof checks on this field. If it is stale or
     * null, incoming messages are still stored but no screen is refreshed.
     */
    public Activity activity;
    public TaxiApp app;

    public static ChatManager chatManager;
    /**
     * These throttle fields are static, so they outlive clearInstance, and a fresh instance still
     * honours the last fetch time.
     */
    public static boolean isGetMqttInfoRunning = false;
    /**
     * Starting at 0 makes the first interval equal to the current epoch millis, far above five
     * minutes, so the first fetch always runs.
     */
    public static long lastLastGetMqttInfo = 0;    //第一次可執行

    public String workId = null;

    /**
     * Clears the running flag and stamps the time even when the result is null or not "OK". A
     * failed fetch therefore also waits five minutes before the next try. The MQTT client is only
     * initialised after valid broker info is stored.
     */
    public OnTaskCompleted getMqttInfoHandler = new OnTaskCompleted<MqttInfoItem>() {
        @Override
        public void onTaskCompleted(MqttInfoItem item) {
            isGetMqttInfoRunning = false;
            lastLastGetMqttInfo = System.currentTimeMillis();

            if (item != null && item.get_status().equals("OK")) {
                mqttInfoItem = item;
                MqttManager.getInstance().initIfNeeded();
            }
        }
    };

    /**
     * The answer result is ignored; the handler only dismisses the loading dialog.
     */
    public OnTaskCompleted doChatAnswerHandler = new OnTaskCompleted<ChatAnsResult>() {
        @Override
        public void onTaskCompleted(ChatAnsResult item) {
            JDialog.cancelLoading();
        }
    };

    /**
     * The fetch starts before app is assigned, which works because getMqttInfoAPI does not touch
     * app. The canned-message manager singleton is also created eagerly here.
     */
    public ChatManager() {
        getMqttInfoAPI();
        app = (TaxiApp) TaxiApp.getAppContext();

        ChatCanMsgMgr.getInstance();
    }

    /**
     * Not synchronized, so it relies on being called from one thread. An existing instance without
     * broker info triggers another throttled fetch on each call.
     */
    public static ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        else if (chatManager.getMqttInfoItem() == null) {
            chatManager.getMqttInfoAPI();
        }

        return chatManager;
    }

    public static void clearInstance() {
        chatManager = null;
    }

    public void setActivity(Activity value) {
        activity = value;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Example: the last fetch finished at time T and a call comes at T+4 min. The interval is
     * 240000, which is not above 300000, so the call is skipped. At T+6 min the fetch runs. Each
     * run gets its own new single-thread executor.
     */
    public void getMqttInfoAPI() {
        long interval = System.currentTimeMillis() - lastLastGetMqttInfo;
        if (interval > 5 * 60 * 1000 && !isGetMqttInfoRunning) {
            isGetMqttInfoRunning = true;
            GetMqttInfo getMqttInfo = new GetMqttInfo(getMqttInfoHandler);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            getMqttInfo.executeOnExecutor(executor);
            executor.shutdown();
        }
    }

    public void setMqttInfoItem(MqttInfoItem item) {
        mqttInfoItem = item;
    }

    public MqttInfoItem getMqttInfoItem() {
        return mqttInfoItem;
    }

    /**
     * A booking with status 0 that is the current car's booking starts a ring. Otherwise the
     * stored subscribe topics are re-subscribed, and the status moves to 6 if it was 5 or more,
     * else to 4. If no topics are stored, it falls back to ringing. isCurrentCarWid returns true
     * when there is no focus work.
     */
    public void startChattingRoom(Activity activity, String workId) {
        int status = ChatPreferences.getChatStatusWithWid(workId);

        if (status == 0 && isCurrentCarWid(workId)) {
            widChatRing(workId);
        } else {
            if (activity instanceof ChatActivity) {
                String userName = ChatPreferences.getUserNameWithWid(workId);
                ((ChatActivity) activity).updateTitle(userName);
            }

            ArrayList<String> subscribe = ChatPreferences.getSubscribeWithWid(workId);
            if (subscribe != null) {
                for (String publish : subscribe) {
                    MqttManager.getInstance().subscribe(publish);
                }

                if (status >= 5) {
                    ChatPreferences.setChatStatusWithWid(workId, 6);
                } else {
                    ChatPreferences.setChatStatusWithWid(workId, 4);
                }
            } else {
                widChatRing(workId);
            }
        }

    }

    /**
     * Status 1 is written before the request is sent. A later answer on the command topic, handled
     * by parseAnswerMessage, only subscribes the chat topics and flushes the queue when the status
     * is still 1 or 6.
     */
    public void widChatRing(String workId) {
        ChatPreferences.setChatStatusWithWid(workId, 1);

        DoWidChatRing task = new DoWidChatRing(app, new OnTaskCompleted<ChatRingResult>() {
            @Override
            public void onTaskCompleted(ChatRingResult result) {
                if (result != null && result.getStatus().equals("OK")) {
                    // On success only the command topic is subscribed. The chat topics arrive
                    // later inside the answer payload.
                    subscribeFromAnswer();

                    if (activity instanceof ChatActivity) {
                        ((ChatActivity) activity).updateTitle(result.getUserName());
                    }
                }
            }
        });

        // The user is identified as "user." followed by the app's phone number. The same form is
        // used in every topic built in this class.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        task.executeOnExecutor(executor, task.new Request("user." + app.getPhone(), workId));
        executor.shutdown();
    }

    public void subscribeFromAnswer() {
        if (mqttInfoItem != null) {
            String cmdTopic = mqttInfoItem.getSubscribeCmdTopic();
            if (cmdTopic != null) {
                MqttManager.getInstance().subscribe(cmdTopic);
            }
        }
    }

    /**
     * Answers only when no publish topics are stored for the work id, meaning this side has not
     * already rung or answered. A repeated ring for a known booking is ignored.
     */
    public void parseRingMessage(ChatRxRingItem message) {
        if (message != null) {
            String workId = message.get_work_id();

            ArrayList<String> publishTopic = ChatPreferences.getPublishTopicWithWid(workId);
            if (publishTopic == null) {
                //沒有ring過，接到桌機ring回來
                sendAnswerAPI(workId, message.get_client_id());
                // This runs after sendAnswerAPI, which saves status 3, so the status that remains
                // is 2.
                ChatPreferences.setChatStatusWithWid(workId, 2);
            }
        }
    }

    /**
     * Topics follow chat/<wid>/<sender>/<receiver>. Example: work id W1, phone 0912, client c7.
     * This publishes to chat/W1/user.0912/c7 and chat/W1/user.0912/agent.chat_room_admin, and
     * subscribes to the reverse pairs chat/W1/c7/user.0912 and
     * chat/W1/agent.chat_room_admin/user.0912.
     */
    public final void sendAnswerAPI(String workId, String clientId) {
        try {
            DoChatAnswer getChatAns = new DoChatAnswer(workId, clientId, doChatAnswerHandler);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            getChatAns.executeOnExecutor(executor);
            executor.shutdown();

            ArrayList<String> publishList = new ArrayList<>();
            String localPublishTopic = "chat/" + workId + "/user." + app.getPhone() + "/" + clientId;
            publishList.add(localPublishTopic);
            String agentPublishTopic = "chat/" + workId + "/user." + app.getPhone() + "/agent.chat_room_admin";
            publishList.add(agentPublishTopic);

            ArrayList<String> subscribeList = new ArrayList<>();
            String localSubTopic = "chat/" + workId + "/" + clientId + "/user." + app.getPhone();
            subscribeList.add(localSubTopic);
            String agentSubTopic = "chat/" + workId + "/agent.chat_room_admin/user." + app.getPhone();
            subscribeList.add(agentSubTopic);

            // The topic lists are saved before subscribing. If this throws JSONException, the
            // answer task has already started but no topic is subscribed.
            ChatPreferences.setChatInfoWithWid(workId, 3, publishList, subscribeList);

            for (String topic : subscribeList) {
                MqttManager.getInstance().subscribe(topic);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Picks a branch by plain substring search over the whole JSON text, in the order talk,
     * msg_read, ring, close. A payload containing several of these words, as a key or a value,
     * goes to the first match only.
     */
    public void parseCmdMessage(String topic, MqttMessage message) throws JSONException {
        String tmp = new String(message.getPayload());

        ChatRoomInfoItem item = null;
        if (topic != null) {
            String msg = new String(message.getPayload());

            if (msg.contains("talk")) {
                //有人回talk
                item = parseAnswerMessage(topic, msg);
            } else if (msg.contains("msg_read")) {
                //已讀
                JSONObject json = new JSONObject(msg);
                // Read receipts are applied to the stored list of ChatActivity.workId, not to a
                // work id taken from the topic or payload.
                ChatClientItem clientItem = new ChatClientItem(json);

                if (clientItem.getMsgId() != null && clientItem.getClientId() != null) {
                    ArrayList<ChatItem> list = ChatPreferences.getChatItemListWithWid(ChatActivity.workId);
                    if (list != null) {
                        // Walks the history in stored order and raises the read count of each of
                        // the user's own messages up to and including the acknowledged id.
                        // Example: [m1 mine, m2 theirs, m3 mine, m4 mine] with m3 acknowledged
                        // raises m1 and m3, then stops. Every change is saved and, when the chat
                        // screen is shown, pushed to its adapter.
                        for (ChatItem chatItem : list) {
                            if (chatItem.getMine()) {
                                chatItem.setCmd("msg_read");
                                int readCount = chatItem.getReadCount();
                                readCount++;
                                chatItem.setReadCount(readCount);

                                ChatPreferences.setChatItemStatus(ChatActivity.workId, chatItem.getMsgId(), chatItem.getCmd(), chatItem.getReadCount());
                                Message adapterMsg;
                                if (chatItem.getChat().getText() != null) {
                                    adapterMsg = MessagesFixtures.getTextMessage(chatItem.getMsgId(), chatItem.getTextMsg(), "", ChatUtils.getDateFromTimeStamp(chatItem.getTimeStamp()), true, clientItem.getClientId(), "", "", "msg_read", "", chatItem.getReadCount());
                                    adapterMsg.setReadCount(chatItem.getReadCount());
                                } else {
                                    adapterMsg = MessagesFixtures.getImageMessage(chatItem.getMsgId(), chatItem.getChat().get_file(), ChatUtils.getDateFromTimeStamp(chatItem.getTimeStamp()), true, clientItem.getClientId(), "", "", "msg_read", chatItem.getReadCount());
                                    adapterMsg.setReadCount(chatItem.getReadCount());
                                }

                                if (activity instanceof ChatActivity) {
                                    ((ChatActivity) activity).updateAdapter(chatItem.getMsgId(), adapterMsg);
                                }
                            }

                            // If the acknowledged id is never found, every own message in the list
                            // is incremented once.
                            if (chatItem.getMsgId().equals(clientItem.getMsgId())) {
                                break;
                            }
                        }
                    }
                }


            } else if (msg.contains("ring")) {
                //對方開啟了線上客服
                JSONObject json = new JSONObject(msg);
                // The sender's client id comes from the nested "from" object. Routing through
                // getInstance reuses the same singleton.
                String workId = json.optString("work_id");

                JSONObject fromJson = json.optJSONObject("from");
                String clientId = fromJson.optString("client_id");

                ChatRxRingItem ringItem = new ChatRxRingItem();
                ringItem.set_work_id(workId);
                ringItem.set_client_id(clientId);

                ChatManager.getInstance().parseRingMessage(ringItem);
            } else if (msg.contains("close")) {
                if (activity instanceof ChatActivity) {
                    Toast.makeText(activity, app.getString(R.string.booking_close), Toast.LENGTH_LONG)
                            .show();
                    activity.finish();
                }
            }
        }
        // Only the talk branch sets item, so queued unsent messages are flushed only after an
        // answer has been accepted.
        if (item != null) {
            //檢查還沒送出的訊息
            checkUnsendList(item);
        }
    }

    /**
     * Merges the answer's publish and subscribe topics into the stored lists without duplicates
     * and saves them with status 3. It returns the saved info only if the previous status was 1 or
     * 6, after subscribing every stored topic. Otherwise, or when the publish topic is empty, it
     * returns null, so nothing is flushed.
     */
    public final ChatRoomInfoItem parseAnswerMessage(String topic, String msg) throws JSONException {
        if (topic != null && msg != null) {
            JSONObject json = new JSONObject(msg);
            ChatMessage item = new ChatMessage(json);

            if (item.getPublishTopic().length() > 0) {
                String workId = item.get_work_id();

                ArrayList<String> publish = new ArrayList<>();
                if (ChatPreferences.getPublishTopicWithWid(workId) != null) {
                    publish = ChatPreferences.getPublishTopicWithWid(workId);
                }
                if (!publish.contains(item.getPublishTopic())) {
                    publish.add(item.getPublishTopic());
                }

                ArrayList<String> subscribe = new ArrayList<>();
                if (ChatPreferences.getSubscribeWithWid(workId) != null) {
                    subscribe = ChatPreferences.getSubscribeWithWid(workId);
                }
                if (!subscribe.contains(item.getSubscribeTopic())) {
                    subscribe.add(item.getSubscribeTopic());
                }

                //儲存聊天頻道
                int status = ChatPreferences.getChatStatusWithWid(workId);
                ChatRoomInfoItem chatInfo = ChatPreferences.setChatInfoWithWid(workId, 3, publish, subscribe);

                if (status == 1 || status == 6) {
                    for (String sub : subscribe) {
                        MqttManager.getInstance().subscribe(sub);
                    }

                    return chatInfo;
                }
            }
        }
        return null;
    }

    /**
     * The work id comes from the topic; the payload is skipped if none can be extracted. Incoming
     * items are always marked as not mine, appended to the history and flag the booking as unread.
     */
    public void parseChatMessage(String topic, MqttMessage message) throws JSONException {
        String tmp = new String(message.getPayload());

        if (topic != null) {
            String msg = new String(message.getPayload());
            String workId = ChatUtils.getWidFromTopic(topic);

            if (workId != null) {
                JSONObject json = new JSONObject(msg);
                ChatItem chatItem = new ChatItem(json);
                chatItem.setMine(false);

                ChatPreferences.addChatItemToList(workId, chatItem);
                ChatPreferences.setRead(workId, false);
                String textMessage = chatItem.getTextMsg();
                String message2Save = null;
                if (textMessage != null) {
                    message2Save = textMessage;
                } else if (chatItem.getFileMsg() != null) {
                    // A file-only message is saved with this fixed preview label; the inline
                    // marker says the text must not be changed. Items with neither text nor file
                    // are stored but produce no preview and no UI update.
                    message2Save = "傳送圖片";   //勿動
                }

                if (message2Save != null) {
                    ChatPreferences.saveMessageToChatInfo(workId, message2Save);

                    updateUI(chatItem, topic);
                }
            }
        }
    }

    /**
     * Each queued item is published to every stored publish topic and then moved into the history.
     * Example: 2 queued items and 2 topics give 4 publishes. The queue is cleared only after all
     * items are handled.
     */
    public final void checkUnsendList(ChatRoomInfoItem item) {
        if (item != null) {
            String workId = item.get_wid();
            if (workId != null) {
                ArrayList<ChatItem> unsendList = ChatPreferences.getUnsendListWithWid(workId);
                if (unsendList != null && unsendList.size() > 0) {
                    ArrayList<String> publishList = item.getPublish();
                    for (ChatItem unsend : unsendList) {
                        for (String publish :
                                publishList) {
                            MqttManager.getInstance().publishChatItem(publish, unsend, null);
                        }
                        ChatPreferences.addChatItemToList(workId, unsend);
                    }

                    ChatPreferences.clearUnsendList(workId);
                }
            }
        }
    }

    /**
     * Own messages get the self prefix. Incoming images get the driver label, and incoming text is
     * returned unchanged.
     */
    public final String getMessageString(boolean isMine, boolean isImage, String message) {

        if (isImage) {
            if (isMine) {
                return "我：傳送圖片";
            } else {
                return "司機：傳送圖片";
            }
        } else {
            if (isMine) {
                return "我：" + message;
            } else {
                return message;
            }
        }

    }

    /**
     * A topic containing "agent" is treated as coming from the agent. The open chat screen gets
     * the full message. Other screens only get a preview string for their chat button, and
     * BookingDetail's static updater is the fallback.
     */
    public final void updateUI(ChatItem chatItem, String topic) {
        if (topic != null) {
            String workId = ChatUtils.getWidFromTopic(topic);
            boolean isAgent = false;
            if (topic.contains("agent")) {
                isAgent = true;
            }

            if (activity instanceof ChatActivity) {
                String textMessage = chatItem.getTextMsg();
                String timeStamp = chatItem.getTimeStamp();
                String msgId = chatItem.getMsgId();
                String fromClientId = chatItem.getClientId();

                String message2Switch = null;

                String chatWid = ((ChatActivity) activity).getChatWid();
                // The booking is marked read again only when the open chat screen shows the same
                // work id the message arrived on.
                if (!isEmpty(chatWid) && chatWid.equals(workId)) {
                    ChatPreferences.setRead(workId, true);
                }

                if (textMessage != null) {
                    ((ChatActivity) activity).receiveTextMessage(workId, textMessage, msgId, timeStamp, fromClientId, isAgent, chatItem.getReadCount());

                    message2Switch = getMessageString(false, false, textMessage);
                } else if (chatItem.getFileMsg() != null) {
                    String file = chatItem.getFileMsg();
                    ((ChatActivity) activity).receiveImageMessage(workId, file, msgId, timeStamp, fromClientId, isAgent, chatItem.getReadCount());

                    message2Switch = getMessageString(false, true, "");
                }
                ChatMsgButton.getInstance().updateChatMsgText(message2Switch, workId);
            } else {
                String textMessage = chatItem.getTextMsg();
                String message2Switch = null;
                if (textMessage != null) {
                    message2Switch = getMessageString(false, false, textMessage);
                } else {
                    message2Switch = getMessageString(false, true, "");
                }

                ChatMsgButton.getInstance().updateChatMsgText(message2Switch, workId);

                if (activity instanceof CarComing) {
                    ((CarComing) activity).updateChatMsgButton(message2Switch, workId);
                } else if (activity instanceof OnCar) {
                    ((OnCar) activity).updateChatMsgButton(message2Switch, workId);
                } else if (activity instanceof ChatRoomListActivity) {
                    ((ChatRoomListActivity) activity).receiveNewChatItem(workId);
                } else if (activity instanceof MenuShareCoupon) {
                    if (activity instanceof CarComing) {
                        ((CarComing) activity).updateChatMsgButton(message2Switch, workId);
                    }
                    if (activity instanceof OnCar) {
                        ((OnCar) activity).updateChatMsgButton(message2Switch, workId);
                    }
                }else if(activity instanceof GmapMainActivity){
                    ((GmapMainActivity) activity).setupChatMsgButton();
                }else if(activity instanceof MainActivity){
                    ((MainActivity) activity).setupChatMsgButton();
                }
                else {
                    BookingDetail.updateChatMsgButton(message2Switch, workId);
                }
            }

        }

    }

    /**
     * A null string counts as empty.
     */
    public final boolean isEmpty(String aTrx) {
        return aTrx != null ? aTrx.isEmpty() : true;
    }

    /**
     * Previews the user's own outgoing message on the chat button, but only for the booking that
     * is the app's focus work.
     */
    public void updateMsgButton(String workId, boolean isImage, String message) {
        if (app.getFocusWork() != null) {
            String currentWorkId = app.getFocusWork().getWorkId();

            if (currentWorkId != null && currentWorkId.equals(workId)) {
                String message2Switch = getMessageString(true, isImage, message);
                ChatMsgButton.getInstance().updateChatMsgText(message2Switch, workId);
            }
        }

    }

    public void setCurrentChatWid(String workId) {
        this.workId = workId;
    }

    /**
     * The focus work's dispatch booking id is compared when it is non-empty; otherwise its work id
     * is used. Example: book wid B9 and work id W1 means only B9 matches. A null argument or no
     * focus work returns true.
     */
    public boolean isCurrentCarWid(String workId) {

        String currentWorkId = "";
        if (workId != null && app.getFocusWork() != null) {
            String focusWid = "";
            if (app.getFocusWork().getDispatchState() != null && app.getFocusWork().getDispatchState().getBookWid() != null && app.getFocusWork().getDispatchState().getBookWid().length() > 0) {
                focusWid = app.getFocusWork().getDispatchState().getBookWid();
            } else {
                focusWid = app.getFocusWork().getWorkId();
            }

            currentWorkId = focusWid;

            return workId.equals(currentWorkId);
        }
        return true;
    }
}
