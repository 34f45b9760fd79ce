/*
 * Routes of the backends' stand-in for calling a taxi now: the conditions (services) of each
 * fleet, which the login's business blocks carry; the conditions open at a pickup point and their
 * fares; a work's state and detail as the car comes, carries and drops the rider; cancelling a
 * work, with the penalty alert once a car is on its way. The drivers' side of the dispatch
 * server is the route /drvapi/v1/work/state: a driver's app (or a test playing the driver) moves
 * a work on (2 assigned, 3 near, 4 arrived, 5 on car, 6 done), and an assigned work gets the taxi
 * parked nearest its pickup point.
 */
package standin;

import static standin.BackendRoutes.byPhone;
import static standin.BackendRoutes.error;
import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;

final class RoutesTaxi {
    /** Fleet "1": code, name, fixed fare (Y/N), cancel terms shown before the call. */
    static final String[][] CONDITIONS = {
            {"A", "一般叫車", "N", ""},
            {"P", "預估車資", "Y", "預估車資叫車，司機抵達後取消將收取取消費"},
    };
    /** A cancel after the car has been on its way this long (ms) carries the cancellation fee. */
    static final long FREE_CANCEL_MS = 3 * 60_000L;

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        for (String path : new String[]{"/ccapp/cgi/get.do/packLoginV5", "/ccapp/cgi/get.do/jsonDataGet"}) {
            Function<BackendStandIn.Request, String> login = routes.get(path);
            routes.put(path, r -> withConditions(login.apply(r)));
        }
        routes.put("/fixFareApi/cgi/get.do/condListBaseFareGet", RoutesTaxi::conditionList);
        routes.put("/ccapp/cgi/get.do/widStateGet", r -> workState(r, false));
        routes.put("/ccapp/cgi/get.do/widDetailGet", r -> workState(r, true));
        routes.put("/ccapp/cgi/get.do/widCancelAlertGet", RoutesTaxi::cancelAlert);
        routes.put("/ccapp/cgi/get.do/widCancel", RoutesTaxi::cancel);
        routes.put("/drvapi/v1/work/state", RoutesTaxi::driverMove);
    }

    static JsonObject condition(String[] c) {
        return obj("code", c[0], "title", c[1], "new_name", c[1], "fleet_id", "1", "description", c[1], "new_desc", "",
                "coupon_allowed", "1", "data_fleet", "1", "dynamic_flag", "", "DphVoucherOveride", 0, "dispatch_cond", c[0],
                "callCarButton", "", "no_car", "附近暫無空車，請稍後再試", "coupon_type", "", "addr_em", "", "busyFlag", "",
                "busy_jump", "", "stopCallCar", 0, "tipKey", "", "coupon-auto", "", "icon_url", "", "show", "show",
                "preFare", c[2], "car_class", "", "discount", "", "return_trip", "0", "routeMin", "", "mail_check", "",
                "confirm", c[3], "pay", BackendRoutes.arr(obj("ui", "0", "title", "現金", "dynamic_flag_flag", "", "dynamic_flag", "", "dispatch_cond_flag", "",
                        "dispatch_cond", "", "fleet_flag", "", "fleet", "", "credit_lock", "", "desc", "", "paymethod", "cash")),
                "range", obj("on", "N", "lng_max", "", "lng_min", "", "lat_max", "", "lat_min", ""));
    }

    /** The login and aux replies: each business block of fleet "1" gets the fleet's conditions. */
    static String withConditions(String reply) {
        if (reply == null || !reply.startsWith("{")) return reply;
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        JsonObject blocks = json.has("value") && json.get("value").isJsonObject() ? json.getAsJsonObject("value") : json;
        if (!blocks.has("business")) return reply;
        for (JsonElement business : blocks.getAsJsonArray("business")) {
            JsonObject b = business.getAsJsonObject();
            if (!"1".equals(BackendRoutes.str(b, "bfleet_id")) || b.has("condition")) continue;
            JsonArray conditions = new JsonArray();
            for (String[] c : CONDITIONS) conditions.add(condition(c));
            b.add("condition", conditions);
        }
        return json.toString();
    }

    /** The nearest parked taxi's distance from a point (metres). */
    static double nearestCar(double lat, double lng) {
        double best = Double.MAX_VALUE;
        for (String[] place : BackendRoutesStart.PLACES) best = Math.min(best, BackendRoutesStart.distance(place, new double[]{lat, lng}));
        return best;
    }

    /**
     * The conditions of the fleet at the pickup (the first waypoint): all open ("show") within
     * 3 km of a parked taxi, else all closed for the area ("stop_area"); the fixed fare is 85
     * dollars plus 20 a kilometre of straight line to the last waypoint.
     */
    static String conditionList(BackendStandIn.Request request) {
        if (!"1".equals(request.param("bfleet_id"))) return obj("status", "OK", "list", new JsonArray()).toString();
        JsonArray points = request.json.getAsJsonArray("waypoints");
        if (points == null || points.size() == 0) return error("301", "請輸入上車地點");
        JsonObject from = points.get(0).getAsJsonObject(), to = points.get(points.size() - 1).getAsJsonObject();
        double lat = from.get("lat").getAsDouble(), lng = from.get("lng").getAsDouble();
        String show = nearestCar(lat, lng) < 3000 ? "show" : "stop_area";
        JsonArray codes = new JsonArray();
        for (String[] c : CONDITIONS) codes.add(c[0]);
        double km = BackendRoutesStart.distance(lat, lng, to.get("lat").getAsDouble(), to.get("lng").getAsDouble()) / 1000;
        return obj("status", "OK", "rt_dphbusy", new JsonArray(),
                "list", BackendRoutes.arr(obj("status", show, "cond", codes, "fareid", "F" + Math.round(km * 1000),
                        "distance", Math.round(km * 1000), "duration", Math.round(km * 120)))).toString();
    }

    static JsonObject findWork(String workId) {
        for (BackendRoutes.Account account : BackendRoutes.accounts.values()) {
            for (JsonObject work : account.works) if (workId.equals(BackendRoutes.str(work, "work_id"))) return work;
        }
        return null;
    }

    static BackendRoutes.Account ownerOf(JsonObject work) {
        for (BackendRoutes.Account account : BackendRoutes.accounts.values()) if (account.works.contains(work)) return account;
        return null;
    }

    static int state(JsonObject work) {
        return Integer.parseInt(BackendRoutes.str(work, "state"));
    }

    /** A work's state; the detail adds the car and driver and the stops. */
    static String workState(BackendStandIn.Request request, boolean detail) {
        JsonObject work = findWork(request.param("work_id"));
        if (work == null) return obj("status", "-1", "msg", "查無工單").toString();
        JsonObject reply = obj("status", "OK",
                "dispatch_state", obj("state", state(work), "readonly", BackendRoutes.str(work, "readonly"),
                        "bfleet_id", BackendRoutes.str(work, "bfleet_id"), "mid", BackendRoutes.str(work, "mid")),
                "pay_state", obj("state", 0),
                "dispatch_request_dt", BackendRoutes.str(work, "assignTime"));
        if (work.has("car")) reply.add("car", work.get("car"));
        if (detail) reply.add("points", work.get("points"));
        return reply.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The driver's side: a work moves only forward, and only while it is not cancelled; taking it
     * (state 2) gives it the taxi parked nearest its pickup.
     */
    static String driverMove(BackendStandIn.Request request) {
        JsonObject work = findWork(request.param("work_id"));
        if (work == null) return error("404", "查無工單");
        int to = Integer.parseInt(request.param("state"));
        int from = state(work);
        if (from == 100 || to <= from || to < 2 || to > 6) return error("409", "工單狀態 " + from + " 不能改為 " + to);
        if (!work.has("car")) {
            JsonObject pickup = work.getAsJsonArray("points").get(0).getAsJsonObject();
            double lat = pickup.get("latitude").getAsDouble(), lng = pickup.get("longitude").getAsDouble();
            String[] place = BackendRoutesStart.byDistance(new double[]{lat, lng}).get(0);
            String mid = "M" + Math.abs(place[0].hashCode() % 10000);
            work.addProperty("mid", mid);
            work.addProperty("assignTime", now());
            work.addProperty("assignMillis", System.currentTimeMillis());
            work.add("car", obj("mid", mid, "cary", Double.parseDouble(place[6]) + 0.002, "carx", Double.parseDouble(place[7]),
                    "carid", "TAX-" + mid.substring(1), "car_brand", "TOYOTA", "car_color", "黃", "applicant", "王", "given_name", "大明",
                    "score", "4.9", "drvDisplay", "王先生", "meter", "1"));
        }
        work.addProperty("state", String.valueOf(to));
        return obj("status", "OK", "work_id", BackendRoutes.str(work, "work_id"), "state", to).toString();
    }

    /**
     * The alert before cancelling: none while searching; a car on its way less than three
     * minutes gives NO_PENALTY, longer or arrived (state 4) DRV_TOARRIVE_OR_ARRIVE with the fee.
     */
    static String cancelAlert(BackendStandIn.Request request) {
        JsonObject work = findWork(request.param("work_id"));
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (work == null || account == null || ownerOf(work) != account) return error("404", "查無工單");
        int state = state(work);
        if (state < 2 || state > 4) return obj("status", "OK", "alert_mode", "", "penalty_flag", "0").toString();
        boolean late = state == 4 || System.currentTimeMillis() - work.get("assignMillis").getAsLong() > FREE_CANCEL_MS;
        return obj("status", "OK", "alert_mode", late ? "DRV_TOARRIVE_OR_ARRIVE" : "NO_PENALTY", "penalty_flag", late ? "1" : "0").toString();
    }

    /**
     * Cancels the member's work before the ride starts (state below 5): it leaves the member's
     * works (state 100 for a driver's app still holding it).
     */
    static String cancel(BackendStandIn.Request request) {
        JsonObject work = findWork(request.param("work_id"));
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (work == null || account == null || ownerOf(work) != account) return error("404", "查無工單");
        if (state(work) >= 5) return error("302", "已上車，無法取消");
        work.addProperty("state", "100");
        account.works.remove(work);
        return obj("status", "OK", "msg", "已取消叫車").toString();
    }
}
