/*
 * The routes of the backends' stand-in: one handler per path the app calls, each computing its
 * reply from the request and from the accounts kept here. Accounts are keyed by the hashed phone
 * the login sends; the number itself is learnt from the login's refer_json (first login) or from
 * the later calls that send it plainly. The guest is the fixed guest number. This file holds the
 * login and the calls made right after it; BackendRoutesStart the ones of the home screen.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obtetec.net.OneWayHash;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

final class BackendRoutes {
    static final String GUEST_PHONE = "0900000000";
    static final String APP_TYPE = "mtaxi";
    /** The service line that registers a phone by a call. */
    static final String SERVICE_PHONE = "0800000123";

    /** A member: the password it was registered with, its customer id and what it has stored here. */
    static final class Account {
        final String password, custId;
        String phone = "", email = "", emailConfirmed = "0", lastName = "", termReadTime = "", recommCode = "", referredBy = "";
        /** fm_name, sex, year_of_birth, month_of_birth, group_hunting, addrs, as memInfoV2 gives them. */
        final JsonObject profile = new JsonObject();
        /** Works (dispatches): work_id, state, readonly; bookings as orderlist gives them; coupons as QryCoupon does. */
        final List<JsonObject> works = new CopyOnWriteArrayList<>(), bookings = new CopyOnWriteArrayList<>(), coupons = new CopyOnWriteArrayList<>();
        final Map<String, String> log = new ConcurrentHashMap<>();

        Account(String password, String custId) {
            this.password = password;
            this.custId = custId;
        }

        boolean guest() {
            return GUEST_PHONE.equals(phone);
        }
    }

    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The app-link and referral-register tracks, by id: the request that opened each, then the phone it ended in. */
    static final List<JsonObject> tracks = new ArrayList<>();
    /** What the SMS log calls recorded, by device uuid. */
    static final Map<String, JsonObject> smsLog = new ConcurrentHashMap<>();
    /** The support requests of devices whose SMS sign-in failed: uuid, app, OS, the number to activate, when. */
    static final List<JsonObject> supportRequests = new CopyOnWriteArrayList<>();
    static final Map<String, Function<BackendStandIn.Request, String>> routes = new ConcurrentHashMap<>();

    static {
        routes.put("/ccapp/cgi/get.do/packLoginV5", BackendRoutes::login);
        routes.put("/ccapp/cgi/get.do/jsonDataGet", BackendRoutes::auxJson);
        routes.put("/ccapp/cgi/get.do/memInfoV2", BackendRoutes::memberInfo);
        routes.put("/ccapp/cgi/get.do/memInfoUpd", BackendRoutes::memberUpdate);
        routes.put("/api/v1/getautoselectcoupon", BackendRoutes::autoSelectCoupon);
        routes.put("/api/passgener/v1/GetTermReadTime", r -> termReadTime(r, false));
        routes.put("/api/passgener/v1/SetTermReadTime", r -> termReadTime(r, true));
        routes.put("/api/passgener/v1/ReferMessage/V2", BackendRoutes::referMessage);
        routes.put("/payCenter/cgi/get.do/mpayParamGet", BackendRoutes::mpayParam);
        routes.put("/ccapp/cgi/get.do/recommCodeGet", BackendRoutes::recommCode);
        routes.put("/ccapp/cgi/get.do/promptOnCarGet", BackendRoutes::promptOnCar);
        routes.put("/ccapp/cgi/get.do/drvCannedMsgGet", BackendRoutes::driverCannedMsg);
        routes.put("/ccapp/cgi/get.do/onCarHelperGet", BackendRoutes::onCarHelper);
        routes.put("/api/v1.0/user", BackendRoutes::email);
        routes.put("/ccapp/cgi/get.do/needCardDflagGet", BackendRoutes::needCard);
        routes.put("/ccapp/cgi/get.do/appParamGet", BackendRoutes::appParam);
        routes.put("/api/passgener/v1/CreditPayBlackList", BackendRoutes::cardBlackList);
        for (String step : new String[]{"Init", "SmsSend", "EnterRegisterPage", "BackToAuthPage", "LoginState"}) {
            routes.put("/api/sms/v1/SmsLog/" + step, r -> smsLogStep(r, step));
        }
        routes.put("/api/sms/v1/RegisterSmsSetting", BackendRoutes::registerSmsSetting);
        routes.put("/api/sms/v1/RegisterSmsSetting/RequestSupportActivation", BackendRoutes::requestSupport);
        routes.put("/api/urlparser", BackendRoutes::urlParser);
        for (String tracker : new String[]{"/api/appLinkTrack", "/api/ReferRegisterTracker"}) {
            routes.put(tracker, BackendRoutes::track);
        }
        routes.put("/api/AppLinkTracker/Update", BackendRoutes::trackUpdate);
        routes.put("/api/ReferRegisterTracker/Update", BackendRoutes::trackUpdate);
        BackendRoutesStart.register(routes);
        RoutesAccount.register(routes);
        RoutesPay.register(routes);
        RoutesChat.register(routes);
        RoutesBooking.register(routes);
        RoutesTaxi.register(routes);
        RoutesRide.register(routes);
        RoutesRent.register(routes);
        RoutesSupport.register(routes);
        RoutesHistory.register(routes);
        RoutesCallNotes.register(routes);
        RoutesBooking.registerDriverSide(routes);
        RoutesCallCar.register(routes);
    }

    static String reply(BackendStandIn.Request request) {
        Function<BackendStandIn.Request, String> route = routes.get(request.path);
        // a path with an id in it ("/wids/W1/receipt") is registered with "*" in the id's place
        if (route == null) for (Map.Entry<String, Function<BackendStandIn.Request, String>> e : routes.entrySet()) {
            if (e.getKey().contains("*") && request.path.matches(java.util.regex.Pattern.quote(e.getKey()).replace("*", "\\E[^/]+\\Q"))) route = e.getValue();
        }
        return route == null ? null : route.apply(request);
    }

    /** The account of a phone sent plainly (null when unknown); the account learns its number. */
    static Account byPhone(String phone) {
        if (phone == null || phone.isEmpty()) return null;
        Account account = accounts.get(OneWayHash.Hash256(phone));
        if (account != null && account.phone.isEmpty()) account.phone = phone;
        return account;
    }

    static Account guestAccount() {
        Account guest = accounts.computeIfAbsent(OneWayHash.Hash256(GUEST_PHONE), k -> new Account("", "C" + (accounts.size() + 1)));
        guest.phone = GUEST_PHONE;
        return guest;
    }

    static Account byCustId(String custId) {
        for (Account account : accounts.values()) if (account.custId.equals(custId)) return account;
        return null;
    }

    /**
     * Log in: the guest number logs in as a guest (role 44); a known member with the right
     * password is OK, with a wrong one ERR 199; an unknown member is registered with the given
     * password. An empty password for a member is ERR 198. The first login's refer_json tells
     * the number (checked against its hash) and the recommending code; upd_mem_info updates the
     * profile.
     */
    static String login(BackendStandIn.Request request) {
        // an SMS login sends no phone: the number the device's SMS came from logs in
        Account sms = RoutesAccount.smsAccount(request.param("uuid"), request.param("encode_phone"));
        String phoneHash = sms != null ? OneWayHash.Hash256(sms.phone) : request.param("encode_phone");
        String password = sms != null ? sms.password : request.param("password");
        boolean guest = phoneHash.equals(OneWayHash.Hash256(GUEST_PHONE));
        if (!guest && password.isEmpty()) {
            return loginError("198", accounts.containsKey(phoneHash) ? "此門號已註冊，請輸入密碼登入" : "請設定密碼以完成註冊");
        }
        Account account = guest ? guestAccount() : accounts.computeIfAbsent(phoneHash, k -> new Account(password, "C" + (accounts.size() + 1)));
        if (!guest && !account.password.equals(password)) return loginError("199", "密碼錯誤");
        JsonObject refer = request.json.getAsJsonObject("refer_json");
        if (refer != null && OneWayHash.Hash256(str(refer, "memid")).equals(phoneHash)) {
            account.phone = str(refer, "memid");
            if (account.referredBy.isEmpty()) account.referredBy = str(refer, "recommandCode");
        }
        JsonObject update = request.json.getAsJsonObject("upd_mem_info");
        if (update != null) {
            for (String key : new String[]{"fm_name", "sex", "month_of_birth", "year_of_birth"}) {
                if (!str(update, key).isEmpty()) account.profile.addProperty(key, str(update, key));
            }
        }
        JsonObject reply = settings(account);
        reply.addProperty("status", "OK");
        reply.addProperty("password", account.password);
        reply.addProperty("group", request.param("group"));
        reply.addProperty("login_version", String.valueOf(Math.abs(phoneHash.hashCode())));
        reply.addProperty("login_packid", request.param("packid"));
        return reply.toString();
    }

    /** A refused login, with the register texts the app shows (LoginSettings). */
    static String loginError(String code, String message) {
        JsonObject reply = errorObj(code, message);
        reply.addProperty("desc", message);
        reply.addProperty("prompt", message);
        reply.addProperty("no_sim_prompt", "請確認門號後再試一次");
        // the service line of the phone registration, the waiting dialog's button, the welcome title
        reply.addProperty("reg_phone", SERVICE_PHONE);
        reply.addProperty("abort_btn", "取消驗證");
        reply.addProperty("welcome_msg", "歡迎加入，請先驗證手機號碼");
        // the register screen's help, privacy policy and terms pages, on the operator's web site
        for (String page : new String[]{"login_help", "login_term", "purpose"}) {
            reply.addProperty(page, "https://www.taxi-service.example/" + APP_TYPE + "/" + page);
        }
        return reply.toString();
    }

    /**
     * The account's settings blocks, as the login and the aux data give them: profile (phone,
     * custid, role, cust_info), version_info naming the account, the recommend thresholds (a
     * guest has no referral check) and the fleets the call screen offers.
     */
    static JsonObject settings(Account account) {
        String role = account.guest() ? "44" : "1";
        JsonObject blocks = obj("custid", account.custId, "role", role,
                "version_info", obj("user_role", role, "custid", account.custId),
                "cust_info", obj("custid", account.custId),
                "param", obj("recomm_title", "推薦好友註冊", "referCode", account.referredBy),
                "ref_para", obj("ref_chk", !account.guest(), "wid_days", 30, "gacha_warn_wid", 3, "gacha_stop_wid", 7,
                        "meter_warn_wid", 5, "meter_stop_wid", 7),
                "business", arr(obj("bfleet_id", "1", "fleet_id", "1", "title", "計程車")),
                "showAgreeTerm", account.termReadTime.isEmpty());
        if (!account.phone.isEmpty()) {
            blocks.addProperty("phone", account.phone);
            blocks.addProperty("short_phone", account.phone);
        }
        return blocks;
    }

    /** aux_login_ok: the settings blocks of the account its version_info names (a guest's when it names none). */
    static String auxJson(BackendStandIn.Request request) {
        JsonObject versionInfo = request.json.getAsJsonObject("version_info");
        String custId = versionInfo == null ? "" : str(versionInfo, "custid");
        Account account = custId.isEmpty() ? guestAccount() : byCustId(custId);
        if (account == null) return error("201", "查無會員");
        return obj("status", "OK", "name", request.param("name"), "value", settings(account)).toString();
    }

    /** The stored profile of the hashed phone. */
    static String memberInfo(BackendStandIn.Request request) {
        Account account = accounts.get(request.param("encode_short_phone"));
        if (account == null) return error("201", "查無會員");
        JsonObject reply = account.profile.deepCopy();
        reply.addProperty("status", "OK");
        reply.add("cust_info", obj("custid", account.custId));
        return reply.toString();
    }

    /** Stores the profile fields sent, for a member whose password matches. */
    static String memberUpdate(BackendStandIn.Request request) {
        Account account = byPhone(request.param("phone"));
        if (account == null || account.guest()) return error("201", "查無會員");
        if (!account.password.equals(request.param("password"))) return error("199", "密碼錯誤");
        for (String key : new String[]{"fm_name", "sex", "year_of_birth", "month_of_birth", "group_hunting"}) {
            account.profile.addProperty(key, request.param(key));
        }
        JsonElement addrs = request.json.get("addrs");
        if (addrs != null && addrs.isJsonArray()) account.profile.add("addrs", addrs);
        if (!request.param("email").isEmpty()) account.profile.addProperty("email", request.param("email"));
        return obj("status", "OK").toString();
    }

    /** Auto-selected coupons: a member's regions and alert come from the coupons it holds (none are issued here). */
    static String autoSelectCoupon(BackendStandIn.Request request) {
        Account account = byPhone(request.param("Phone"));
        if (account == null) return error("201", "查無會員");
        return obj("AutoSelectCouponData", obj("Region", new JsonArray())).toString();
    }

    /** Reads, or records now, when the member last read the terms of use. */
    static String termReadTime(BackendStandIn.Request request, boolean set) {
        Account account = byPhone(request.param("phone"));
        if (account == null) return error("201", "查無會員");
        if (set) account.termReadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return obj("status", "OK", "read_time", account.termReadTime).toString();
    }

    /**
     * The member's referrals: how many accounts registered with its code, the level that count
     * gives (five or more: vvip), and the warnings for the ride thresholds sent.
     */
    static String referMessage(BackendStandIn.Request request) {
        Account account = byPhone(request.param("phone"));
        if (account == null) return error("201", "查無會員");
        int count = 0;
        for (Account other : accounts.values()) {
            if (!account.recommCode.isEmpty() && account.recommCode.equals(other.referredBy)) count++;
        }
        String success = request.param("successWid");
        return obj("status", "OK", "curb", "", "title", "推薦好友", "gachaTitle", "叫車提醒",
                "referLevel", count >= 5 ? "vvip" : "vip",
                "refJson", obj("cnt", count, "refdt", System.currentTimeMillis() / 1000),
                "msg", obj("gacha", obj("warn", "已成功搭乘 " + success + " 趟；叫車未搭乘達 " + request.param("gachaWarnWid") + " 次將提醒",
                                "stop", "叫車未搭乘達 " + request.param("gachaStopWid") + " 次將暫停叫車"),
                        "meter", obj("warn", "跳表叫車未搭乘達 " + request.param("meterWarnWid") + " 次將提醒",
                                "stop", "跳表叫車未搭乘達 " + request.param("meterStopWid") + " 次將暫停叫車"))).toString();
    }

    /** The card and mobile-pay methods: a member may use them, a guest pays cash only. */
    static List<JsonObject> payMethods(Account account) {
        List<JsonObject> list = new ArrayList<>();
        if (account == null || account.guest()) return list;
        list.add(obj("title", "信用卡", "code", "creditcard", "type", 1, "urlFirst", 0, "url", "", "desc", "綁定信用卡付款",
                "couponAllowed", true, "currency", 0, "ccReward", false, "noDiscount", 0));
        list.add(obj("title", "Google Pay", "code", "googlepay", "type", 2, "urlFirst", 0, "url", "", "desc", "Google Pay 付款",
                "couponAllowed", true, "currency", 0, "ccReward", false, "noDiscount", 0));
        return list;
    }

    static String mpayParam(BackendStandIn.Request request) {
        Account account = byPhone(request.param("Memid"));
        if (account == null) return obj("status", 201, "msg", "查無會員").toString();
        return obj("status", 100, "mpay_method", payMethods(account)).toString();
    }

    /** The member's recommending code, made from its customer id on first request. */
    static String recommCode(BackendStandIn.Request request) {
        Account account = byPhone(request.param("memid"));
        if (account == null || account.guest()) return error("201", "訪客無推薦碼");
        if (account.recommCode.isEmpty()) account.recommCode = "R" + Integer.toString(Math.abs((account.custId + account.phone).hashCode()), 36).toUpperCase();
        return obj("status", "OK", "recomm_code", account.recommCode).toString();
    }

    /** What the driver is told to prompt when the passenger boards, one entry per pay method of the member. */
    static String promptOnCar(BackendStandIn.Request request) {
        Account account = byPhone(request.param("phone"));
        if (account == null) return error("201", "查無會員");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject method : payMethods(account)) {
            list.add(obj("paymethod", str(method, "code"), "title", str(method, "title") + "付款", "key1", "確認", "key2", "改付現金",
                    "key1val", "1", "key2val", "0", "msgremind", "請向司機確認使用" + str(method, "title") + "付款", "epay", "1"));
        }
        return obj("status", "OK", "list", list).toString();
    }

    /** The messages a passenger can send the driver, for the app types served here. */
    static String driverCannedMsg(BackendStandIn.Request request) {
        if (byPhone(request.param("phone")) == null) return error("201", "查無會員");
        if (!APP_TYPE.equals(request.param("source"))) return error("202", "不支援的來源");
        String[] texts = {"我在路邊等您", "請稍等，我馬上到", "請打電話給我", "我在大門口"};
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < texts.length; i++) list.add(obj("cannedId", String.valueOf(i + 1), "cannedName", texts[i]));
        return obj("status", "OK", "list", list).toString();
    }

    /** The on-ride help texts; a member's help line names its own number for the call back. */
    static String onCarHelper(BackendStandIn.Request request) {
        Account account = byPhone(request.param("phone"));
        if (account == null) return error("201", "查無會員");
        return obj("status", "OK", "message_one", "行程中如遇緊急狀況，請撥打 110",
                "message_two", account.guest() ? "訪客請先註冊以使用客服回撥" : "客服將回撥 " + account.phone,
                "message_three", "遺失物品請聯絡客服", "key_one", "110", "key_two", "119", "key_three", "客服",
                "key_four", "遺失物", "key_five", "分享行程", "key_six", "取消").toString();
    }

    /** GET: the member's e-mail and whether it is confirmed; PUT: stores it (204 when unchanged). */
    static String email(BackendStandIn.Request request) {
        Account account = byPhone(request.param("Phone"));
        if (account == null) {
            request.status = 404;
            return error("201", "查無會員");
        }
        if ("PUT".equals(request.method)) {
            String mail = request.param("Email");
            if (mail.equals(account.email)) {
                request.status = 204;
                return "";
            }
            account.email = mail;
            account.emailConfirmed = "0";
            account.lastName = request.param("LastName");
        }
        return obj("Email", account.email, "EmailConfirmed", account.emailConfirmed, "LastName", account.lastName).toString();
    }

    /** The disability-card flags the member has registered (none are registered here). */
    static String needCard(BackendStandIn.Request request) {
        Account account = byPhone(request.param("phone"));
        if (account == null) return error("201", "查無會員");
        return obj("status", "OK", "needCardDflagMsg", account.guest() ? "訪客無法使用愛心卡" : "", "needCardDflag", new JsonArray()).toString();
    }

    /** A saved card is locked when it is on the card service's black list (RoutesPay keeps the unbound cards). */
    static String cardBlackList(BackendStandIn.Request request) {
        if (byPhone(request.param("Phone")) == null) return error("201", "查無會員");
        boolean lock = RoutesPay.unboundCards.contains(request.param("CardToken"));
        return obj("lock", lock, "changeCreditCardMsg", lock ? "此信用卡已失效，請更換信用卡" : "").toString();
    }

    static final int APP_PARAM_VERSION = 1;

    /** The app parameters at their current version, with "updated" telling whether the app's copy was older. */
    static String appParam(BackendStandIn.Request request) {
        if (byPhone(request.param("phone")) == null) return error("201", "查無會員");
        int held = (int) Double.parseDouble(request.param("version").isEmpty() ? "0" : request.param("version"));
        return obj("status", "OK", "version", APP_PARAM_VERSION, "updated", held < APP_PARAM_VERSION,
                "data", obj("areaBfleetPayAlert", "此區域車隊不支援所選付款方式", "areaBfleetPayBusyAlert", "尖峰時段此區域僅接受現金",
                        "areaBfleetPayBusyOtherAlert", "尖峰時段請改用其他付款方式", "stop_offaddr", "下車地點不在服務範圍",
                        "stop_area", "此區域暫停服務", "stop_pay", "此付款方式暫停使用", "stop_busy", "目前叫車繁忙，請稍後再試",
                        "stop_coupon", "此優惠券暫停使用", "stop_loading", "資料載入中，請稍候",
                        "region", new JsonArray(), "dflagLmt", new JsonArray(), "cpLmt", new JsonArray(), "desc", new JsonArray())).toString();
    }

    /** Records a step of the SMS registration for the device; LoginState answers the alert for a failed one. */
    static String smsLogStep(BackendStandIn.Request request, String step) {
        String uuid = request.param("uuid");
        if (uuid.isEmpty()) return error("400", "缺少 uuid");
        JsonObject log = smsLog.computeIfAbsent(uuid, k -> new JsonObject());
        log.addProperty(step, request.body);
        boolean failed = "LoginState".equals(step) && "false".equals(request.param("state"));
        return obj("status", "OK", "alertMsg", failed ? "簡訊登入失敗：" + request.param("failReason") : "").toString();
    }

    /** The numbers an app's registration SMS is sent to; unknown apps have none. */
    static String registerSmsSetting(BackendStandIn.Request request) {
        boolean known = APP_TYPE.equals(request.param("appId"));
        return obj("phone", known ? arr("0911000001", "0911000002") : new JsonArray(), "newSmsMsg", known).toString();
    }

    /** Records a support request to activate a number whose SMS sign-in failed (400 without a device or number). */
    static String requestSupport(BackendStandIn.Request request) {
        if (request.param("uuid").isEmpty() || request.param("phone").isEmpty()) {
            request.status = 400;
            return error("400", "缺少 uuid 或門號");
        }
        JsonObject entry = obj("uuid", request.param("uuid"), "appId", request.param("appId"), "osType", request.param("osType"),
                "phone", request.param("phone"), "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        supportRequests.add(entry);
        return obj("status", "OK", "id", supportRequests.size()).toString();
    }

    /** A campaign link's query parameters, as the "in json" the app keeps (Status false for a link with none). */
    static String urlParser(BackendStandIn.Request request) {
        String link = request.param("link");
        JsonObject injson = new JsonObject();
        int query = link.indexOf('?');
        if (query >= 0) {
            for (String pair : link.substring(query + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                if (!kv[0].isEmpty()) injson.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return obj("Status", injson.size() > 0, "Injson", injson).toString();
    }

    /** Opens a track (an app link or a referral register link) and answers its id. */
    static String track(BackendStandIn.Request request) {
        synchronized (tracks) {
            tracks.add(request.json.deepCopy());
            return obj("Id", tracks.size()).toString();
        }
    }

    /** Closes a track with the phone that registered; an unknown id is 404. */
    static String trackUpdate(BackendStandIn.Request request) {
        int id = (int) Double.parseDouble(request.param("Id").isEmpty() ? "0" : request.param("Id"));
        synchronized (tracks) {
            if (id < 1 || id > tracks.size()) {
                request.status = 404;
                return error("404", "查無追蹤");
            }
            tracks.get(id - 1).addProperty("phone", request.param("phone"));
        }
        return obj("Id", id, "phone", request.param("phone")).toString();
    }

    static JsonObject errorObj(String code, String message) {
        return obj("status", "ERR", "code", code, "msg", message);
    }

    static String error(String code, String message) {
        return errorObj(code, message).toString();
    }

    static String str(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A JSON object from key, value pairs (strings, numbers, booleans, JSON, collections). */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) object.add((String) pairs[i], json(pairs[i + 1]));
        return object;
    }

    static JsonArray arr(Object... items) {
        return json(Arrays.asList(items)).getAsJsonArray();
    }

    static JsonElement json(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) array.add(json(item));
            return array;
        }
        return new JsonPrimitive(value.toString());
    }
}
