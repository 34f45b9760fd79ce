/*
 * Routes of the backends' stand-in for calling a taxi now: the conditions (services) of each
 * fleet, which the login's business blocks carry; the conditions open at a pickup point and their
 * fares; a work's state and detail as the car comes, carries and drops the rider; cancelling a
 * work, with the penalty alert once a car is on its way. The drivers' side of the dispatch
 * server is the route /drvapi/v1/work/state: a driver's app (or a test playing the driver) moves
 * a work on (2 assigned, 3 near, 4 arrived, 5 on car, 6 done; 1 when the search found no car,
 * 7 when the driver gave the taken work up),
 * and an assigned work gets the taxi parked nearest its pickup point; its state then tells when
 * the car was assigned and how many minutes it needs to the pickup.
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
    /**
     * Fleet "1": code, name, fixed fare (Y/N), cancel terms shown before the call, whether the
     * member may call it for someone else (call-car agent, Y/N).
     */
    static final String[][] CONDITIONS = {
            {"A", "一般叫車", "N", "", "Y"},
            {"P", "預估車資", "Y", "預估車資叫車，司機抵達後取消將收取取消費", "N"},
    };
    /** The colours a taxi's roof lamp shows, so that the rider knows the car; each car has one. */
    static final String[] LAMP_COLORS = {"yellow", "green", "blue", "red"};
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
        routes.put("/api/geocoder/v4.0/autocomplete", RoutesTaxi::autocomplete);
        routes.put("/api/v6.0/fixfare/getfixfare", RoutesTaxi::fixFare);
        routes.put("/blkBzy/cgi/get.do/latLngBusyChk", RoutesTaxi::busyAreas);
        routes.put("/blkBzy/cgi/get.do/blkBzyGet", RoutesTaxi::busyAreas);
        // the routing services (driving, and on foot at route-foot.example): the points are in the path
        routes.put("/route/v1/driving/*", RoutesTaxi::route);
    }

    /**
     * A route through the points of the path ("lng,lat;lng,lat..."), as the routing service gives
     * it: each leg goes along the street grid, first north or south, then east or west; its
     * geometry an encoded polyline (5 decimals), its length in metres and its time in seconds at
     * a walker's pace on the foot service (1.4 m/s), else a car's in town (8 m/s).
     */
    static String route(BackendStandIn.Request request) {
        String[] points = request.path.substring(request.path.lastIndexOf('/') + 1).split(";");
        java.util.List<double[]> line = new java.util.ArrayList<>();
        try {
            for (String point : points) {
                String[] lngLat = point.split(",");
                double[] next = {Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])};
                if (!line.isEmpty()) line.add(new double[]{next[0], line.get(line.size() - 1)[1]});
                line.add(next);
            }
        } catch (RuntimeException e) {
            line.clear();
        }
        if (points.length < 2 || line.isEmpty()) {
            request.status = 400;
            return obj("code", "InvalidQuery", "message", "Query string malformed").toString();
        }
        double speed = request.host.startsWith("route-foot.") ? 1.4 : 8;
        JsonArray legs = new JsonArray();
        double metres = 0;
        for (int i = 2; i < line.size(); i += 2) {
            double leg = 0;
            for (int j = i - 1; j <= i; j++) {
                leg += BackendRoutesStart.distance(line.get(j - 1)[0], line.get(j - 1)[1], line.get(j)[0], line.get(j)[1]);
            }
            legs.add(obj("distance", Math.round(leg * 10) / 10.0, "duration", Math.round(leg / speed * 10) / 10.0, "summary", ""));
            metres += leg;
        }
        StringBuilder geometry = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : line) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, geometry);
            encode(lng - lastLng, geometry);
            lastLat = lat;
            lastLng = lng;
        }
        return obj("code", "Ok", "routes", BackendRoutes.arr(obj("geometry", geometry.toString(), "legs", legs,
                "distance", Math.round(metres * 10) / 10.0, "duration", Math.round(metres / speed * 10) / 10.0))).toString();
    }

    /** One signed value of an encoded polyline. */
    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /**
     * The busy flags at a point (gpsx lng, gpsy lat): fleet "1"'s area is busy ("Y") where no
     * taxi is parked within 3 km.
     */
    static String busyAreas(BackendStandIn.Request request) {
        double lat = Double.parseDouble(request.param("gpsy")), lng = Double.parseDouble(request.param("gpsx"));
        return obj("status", "OK", "rt_dphbusy", BackendRoutes.arr(obj("flag", "1", "val", nearestCar(lat, lng) < 3000 ? "N" : "Y"))).toString();
    }

    static final java.util.concurrent.atomic.AtomicInteger fareSeq = new java.util.concurrent.atomic.AtomicInteger(1);

    /**
     * A fixed-fare quote for the waypoints: 85 dollars plus 20 a kilometre of straight legs from
     * stop to stop (2 minutes a kilometre); a trip with fewer than two stops gets the alert. A
     * pickup (the first waypoint) whose nearest parked taxi is more than 1 km away raises the
     * fare 1.2 times (fare_multiple), raw_fare keeping the distance fare.
     */
    static String fixFare(BackendStandIn.Request request) {
        JsonArray points = request.json.getAsJsonArray("waypoints");
        if (points == null || points.size() < 2) {
            request.status = 400;
            return obj("alert_msg", "請輸入上車及下車地點", "disable_fix_fare_flag", "0").toString();
        }
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            JsonObject a = points.get(i - 1).getAsJsonObject(), b = points.get(i).getAsJsonObject();
            metres += BackendRoutesStart.distance(a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), b.get("lat").getAsDouble(), b.get("lng").getAsDouble());
        }
        long fare = 85 + Math.round(metres / 1000 * 20);
        JsonObject from = points.get(0).getAsJsonObject();
        boolean raised = nearestCar(from.get("lat").getAsDouble(), from.get("lng").getAsDouble()) > 1000;
        JsonObject quote = obj("fareid", "F" + fareSeq.getAndIncrement(), "fare", raised ? Math.round(fare * 1.2) : fare, "raw_fare", fare, "distance", Math.round(metres),
                "duration", Math.round(metres / 1000 * 120), "route_api", request.param("route_api"),
                "car_class", request.param("car_class"), "dispatch_cond", request.param("dispatch_cond"));
        if (raised) quote.addProperty("fare_multiple", "1.2");
        return quote.toString();
    }

    /**
     * Address suggestions for typed text: the places whose name or address holds it, nearest to
     * Location ("lat,lng") first; each resolves through its NextUrl (the geocoder).
     */
    static String autocomplete(BackendStandIn.Request request) {
        String text = request.param("Input").replace("台", "臺").trim();
        String[] at = request.param("Location").split(",");
        java.util.List<String[]> places = at.length == 2
                ? BackendRoutesStart.byDistance(new double[]{Double.parseDouble(at[0]), Double.parseDouble(at[1])})
                : java.util.List.of(BackendRoutesStart.PLACES);
        JsonArray results = new JsonArray();
        for (String[] place : places) {
            String address = place[1] + place[2] + place[3] + place[4];
            if (text.isEmpty() || !(place[0].replace("台", "臺").contains(text) || address.contains(text))) continue;
            results.add(obj("Major", place[0], "Desc", address, "Address", address, "PlaceId", "P" + place[5] + place[4],
                    "NextUrl", "https://maps.service.example/api/geocoder/v4.0/geocode?Address="
                            + java.net.URLEncoder.encode(place[0], java.nio.charset.StandardCharsets.UTF_8)));
        }
        return obj("Results", results).toString();
    }

    static JsonObject condition(String[] c) {
        return obj("code", c[0], "title", c[1], "new_name", c[1], "fleet_id", "1", "description", c[1], "new_desc", "",
                "coupon_allowed", "1", "data_fleet", "1", "dynamic_flag", "", "DphVoucherOveride", 0, "dispatch_cond", c[0],
                "callCarButton", "", "no_car", "附近暫無空車，請稍後再試", "coupon_type", "", "addr_em", "", "busyFlag", "",
                "busy_jump", "", "stopCallCar", 0, "tipKey", "", "coupon-auto", "", "icon_url", "", "show", "show",
                "preFare", c[2], "shop", c[4], "car_class", "", "discount", "", "return_trip", "0", "routeMin", "", "mail_check", "",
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
        if (!blocks.has("driver_abandon_msg")) blocks.addProperty("driver_abandon_msg", "司機因故無法前往，請重新叫車");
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

    /** A work's state; the detail adds the car and driver, the stops and a fixed-fare call's quote. */
    static String workState(BackendStandIn.Request request, boolean detail) {
        JsonObject work = findWork(request.param("work_id"));
        if (work == null) return obj("status", "-1", "msg", "查無工單").toString();
        JsonObject dispatchState = obj("state", state(work), "readonly", BackendRoutes.str(work, "readonly"),
                "bfleet_id", BackendRoutes.str(work, "bfleet_id"), "mid", BackendRoutes.str(work, "mid"),
                // the service's line, as the login names it (reg_phone)
                "cs_phone", BackendRoutes.SERVICE_PHONE);
        if (work.has("car")) {
            // the time the car was assigned (seconds) and its minutes to the pickup
            dispatchState.addProperty("upd_time", work.get("assignMillis").getAsLong() / 1000.0);
            dispatchState.addProperty("car_delay", carDelay(work));
        }
        JsonObject reply = obj("status", "OK",
                "dispatch_state", dispatchState,
                "pay_state", work.has("pay_state") ? work.get("pay_state") : obj("state", 0),
                "dispatch_request_dt", BackendRoutes.str(work, "assignTime"));
        if (work.has("car")) reply.add("car", work.get("car"));
        if (detail) reply.add("points", work.has("points") ? detailPoints(work.getAsJsonArray("points")) : null);
        if (detail) reply.add("dispatch", obj("bfleet_id", BackendRoutes.str(work, "bfleet_id"), "agent", BackendRoutes.str(work, "agent")));
        if (detail && work.has("pay")) reply.add("pay", work.get("pay"));
        if (detail && work.has("ccard")) reply.add("ccard", work.get("ccard"));
        if (detail && work.has("fixFare")) reply.add("extra_json", obj("fixFare", work.get("fixFare")));
        return reply.toString();
    }

    /** The stops in the detail's keys, from those the call stored them in; a field a stop lacks is left out. */
    static JsonArray detailPoints(JsonArray points) {
        String[][] keys = {{"display", "full"}, {"addr", "address"}, {"gpsy", "latitude"}, {"gpsx", "longitude"}, {"navi", "navi"},
                {"addr_mark", "name"}, {"addr_desc", "desc"}, {"City", "country"}, {"CityArea", "district"}, {"Street", "street"},
                {"number", "number"}, {"Precise", "precise"}, {"postalCode", "postalCode"}, {"localeDisplay", "localeDisplay"}};
        JsonArray reply = new JsonArray();
        for (JsonElement stop : points) {
            JsonObject point = stop.getAsJsonObject(), out = new JsonObject();
            for (String[] key : keys) if (point.has(key[1])) out.add(key[0], point.get(key[1]));
            if (point.has("visible")) out.addProperty("visible", point.get("visible").getAsBoolean() ? "1" : "0");
            reply.add(out);
        }
        return reply;
    }

    /**
     * The assigned car's minutes to the pickup (at least one): along the street grid, north or
     * south then east or west, at a car's pace in town (8 m/s), as the routing service counts.
     */
    static int carDelay(JsonObject work) {
        JsonObject car = work.getAsJsonObject("car"), pickup = work.getAsJsonArray("points").get(0).getAsJsonObject();
        double carLat = car.get("cary").getAsDouble(), carLng = car.get("carx").getAsDouble();
        double lat = pickup.get("latitude").getAsDouble(), lng = pickup.get("longitude").getAsDouble();
        double metres = BackendRoutesStart.distance(carLat, carLng, lat, carLng) + BackendRoutesStart.distance(lat, carLng, lat, lng);
        return Math.max(1, (int) Math.ceil(metres / 8 / 60));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The taxi parked nearest a pickup, as a work's car: its driver, plate, brand and lamp colour. */
    static JsonObject carNear(double lat, double lng) {
        String[] place = BackendRoutesStart.byDistance(new double[]{lat, lng}).get(0);
        String mid = "M" + Math.abs(place[0].hashCode() % 10000);
        return obj("mid", mid, "cary", Double.parseDouble(place[6]) + 0.002, "carx", Double.parseDouble(place[7]),
                "carid", "TAX-" + mid.substring(1), "car_brand", "TOYOTA", "car_color", LAMP_COLORS[Integer.parseInt(mid.substring(1)) % LAMP_COLORS.length], "applicant", "王", "given_name", "大明",
                "score", "4.9", "carno5", mid.substring(1), "meter", "1");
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
        // state 1: the dispatch server's search ended with no car; only a waiting work gets it;
        // state 7: the driver gave up a taken work before the rider got in
        if (from == 100 || from == 1 || from == 7 || to <= from || to < 1 || to > 7 || to == 7 && (from < 2 || from > 4)) return error("409", "工單狀態 " + from + " 不能改為 " + to);
        if (to >= 2 && !work.has("car")) {
            JsonObject pickup = work.getAsJsonArray("points").get(0).getAsJsonObject();
            JsonObject car = carNear(pickup.get("latitude").getAsDouble(), pickup.get("longitude").getAsDouble());
            work.addProperty("mid", car.get("mid").getAsString());
            work.addProperty("assignTime", now());
            work.addProperty("assignMillis", System.currentTimeMillis());
            work.add("car", car);
        }
        work.addProperty("state", String.valueOf(to));
        work.addProperty("time" + to, now());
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
