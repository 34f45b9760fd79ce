/*
 * Keeps one MQTT client for the chat screens and routes chat traffic through it. init reads the
 * broker settings from ChatManager, builds a TCP or SSL URL and the connect options, and registers
 * the callbacks. For SSL, getCertificate first downloads a CA file over SFTP and builds a socket
 * factory on a background task. Either way, connectToServer then connects on a new thread, and
 * only while the app is in the foreground. Incoming messages go to ChatManager according to topic
 * prefix, and delivery confirmations update stored status and the ChatActivity held through
 * activityRef. publishChatItem sends chat or client items as JSON at QoS 2, and queues them when
 * no client exists or a publish fails while disconnected; the queue is drained after a successful
 * connect.
 */
package com.obtetec.gettaxi.chatting.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.api.SftpConnection;
import com.obtetec.gettaxi.chatting.item.ChatClientItem;
import com.obtetec.gettaxi.chatting.item.ChatItem;
import com.obtetec.gettaxi.chatting.item.MqttInfoItem;
import com.obtetec.gettaxi.chatting.view.Message;
import com.obtetec.gettaxi.chatting.view.MessagesFixtures;

import info.mqtt.android.service.Ack;
import info.mqtt.android.service.MqttAndroidClient;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {

    /**
     * Created lazily by getInstance. The public constructor also runs init, so every new
     * MqttManager begins its own connection attempt.
     */
    public static MqttManager sInstance;
    /**
     * Held weakly so this long-lived manager does not keep a closed activity reachable. Callbacks
     * check for ChatActivity before calling into it.
     */
    public WeakReference<Activity> activityRef;
    public MqttAndroidClient mqttAndroidClient;
    public MqttConnectOptions mqttConnectOptions;
    public TaxiApp app;
    /**
     * Static and reloaded from ChatManager on each init. getCertificate reads the SFTP settings
     * from it on a background thread.
     */
    public static MqttInfoItem mqttInfoItem;

    /**
     * The first call constructs the instance, which runs init and may start connecting.
     */
    public static MqttManager getInstance() {
        if (sInstance == null) {
            sInstance = new MqttManager();
        }

        return sInstance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public final Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }

        return null;
    }

    public MqttManager() {
        init();
    }

    /**
     * Runs init again only when the earlier attempt built no client, for example when ChatManager
     * had no MqttInfoItem or no client id yet.
     */
    public void initIfNeeded() {
        if (mqttAndroidClient == null) {
            init();
        }
    }

    /**
     * Holds publish requests made while no client existed, or that failed while disconnected.
     * drainPendingPublishQueue replays them after a successful connect.
     */
    public final List<PendingPublish> pendingPublishQueue = new ArrayList<>();

    public static class PendingPublish {
        public final String topic;
        public final ChatItem chatItem;
        public final ChatClientItem chatClientItem;

        public PendingPublish(String topic, ChatItem chatItem, ChatClientItem chatClientItem) {
            this.topic = topic;
            this.chatItem = chatItem;
            this.chatClientItem = chatClientItem;
        }
    }

    /**
     * Copies the list and clears it before republishing, because publishChatItem can append to
     * this same list while the loop runs. Iterating the live list would then throw
     * ConcurrentModificationException.
     */
    public final void drainPendingPublishQueue() {
        if (pendingPublishQueue.isEmpty()) {
            return;
        }

        List<PendingPublish> queued = new ArrayList<>(pendingPublishQueue);
        pendingPublishQueue.clear();

        for (PendingPublish item : queued) {
            publishChatItem(item.topic, item.chatItem, item.chatClientItem);
        }
    }

    public final void init() {
        app = (TaxiApp) TaxiApp.getAppContext();

        mqttInfoItem = ChatManager.getInstance().getMqttInfoItem();
        // Without a client id no client is built and mqttAndroidClient keeps its previous value,
        // which is null on the first run. Publishes then queue, and the callback setup below is
        // skipped.
        if (mqttInfoItem != null && mqttInfoItem.get_client_id() != null) {
            String tcpHostUrl = String.format(
                    Locale.TAIWAN,
                    "tcp://%s:%d",
                    mqttInfoItem.get_host(),
                    mqttInfoItem.get_port()
            );

            String sslHostUrl = String.format(
                    Locale.TAIWAN,
                    "ssl://%s:%d",
                    mqttInfoItem.get_ssl_host(),
                    mqttInfoItem.get_ssl_port()
            );

            // Mode 0 selects the plain TCP host and port, and any other value selects the SSL
            // pair.
            String serverUrl = mqttInfoItem.get_mode() == 0 ? tcpHostUrl : sslHostUrl;

            // 初始化 MQTT client
            mqttAndroidClient = new MqttAndroidClient(
                    app,
                    serverUrl,
                    mqttInfoItem.get_client_id(),
                    Ack.AUTO_ACK,
                    null
            );

            mqttConnectOptions = new MqttConnectOptions();
            // Automatic reconnect plus a non-clean session lets the broker keep this client id's
            // subscriptions and pending QoS 1/2 messages across reconnects.
            mqttConnectOptions.setAutomaticReconnect(true);
            mqttConnectOptions.setCleanSession(false);
            String phone = app.getMemberProfile().getPhone();
            mqttConnectOptions.setUserName(phone);
            // Password is the last four digits of the phone number
            if (phone.length() >= 4) {
                phone = phone.substring(phone.length() - 4);
            }
            mqttConnectOptions.setPassword(phone.toCharArray());
            // MQTT server ssl/tls 模式
            if (mqttInfoItem.get_mode() != 0) {
                getCertificate();
            } else {
                connectToServer();
            }
        }

        if (mqttAndroidClient != null) {
            mqttAndroidClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    Activity activity = getActivity();
                    // Only reconnects are reported here. The first connect reports its status
                    // through onSuccess in connectToServer.
                    if (activity instanceof ChatActivity && reconnect) {
                        ((ChatActivity) activity).showMQTTConnectStatus(reconnect && isConnected());
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    Activity activity = getActivity();
                    if (activity instanceof ChatActivity) {
                        ((ChatActivity) activity).showMQTTConnectStatus(false);
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    String newMessage = new String(message.getPayload()); // 讀到 MQTT server 推播的訊息
                    if (topic != null) {
                        // Topics beginning with "cmd/" carry command replies. Every other topic
                        // carries chat messages.
                        if (topic.startsWith("cmd/")) {
                            ChatManager.getInstance().parseCmdMessage(topic, message); // 解析訂閱回復的訊息
                        } else {
                            ChatManager.getInstance().parseChatMessage(topic, message); // 解析訂閱別人或者客服的訊息
                        }
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    try {
                        // Reparses the JSON this client published in publishChatItem. The status
                        // is recorded as "msg_deliver" when the item is marked mine and "msg_read"
                        // otherwise, and only mine items with a chat body update the adapter.
                        String newMessage = new String(token.getMessage().getPayload());
                        JSONObject jsonObject = new JSONObject(newMessage);
                        jsonObject.toString();
                        ChatItem chatItem = null;
                        chatItem = new ChatItem(jsonObject);
                        if (chatItem.getMine()) {
                            chatItem.setCmd("msg_deliver");
                        } else {
                            chatItem.setCmd("msg_read");
                        }
                        ChatPreferences.setChatItemStatus(ChatActivity.workId, chatItem.getMsgId(), chatItem.getCmd(), -1);

                        if (chatItem.getChat() != null && chatItem.getMine()) {
                            Message messageItem = null;
                            // A non-empty text builds a text bubble. An empty or missing text is
                            // treated as an image, built from the chat's file field.
                            if (chatItem.getChat().getText() != null && chatItem.getChat().getText().length() > 0) {
                                messageItem = MessagesFixtures.getTextMessage(
                                    chatItem.getMsgId(),
                                    chatItem.getTextMsg(),
                                    "",
                                        ChatUtils.getDateFromTimeStamp(chatItem.getTimeStamp()),
                                    chatItem.getMine(),
                                    "",
                                    "",
                                    "",
                                        "msg_deliver",
                                    "",
                                        chatItem.getReadCount()
                                );
                            } else {
                                messageItem = MessagesFixtures.getImageMessage(
                                    chatItem.getMsgId(),
                                    chatItem.getChat().get_file(),
                                    ChatUtils.getDateFromTimeStamp(chatItem.getTimeStamp()),
                                    chatItem.getMine(),
                                    "",
                                    "",
                                    "",
                                        "msg_deliver",
                                        chatItem.getReadCount()
                                );
                            }

                            Activity activity = getActivity();
                            if (activity instanceof ChatActivity) {
                                ((ChatActivity) activity).updateAdapter(messageItem.getId(), messageItem);
                            }
                        }
                    } catch (MqttException e) {
                        // MqttException from getMessage is only logged. JSONException is rethrown
                        // as RuntimeException out of the callback, and any other exception is
                        // swallowed.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    } catch (Exception e) {  }
                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void getCertificate() {
        // In the background, downloads the CA file named in mqttInfoItem into the app files
        // directory over SFTP. It then loads that file as the only X.509 entry of an empty
        // keystore and builds a TLSv1.2 context that trusts it. Any failure returns null.
        new AsyncTask<Void, Void, SSLSocketFactory>() {
            @Override
            public SSLSocketFactory doInBackground(Void... args) {
                try {
                    String crtFileName = SftpConnection.downloadFile(
                            app,
                            mqttInfoItem.getSslCaHost(),
                            mqttInfoItem.getSslCaPort(),
                            mqttInfoItem.getSslCaUserName(),
                            mqttInfoItem.getSslCaPassword(),
                            mqttInfoItem.getSslCaFile()
                    );

                    FileInputStream caInput = new FileInputStream(new File(app.getFilesDir(), crtFileName));
                    CertificateFactory cf;
                    Certificate ca;
                    try {
                        cf = CertificateFactory.getInstance("X.509");
                        ca = cf.generateCertificate(caInput);
                    } finally {
                        caInput.close();
                    }

                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // Loading with null initialises an empty keystore, which must happen before
                    // setCertificateEntry can be called.
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);

                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keyStore);

                    SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                    sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());

                    return sslContext.getSocketFactory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(SSLSocketFactory socketFactory) {
                // 設置 SSLSocketFactory 到 MqttConnectOptions
                mqttConnectOptions.setSocketFactory(socketFactory);
                // 繼續 MQTT 連接流程
                connectToServer();
            }
        }.execute();
    }

    /**
     * Runs the foreground check and connect on a fresh thread, away from the caller's thread. The
     * result comes back through the listener.
     */
    public void connectToServer() {
        if (mqttAndroidClient != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 確認APP處在前景
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (!isAppOnForeground((Context) app, app.getPackageName())) {  // 靜默連線: 確認app處在背景下時，不能進行連線。
                                return;
                            }
                        }
                        mqttConnectOptions.getUserName();
                        mqttConnectOptions.getPassword();
                        mqttAndroidClient.connect(mqttConnectOptions, null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                // 成功連接 MQTT server
                                DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                                // Buffers up to 100 outgoing messages while disconnected, in
                                // memory only. Because oldest messages are not deleted, publishes
                                // beyond 100 are rejected rather than replacing older ones.
                                disconnectedBufferOptions.setBufferEnabled(true);
                                disconnectedBufferOptions.setBufferSize(100);
                                disconnectedBufferOptions.setPersistBuffer(false);
                                disconnectedBufferOptions.setDeleteOldestMessages(false);
                                mqttAndroidClient.setBufferOpts(disconnectedBufferOptions);
                                ChatPreferences.removeExpireTimeInfo();
                                Activity activity = getActivity();
                                if (activity instanceof ChatActivity) {
                                    ((ChatActivity) activity).showMQTTConnectStatus(true);
                                }
                                // Queued requests are replayed only after the buffer options are
                                // in place and the status has been shown.
                                drainPendingPublishQueue();
                            }
                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                // 連接失敗
                                exception.printStackTrace();
                            }
                        });
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }).start();
        }
    }

    /**
     * Subscribes at QoS 2. Blank or null topics, or a missing client, are ignored, and the
     * listener discards the success or failure result.
     */
    public void subscribe(String topic) {
        if (mqttAndroidClient != null && topic != null && topic.length() > 0) {
            try {
                mqttAndroidClient.subscribe(topic, 2, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {}

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {}
                });
            } catch (Exception e) {
                System.err.println("Exception whilst subscribing");
                e.printStackTrace();
            }
        }
    }

    public void unsubscribe(String topic) {
        // Requires a client with a non-empty server URI. The topic is passed through unchecked.
        if (mqttAndroidClient != null && mqttAndroidClient.getServerURI().length() > 0) {
            try {
                mqttAndroidClient.unsubscribe(topic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null topic is dropped outright. Otherwise a chat item takes precedence over a client item
     * when both are given.
     */
    public void publishChatItem(String topic, ChatItem chatItem, ChatClientItem chatClientItem) {
        if (topic == null) {
            return;
        }

        if (mqttAndroidClient == null) {
            // With no client yet, the request is kept until a connect succeeds and drains the
            // queue.
            pendingPublishQueue.add(new PendingPublish(topic, chatItem, chatClientItem));
            return;
        }

        if (mqttAndroidClient != null) {
            MqttMessage message = new MqttMessage();

            if (chatItem != null) {
                // Records the work id taken from the topic as the current chat before sending.
                String wid = ChatUtils.getWidFromTopic(topic);
                ChatManager.getInstance().setCurrentChatWid(wid);
                JSONObject jsonObject = new JSONObject();
                JSONObject chatObject = new JSONObject();
                try {
                    chatObject.put("text", chatItem.getChat().getText());
                    chatObject.put("file", chatItem.getChat().get_file());
                    jsonObject.put("chat", chatObject);
                    jsonObject.put("cmd", chatItem.getCmd());
                    jsonObject.put("mine", chatItem.getMine());
                    jsonObject.put("msg_id", chatItem.getMsgId());
                    jsonObject.put("time_stamp", chatItem.getTimeStamp());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                
                // The message id string is parsed as an int for the MQTT message id. A non-numeric
                // id throws NumberFormatException, which is not caught here.
                message.setId(Integer.valueOf(chatItem.getMsgId()));
                message.setPayload(jsonObject.toString().getBytes());
                message.setQos(2);
            } else if (chatClientItem != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("client_id", chatClientItem.getClientId());
                    jsonObject.put("cmd", chatClientItem.getCmd());
                    jsonObject.put("from_client_id", chatClientItem.getFromClientId());
                    jsonObject.put("mine", chatClientItem.isMine());
                    jsonObject.put("msg_id", chatClientItem.getMsgId());
                    jsonObject.put("time_stamp", chatClientItem.getTimeStamp());
                    jsonObject.put("topic", chatClientItem.getTopic());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                message.setId(Integer.parseInt(chatClientItem.getMsgId()));
                message.setPayload(jsonObject.toString().getBytes());
                message.setQos(2);
            }
            
            try {
                // The bare topic "cmd/" is never published. In that case a toast is shown instead,
                // if an activity is available.
                if (mqttAndroidClient != null && !topic.equals("cmd/") && message.getPayload() != null ) {
                    mqttAndroidClient.publish(topic, message); // MQTT publish 訊息
                    new String(message.getPayload());
                } else {
                    // 無法 publish, 請確定 MQTT 已經連接
                    Activity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, "Failure: 伺服器連結失敗",Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Failed requests are queued again only when the client is not connected. Failures
                // while connected are just logged.
                if (!isConnected()) {
                    pendingPublishQueue.add(new PendingPublish(topic, chatItem, chatClientItem));
                }
            }
        }
    }

    /**
     * Returns true only when a running process named exactly like the package has
     * IMPORTANCE_FOREGROUND. A null process list counts as background.
     */
    public final boolean isAppOnForeground(Context context, String appPackageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(appPackageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * False until init has built a client, even if a connect is in progress.
     */
    public boolean isConnected() {
        return mqttAndroidClient != null && mqttAndroidClient.isConnected();
    }
}
