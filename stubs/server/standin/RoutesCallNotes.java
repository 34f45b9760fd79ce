/*
 * Routes of the backends' stand-in for what a call tells its driver: the canned messages the
 * passenger picked (sent by id, kept on the work with the texts of the member's canned list, an id
 * not on that list refuses the call), the typed note, and the rider's phone when the call is made
 * for someone else, by work. The drivers' side reads them with the rest of the work's messages at
 * /drvapi/v1/work/messages.
 */
package standin;

import static standin.BackendRoutes.error;
import static standin.BackendRoutes.obj;
import static standin.BackendRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class RoutesCallNotes {
    /** The notes of each work, by work id (kept apart from the work, which other threads read). */
    static final Map<String, JsonObject> NOTES = new ConcurrentHashMap<>();

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        Function<BackendStandIn.Request, String> canned = routes.get("/ccapp/cgi/get.do/drvCannedMsgGet");
        Function<BackendStandIn.Request, String> dispatch = routes.get("/ccapp/cgi/get.do/widDispatch");
        routes.put("/ccapp/cgi/get.do/widDispatch", r -> dispatch(r, canned, dispatch));
        Function<BackendStandIn.Request, String> messages = routes.get("/drvapi/v1/work/messages");
        routes.put("/drvapi/v1/work/messages", r -> {
            String reply = messages.apply(r);
            JsonObject notes = NOTES.get(r.param("work_id"));
            if (notes == null || reply == null || !reply.startsWith("{")) return reply;
            JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
            for (Map.Entry<String, JsonElement> note : notes.entrySet()) json.add(note.getKey(), note.getValue());
            return json.toString();
        });
    }

    /** The call with its notes: the picked ids (driver_msg) become the texts of the member's canned list. */
    static String dispatch(BackendStandIn.Request request, Function<BackendStandIn.Request, String> canned,
                           Function<BackendStandIn.Request, String> dispatch) {
        JsonArray picked = request.json.has("driver_msg") && request.json.get("driver_msg").isJsonArray()
                ? request.json.getAsJsonArray("driver_msg") : new JsonArray();
        JsonArray texts = new JsonArray();
        if (picked.size() > 0) {
            JsonObject list = JsonParser.parseString(canned.apply(request)).getAsJsonObject();
            if (!"OK".equals(str(list, "status"))) return list.toString();
            for (JsonElement id : picked) {
                String text = null;
                for (JsonElement msg : list.getAsJsonArray("list")) {
                    if (id.getAsString().equals(str(msg.getAsJsonObject(), "cannedId"))) text = str(msg.getAsJsonObject(), "cannedName");
                }
                if (text == null) return error("303", "無此司機訊息");
                texts.add(text);
            }
        }
        String reply = dispatch.apply(request);
        if (reply == null || !reply.startsWith("{")) return reply;
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        if (json.has("work_list")) {
            for (JsonElement w : json.getAsJsonArray("work_list")) {
                NOTES.put(w.getAsJsonObject().get("work_id").getAsString(), obj("driver_msg", texts, "extra_msg", request.param("extra_msg"), "contact_phone", request.param("contact_phone")));
            }
        }
        return reply;
    }
}
