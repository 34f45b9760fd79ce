/*
 * Routes of the backends' stand-in for a member's past rides: the track a work drove (straight
 * legs between its stops once the rider was on board), the fare of a finished work (85 dollars
 * plus 20 a kilometre of the stops' straight legs, as the fixed fares of RoutesTaxi), a
 * driver's rating, the driver's phone for a lost item, the member's comments, complaints and
 * lost-item requests on a work (kept per work, read back as its record), the member's black
 * list of drivers (kept per member, one entry per work the driver drove), the receipt page
 * of a finished work and the cancel receipt of one given up or cancelled.
 */
package standin;

import static standin.BackendRoutes.byPhone;
import static standin.BackendRoutes.error;
import static standin.BackendRoutes.obj;
import static standin.BackendRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

final class RoutesHistory {
    /** Each member's blocked drivers, by phone: entries of work_id, driver, date, orig, dest. */
    static final Map<String, List<JsonObject>> blackLists = new ConcurrentHashMap<>();
    /** What members filed about a work, by work id: title, type, content, recall. */
    static final Map<String, List<JsonObject>> complaints = new ConcurrentHashMap<>();
    /** Complaint and advice types of the passenger service, by type id. */
    static final Map<String, String> TYPES = Map.of("44", "車資問題", "48", "司機問題", "59", "稱讚司機", "65", "遺失物協尋", "69", "其他建議");
    /** The receipt server's page for an order it has no receipt of. */
    static final String NOT_FOUND = "<html><body><p>找不到對應的資料</p></body></html>";
    /** The memo gateway's score calls, by token. */
    static final Map<String, Function<BackendStandIn.Request, String>> gateway = new HashMap<>();

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/ccapp/cgi/get.do/widPathGet", RoutesHistory::path);
        routes.put("/payCenter/cgi/get.do/widEcidListGet", RoutesHistory::fareList);
        routes.put("/ccapp/cgi/get.do/widBookCall", RoutesHistory::driverPhone);
        routes.put("/ccapp/cgi/get.do/blackDriverGet", RoutesHistory::blackList);
        routes.put("/ccapp/cgi/get.do/blackDriverSet", RoutesHistory::setBlackList);
        for (String path : new String[]{"NewComplaint", "NewComplaintContent"}) {
            routes.put("/api/passgener/v1/" + path, RoutesHistory::complain);
        }
        routes.put("/api/passgener/v1/GetNewComplaintContent", RoutesHistory::complaintRecord);
        routes.put("/wids/*/receipt", RoutesHistory::receipt);
        routes.put("/wids/*/cancel-receipt", RoutesHistory::cancelReceipt);
        gateway.put("sp_sco_get_score_s", RoutesHistory::driverScore);
        gateway.put("sp_sco_set_comment2_s", RoutesHistory::comment);
        RoutesPay.byField(routes, "/redir/get.do/redir", "token", gateway);
    }

    /** The member's own work (null when the phone is unknown or the work is not its). */
    static JsonObject ownWork(BackendStandIn.Request request, String phone) {
        JsonObject work = RoutesTaxi.findWork(request.param("work_id"));
        BackendRoutes.Account account = byPhone(phone);
        return work == null || account == null || RoutesTaxi.ownerOf(work) != account ? null : work;
    }

    static double[] at(JsonObject point) {
        return new double[]{point.get("latitude").getAsDouble(), point.get("longitude").getAsDouble()};
    }

    /** The straight legs between the work's stops, in metres. */
    static double length(JsonObject work) {
        JsonArray points = work.getAsJsonArray("points");
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            double[] from = at(points.get(i - 1).getAsJsonObject()), to = at(points.get(i).getAsJsonObject());
            metres += BackendRoutesStart.distance(from[0], from[1], to[0], to[1]);
        }
        return metres;
    }

    /** A stop as the call stored it: its full text, else its short address. */
    static String place(JsonElement point) {
        String full = str(point.getAsJsonObject(), "full");
        return full.isEmpty() ? str(point.getAsJsonObject(), "address") : full;
    }

    static int fare(JsonObject work) {
        return 85 + (int) Math.round(length(work) / 1000 * 20);
    }

    /** The track: four fixes along each leg once the rider got on (state 5 or later), else none. */
    static String path(BackendStandIn.Request request) {
        JsonObject work = ownWork(request, request.param("phone"));
        if (work == null) return error("404", "查無工單");
        JsonArray path = new JsonArray();
        JsonArray points = work.getAsJsonArray("points");
        if (RoutesTaxi.state(work) >= 5 && RoutesTaxi.state(work) != 100) {
            for (int i = 1; i < points.size(); i++) {
                double[] from = at(points.get(i - 1).getAsJsonObject()), to = at(points.get(i).getAsJsonObject());
                for (int step = i == 1 ? 0 : 1; step <= 4; step++) {
                    path.add(obj("lat", from[0] + (to[0] - from[0]) * step / 4, "lng", from[1] + (to[1] - from[1]) * step / 4));
                }
            }
        }
        return obj("status", "OK", "work_id", str(work, "work_id"), "path", path).toString();
    }

    /** The bill of a finished work (state 6): the fare and the tip paid at the call; none before. */
    static String fareList(BackendStandIn.Request request) {
        JsonObject work = RoutesTaxi.findWork(request.param("wid"));
        if (work == null) return obj("status", "ERR", "msg", "查無工單", "wid", request.param("wid")).toString();
        JsonObject detail = obj("total", 0, "mid_total", 0, "paid_total", 0, "remain", 0, "pay_off", 0, "dmsg", "");
        if (RoutesTaxi.state(work) == 6) {
            int fare = fare(work), tip = str(work, "tip").isEmpty() ? 0 : Integer.parseInt(str(work, "tip"));
            detail = obj("total", fare + tip, "mid_total", fare, "paid_total", 0, "remain", fare + tip, "pay_off", 0, "dmsg", "",
                    "pay_show", BackendRoutes.arr(obj("key", "fare_success", "name", "車資", "amt", String.valueOf(fare), "data", new JsonArray()),
                            obj("key", "tip", "name", "加價", "amt", String.valueOf(tip), "data", new JsonArray())));
        }
        return obj("status", "OK", "msg", "", "wid", str(work, "work_id"), "pay_detail", detail).toString();
    }

    /**
     * The receipt page of a finished work (/wids/<work id>/receipt): its stops with the times the
     * rider got on and off, and the bill widEcidListGet gives; any other id gets the page the
     * receipt server has for an unknown order.
     */
    static String receipt(BackendStandIn.Request request) {
        String workId = request.path.split("/")[2];
        JsonObject work = RoutesTaxi.findWork(workId);
        if (work == null || RoutesTaxi.state(work) != 6) return NOT_FOUND;
        JsonArray points = work.getAsJsonArray("points");
        int fare = fare(work), tip = str(work, "tip").isEmpty() ? 0 : Integer.parseInt(str(work, "tip"));
        return "<html><body><h1>電子收據</h1><p>工單編號 " + workId + "</p>"
                + "<p>上車 " + str(work, "time5") + " " + place(points.get(0)) + "</p>"
                + "<p>下車 " + str(work, "time6") + " " + place(points.get(points.size() - 1)) + "</p>"
                + "<p>車資 $" + fare + "</p><p>加價 $" + tip + "</p><p>合計 $" + (fare + tip) + "</p></body></html>";
    }

    /**
     * The cancel receipt of a work its driver gave up (state 7) or that was cancelled (state 100)
     * (/wids/dph-<work id>/cancel-receipt): its pickup, when it was called and when it ended.
     */
    static String cancelReceipt(BackendStandIn.Request request) {
        String order = request.path.split("/")[2];
        JsonObject work = order.startsWith("dph-") ? RoutesTaxi.findWork(order.substring(4)) : null;
        int state = work == null ? 0 : RoutesTaxi.state(work);
        if (state != 7 && state != 100) return NOT_FOUND;
        return "<html><body><h1>取消收據</h1><p>工單編號 " + str(work, "work_id") + "</p>"
                + "<p>上車地點 " + place(work.getAsJsonArray("points").get(0)) + "</p>"
                + "<p>叫車 " + str(work, "createTime") + "</p><p>" + (state == 7 ? "司機放棄 " : "取消 ") + str(work, "time" + state) + "</p></body></html>";
    }

    /** The driver's phone for the member's work once a driver took it. */
    static String driverPhone(BackendStandIn.Request request) {
        JsonObject work = ownWork(request, request.param("phone"));
        if (work == null) return error("404", "查無工單");
        if (!work.has("car")) return error("302", "尚未派遣司機");
        return obj("status", "OK", "drv_phone", "09" + String.format("%08d", Math.abs(str(work, "mid").hashCode()) % 100000000)).toString();
    }

    /** A driver's average score (payload "...|date||mid"): the score of the car with that mid. */
    static String driverScore(BackendStandIn.Request request) {
        String[] payload = request.param("payload").split("\\|", -1);
        String mid = payload[payload.length - 1];
        for (BackendRoutes.Account account : BackendRoutes.accounts.values()) {
            for (JsonObject work : account.works) {
                if (work.has("car") && mid.equals(str(work, "mid"))) {
                    return obj("pkt_json", BackendRoutes.arr(obj("rt_avgscore", str(work.getAsJsonObject("car"), "score"))), "status", "OK").toString();
                }
            }
        }
        return obj("pkt_json", new JsonArray(), "status", "ERR").toString();
    }

    /**
     * A rating with a comment (payload "...|phone|work|rating|rating|text|mail|type|recall"): kept
     * as the work's record; only the member's own finished work is rated.
     */
    static String comment(BackendStandIn.Request request) {
        String[] p = request.param("payload").split("\\|", -1);
        if (p.length < 10) return error("301", "資料不足");
        JsonObject work = RoutesTaxi.findWork(p[3]);
        if (work == null || RoutesTaxi.ownerOf(work) != byPhone(p[2]) || RoutesTaxi.state(work) != 6) return error("404", "查無工單");
        String type = p[8].isEmpty() ? ("1".equals(p[4]) ? "48" : "59") : p[8];
        complaints.computeIfAbsent(p[3], k -> new CopyOnWriteArrayList<>())
                .add(obj("title", TYPES.getOrDefault(type, "評價"), "type", type, "content", p[6], "recall", p[9], "rating", p[4]));
        return obj("status", "OK").toString();
    }

    /** A complaint, advice or lost-item request on the member's work, kept as its record. */
    static String complain(BackendStandIn.Request request) {
        JsonObject work = ownWork(request, request.param("phone"));
        if (work == null) return error("404", "查無工單");
        if (!TYPES.containsKey(request.param("type"))) return error("301", "問題類型錯誤");
        if (request.param("content").isBlank()) return error("301", "請輸入內容");
        complaints.computeIfAbsent(str(work, "work_id"), k -> new CopyOnWriteArrayList<>())
                .add(obj("title", TYPES.get(request.param("type")), "type", request.param("type"),
                        "content", request.param("content"), "recall", request.param("recall")));
        return obj("status", "OK", "msg", "已收到您的意見").toString();
    }

    /** The record of what the member filed about the work. */
    static String complaintRecord(BackendStandIn.Request request) {
        if (ownWork(request, request.param("phone")) == null) return error("404", "查無工單");
        return obj("status", "OK", "records", BackendRoutes.json(complaints.getOrDefault(request.param("work_id"), List.of()))).toString();
    }

    /** The member's black list: one entry per work of a blocked driver. */
    static String blackList(BackendStandIn.Request request) {
        if (byPhone(request.param("phone")) == null) return error("201", "查無會員");
        return obj("status", "OK", "list", BackendRoutes.json(blackLists.getOrDefault(request.param("phone"), List.of()))).toString();
    }

    /** Blocks (mode 1) or unblocks (mode 0) the driver of the member's work. */
    static String setBlackList(BackendStandIn.Request request) {
        JsonObject work = ownWork(request, request.param("phone"));
        if (work == null) return error("404", "查無工單");
        JsonObject car = work.getAsJsonObject("car");
        if (car == null || !request.param("driver").equals(str(car, "carid"))) return error("302", "此工單無此司機");
        List<JsonObject> list = blackLists.computeIfAbsent(request.param("phone"), k -> new CopyOnWriteArrayList<>());
        if (!"1".equals(request.param("mode")) && !"0".equals(request.param("mode"))) return error("301", "mode 錯誤");
        synchronized (list) { // the app sends the tapped work twice at once
            list.removeIf(entry -> str(entry, "work_id").equals(str(work, "work_id")));
            if ("1".equals(request.param("mode"))) {
                JsonArray points = work.getAsJsonArray("points");
                list.add(obj("work_id", str(work, "work_id"), "driver", request.param("driver"), "date", str(work, "createTime"),
                        "orig", place(points.get(0)), "dest", place(points.get(points.size() - 1))));
            }
        }
        return obj("status", "OK").toString();
    }
}
