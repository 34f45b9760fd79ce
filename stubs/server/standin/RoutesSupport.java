/*
 * Routes of the backends' stand-in for customer support: the login and aux replies carry the
 * support settings (chat with customer service on, the FAQ and complaint pages); the help page's
 * function buttons (online chat, lost items, customer service, the complaint form, the phone
 * line); the help-desk sign-in token, a JWT whose external_id is the member's customer id,
 * signed with this stand-in's key, as the chat SDK's loginUser takes it; and the help desk's
 * tickets (helpdesk.example/api/v2): the chat SDK makes one of each new conversation with its
 * fields, the app finds them by a custom field's value and updates their fields.
 */
package standin;

import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class RoutesSupport {
    private RoutesSupport() { }

    static final String FAQ = "https://faq.example/dispatch", COMPLAINT = "https://helpdesk.example/hc/complaint";
    static final byte[] KEY = "help-desk-stand-in-key".getBytes(StandardCharsets.UTF_8);

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        for (String path : new String[]{"/ccapp/cgi/get.do/packLoginV5", "/ccapp/cgi/get.do/jsonDataGet"}) {
            Function<BackendStandIn.Request, String> login = routes.get(path);
            routes.put(path, r -> withSupport(login.apply(r)));
        }
        Function<BackendStandIn.Request, String> buttons = routes.get("/ccapp/cgi/get.do/funcButtonGet");
        routes.put("/ccapp/cgi/get.do/funcButtonGet", r -> "help".equals(r.param("page")) ? helpButtons(r) : buttons.apply(r));
        routes.put("/api/v2/tickets.json", RoutesSupport::newTicket);
        routes.put("/api/v2/tickets/*.json", RoutesSupport::updateTicket);
        routes.put("/api/v2/search.json", RoutesSupport::searchTickets);
    }

    /** The help desk's tickets by id: id, external_id (the conversation), subject, priority, custom_fields [{id, value}]. */
    static final Map<Integer, JsonObject> tickets = new TreeMap<>();

    /** A new ticket (POST {"ticket": {...}}) gets the next id. */
    static String newTicket(BackendStandIn.Request request) {
        JsonObject given = request.json.has("ticket") ? request.json.getAsJsonObject("ticket") : new JsonObject();
        synchronized (tickets) {
            JsonObject ticket = obj("id", tickets.size() + 1, "status", "new", "subject", "", "priority", "normal", "custom_fields", new JsonArray());
            merge(ticket, given);
            tickets.put(ticket.get("id").getAsInt(), ticket);
            request.status = 201;
            return obj("ticket", ticket).toString();
        }
    }

    /** PUT {"ticket": {...}} on /api/v2/tickets/{id}.json: the given values replace the ticket's, custom fields by id. */
    static String updateTicket(BackendStandIn.Request request) {
        Matcher id = Pattern.compile("/api/v2/tickets/(\\d+)\\.json").matcher(request.path);
        synchronized (tickets) {
            JsonObject ticket = id.matches() ? tickets.get(Integer.parseInt(id.group(1))) : null;
            if (ticket == null) {
                request.status = 404;
                return obj("error", "RecordNotFound").toString();
            }
            if (request.json.has("ticket")) merge(ticket, request.json.getAsJsonObject("ticket"));
            return obj("ticket", ticket).toString();
        }
    }

    private static void merge(JsonObject ticket, JsonObject given) {
        for (String key : given.keySet()) {
            if (key.equals("id")) continue;
            if (!key.equals("custom_fields")) {
                ticket.add(key, given.get(key));
                continue;
            }
            JsonArray fields = ticket.getAsJsonArray("custom_fields");
            for (com.google.gson.JsonElement field : given.getAsJsonArray(key)) {
                for (int i = fields.size() - 1; i >= 0; i--) {
                    if (BackendRoutes.str(fields.get(i).getAsJsonObject(), "id").equals(BackendRoutes.str(field.getAsJsonObject(), "id"))) fields.remove(i);
                }
                fields.add(field);
            }
        }
    }

    /** GET ?query=custom_field_{id}:{value}: the tickets whose custom field holds the value. */
    static String searchTickets(BackendStandIn.Request request) {
        Matcher query = Pattern.compile("custom_field_(\\d+):(.*)").matcher(request.param("query"));
        if (!query.matches()) {
            request.status = 400;
            return obj("error", "unsupported query " + request.param("query")).toString();
        }
        JsonArray results = new JsonArray();
        synchronized (tickets) {
            for (JsonObject ticket : tickets.values()) {
                for (com.google.gson.JsonElement field : ticket.getAsJsonArray("custom_fields")) {
                    if (BackendRoutes.str(field.getAsJsonObject(), "id").equals(query.group(1))
                            && BackendRoutes.str(field.getAsJsonObject(), "value").equals(query.group(2))) {
                        JsonObject result = ticket.deepCopy();
                        result.addProperty("result_type", "ticket");
                        results.add(result);
                    }
                }
            }
        }
        return obj("results", results, "count", results.size()).toString();
    }

    /** A logged-in reply's settings get the support settings. */
    static String withSupport(String reply) {
        if (reply == null || !reply.startsWith("{")) return reply;
        JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
        if (!"OK".equals(BackendRoutes.str(json, "status"))) return reply;
        JsonObject settings = json.has("value") && json.get("value").isJsonObject() ? json.getAsJsonObject("value") : json;
        settings.addProperty("zendesk", true);
        settings.addProperty("faq", FAQ);
        settings.addProperty("csd", COMPLAINT);
        return json.toString();
    }

    /** The help page of a member: chat, lost items, customer service, the complaint form (its form id), the phone line. */
    static String helpButtons(BackendStandIn.Request request) {
        BackendRoutes.Account account = BackendRoutes.byPhone(request.param("phone"));
        if (account == null || account.guest()) return obj("status", "ERR", "msg", "查無會員").toString();
        JsonArray list = new JsonArray();
        list.add(RoutesAccount.button("線上客服", "zendesk"));
        list.add(RoutesAccount.button("遺失物品", "help_find_lost"));
        list.add(RoutesAccount.button("客服中心", "help_cs"));
        JsonObject complaint = RoutesAccount.button("問題回報", "CS" + account.custId);
        complaint.addProperty("Action", "5");
        list.add(complaint);
        list.add(RoutesAccount.button("客服專線", "csphone"));
        return obj("status", "OK", "buttons", list).toString();
    }

    /** The help-desk sign-in token: a JWT (HS256) naming the member's customer id. */
    static String jwt(String custId) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(obj("external_id", custId, "scope", "user").toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return body + "." + b64.encodeToString(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
