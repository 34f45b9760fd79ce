/*
 * The chat broker settings from GetMqttInfo: this client's id, the plain (tcp) and TLS (ssl)
 * hosts and ports and which of them to use (mode 0 = tcp), the SFTP place of the broker's CA
 * certificate, and the topics this client listens on. A reply without topics may carry a message
 * for the user instead.
 */
package com.obtetec.gettaxi.chatting.item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class MqttInfoItem {
    private String status;
    private String msg;
    private String clientId;
    private String host;
    private int port;
    private String sslHost;
    private int sslPort;
    private int mode;
    private String sslCaHost;
    private int sslCaPort;
    private String sslCaUserName;
    private String sslCaPassword;
    private String sslCaFile;
    private ArrayList<String> topicList;

    public MqttInfoItem(JSONObject json) {
        status = json.optString("status");
        msg = json.isNull("msg") ? null : json.optString("msg", null);
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = json;
        }
        clientId = data.isNull("client_id") ? null : data.optString("client_id", null);
        host = data.optString("host");
        port = data.optInt("port", 1883);
        sslHost = data.optString("ssl_host", host);
        sslPort = data.optInt("ssl_port", 8883);
        mode = data.optInt("mode", 0);
        JSONObject ca = data.optJSONObject("ssl_ca");
        if (ca != null) {
            sslCaHost = ca.optString("host");
            sslCaPort = ca.optInt("port", 22);
            sslCaUserName = ca.optString("username");
            sslCaPassword = ca.optString("password");
            sslCaFile = ca.optString("file");
        }
        JSONArray topics = data.optJSONArray("topic_list");
        if (topics != null) {
            topicList = new ArrayList<>();
            for (int i = 0; i < topics.length(); i++) {
                topicList.add(topics.optString(i));
            }
        }
    }

    public String get_status() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String get_client_id() {
        return clientId;
    }

    public String get_host() {
        return host;
    }

    public int get_port() {
        return port;
    }

    public String get_ssl_host() {
        return sslHost;
    }

    public int get_ssl_port() {
        return sslPort;
    }

    public int get_mode() {
        return mode;
    }

    public String getSslCaHost() {
        return sslCaHost;
    }

    public int getSslCaPort() {
        return sslCaPort;
    }

    public String getSslCaUserName() {
        return sslCaUserName;
    }

    public String getSslCaPassword() {
        return sslCaPassword;
    }

    public String getSslCaFile() {
        return sslCaFile;
    }

    public ArrayList<String> get_topic_list() {
        return topicList;
    }

    /**
     * The command topic (ring, talk, msg_read, close) of this client: the listed "cmd/" topic, or
     * "cmd/" and the client id.
     */
    public String getSubscribeCmdTopic() {
        if (topicList != null) {
            for (String topic : topicList) {
                if (topic != null && topic.startsWith("cmd/")) {
                    return topic;
                }
            }
        }
        return clientId == null ? null : "cmd/" + clientId;
    }
}
