/*
 * Routes of the backends' stand-in for a taxi once assigned: the safe-ride page a shared ride
 * links to (given at login), hurrying the driver, the rider's
 * answer to "did you get in?" (kept on the work), the pay gateway's check of that answer, the
 * on-ride helper survey's answers, and the masked numbers to phone the driver. The drivers' side reads what a
 * work's driver was sent at /drvapi/v1/work/messages. Changing the stops mid-ride: the fixed-fare
 * quotes (kept by fare id) are looked up again, a new one is made for the edited stops, and the
 * work takes the stops with the agreed quote.
 */
package standin;

import static standin.BackendRoutes.arr;
import static standin.BackendRoutes.byPhone;
import static standin.BackendRoutes.error;
import static standin.BackendRoutes.obj;
import static standin.BackendRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class RoutesRide {
    /** The on-ride helper survey's answers. */
    static final Set<String> HELPER_ANSWERS = Set.of("Like", "Dislike", "CSR", "Later", "Rate");

    /** The safe-ride page that a shared ride links to; the app puts the work id in place of "wid". */
    static final String SAFE_RIDE_URL = "https://www.taxi-service.example/saferide/wid";

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        Function<BackendStandIn.Request, String> login = routes.get("/ccapp/cgi/get.do/packLoginV5");
        routes.put("/ccapp/cgi/get.do/packLoginV5", r -> withSafeRide(login.apply(r)));
        routes.put("/ccapp/cgi/get.do/widHurry", RoutesRide::hurry);
        routes.put("/ccapp/cgi/get.do/widOnCarStateUpd", RoutesRide::onCarAnswer);
        routes.put("/ccapp/cgi/get.do/onCarHelperSave", RoutesRide::helperAnswer);
        routes.put("/talkdc/Talkdc.php", RoutesRide::driverPhone);
        routes.put("/drvapi/v1/work/messages", RoutesRide::driverMessages);
        Function<BackendStandIn.Request, String> quote = routes.get("/api/v6.0/fixfare/getfixfare");
        routes.put("/api/v6.0/fixfare/getfixfare", r -> keepQuote(r, quote.apply(r)));
        routes.put("/fixFareApi/cgi/get.do/pointsUpdatefixFareGet", r -> pointsQuote(r, quote));
        routes.put("/api/v3.0/fixfare/getfareinfo", RoutesRide::fareInfo);
        routes.put("/ccapp/cgi/get.do/updWidExtraPointsFixfare", RoutesRide::updatePoints);
        Map<String, Function<BackendStandIn.Request, String>> gateway = new HashMap<>();
        gateway.put("FCC07-1", RoutesRide::onCarCheck);
        RoutesPay.byField(routes, "/redir/get.do/tohgw", "token", gateway);
    }

    /** The fixed-fare quotes by fare id: what was asked ("request") and the quote ("response"). */
    static final Map<String, JsonObject> QUOTES = new java.util.concurrent.ConcurrentHashMap<>();

    static String keepQuote(BackendStandIn.Request request, String reply) {
        JsonObject quote = JsonParser.parseString(reply).getAsJsonObject();
        if (quote.has("fareid")) {
            JsonObject coupon = request.json.has("coupon") && request.json.get("coupon").isJsonObject() ? request.json.getAsJsonObject("coupon") : new JsonObject();
            QUOTES.put(str(quote, "fareid"), obj("request", obj("route_api", str(request.json, "route_api").isEmpty() ? "here" : str(request.json, "route_api"),
                    "car_class", str(request.json, "car_class"), "discount_mode", str(request.json, "discount_mode"),
                    "return_trip", str(request.json, "return_trip"), "need_time", str(request.json, "need_time"),
                    "coupon", obj("callflag", str(coupon, "callflag"), "amt", str(coupon, "amt"))), "response", quote));
        }
        return reply;
    }

    /** A new quote for the edited stops of a ride that has a quote already (fareid). */
    static String pointsQuote(BackendStandIn.Request request, Function<BackendStandIn.Request, String> quote) {
        if (!QUOTES.containsKey(request.param("fareid"))) return obj("status", "ERR", "msg", "查無原預估車資", "disable_fix_fare_flag", "0").toString();
        JsonObject reply = JsonParser.parseString(keepQuote(request, quote.apply(request))).getAsJsonObject();
        if (reply.has("alert_msg")) return obj("status", "ERR", "msg", str(reply, "alert_msg"), "disable_fix_fare_flag", "0").toString();
        request.status = 200;
        reply.addProperty("status", "OK");
        return reply.toString();
    }

    static String fareInfo(BackendStandIn.Request request) {
        JsonObject quote = QUOTES.get(request.param("fareid"));
        return quote == null ? error("404", "查無預估車資") : quote.toString();
    }

    /** The work takes the edited stops with the quote agreed for them, until the ride ends. */
    static String updatePoints(BackendStandIn.Request request) {
        JsonObject work = RoutesTaxi.findWork(request.param("work_id"));
        if (work == null) return error("404", "查無工單");
        if (RoutesTaxi.state(work) < 2 || RoutesTaxi.state(work) > 5) return error("302", "行程已結束");
        JsonArray points = request.json.has("points") && request.json.get("points").isJsonArray() ? request.json.getAsJsonArray("points") : new JsonArray();
        if (points.size() == 0) return error("301", "請輸入地點");
        JsonObject fare = request.json.has("fixFare") && request.json.get("fixFare").isJsonObject() ? request.json.getAsJsonObject("fixFare") : null;
        String fareId = fare == null ? "" : str(fare, "fareid").isEmpty() ? str(fare, "uuid") : str(fare, "fareid");
        if (fare != null && !QUOTES.containsKey(fareId)) return error("303", "預估車資不符");
        work.add("points", points);
        if (fare != null) work.addProperty("fareid", fareId);
        return obj("status", "OK").toString();
    }

    /** The member's work (null when the phone is unknown or the work is not its). */
    static JsonObject ownWork(String workId, String phone) {
        JsonObject work = RoutesTaxi.findWork(workId);
        BackendRoutes.Account account = byPhone(phone);
        return work == null || account == null || RoutesTaxi.ownerOf(work) != account ? null : work;
    }

    static JsonArray list(JsonObject work, String key) {
        if (!work.has(key)) work.add(key, new JsonArray());
        return work.getAsJsonArray(key);
    }

    /** A member's login gives the safe-ride page that a shared ride links to. */
    static String withSafeRide(String reply) {
        if (reply == null || !reply.startsWith("{")) return reply;
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        if (!"OK".equals(str(json, "status")) || json.has("safe_ride_url")) return reply;
        json.addProperty("safe_ride_url", SAFE_RIDE_URL);
        return json.toString();
    }

    /** Hurrying goes to the driver only while the car is on its way (state 2). */
    static String hurry(BackendStandIn.Request request) {
        JsonObject work = ownWork(request.param("work_id"), request.param("phone"));
        if (work == null) return error("404", "查無工單");
        if (RoutesTaxi.state(work) != 2) return error("302", "車輛已抵達或行程已開始");
        list(work, "hurry").add(obj("msg", request.param("msg"), "time", RoutesTaxi.now()));
        return obj("status", "OK").toString();
    }

    /** The rider's answer to "did you get in?" (oncar_cfm or oncar_fail) once a car is assigned. */
    static String onCarAnswer(BackendStandIn.Request request) {
        JsonObject work = ownWork(request.param("work_id"), request.param("phone"));
        if (work == null) return error("404", "查無工單");
        String answer = request.param("oncar_state");
        if (!answer.equals("oncar_cfm") && !answer.equals("oncar_fail")) return error("301", "上車狀態錯誤");
        if (RoutesTaxi.state(work) < 2) return error("302", "尚未派車");
        work.addProperty("oncar_state", answer);
        return obj("status", "OK").toString();
    }

    /** The pay gateway's check of the pressed answer: the work must be the member's and have a car. */
    static String onCarCheck(BackendStandIn.Request request) {
        JsonObject work = ownWork(request.param("work_id"), request.param("memid"));
        if (work == null) return obj("status", "ERR", "desc", "查無工單").toString();
        if (!work.has("car")) return obj("status", "ERR", "desc", "尚未派車").toString();
        String key = request.param("keyval");
        if (!key.equals("Yes") && !key.equals("No")) return obj("status", "ERR", "desc", "回覆錯誤").toString();
        work.addProperty("oncar_key", key);
        return obj("status", "OK", "desc", key.equals("Yes") ? "已通知司機您已上車" : "已記錄未上車").toString();
    }

    static String helperAnswer(BackendStandIn.Request request) {
        JsonObject work = ownWork(request.param("work_id"), request.param("phone"));
        if (work == null) return error("404", "查無工單");
        if (!HELPER_ANSWERS.contains(request.param("answer"))) return error("301", "回覆錯誤");
        list(work, "helper").add(request.param("answer"));
        return obj("status", "OK").toString();
    }

    /**
     * The relay numbers that reach the work's driver without showing either number: one a work,
     * made from its car's number, while a car is assigned and the ride has not ended.
     */
    static String driverPhone(BackendStandIn.Request request) {
        JsonObject work = ownWork(request.param("Wid"), request.param("Phone"));
        if (work == null || !work.has("car")) return obj("Dialnolist", new JsonArray(), "Hint", "查無司機").toString();
        int state = RoutesTaxi.state(work);
        if (state < 2 || state > 5) return obj("Dialnolist", new JsonArray(), "Hint", "行程已結束").toString();
        String car = str(work.getAsJsonObject("car"), "carno5");
        return obj("Dialnolist", arr(obj("btnTitle", "撥打司機 " + car, "phone", "0277" + String.format("%06d", Integer.parseInt(car)))),
                "Hint", "以代轉號碼撥給司機，雙方號碼不外流").toString();
    }

    /** The driver's side: what the work's driver was sent (hurries, the rider's boarding answer, the stops and fare). */
    static String driverMessages(BackendStandIn.Request request) {
        JsonObject work = RoutesTaxi.findWork(request.param("work_id"));
        if (work == null) return error("404", "查無工單");
        return obj("status", "OK", "hurry", list(work, "hurry"), "oncar_state", str(work, "oncar_state"),
                "oncar_key", str(work, "oncar_key"), "helper", list(work, "helper"),
                "points", work.get("points"), "fareid", str(work, "fareid")).toString();
    }
}
