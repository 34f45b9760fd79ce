/*
 * Routes of the backends' stand-in for payment and company signing: the card service (binding
 * and unbinding cards; a binding needs a TapPay prime, which only TapPay's own server issues, so
 * the stand-in knows none and binds nothing; its pay log), the pay gateway's car look-up by car
 * number and pay-page addresses, the e-wallet binding (approved only in the wallet's own app, so
 * never here), slip uploads, and the signing service: companies, their accounts and e-bills, the
 * accounts members open or redeem, and prepaid balances. Nothing here ever answers paid.
 */
package standin;

import static standin.BackendRoutes.arr;
import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

final class RoutesPay {
    /** The bound cards, by member id: card tokens. */
    static final Map<String, Set<String>> boundCards = new ConcurrentHashMap<>();

    /**
     * The payments made by card, by member id: rows of trade date, car no, licence, state, amount,
     * work id, created. A card payment needs TapPay, which never pays here, so it stays empty.
     */
    static final Map<String, List<JsonArray>> payLog = new ConcurrentHashMap<>();
    /** The taxis that take in-app payment: car number (MVPN), the driver's member id, licence plate. */
    static final String[][] CARS = {
            {"ABC-1234", "D0912000001", "ABC-1234"},
            {"TAX-5678", "D0912000002", "TAX-5678"},
            {"RDB-0101", "D0912000003", "RDB-0101"},
    };
    /**
     * The companies with signing accounts: ppe_comid, tax id, name, bill_type (1 signing, 2
     * prepaid), carpool flag, memIdNotTel (Y: an employee number is needed to open it), and the
     * phones the company itself has enrolled. A tax id may hold several accounts (branches).
     */
    static final String[][] COMPANIES = {
            {"C24536806", "24536806", "台北示範科技股份有限公司", "1", "Y", "N", "0900000001"},
            {"C24536806P", "24536806", "台北示範科技股份有限公司 預付", "2", "N", "N", "0900000001"},
            {"C12345675", "12345675", "高雄示範物流有限公司", "1", "N", "Y", ""},
            {"C53212539", "53212539", "臺中示範設計有限公司", "1", "N", "N", ""},
    };
    /** The e-bills the companies issued: QR id, ppe_comid. */
    static final String[][] EBILLS = {
            {"EB24536806A001", "C24536806"},
            {"EB24536806A002", "C24536806"},
            {"EB53212539B001", "C53212539"},
    };
    /** What each prepaid (bill_type 2) company puts on the account of a member it enrolls. */
    static final int PREPAID_ALLOWANCE = 2000;
    /** The prepaid balances, by ppe_comid and phone ("C|0900..."). */
    static final Map<String, Integer> prepaidBalances = new ConcurrentHashMap<>();
    /** Who redeemed each e-bill, by QR id: the phone. */
    static final Map<String, String> redeemedEBills = new ConcurrentHashMap<>();
    /** The accounts members opened themselves, by phone: ppe_comids. */
    static final Map<String, Set<String>> openedSignings = new ConcurrentHashMap<>();
    /** The pictures uploaded (vouchers: paper signing slips), by member id: the names they are kept under. */
    static final Map<String, List<String>> uploads = new ConcurrentHashMap<>();
    /**
     * The e-wallet bindings asked for, by binding token: the member. A binding is approved in the
     * wallet's own app, which no one reaches here, so none is approved and none gives a pay token.
     */
    static final Map<String, String> walletBindings = new ConcurrentHashMap<>();
    static final Map<String, String> walletPayTokens = new ConcurrentHashMap<>();
    /** The pay gateway's calls, by token. */
    static final Map<String, Function<BackendStandIn.Request, String>> gateway = new HashMap<>();
    /** The signing service's calls, by exec_spid. */
    static final Map<String, Function<BackendStandIn.Request, String>> signing = new HashMap<>();

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/DirectPay/BindCard3D.php", RoutesPay::bindCard);
        routes.put("/DirectPay.test/BindCard3D.php", RoutesPay::bindCard);
        routes.put("/DirectPay/card_unbind.php", RoutesPay::unbindCard);
        routes.put("/DirectPay/paylog.php", RoutesPay::payLog);
        routes.put("/mtaxiapi/api/mtaxi/uploadpic", RoutesPay::uploadPicture);
        routes.put("/api/v1/prepay/balance", RoutesPay::prepaidBalance);
        routes.put("/Binding/GetBindingUrl", RoutesPay::walletBindingUrl);
        routes.put("/Binding/GetBindingInfo", RoutesPay::walletBindingInfo);
        gateway.put("sp_mem_app_get_qrid2pin12_s_mirror", RoutesPay::carByMvpn);
        gateway.put("ppe_list_get_v3", RoutesPay::signingList);
        gateway.put("payment_redirection_get", RoutesPay::paymentRedirection);
        signing.put("taxCinfo", RoutesPay::taxCompanies);
        signing.put("ppe_open_signing", RoutesPay::openSigning);
        signing.put("ebqr_redeem", RoutesPay::redeemEBill);
        signing.put("ebqr_list", RoutesPay::eBillList);
        // these paths serve other parts' calls too: those go on to the route held before
        byField(routes, "/ebill/ppe_exec_sp.php", "exec_spid", signing);
        byField(routes, "/redir/get.do/redir", "token", gateway);
    }

    static void byField(Map<String, Function<BackendStandIn.Request, String>> routes, String path, String field,
                        Map<String, Function<BackendStandIn.Request, String>> byValue) {
        Function<BackendStandIn.Request, String> before = routes.get(path);
        routes.put(path, r -> {
            Function<BackendStandIn.Request, String> route = byValue.get(r.param(field));
            return route != null ? route.apply(r) : before != null ? before.apply(r) : null;
        });
    }

    /** A prime comes from TapPay alone; the stand-in has issued none, so every prime is unknown. */
    static String bindCard(BackendStandIn.Request request) {
        return obj("Svc", "1", "Api_ret", "0", "Msg", "prime " + request.param("Prime") + " unknown").toString();
    }

    /** Forgets a member's card: Api_ret 1 when the token was bound, else 0. */
    static String unbindCard(BackendStandIn.Request request) {
        Set<String> cards = boundCards.get(request.param("Memid"));
        boolean removed = cards != null && cards.remove(request.param("CardToken"));
        return obj("Api_ret", removed ? "1" : "0", "Msg", removed ? "" : "card not bound").toString();
    }

    /** The member's card payments, newest first. */
    static String payLog(BackendStandIn.Request request) {
        JsonArray rows = new JsonArray();
        List<JsonArray> log = payLog.getOrDefault(request.param("Memid"), new CopyOnWriteArrayList<>());
        for (int i = log.size() - 1; i >= 0; i--) rows.add(log.get(i));
        return obj("Api_ret", 1, "data", rows).toString();
    }

    /** A car by its number (encode 2) or QR id: the driver's mid, or an empty mid when no car has it. */
    static String carByMvpn(BackendStandIn.Request request) {
        String qrid = request.param("qrid");
        for (String[] car : CARS) {
            if (car[0].equalsIgnoreCase(qrid)) {
                return obj("status", "OK", "pkt_json", arr(obj("rt_mid", car[1], "rt_mvpn", car[0], "rt_carno", car[2]))).toString();
            }
        }
        return obj("status", "OK", "pkt_json", arr(obj("rt_mid", "", "rt_mvpn", qrid))).toString();
    }

    static boolean hasSigning(String phone, String[] company) {
        return !phone.isEmpty() && (company[6].equals(phone) || openedSignings.getOrDefault(phone, Set.of()).contains(company[0]));
    }

    /** The member's signing accounts; payload "ppe_list_get_v3|mode|comId" narrows to a bill type and a company. */
    static String signingList(BackendStandIn.Request request) {
        String[] payload = (request.param("payload") + "||").split("\\|", -1);
        JsonArray list = new JsonArray();
        for (String[] c : COMPANIES) {
            if (!hasSigning(request.param("mid"), c) || !payload[1].isEmpty() && !payload[1].equals(c[3])
                    || !payload[2].isEmpty() && !payload[2].equals(c[0])) continue;
            list.add(obj("ppe_comid", c[0], "ver", "1", "ppe_tel", request.param("mid"), "cname", c[2], "bill_type", c[3],
                    "task_coride_flag", c[4], "memIdNotTel", c[5], "is_ridetm", "Y", "task", new JsonArray()));
        }
        return obj("status", "OK", "list", list).toString();
    }

    /** The accounts under a tax id. */
    static String taxCompanies(BackendStandIn.Request request) {
        JsonArray found = new JsonArray();
        for (String[] c : COMPANIES) {
            if (c[1].equals(request.param("taxid"))) found.add(obj("ppe_comid", c[0], "cname", c[2], "ver", "1", "memIdNotTel", c[5]));
        }
        return obj("Api_ret", 1, "payload", obj("pkt_json", found)).toString();
    }

    /** Opens a company's account for the member's phone; one that needs an employee number needs mem_id. */
    static String openSigning(BackendStandIn.Request request) {
        String tel = request.param("tel");
        for (String[] c : COMPANIES) {
            if (!c[0].equals(request.param("ppe_comid"))) continue;
            if (hasSigning(tel, c)) return obj("Api_ret", 0, "payload", obj("msg", c[2] + " 企業簽單已開通過")).toString();
            if ("Y".equals(c[5]) && request.param("mem_id").isEmpty()) {
                return obj("Api_ret", 0, "payload", obj("msg", "請輸入員工編號")).toString();
            }
            openedSignings.computeIfAbsent(tel, k -> ConcurrentHashMap.newKeySet()).add(c[0]);
            return obj("Api_ret", 1, "payload", obj("msg", c[2] + " 企業簽單開通成功")).toString();
        }
        return obj("Api_ret", 0, "payload", obj("msg", "查無此企業帳戶")).toString();
    }

    /** Keeps a picture sent as the multipart part "file" and answers the name it is kept under. */
    static String uploadPicture(BackendStandIn.Request request) {
        int part = request.body.indexOf("name=\"file\"");
        int data = part < 0 ? -1 : request.body.indexOf("\r\n\r\n", part);
        int end = data < 0 ? -1 : request.body.indexOf("\r\n--", data + 4);
        if (end <= data + 4) {
            request.status = 400;
            return "";
        }
        List<String> kept = uploads.computeIfAbsent(request.param("id"), k -> new CopyOnWriteArrayList<>());
        String name = request.param("type") + "_" + request.param("id") + "_" + (kept.size() + 1) + ".jpg";
        kept.add(name);
        return name;
    }

    /** The page where a member applies for a pay method: payload "payment_redirection_get|app|phone|pay UI". */
    static String paymentRedirection(BackendStandIn.Request request) {
        String[] payload = (request.param("payload") + "|||").split("\\|", -1);
        if (payload[2].isEmpty() || payload[3].isEmpty()) return obj("status", "ERR", "msg", "no member or pay method").toString();
        return obj("status", "OK", "url", "https://payment.example/apply?app=" + payload[1] + "&ui=" + payload[3] + "&mid=" + payload[2]).toString();
    }

    /** A new binding for the member: the wallet's authorisation page for its token, which returns to ReturnUrl. */
    static String walletBindingUrl(BackendStandIn.Request request) {
        String member = request.param("MemberId");
        if (member.isEmpty()) return obj("Api_ret", 0, "Msg", "MemberId missing").toString();
        String token = "PXB" + Integer.toHexString((member + System.nanoTime()).hashCode());
        walletBindings.put(token, member);
        return obj("Api_ret", 1, "BindingToken", token, "AuthBindingUrl", "https://pxpayplus.ride-pay.example/Binding/Auth?token=" + token
                + "&return=" + java.net.URLEncoder.encode(request.param("ReturnUrl"), java.nio.charset.StandardCharsets.UTF_8), "Msg", "").toString();
    }

    /** The pay token of an approved binding of this member; unknown or unapproved ones give Api_ret 0. */
    static String walletBindingInfo(BackendStandIn.Request request) {
        String token = request.param("BindingToken");
        String payToken = request.param("MemberId").equals(walletBindings.get(token)) ? walletPayTokens.get(token) : null;
        return payToken == null ? obj("Api_ret", 0, "Msg", "binding not approved").toString() : obj("Api_ret", 1, "PayToken", payToken).toString();
    }

    /** Redeems an issued e-bill for the member; each e-bill once. page_id names the page that lists it. */
    static String redeemEBill(BackendStandIn.Request request) {
        String qrid = request.param("qrid"), tel = request.param("tel");
        for (String[] bill : EBILLS) {
            if (!bill[0].equals(qrid)) continue;
            if (tel.isEmpty()) return obj("Api_ret", 0, "Msg", "請先登入會員").toString();
            String before = redeemedEBills.putIfAbsent(qrid, tel);
            if (before != null) return obj("Api_ret", 0, "Msg", "此電子簽單已兌換").toString();
            return obj("Api_ret", 1, "Msg", "", "page_id", "ebill").toString();
        }
        return obj("Api_ret", 0, "Msg", "查無此電子簽單").toString();
    }

    /** The member's balance on a prepaid company account; one the member has no such account with fails. */
    static String prepaidBalance(BackendStandIn.Request request) {
        String phone = request.param("Phone");
        for (String[] c : COMPANIES) {
            if (c[0].equals(request.param("CompanyId")) && "2".equals(c[3]) && hasSigning(phone, c)) {
                int balance = prepaidBalances.computeIfAbsent(c[0] + "|" + phone, k -> PREPAID_ALLOWANCE);
                return obj("Status", "Success", "StatusMessage", "", "Balance", balance, "PendingBalance", 0).toString();
            }
        }
        return obj("Status", "Fail", "StatusMessage", "查無此預付帳戶", "Balance", 0, "PendingBalance", 0).toString();
    }

    /** The e-bills the member redeemed, all unused (no ride has spent one here). */
    static String eBillList(BackendStandIn.Request request) {
        JsonArray unused = new JsonArray();
        for (String[] bill : EBILLS) {
            if (!request.param("tel").isEmpty() && request.param("tel").equals(redeemedEBills.get(bill[0]))) {
                for (String[] c : COMPANIES) {
                    if (c[0].equals(bill[1])) unused.add(obj("PpeName", c[2], "PpId", bill[0], "PpeComid", c[0], "IsLocked", false));
                }
            }
        }
        return obj("Api_ret", 1, "payload", obj("Unused", unused, "Used", new JsonArray(), "Prepaid", new JsonArray())).toString();
    }
}
