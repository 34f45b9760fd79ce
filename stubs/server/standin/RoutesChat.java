/*
 * Routes of the backends' stand-in for the chat with the driver and for the call-case (courier)
 * customer service.
 * Chat: the chat server hands out its MQTT broker (a Moquette broker, started on the stand-in's
 * address when first asked for), the work service the topics of a taken work's or booking's chat,
 * and the chat server keeps one room per work id. A ring is answered by the
 * room's driver (one is taken from a small roster when the room opens) with a "talk" command on
 * the member's command topic; what the member publishes to a driver is kept as the room's
 * history and the driver sends a read receipt for it; Answer records who joined the room.
 * Call-case: company accounts log in with account, password and extension; each keeps its goods
 * kinds, pay methods and the orders placed through it, which the order history, the address
 * lists and the bill search answer from. One company account is kept from the start (the
 * service opens no sign-up).
 */
package standin;

import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RoutesChat {
    /** A call-case company account and the orders placed through it. */
    static final class CaseAccount {
        final String password, company, contact, invoiceAddress, phone, cellPhone;
        final String[][] kinds, payMethods;
        final List<JsonObject> orders = new CopyOnWriteArrayList<>();

        CaseAccount(String password, String company, String contact, String invoiceAddress, String phone, String cellPhone,
                    String[][] kinds, String[][] payMethods) {
            this.password = password;
            this.company = company;
            this.contact = contact;
            this.invoiceAddress = invoiceAddress;
            this.phone = phone;
            this.cellPhone = cellPhone;
            this.kinds = kinds;
            this.payMethods = payMethods;
        }
    }

    static final Map<String, CaseAccount> caseAccounts = new ConcurrentHashMap<>();
    static final AtomicInteger orderSeq = new AtomicInteger(1);

    static {
        caseAccounts.put("fex001", new CaseAccount("1234", "快遞測試股份有限公司", "王小明", "臺北市中正區北平西路3號",
                "0223456789", "0912345678",
                new String[][]{{"1", "文件"}, {"2", "包裹"}, {"3", "易碎品"}},
                new String[][]{{"1", "月結"}, {"2", "現金"}}));
    }

    /** A chat room: the work, its driver and what was said in it (as History gives it). */
    static final class Room {
        final String workId, driverId, driverName;
        final List<JsonObject> history = new CopyOnWriteArrayList<>();
        final List<String> members = new CopyOnWriteArrayList<>();

        Room(String workId, String driverId, String driverName) {
            this.workId = workId;
            this.driverId = driverId;
            this.driverName = driverName;
        }
    }

    static final int MQTT_PORT = 1883;
    /** The drivers' roster: id, plate, name. */
    static final String[][] DRIVERS = {{"1201", "ABC-1201", "陳大明"}, {"1202", "TAX-2202", "林志強"}, {"1203", "RBA-3303", "黃建國"}};
    static final Map<String, Room> rooms = new ConcurrentHashMap<>();
    static Server broker;
    static final ScheduledExecutorService driverSide = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "chat-driver");
        t.setDaemon(true);
        return t;
    });

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        String chat = "/api/chatroom/v1/";
        routes.put(chat + "MqttInfo", RoutesChat::mqttInfo);
        routes.put(chat + "Ring", RoutesChat::ring);
        routes.put(chat + "Answer", RoutesChat::answer);
        routes.put(chat + "History", RoutesChat::history);
        routes.put(chat + "Upload", RoutesChat::upload);
        routes.put("/ccapp/cgi/get.do/widMqttChatTopicGet", RoutesChat::topics);
        String cs = "/api/v1/customerservice/";
        routes.put(cs + "login", RoutesChat::caseLogin);
        routes.put(cs + "packagekinds", r -> caseItems(r, true));
        routes.put(cs + "paymethods", r -> caseItems(r, false));
        routes.put(cs + "createcallorder", RoutesChat::caseCreateOrder);
        routes.put(cs + "callorders", RoutesChat::caseOrders);
        routes.put(cs + "searchbill", RoutesChat::caseSearchBill);
    }

    /** The broker on the stand-in's address, started on first use; its publishes are read by the drivers. */
    static synchronized Server broker() {
        if (broker == null) {
            Properties config = new Properties();
            config.setProperty("host", BackendStandIn.ADDRESS);
            config.setProperty("port", String.valueOf(MQTT_PORT));
            config.setProperty("persistence_enabled", "false");
            config.setProperty("allow_anonymous", "true");
            config.setProperty("telemetry_enabled", "false");
            Server server = new Server();
            try {
                server.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
                    @Override
                    public String getID() {
                        return "chat-driver";
                    }

                    @Override
                    public void onSessionLoopError(Throwable error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPublish(InterceptPublishMessage message) {
                        String topic = message.getTopicName();
                        String payload = message.getPayload().toString(StandardCharsets.UTF_8);
                        driverSide.execute(() -> driverReads(topic, payload));
                    }
                }));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            broker = server;
        }
        return broker;
    }

    static void publish(String topic, JsonObject payload) {
        broker().internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(payload.toString(), StandardCharsets.UTF_8)).build(), "chat-server");
    }

    /** The room of a work; a new room gets the next driver of the roster. */
    static Room room(String workId) {
        return rooms.computeIfAbsent(workId, w -> {
            String[] driver = DRIVERS[rooms.size() % DRIVERS.length];
            return new Room(w, "mid." + driver[0], driver[1] + " | " + driver[2]);
        });
    }

    /**
     * A member's message to a driver (chat/<wid>/user.<phone>/mid.<id>): kept in the room, and
     * the driver answers on the member's command topic that it has read it.
     */
    static void driverReads(String topic, String payload) {
        String[] parts = topic.split("/");
        if (parts.length != 4 || !"chat".equals(parts[0]) || !parts[2].startsWith("user.")) return;
        JsonObject item = JsonParser.parseString(payload).getAsJsonObject();
        Room room = room(parts[1]);
        room.history.add(obj("clientid", parts[2], "payload", payload, "read", parts[3].startsWith("mid.")));
        if (parts[3].startsWith("mid.")) {
            publish("cmd/" + parts[2], obj("cmd", "msg_read", "msg_id", item.get("msg_id"), "client_id", parts[3],
                    "from_client_id", parts[2], "time_stamp", String.valueOf(System.currentTimeMillis()), "topic", topic, "mine", false));
        }
    }

    /**
     * The topics between the member and the driver of a taken work or booking (by its book wid),
     * in the form the driver side reads: chat/<wid>/user.<phone>/mid.<driver> and back.
     */
    static String topics(BackendStandIn.Request request) {
        String wid = request.param("work_id");
        JsonObject work = RoutesTaxi.findWork(wid), booking = RoutesBooking.byWid(wid);
        String mid = work != null ? BackendRoutes.str(work, "mid") : booking != null ? BackendRoutes.str(booking, "Mid") : "";
        if (mid.isEmpty()) return BackendRoutes.error("404", "查無工單");
        String user = "user." + request.param("phone"), driver = "mid." + mid;
        return obj("status", "OK", "publish", BackendRoutes.arr("chat/" + wid + "/" + user + "/" + driver),
                "subscribe", BackendRoutes.arr("chat/" + wid + "/" + driver + "/" + user)).toString();
    }

    /** The broker this member connects to: the host it asked on, its own client id and command topic. */
    static String mqttInfo(BackendStandIn.Request request) {
        String clientId = request.param("client_id");
        if (!clientId.startsWith("user.") || BackendRoutes.byPhone(clientId.substring(5)) == null) {
            return obj("status", "ERR", "msg", "查無會員", "data", null).toString();
        }
        broker();
        return obj("status", "OK", "msg", null, "data", obj("client_id", clientId, "host", request.host, "port", MQTT_PORT,
                "mode", 0, "topic_list", BackendRoutes.arr("cmd/" + clientId))).toString();
    }

    /** Rings the work's driver, who answers a moment later with the topics to talk on. */
    static String ring(BackendStandIn.Request request) {
        String clientId = request.param("client_id"), workId = request.param("work_id");
        if (workId.isEmpty() || !clientId.startsWith("user.")) return obj("status", "ERR", "msg", "參數錯誤").toString();
        Room room = room(workId);
        driverSide.schedule(() -> publish("cmd/" + clientId, obj("cmd", "talk", "work_id", workId,
                "publish_topic", "chat/" + workId + "/" + clientId + "/" + room.driverId,
                "subscribe_topic", "chat/" + workId + "/" + room.driverId + "/" + clientId)), 300, TimeUnit.MILLISECONDS);
        return obj("status", "OK", "msg", "", "user_name", room.driverName).toString();
    }

    static String answer(BackendStandIn.Request request) {
        Room room = rooms.get(request.param("work_id"));
        if (room == null) return obj("status", "ERR", "msg", "查無聊天室").toString();
        room.members.add(request.param("client_id"));
        return obj("status", "OK", "msg", "").toString();
    }

    static String history(BackendStandIn.Request request) {
        Room room = rooms.get(request.param("wid"));
        JsonArray data = new JsonArray();
        if (room != null) for (JsonObject item : room.history) data.add(item);
        return obj("status", "OK", "data", data).toString();
    }

    /** The photos sent in chats: key, the file name and the form's fields as the upload gave them. */
    static final Map<String, JsonObject> uploads = new ConcurrentHashMap<>();

    /** A multipart upload of a chat photo (part "file", with "mid" and "format"); the reply names where it is kept. */
    static String upload(BackendStandIn.Request request) {
        Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(request.body);
        if (!file.find()) {
            request.status = 400;
            return obj("status", "ERR", "msg", "no file").toString();
        }
        JsonObject fields = new JsonObject();
        Matcher field = Pattern.compile("name=\"(mid|format)\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(request.body);
        while (field.find()) fields.addProperty(field.group(1), field.group(2));
        String key = "K" + (uploads.size() + 1);
        uploads.put(key, obj("file", file.group(1), "fields", fields));
        return obj("status", "OK", "image", obj("url", "https://" + request.host + "/api/chatroom/v1/File/" + key + "/" + file.group(1),
                "image_key", key, "target", fields.has("format") ? fields.get("format").getAsString() : "")).toString();
    }

    /** The account when account and password match (extension is free), else null. */
    static CaseAccount caseAccount(BackendStandIn.Request request) {
        CaseAccount account = caseAccounts.get(request.param("accountID"));
        return account != null && account.password.equals(request.param("accountPassWord")) ? account : null;
    }

    static String caseError(String message) {
        return obj("Status", "ERR", "Message", message, "Data", null).toString();
    }

    static String caseLogin(BackendStandIn.Request request) {
        CaseAccount account = caseAccount(request);
        if (account == null) return caseError("帳號或密碼錯誤");
        return obj("Status", "OK", "Data", obj("companyName", account.company, "contact", account.contact,
                "invoiceAddress", account.invoiceAddress, "phone", account.phone, "cellPhone", account.cellPhone)).toString();
    }

    static String caseItems(BackendStandIn.Request request, boolean kinds) {
        CaseAccount account = caseAccount(request);
        if (account == null) return caseError("帳號或密碼錯誤");
        JsonArray data = new JsonArray();
        for (String[] item : kinds ? account.kinds : account.payMethods) data.add(obj("value", item[0], "title", item[1]));
        return obj("Status", "OK", "Data", data).toString();
    }

    /** Places an order: the pickup and delivery addresses, a known goods kind and pay method and 1 or more pieces. */
    static String caseCreateOrder(BackendStandIn.Request request) {
        CaseAccount account = caseAccount(request);
        if (account == null) return caseError("帳號或密碼錯誤");
        if (request.param("pickupAddress").isEmpty() || request.param("sendAddress").isEmpty()) return caseError("請填寫寄件及收件地址");
        int pieces;
        try {
            pieces = Integer.parseInt(request.param("caseNum"));
        } catch (NumberFormatException e) {
            pieces = 0;
        }
        if (pieces < 1) return caseError("件數錯誤");
        if (!known(account.kinds, request.param("caseCategory"))) return caseError("貨物種類錯誤");
        if (!known(account.payMethods, request.param("paymenttype"))) return caseError("付款方式錯誤");
        Date now = new Date();
        String id = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(now) + String.format(Locale.ROOT, "%04d", orderSeq.getAndIncrement());
        JsonObject order = obj("id", id, "createTime", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(now),
                "status", "待派件", "caseCategoryShow", request.param("caseCategoryShow"), "caseNum", String.valueOf(pieces),
                "date", request.param("reservationDate") + " " + request.param("reservationTime"));
        for (String side : new String[]{"pickup", "send"}) {
            for (String field : new String[]{"Company", "Contact", "Address", "Tel", "Extension", "PhoneNum"}) {
                order.addProperty(side + field, request.param(side + field));
            }
        }
        account.orders.add(0, order);
        return obj("Status", "OK", "Message", "").toString();
    }

    static boolean known(String[][] items, String value) {
        for (String[] item : items) if (item[0].equals(value)) return true;
        return false;
    }

    /**
     * The account's orders, newest first: all of them for "order"; for "pickup" or "delivery"
     * one per distinct pickup or delivery address (the address book the order screen picks from).
     */
    static String caseOrders(BackendStandIn.Request request) {
        CaseAccount account = caseAccount(request);
        if (account == null) return caseError("帳號或密碼錯誤");
        String type = request.param("type");
        String key = "pickup".equals(type) ? "pickupAddress" : "delivery".equals(type) ? "sendAddress" : null;
        JsonArray data = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject order : account.orders) {
            if (key == null || seen.add(order.get(key).getAsString())) data.add(order);
        }
        return obj("Status", "OK", "Data", data).toString();
    }

    /** The bill of an order, found by its number (the receipt number) among all accounts' orders. */
    static String caseSearchBill(BackendStandIn.Request request) {
        String receipt = request.param("receipt").trim();
        JsonArray data = new JsonArray();
        for (CaseAccount account : caseAccounts.values()) {
            for (JsonObject order : account.orders) {
                if (order.get("id").getAsString().equals(receipt)) {
                    int pieces = Integer.parseInt(order.get("caseNum").getAsString());
                    data.add(obj("billNo", receipt, "status", order.get("status").getAsString(), "date", order.get("createTime").getAsString(),
                            "pickupAddress", order.get("pickupAddress").getAsString(), "sendAddress", order.get("sendAddress").getAsString(),
                            "fee", String.valueOf(150 + 50 * (pieces - 1))));
                }
            }
        }
        return obj("Status", "OK", "Data", data).toString();
    }
}
