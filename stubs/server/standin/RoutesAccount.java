/*
 * Routes of the backends' stand-in for the member's own pages: the personal menu's function
 * buttons, promo codes and the coupons they open, the M-point card, the favourite places, the
 * rides' paths, discount bills, ride tickets and partner point packages, the e-mail's
 * confirm link, the SMS sign-in (a device's sequence number; the SMS the carrier delivers
 * with it binds the device to the sender's number) and the receipts of the pushes a member's
 * device got. Each reply is computed from the request and the account kept in BackendRoutes.
 */
package standin;

import static standin.BackendRoutes.byPhone;
import static standin.BackendRoutes.error;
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
    /** The receipts of the pushes each member's device got, by phone: date, calltype, source. */
    static final Map<String, List<JsonObject>> pushReceipts = new ConcurrentHashMap<>();

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/ccapp/cgi/get.do/funcButtonGet", RoutesAccount::functionButtons);
        routes.put("/ccapp/cgi/get.do/pushRecord", RoutesAccount::pushReceipt);
        // the push console's view of a member's receipts
        routes.put("/ccapp/cgi/get.do/pushRecordGet", r -> obj("status", "OK", "list",
                pushReceipts.getOrDefault(r.param("phone"), List.of())).toString());
        routes.put("/placeGpsAPI/api/project/doact", RoutesAccount::favoritePlaces);
        routes.put("/promocode/open", RoutesAccount::openPromoCode);
        routes.put("/payXepApi/cgi/get.do/payPointBalance", RoutesAccount::pointBalance);
        routes.put("/payXepApi/cgi/get.do/payPointRecord", RoutesAccount::pointRecords);
        routes.put("/api/Passenger/v1/GetRecomSuccessList", RoutesAccount::referredMembers);
        routes.put("/api/Passenger/v1/GetMGMPid", RoutesAccount::mgmPid);
        routes.put("/openApi/cgi/get.do/smsOpenRandomSeqNoGet", RoutesAccount::smsSequence);
        routes.put("/api/sms/v1/Inbound", RoutesAccount::smsInbound);
        routes.put("/api/v1.0/user/confirm", RoutesAccount::confirmEmail);
        routes.put("/api/v1/redeem", RoutesAccount::redeemDiscount);
        routes.put("/api/v1/balance", r -> discountBalance(r, false));
        routes.put("/api/v1/ticket/balance", r -> discountBalance(r, true));
        routes.put("/api/v1/discount/record", r -> discountRecords(r, false, false));
        routes.put("/api/v1/ticket/record", r -> discountRecords(r, true, false));
        routes.put("/api/v1/ticket/usable", r -> discountRecords(r, true, true));
        routes.put("/api/v1/partner/salesitem", RoutesAccount::partnerSalesItems);
    }

    /**
     * The function buttons of a page: a member's personal page offers the referral reward (its
     * favourite places have a fixed button there), plus the e-mail setting while its e-mail is
     * unconfirmed, and the car rental; a guest has none.
     */
    static String functionButtons(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (account == null) return errorObj("201", "查無會員").toString();
        List<JsonObject> buttons = new ArrayList<>();
        if (!account.guest() && "personal".equals(request.param("page"))) {
            buttons.add(button("推薦獎勵", "refer_reward"));
            if (!"1".equals(account.emailConfirmed)) buttons.add(button("設定 Email", "setemail"));
            buttons.add(button("租車", "168rent"));
        }
        return obj("status", "OK", "buttons", buttons).toString();
    }

    /** Keeps a member's receipt of a push (its date and call type); an unknown member is refused. */
    static String pushReceipt(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (account == null || request.param("date").isEmpty()) return error("201", "查無會員");
        pushReceipts.computeIfAbsent(account.phone, k -> new CopyOnWriteArrayList<>())
                .add(obj("date", request.param("date"), "calltype", request.param("calltype"), "source", request.param("source")));
        return obj("status", "OK").toString();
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
        return obj("status", "Ok", "phone", phones).toString();
    }

    /** A member's id in the referral ("diplomat") programme: its recommending code; none before it has one. */
    static String mgmPid(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("memid"));
        if (account == null || account.guest()) return obj("pid", "", "msg", "查無會員").toString();
        return obj("pid", account.recommCode.isEmpty() ? "" : "MGM-" + account.recommCode, "classId", request.param("classId")).toString();
    }

    /** The SMS sign-in's sequence numbers handed out, by device uuid; and the numbers their SMS came from. */
    static final Map<String, String> smsSequences = new ConcurrentHashMap<>(), smsSenders = new ConcurrentHashMap<>();

    /** A new random sequence number for the device, with the server number and the text its SMS is to carry. */
    static String smsSequence(BackendStandIn.Request request) {
        String uuid = request.param("uuid");
        if (uuid.isEmpty()) return error("400", "缺少 uuid");
        String seq = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        smsSequences.put(uuid, seq);
        String phone = BackendRoutes.APP_TYPE.equals(request.param("appId")) ? "0911000001" : "";
        return obj("phone", phone, "msg", "#7*" + seq + "*" + request.param("os_type") + "*" + request.param("appId") + "*傳送此簡訊以登入").toString();
    }

    /**
     * An SMS the carrier delivers to a server number, from the sender's number: one carrying a
     * device's sequence number binds that device to the sender (404 when it carries none).
     */
    static String smsInbound(BackendStandIn.Request request) {
        String from = request.param("from"), body = request.param("body");
        if (!request.param("to").startsWith("0911") && !request.param("to").startsWith("+886911")) return error("404", "非簡訊登入號碼");
        for (Map.Entry<String, String> sequence : smsSequences.entrySet()) {
            if (!from.isEmpty() && body.contains("*" + sequence.getValue() + "*")) {
                smsSenders.put(sequence.getKey(), from);
                smsSequences.remove(sequence.getKey());
                return obj("status", "OK", "uuid", sequence.getKey()).toString();
            }
        }
        request.status = 404;
        return error("404", "查無登入序號");
    }

    /**
     * The account an SMS login (no phone sent) logs in as: the number the device's SMS came
     * from, registered with a new password on its first login; null when no SMS came.
     */
    static BackendRoutes.Account smsAccount(String uuid, String phoneHash) {
        String phone = smsSenders.get(uuid);
        if (phone == null || !phoneHash.equals(com.obtetec.net.OneWayHash.Hash256(""))) return null;
        BackendRoutes.Account account = BackendRoutes.accounts.computeIfAbsent(com.obtetec.net.OneWayHash.Hash256(phone),
                k -> new BackendRoutes.Account("s" + Integer.toString(Math.abs((uuid + phone).hashCode()), 36), "C" + (BackendRoutes.accounts.size() + 1)));
        account.phone = phone;
        return account;
    }

    /** The confirm link of the mail the profile service sends: confirms the member's e-mail it names (404 for another). */
    static String confirmEmail(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        if (account == null || account.email.isEmpty() || !account.email.equals(request.param("Email"))) {
            request.status = 404;
            return error("404", "連結已失效");
        }
        account.emailConfirmed = "1";
        return obj("Email", account.email, "EmailConfirmed", account.emailConfirmed).toString();
    }

    /** The redeem service's codes: a discount code's points, or (code starting "T") a ride ticket's value. */
    static final Map<String, Integer> DISCOUNT_CODES = Map.of("DISC200", 200, "TICKET150", 150);
    /** Each member's discount entries and ride tickets by customer id, oldest first: date, type, title, memo, quota, balance, ticket_id. */
    static final Map<String, List<JsonObject>> discounts = new ConcurrentHashMap<>(), tickets = new ConcurrentHashMap<>();
    /** A partner's point packages: description, price (NT$) and points. */
    static final Map<String, Object[][]> PARTNER_PACKAGES = Map.of("P001", new Object[][]{{"500 點", 450, 500}, {"1000 點", 880, 1000}});

    static List<JsonObject> entries(Map<String, List<JsonObject>> kept, BackendRoutes.Account account) {
        return account == null || account.guest() ? null : kept.computeIfAbsent(account.custId, k -> new CopyOnWriteArrayList<>());
    }

    /**
     * Redeems a discount bill's code for the member: a discount code adds its points, a ticket
     * code a ride ticket; an unknown code, a second use or a guest is refused (Status "Error").
     */
    static String redeemDiscount(BackendStandIn.Request request) {
        JsonObject changer = request.json.getAsJsonObject("ChangerInfo");
        BackendRoutes.Account account = byPhone(changer == null ? "" : BackendRoutes.str(changer, "ChangerPhone"));
        String code = request.param("RedemptionCode").trim().toUpperCase();
        if (account == null || account.guest()) return obj("Status", "Error", "StatusMessage", "請先註冊會員", "IsValid", false).toString();
        Integer value = DISCOUNT_CODES.get(code);
        if (value == null) return obj("Status", "Error", "StatusMessage", "查無此兌換碼：" + code, "IsValid", false).toString();
        boolean ticket = code.startsWith("T");
        List<JsonObject> list = entries(ticket ? tickets : discounts, account);
        for (JsonObject entry : list) {
            if (code.equals(BackendRoutes.str(entry, "memo"))) return obj("Status", "Error", "StatusMessage", "此兌換碼已兌換過", "IsValid", true).toString();
        }
        int balance = list.isEmpty() ? 0 : list.get(list.size() - 1).get("balance").getAsInt();
        list.add(obj("date", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()), "type", "1",
                "title", ticket ? "乘車券 NT$" + value : "儲值點數 " + value + " 點", "memo", code, "quota", value,
                "balance", balance + value, "ticket_id", ticket ? "T-" + account.custId + "-" + list.size() : ""));
        return obj("Status", "Ok", "StatusMessage", ticket ? "已兌換乘車券 NT$" + value : "已兌換 " + value + " 點", "IsValid", true).toString();
    }

    /** The balance of the member's discount points or ride tickets (nothing is pending here). */
    static String discountBalance(BackendStandIn.Request request, boolean ticket) {
        List<JsonObject> list = entries(ticket ? tickets : discounts, byPhone(request.param("Phone")));
        if (list == null) return obj("Status", "Error", "StatusMessage", "查無會員", "Balance", 0, "PendingBalance", 0).toString();
        int balance = list.isEmpty() ? 0 : list.get(list.size() - 1).get("balance").getAsInt();
        return obj("Status", "Ok", "StatusMessage", "", "Balance", balance, "PendingBalance", 0).toString();
    }

    /**
     * The member's discount or ticket entries, newest first, a page at a time: Sn is where the
     * last page ended ("" for the first), the reply's Sn where this one ends, "0" when none are
     * left; the "not active" tab (Tab 1) holds none, as nothing is pending here.
     */
    static String discountRecords(BackendStandIn.Request request, boolean ticket, boolean usable) {
        List<JsonObject> list = entries(ticket ? tickets : discounts, byPhone(request.param("Phone")));
        if (list == null) return obj("Success", false, "Msg", "查無會員", "Sn", "0", "List", new ArrayList<>()).toString();
        int from = request.param("Sn").isEmpty() ? 0 : Integer.parseInt(request.param("Sn"));
        List<JsonObject> page = new ArrayList<>();
        if (usable || !"1".equals(request.param("Tab"))) {
            for (int i = list.size() - 1 - from; i >= 0 && page.size() < POINT_PAGE; i--) page.add(list.get(i));
        }
        return obj("Success", true, "Msg", "", "Sn", page.isEmpty() ? "0" : String.valueOf(from + page.size()), "List", page).toString();
    }

    /** A partner's point packages for a member (StateCode 400 with the reason for a guest or an unknown partner). */
    static String partnerSalesItems(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        Object[][] packages = PARTNER_PACKAGES.get(request.param("Pid"));
        if (account == null || account.guest()) return obj("StateCode", 400, "Title", "請先註冊會員").toString();
        if (packages == null) return obj("StateCode", 400, "Title", "查無此合作方案：" + request.param("Pid")).toString();
        List<JsonObject> items = new ArrayList<>();
        for (Object[] item : packages) {
            items.add(obj("Desc", item[0], "Memo", "購買 " + item[0] + "，可折抵車資", "Amount", item[1], "Points", item[2]));
        }
        return obj("StateCode", 200, "Title", "合作夥伴點數方案", "SaleItems", items, "BankAllowed", new ArrayList<>()).toString();
    }
}
