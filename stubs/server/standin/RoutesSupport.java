/*
 * Routes of the backends' stand-in for customer support: the login and aux replies carry the
 * support settings (chat with customer service on, the FAQ and complaint pages); the help page's
 * function buttons (online chat, lost items, customer service, the complaint form, the phone
 * line); and the help-desk sign-in token, a JWT whose external_id is the member's customer id,
 * signed with this stand-in's key, as the chat SDK's loginUser takes it.
 */
package standin;

import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.function.Function;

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
