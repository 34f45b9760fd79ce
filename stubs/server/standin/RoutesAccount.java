/*
 * Routes of the backends' stand-in for the member's own pages: the personal menu's function
 * buttons, promo codes and the coupons they open, the M-point card, the favourite places and the
 * rides' paths. Each reply is computed from the request and the account kept in BackendRoutes.
 */
package standin;

import static standin.BackendRoutes.byPhone;
import static standin.BackendRoutes.errorObj;
import static standin.BackendRoutes.obj;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

final class RoutesAccount {
    private RoutesAccount() { }

    /** Each member's favourite places by customer id: type (home, company, self), name, addr, lat, lng. */
    static final Map<String, List<JsonObject>> favorites = new ConcurrentHashMap<>();
    /** Each member's M-point card entries by customer id, oldest first: date, type, title, memo, quota, balance, ticket_id. */
    static final Map<String, List<JsonObject>> points = new ConcurrentHashMap<>();
    static final int POINT_PAGE = 20;
    /** The promo campaigns: a coupon code's amount (NT$), or an affiliate code's partner page. */
    static final Map<String, Integer> COUPON_CODES = Map.of("WELCOME100", 100, "RIDE50", 50);
    static final Map<String, String> AFFILIATE_CODES = Map.of("PARTNER", "https://ads-mgm.example/partner");

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/ccapp/cgi/get.do/funcButtonGet", RoutesAccount::functionButtons);
        routes.put("/placeGpsAPI/api/project/doact", RoutesAccount::favoritePlaces);
        routes.put("/promocode/open", RoutesAccount::openPromoCode);
        routes.put("/payXepApi/cgi/get.do/payPointBalance", RoutesAccount::pointBalance);
        routes.put("/payXepApi/cgi/get.do/payPointRecord", RoutesAccount::pointRecords);
        routes.put("/api/Passenger/v1/GetRecomSuccessList", RoutesAccount::referredMembers);
        routes.put("/api/Passenger/v1/GetMGMPid", RoutesAccount::mgmPid);
    }

    /**
     * The function buttons of a page: a member's personal page offers its favourite places and
     * the referral reward, plus the e-mail setting while its e-mail is unconfirmed; a guest has none.
     */
    static String functionButtons(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (account == null) return errorObj("201", "查無會員").toString();
        List<JsonObject> buttons = new ArrayList<>();
        if (!account.guest() && "personal".equals(request.param("page"))) {
            buttons.add(button("常用地點", "favoriteaddress"));
            buttons.add(button("推薦獎勵", "refer_reward"));
            if (!"1".equals(account.emailConfirmed)) buttons.add(button("設定 Email", "setemail"));
        }
        return obj("status", "OK", "buttons", buttons).toString();
    }

    static JsonObject button(String name, String page) {
        return obj("Name", name, "Icon", "https://cc.backend.example/icon/" + page + ".png", "Action", "2", "Target", page);
    }

    /**
     * The place service's stored procedures, named by sp_name with their parameters in "json":
     * spGetFreqAddr lists the member's places of a type (rt_id "0" when it has none);
     * spUpdFreqAddr saves a place under its type and name, or with sequence -1 removes it.
     */
    static String favoritePlaces(BackendStandIn.Request request) {
        // the query's "json" holds the outer object, whose "json" holds the parameters as a string
        JsonObject p = JsonParser.parseString(BackendRoutes.str(request.json, "json")).getAsJsonObject();
        BackendRoutes.Account account = byPhone(BackendRoutes.str(p, "memid"));
        if (account == null || account.guest()) return obj("status", "ERR", "rt_id", "-1", "rt_msg", "查無會員").toString();
        List<JsonObject> places = favorites.computeIfAbsent(account.custId, k -> new CopyOnWriteArrayList<>());
        String type = BackendRoutes.str(p, "type");
        switch (request.param("sp_name")) {
            case "placeGps_spGetFreqAddr": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject place : places) if (type.equals(BackendRoutes.str(place, "type"))) found.add(place);
                return obj("status", "OK", "rt_id", found.isEmpty() ? "0" : "1", "rt_json", found).toString();
            }
            case "placeGps_spUpdFreqAddr": {
                String name = BackendRoutes.str(p, "name");
                places.removeIf(place -> type.equals(BackendRoutes.str(place, "type")) && name.equals(BackendRoutes.str(place, "name")));
                if (!"-1".equals(BackendRoutes.str(p, "sequence"))) {
                    places.add(obj("id", String.valueOf(places.size() + 1), "type", type, "name", name, "addr", BackendRoutes.str(p, "addr"),
                            "lat", Double.parseDouble(BackendRoutes.str(p, "lat")), "lng", Double.parseDouble(BackendRoutes.str(p, "lng"))));
                }
                return obj("status", "OK", "rt_id", "1").toString();
            }
            default:
                request.status = 404;
                return obj("status", "ERR", "rt_id", "-1", "rt_msg", "unknown sp_name " + request.param("sp_name")).toString();
        }
    }

    /**
     * Redeems a promo code for a member: a coupon code adds a coupon (valid 30 days) to the
     * member's coupons, once per member; an affiliate code answers its partner page; any other
     * code, a second use or a guest is refused with the reason.
     */
    static String openPromoCode(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        String code = request.param("PromoCode").trim().toUpperCase();
        if (account == null || account.guest()) return obj("IsOk", false, "Message", "請先註冊會員").toString();
        if (AFFILIATE_CODES.containsKey(code)) {
            return obj("IsOk", true, "PromoCodeType", "affiliate", "PromoUrl", AFFILIATE_CODES.get(code) + "?memid=" + account.custId).toString();
        }
        Integer amount = COUPON_CODES.get(code);
        if (amount == null) return obj("IsOk", false, "Message", "查無此優惠碼：" + code).toString();
        for (JsonObject coupon : account.coupons) {
            if (code.equals(BackendRoutes.str(coupon, "act_id"))) return obj("IsOk", false, "Message", "此優惠碼已兌換過").toString();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        long now = System.currentTimeMillis();
        account.coupons.add(obj("coupon", code + "-" + account.custId, "callflag", "A", "amt", String.valueOf(amount),
                "dynamic_flag", "", "dynamic_flag_flag", "", "s_txt", "折抵 NT$" + amount, "sdate", day.format(new Date(now)),
                "edate", day.format(new Date(now + 30L * 24 * 3600 * 1000)), "remark", "優惠碼 " + code, "act_id", code, "company_name", ""));
        return obj("IsOk", true, "PromoCodeType", "coupon", "Message", "已兌換 NT$" + amount + " 優惠券").toString();
    }

    /** The member's M-point entries; a guest holds no card (status 201). */
    static List<JsonObject> pointEntries(BackendRoutes.Account account) {
        return account == null || account.guest() ? null : points.computeIfAbsent(account.custId, k -> new CopyOnWriteArrayList<>());
    }

    /** The M-point balance: the balance after the member's last entry, 0 before any. */
    static String pointBalance(BackendStandIn.Request request) {
        List<JsonObject> entries = pointEntries(byPhone(request.param("Memid")));
        if (entries == null) return obj("status", 201, "msg", "訪客無點數卡，請先註冊會員").toString();
        int balance = entries.isEmpty() ? 0 : entries.get(entries.size() - 1).get("balance").getAsInt();
        return obj("status", 100, "balance", balance, "msg", "").toString();
    }

    /**
     * The M-point entries, newest first, a page at a time: RecSn is the rec_sn of the last page
     * read ("" for the first), and the reply's rec_sn goes on from there ("" when none are left).
     */
    static String pointRecords(BackendStandIn.Request request) {
        List<JsonObject> entries = pointEntries(byPhone(request.param("Memid")));
        if (entries == null) return obj("status", 201, "msg", "訪客無點數卡，請先註冊會員").toString();
        int from = request.param("RecSn").isEmpty() ? 0 : Integer.parseInt(request.param("RecSn"));
        List<JsonObject> page = new ArrayList<>();
        for (int i = entries.size() - 1 - from; i >= 0 && page.size() < POINT_PAGE; i--) page.add(entries.get(i));
        int next = from + page.size();
        return obj("status", 100, "msg", "", "list", page, "rec_sn", next < entries.size() ? String.valueOf(next) : "").toString();
    }

    /** The members who registered with the member's recommending code, their numbers masked. */
    static String referredMembers(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("memid"));
        if (account == null || account.guest()) return obj("status", "ERR", "msg", "查無會員").toString();
        List<String> phones = new ArrayList<>();
        for (BackendRoutes.Account other : BackendRoutes.accounts.values()) {
            if (!account.recommCode.isEmpty() && account.recommCode.equals(other.referredBy) && other.phone.length() >= 10) {
                phones.add(other.phone.substring(0, 4) + "***" + other.phone.substring(7));
            }
        }
        return obj("status", "OK", "phone", phones).toString();
    }

    /** A member's id in the referral ("diplomat") programme: its recommending code; none before it has one. */
    static String mgmPid(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("memid"));
        if (account == null || account.guest()) return obj("pid", "", "msg", "查無會員").toString();
        return obj("pid", account.recommCode.isEmpty() ? "" : "MGM-" + account.recommCode, "classId", request.param("classId")).toString();
    }
}
