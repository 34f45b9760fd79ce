/*
 * The routes of the backends' stand-in: one handler per path the app calls, each computing its
 * reply from the request and from the accounts kept here. Accounts are keyed by the hashed phone
 * the app sends (the server never sees the number itself); the guest is the fixed guest number.
 */
package standin;

import com.google.gson.JsonObject;
import com.obtetec.net.OneWayHash;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

final class BackendRoutes {
    static final String GUEST_PHONE = "0900000000";

    /** A member: the password it was registered with and its customer id. */
    static final class Account {
        final String password, custId;

        Account(String password, String custId) {
            this.password = password;
            this.custId = custId;
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Function<BackendStandIn.Request, String>> routes = new ConcurrentHashMap<>();

    static {
        routes.put("/ccapp/cgi/get.do/packLoginV5", BackendRoutes::login);
    }

    static String reply(BackendStandIn.Request request) {
        Function<BackendStandIn.Request, String> route = routes.get(request.path);
        return route == null ? null : route.apply(request);
    }

    /**
     * Log in: the guest number logs in as a guest (role 44); a known member with the right
     * password is OK, with a wrong one ERR 199; an unknown member is registered with the given
     * password. An empty password for a member is ERR 198.
     */
    static String login(BackendStandIn.Request request) {
        String phoneHash = request.param("encode_phone");
        String password = request.param("password");
        JsonObject reply = new JsonObject();
        boolean guest = phoneHash.equals(OneWayHash.Hash256(GUEST_PHONE));
        if (!guest && password.isEmpty()) return error("198", "請輸入密碼");
        Account account = accounts.computeIfAbsent(phoneHash, k -> new Account(password, "C" + (accounts.size() + 1)));
        if (!guest && !account.password.equals(password)) return error("199", "密碼錯誤");
        reply.addProperty("status", "OK");
        reply.addProperty("role", guest ? "44" : "1");
        reply.addProperty("custid", account.custId);
        reply.addProperty("password", password);
        reply.addProperty("group", request.param("group"));
        reply.addProperty("login_version", String.valueOf(Math.abs(phoneHash.hashCode())));
        reply.addProperty("login_packid", request.param("packid"));
        JsonObject versionInfo = new JsonObject();
        versionInfo.addProperty("user_role", guest ? "44" : "1");
        reply.add("version_info", versionInfo);
        reply.add("param", new JsonObject());
        return reply.toString();
    }

    static String error(String code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ERR");
        reply.addProperty("code", code);
        reply.addProperty("msg", message);
        return reply.toString();
    }
}
