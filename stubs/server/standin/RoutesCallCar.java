/*
 * Routes of the backends' stand-in for the services the map homes offer and for the call-car
 * build (a partner shop's terminal that calls taxis from its preset addresses). The login reply
 * carries the service block: the taxi service in Taiwan with its forms, calling now and the
 * kinds of booking the home draws. After its login the call-car build checks the number at the
 * booking order's path (its phone and the version of the config it holds): a partner's terminal
 * gets the forms and fleet conditions it may use and its member data (name, contact, addresses),
 * unless its copy is current; any other number is refused.
 */
package standin;

import static standin.BackendRoutes.arr;
import static standin.BackendRoutes.error;
import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.function.Function;

final class RoutesCallCar {
    private RoutesCallCar() { }

    /**
     * The partner shops whose terminals (numbers beginning with the prefix) call taxis: prefix,
     * name, contact, the place (BackendRoutesStart.PLACES) it calls from, the forms (by name) and
     * the fleet "1" condition it may use, the condition's name on the terminal, whether the
     * terminal may pick another pick-up place ("1").
     */
    static final String[][] PARTNERS = {{"0966", "站前商旅", "櫃台 02-2311-0000", "臺北車站", "叫車,預約叫車", "A", "商旅叫車", "1"}};
    /** The version of the partners' configs; a terminal that holds it is sent none. */
    static final String CONFIG_VERSION = "1";
    /** The forms of the taxi service: calling now, then the booking kinds the home draws (RoutesBooking.KINDS but the tour list). */
    static final String[][] FORMS = {{"CallTaxi", "叫車"}, {"AirportPickUp", null}, {"AirportSeeOff", null}, {"General", null}, {"Tour", null}, {"Delivery", null}};

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        Function<BackendStandIn.Request, String> login = routes.get("/ccapp/cgi/get.do/packLoginV5");
        routes.put("/ccapp/cgi/get.do/packLoginV5", r -> withService(login.apply(r)));
        // the partner check posts its phone and config version (version_dt) where bookings are ordered
        Function<BackendStandIn.Request, String> order = routes.get("/api/v9.0/appcreateorder");
        routes.put("/api/v9.0/appcreateorder", r -> r.json.has("version_dt") ? partnerCheck(r) : order.apply(r));
    }

    /** A successful login's reply with the service block. */
    static String withService(String reply) {
        if (reply == null || !reply.startsWith("{")) return reply;
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        if (!"OK".equals(BackendRoutes.str(json, "status")) || json.has("service")) return reply;
        JsonArray forms = new JsonArray();
        for (String[] form : FORMS) forms.add(obj("name", form[1] != null ? form[1] : kindName(form[0]), "url", form[0]));
        json.add("service", obj("taxi", obj("name", "叫車", "type", "1",
                "range", obj("on", "Y", "lat_min", 21.8, "lat_max", 25.4, "lng_min", 119.3, "lng_max", 122.1), "form", forms)));
        return json.toString();
    }

    static String kindName(String type) {
        for (String[] kind : RoutesBooking.KINDS) if (kind[0].equals(type)) return kind[1];
        return type;
    }

    /** A partner terminal's config and member data (none when its copy is current); another number is not a call-car member. */
    static String partnerCheck(BackendStandIn.Request request) {
        String phone = request.param("phone");
        String[] partner = null;
        for (String[] p : PARTNERS) if (phone.startsWith(p[0])) partner = p;
        if (partner == null) return error("201", "查無叫車機會員 " + phone);
        JsonObject reply = obj("status", "OK", "version_dt", CONFIG_VERSION, "addrchange", partner[7]);
        if (CONFIG_VERSION.equals(request.param("version_dt"))) return reply.toString();
        String[] place = null;
        for (String[] p : BackendRoutesStart.PLACES) if (p[0].equals(partner[3])) place = p;
        JsonObject address = BackendRoutesStart.address(place, null);
        reply.add("filter_json", obj("service", obj("form", arr((Object[]) partner[4].split(","))),
                "business", arr(obj("bfleet_id", "1", "condition", partner[5], "new_name", partner[6]))));
        reply.add("mem_info", obj("mem_id", phone, "name", partner[1], "contact", partner[2], "phone", phone, "max_car", 3,
                "addr", arr(obj("addr", address.get("Address"), "lat", Double.parseDouble(place[6]), "lng", Double.parseDouble(place[7]),
                        "memo", partner[1] + "門口", "set_id", "S1"))));
        return reply.toString();
    }
}
