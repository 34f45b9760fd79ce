/*
 * Routes of the backends' stand-in for a taxi once assigned: the safe-ride page a shared ride
 * links to (given at login), hurrying the driver, the rider's
 * answer to "did you get in?" (kept on the work), the pay gateway's check of that answer, the
 * on-ride helper survey's answers, and the masked numbers to phone the driver. The drivers' side reads what a
 * work's driver was sent at /drvapi/v1/work/messages.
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
        Map<String, Function<BackendStandIn.Request, String>> gateway = new HashMap<>();
        gateway.put("FCC07-1", RoutesRide::onCarCheck);
        RoutesPay.byField(routes, "/redir/get.do/tohgw", "token", gateway);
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

    /** The driver's side: what the work's driver was sent (hurries, the rider's boarding answer). */
    static String driverMessages(BackendStandIn.Request request) {
        JsonObject work = RoutesTaxi.findWork(request.param("work_id"));
        if (work == null) return error("404", "查無工單");
        return obj("status", "OK", "hurry", list(work, "hurry"), "oncar_state", str(work, "oncar_state"),
                "oncar_key", str(work, "oncar_key"), "helper", list(work, "helper")).toString();
    }
}
