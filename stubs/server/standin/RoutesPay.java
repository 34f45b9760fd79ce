/*
 * Routes of the backends' stand-in for payment and company signing: the card service (binding
 * and unbinding cards; a binding needs a TapPay prime, which only TapPay's own server issues, so
 * the stand-in knows none and binds nothing; its pay log), the pay gateway's car look-up by car
 * number and pay-page addresses, the e-wallet binding (approved only in the wallet's own app, so
 * never here), slip uploads, and the signing service: companies, their accounts and e-bills, the
 * accounts members open or redeem, prepaid balances, fare codes, negotiated fixed-price routes and
 * car-pools. The pay center issues in-app payments (ecids), which the card service charges on a
 * saved card only through TapPay, so never.
 * A ride's payment: the driver's side reports the meter and asks for the fare (a card ride is
 * charged on the saved card, which fails here), the pay center's fare, pay-change check and
 * messages, and the offsets (welfare ride allowances) a ride from their area may use. Nothing
 * here ever answers paid.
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
    /** The card tokens members had unbound: the card service's black list, which locks them for payment. */
    static final Set<String> unboundCards = ConcurrentHashMap.newKeySet();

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
     * prepaid), carpool flag, memIdNotTel (Y: an employee number is needed to open it), the
     * phones the company itself has enrolled (comma-separated), and the negotiated-route flag
     * (1: its rides may take a fixed-price route of NEGO_ROUTES). A tax id may hold several
     * accounts (branches).
     */
    static final String[][] COMPANIES = {
            {"C24536806", "24536806", "台北示範科技股份有限公司", "1", "Y", "N", "0900000001,0900000002", "1"},
            {"C24536806P", "24536806", "台北示範科技股份有限公司 預付", "2", "N", "N", "0900000001", "0"},
            {"C12345675", "12345675", "高雄示範物流有限公司", "1", "N", "Y", "", "0"},
            {"C53212539", "53212539", "臺中示範設計有限公司", "1", "N", "N", "", "0"},
            {"C22798803", "22798803", "新北示範交通股份有限公司", "1", "Y", "N", "0900000001", "0"},
            {"C80425906", "80425906", "臺南示範工程有限公司", "1", "N", "N", "", "0"},
    };
    /** The amount tiers a ride on a company's account may pick: ppe_comid, the tier's key (RiderQuota), its text. */
    static final String[][] TIERS = {
            {"C80425906", "500", "每趟上限 500 元"},
    };
    /**
     * The fixed-price routes companies negotiated: ppe_comid, sn, fare, pickup, drop-off, and
     * each end's place (lat, lng) and the radius (m) within which a ride's end counts as it.
     */
    static final String[][] NEGO_ROUTES = {
            {"C24536806", "1", "350", "臺北車站", "台北101", "25.047924", "121.517081", "25.033964", "121.564468", "500"},
            {"C24536806", "2", "1200", "臺北車站", "桃園國際機場第一航廈", "25.047924", "121.517081", "25.080862", "121.232369", "800"},
    };
    /** The ride offsets: id, name, the note before a call, and the point (lat, lng) of its area, which reaches OFFSET_AREA_M around it. */
    static final String[][] OFFSETS = {
            {"taipeiwelfare", "臺北市敬老愛心卡", "敬老愛心卡每趟折抵 65 元", "25.037531", "121.563680"},
            {"taoyuanpregnantcoupon", "桃園市孕婦乘車券", "限指定車隊使用", "24.993628", "121.301005"},
    };
    static final double OFFSET_AREA_M = 20000;
    /** The welfare ride programmes: id, name, and the point (lat, lng) where it is run, its city hall. */
    static final String[][] WELFARES = {
            {"taipeidisabledride", "臺北市身障計程車乘車補助", "25.037531", "121.563680"},
            {"newtaipeicareride", "新北市長照交通接送", "25.012366", "121.465197"},
    };
    /** The e-wallets a member may bind: pay id, name. */
    static final String[][] WALLETS = {{"pxpay2", "全支付"}, {"ezpay", "悠遊付"}, {"icashpay", "icash Pay"}};
    /** The pay gateway's accounts (MVPN) that M-point top-ups and prepaid company top-ups are paid to, and customer service's (which takes a fare a driver refused). */
    static final String MPOINT_PURSE = "MPT-0001", PREPAID_PURSE = "EBL-0001", SERVICE_PURSE = "CS-0001";
    /** The fare codes (the projects a ride is charged to) of companies' tasks: task id, ppe_comid, code, name. */
    static final String[][] FARE_CODES = {
            {"2", "C53212539", "P001", "台中展場布置"},
            {"2", "C53212539", "P002", "彰化工地巡查"},
            {"2", "C80425906", "P101", "安平工地巡查"},
    };
    /** The car-pools: by signing no and owner's phone ("EB...|0900..."), the riders' phones. */
    static final Map<String, List<String>> carpools = new ConcurrentHashMap<>();
    /** The car-pool QR codes handed out, by token: the rider's phone and ppe_comid. */
    static final Map<String, String[]> carpoolCodes = new ConcurrentHashMap<>();
    /** The e-bills the companies issued: QR id, ppe_comid. */
    static final String[][] EBILLS = {
            {"EB24536806A001", "C24536806"},
            {"EB24536806A002", "C24536806"},
            {"EB24536806A003", "C24536806"},
            {"EB24536806A004", "C24536806"},
            {"EB53212539B001", "C53212539"},
            {"EB80425906C001", "C80425906"},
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
    /** The payments (ecids) the pay center issued, by ecid: who pays whom how much, and how. */
    static final Map<String, com.google.gson.JsonObject> ecids = new ConcurrentHashMap<>();
    /** The pay gateway's calls, by token. */
    static final Map<String, Function<BackendStandIn.Request, String>> gateway = new HashMap<>();
    /** The signing service's calls, by exec_spid. */
    static final Map<String, Function<BackendStandIn.Request, String>> signing = new HashMap<>();

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/DirectPay/BindCard3D.php", RoutesPay::bindCard);
        routes.put("/DirectPay.test/BindCard3D.php", RoutesPay::bindCard);
        routes.put("/DirectPay/card_unbind.php", RoutesPay::unbindCard);
        routes.put("/DirectPay/paytoken3dV2.php", RoutesPay::chargeCard);
        routes.put("/DirectPay.test/paytoken3dV2.php", RoutesPay::chargeCard);
        routes.put("/payCenter/cgi/get.do/userEcidGet", RoutesPay::issueEcid);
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
        signing.put("ppe_fare_code", RoutesPay::fareCodes);
        signing.put("ppe_nego_msg", RoutesPay::negoRoutes);
        signing.put("ppe_nego_check", RoutesPay::negoCheck);
        signing.put("ppe_carpool_qrcode", RoutesPay::carpoolCode);
        signing.put("ppe_carpool_get", r -> carpool(r, null));
        signing.put("ppe_carpool_add", RoutesPay::carpoolAdd);
        signing.put("ppe_carpool_delete", r -> carpool(r, r.param("rider_tel")));
        routes.put("/drvapi/v1/work/fare", RoutesPay::meterFare);
        routes.put("/drvapi/v1/work/pay", RoutesPay::driverAsksPay);
        routes.put("/payXepApi/cgi/get.do/payGetFare", RoutesPay::rideFare);
        routes.put("/payCenter/cgi/get.do/payChangeMidChk", RoutesPay::payChangeCheck);
        routes.put("/payCenter/cgi/get.do/widPayChange", RoutesPay::payChange);
        routes.put("/payCenter/cgi/get.do/widEcidListDbGet", RoutesPay::payMessages);
        gateway.put("sp_pay_get_charge_dtl_s", RoutesPay::chargeDetail);
        gateway.put("sp_wid_pay_result_s", RoutesPay::payResult);
        routes.put("/payCenter/cgi/get.do/widPayOffsetUpdate", RoutesPay::offsetUpdate);
        // the login and aux replies hand the app the offsets (welfare and pregnancy ride allowances) of the areas served,
        // and the member's pay settings, which reach into the call conditions (RoutesTaxi's, added here first)
        for (String path : new String[]{"/ccapp/cgi/get.do/packLoginV5", "/ccapp/cgi/get.do/jsonDataGet"}) {
            Function<BackendStandIn.Request, String> login = routes.get(path);
            routes.put(path, r -> withPaySettings(RoutesTaxi.withConditions(withOffsets(login.apply(r)))));
        }
        // a holder of a company signing account may also pay in the app on it
        Function<BackendStandIn.Request, String> mpay = routes.get("/payCenter/cgi/get.do/mpayParamGet");
        routes.put("/payCenter/cgi/get.do/mpayParamGet", r -> {
            String reply = mpay.apply(r);
            if (!holdsSigning(r.param("Memid")) || !reply.contains("\"mpay_method\"")) return reply;
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(reply).getAsJsonObject();
            json.getAsJsonArray("mpay_method").add(obj("title", "企業簽單", "code", "signing", "type", 3, "urlFirst", 0, "url", "",
                    "desc", "企業簽單付款", "couponAllowed", false, "currency", 0, "ccReward", false, "noDiscount", 0));
            return json.toString();
        });
        routes.put("/ezpay/getLinkUrl.php", r -> {
            String[] binding = newBinding(r.param("MemberId"), "EZB", "https://pay.service.example/ezpay/auth", r.param("ReturnUrl"));
            return binding == null ? obj("Api_ret", 0, "Msg", "MemberId missing").toString()
                    : obj("Api_ret", 1, "LinkUrl", binding[1], "IntentId", binding[0]).toString();
        });
        routes.put("/icpay/getLinkUrl.php", r -> {
            String[] binding = newBinding(r.param("memberId"), "ICB", "https://payapi.taxi.example/icpay/auth", r.param("returnUrl"));
            return binding == null ? obj("Api_ret", 0, "Msg", "memberId missing").toString() : obj("Api_ret", 1, "linkUrl", binding[1]).toString();
        });
        routes.put("/icpay/getBindingInfo.php", r -> obj("Api_ret", 0, "Msg", "binding not approved").toString());
        // a friend who types a member's recommending code as a promo code becomes that member's referral
        Function<BackendStandIn.Request, String> promo = routes.get("/promocode/open");
        routes.put("/promocode/open", r -> referral(r, promo));
        // a call keeps the pay method it was made with (pay_ui) and its card (an e-wallet by its pay id); one from an offset's area may use it,
        // and keeps the offset (only there) and the welfare programme it was made with, as offsetUpdate writes an offset
        Function<BackendStandIn.Request, String> dispatch = routes.get("/ccapp/cgi/get.do/widDispatch");
        routes.put("/ccapp/cgi/get.do/widDispatch", r -> {
            String reply = dispatch.apply(r);
            if (reply == null || !reply.startsWith("{")) return reply;
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(reply).getAsJsonObject();
            if (json.has("work_list")) {
                for (com.google.gson.JsonElement w : json.getAsJsonArray("work_list")) {
                    com.google.gson.JsonObject work = RoutesTaxi.findWork(w.getAsJsonObject().get("work_id").getAsString());
                    com.google.gson.JsonObject pay = obj("pay_method", r.param("pay_ui").isEmpty() ? "0" : r.param("pay_ui"), "pay_method_v2", r.param("pay_method_v2"),
                            "offsetEnable", offsetArea(r.json.getAsJsonArray("points")) ? "1" : "0");
                    for (String[] o : OFFSETS) {
                        if (!o[0].equals(r.param("offset")) || !"1".equals(BackendRoutes.str(pay, "offsetEnable"))) continue;
                        pay.addProperty("offset", o[0]);
                        pay.addProperty("offsetName", o[1]);
                        pay.addProperty("offsetUrl", "https://welfare.example/" + o[0]);
                    }
                    for (String[] welfare : WELFARES) {
                        if (!welfare[0].equals(r.param("welfare"))) continue;
                        pay.addProperty("welfare", welfare[1]);
                        pay.addProperty("welfare_url", "https://welfare.example/" + welfare[0]);
                    }
                    work.add("pay", pay);
                    work.add("ccard", obj("card_no", r.param("card_no"), "cc_reward", r.param("card_bonus")));
                }
            }
            return reply;
        });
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
        if (!request.param("CardToken").isEmpty()) unboundCards.add(request.param("CardToken"));
        return obj("Api_ret", removed ? "1" : "0", "Msg", removed ? "" : "card not bound").toString();
    }

    /**
     * Charges a payment (ecid) on a member's saved card: only a card bound at the service can be
     * charged, and the charge itself is TapPay's, which this host cannot reach, so none is paid.
     */
    static String chargeCard(BackendStandIn.Request request) {
        com.google.gson.JsonObject ecid = ecids.get(request.param("Pay_id"));
        String member = request.param("Memid");
        if (ecid == null || !BackendRoutes.str(ecid, "phone").endsWith(member) || member.isEmpty()) {
            return obj("Svc", "1", "Api_ret", "0", "Msg", "查無此筆交易").toString();
        }
        if (!boundCards.getOrDefault(member, Set.of()).contains(request.param("CardToken")) || unboundCards.contains(request.param("CardToken"))) {
            return obj("Svc", "1", "Api_ret", "0", "Msg", "此信用卡未綁定，請重新綁定後再付款").toString();
        }
        return obj("Svc", "1", "Api_ret", "0", "Msg", "信用卡授權失敗：無法連線收單服務").toString();
    }

    /**
     * A new payment of amt for the member: to the driver (mid), for the ride (wid), to customer
     * service (its MVPN), or a top-up ("add", whose pay_list deducts amt and adds the points); msg
     * tells why none is issued.
     */
    static String issueEcid(BackendStandIn.Request request) {
        String phone = request.param("phone");
        if (phone.isEmpty()) return obj("status", "OK", "ecid", "", "msg", "請先登入會員").toString();
        boolean topUp = "add".equals(request.param("pay_cmd")) && request.json.has("Pay");
        if (request.param("mid").isEmpty() && request.param("wid").isEmpty() && !topUp && !SERVICE_PURSE.equals(request.param("mvpn"))) {
            return obj("status", "OK", "ecid", "", "msg", "查無收款司機").toString();
        }
        String id = "EC" + Long.toHexString(System.nanoTime());
        ecids.put(id, obj("phone", phone, "mid", request.param("mid"), "wid", request.param("wid"), "amt", request.param("amt"),
                "pay_mode", request.param("pay_mode"), "state", 0));
        return obj("status", "OK", "ecid", id, "msg", "").toString();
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

    /** Whether the phone holds a company account (its own, or one of a redeemed e-bill). */
    static boolean holdsSigning(String phone) {
        for (String[] c : COMPANIES) if (hasSigning(phone, c) || hasEBill(phone, c[0])) return true;
        return false;
    }

    static boolean hasSigning(String phone, String[] company) {
        return !phone.isEmpty() && (List.of(company[6].split(",")).contains(phone) || openedSignings.getOrDefault(phone, Set.of()).contains(company[0]));
    }

    /** Whether the phone redeemed an e-bill of the company, which lets it ride on the company's account. */
    static boolean hasEBill(String phone, String comId) {
        for (String[] bill : EBILLS) if (bill[1].equals(comId) && !phone.isEmpty() && phone.equals(redeemedEBills.get(bill[0]))) return true;
        return false;
    }

    /** The member's signing accounts (those of redeemed e-bills too); payload "ppe_list_get_v3|mode|comId" narrows to a bill type and a company. */
    static String signingList(BackendStandIn.Request request) {
        String[] payload = (request.param("payload") + "||").split("\\|", -1);
        JsonArray list = new JsonArray();
        for (String[] c : COMPANIES) {
            if (!hasSigning(request.param("mid"), c) && !hasEBill(request.param("mid"), c[0]) || !payload[1].isEmpty() && !payload[1].equals(c[3])
                    || !payload[2].isEmpty() && !payload[2].equals(c[0])) continue;
            list.add(obj("ppe_comid", c[0], "ppe_id", c[0], "ver", "1", "ppe_tel", request.param("mid"), "cname", c[2], "bill_type", c[3],
                    "task_coride_flag", c[4], "memIdNotTel", c[5], "nego", c[7], "is_ridetm", "Y", "quota", tiers(c[0]),
                    "coride_help_msg2", "Y".equals(c[4]) ? "共乘時由叫車的同事掃描同行同事的共乘碼，同行同事即加入本趟共乘；下車時由叫車的同事簽單。" : "",
                    // a carpool account's rides go under its shared-ride task, those of a company with fare codes under a task charged to one of them
                    "task", "Y".equals(c[4]) ? arr(obj("taskId", 1, "Name", "公務共乘", "coride_flag", "Y", "sh_max_pax", 4, "sh_pax_quote", 4))
                            : hasFareCodes(c[0]) ? arr(obj("taskId", 2, "Name", "專案出勤", "fare_code", "list", "aid_maxamt", -1)) : new JsonArray()));
        }
        return obj("status", "OK", "list", list).toString();
    }

    static JsonArray tiers(String comId) {
        JsonArray tiers = new JsonArray();
        for (String[] t : TIERS) if (t[0].equals(comId)) tiers.add(obj("RiderQuota", Integer.parseInt(t[1]), "s_txt", t[2]));
        return tiers;
    }

    static boolean hasFareCodes(String comId) {
        for (String[] f : FARE_CODES) if (f[1].equals(comId)) return true;
        return false;
    }

    /** The fare codes of a task (id), narrowed to those whose name holds f_name when one is given. */
    static String fareCodes(BackendStandIn.Request request) {
        JsonArray codes = new JsonArray();
        for (String[] f : FARE_CODES) {
            if (f[0].equals(request.param("id")) && f[3].contains(request.param("f_name"))) codes.add(obj("Code", f[2], "Name", f[3]));
        }
        return obj("Api_ret", 1, "payload", obj("pkt_json", codes)).toString();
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
        String[] binding = newBinding(request.param("MemberId"), "PXB", "https://pxpayplus.ride-pay.example/Binding/Auth", request.param("ReturnUrl"));
        if (binding == null) return obj("Api_ret", 0, "Msg", "MemberId missing").toString();
        return obj("Api_ret", 1, "BindingToken", binding[0], "AuthBindingUrl", binding[1], "Msg", "").toString();
    }

    /** A member's new binding of a wallet, kept unapproved: its token and the wallet's page (auth) to approve it, which returns to returnUrl; null without a member. */
    static String[] newBinding(String member, String prefix, String auth, String returnUrl) {
        if (member.isEmpty()) return null;
        String token = prefix + Integer.toHexString((member + System.nanoTime()).hashCode());
        walletBindings.put(token, member);
        return new String[]{token, auth + "?token=" + token + "&return=" + java.net.URLEncoder.encode(returnUrl, java.nio.charset.StandardCharsets.UTF_8)};
    }

    /** The pay token of an approved binding of this member; unknown or unapproved ones give Api_ret 0. */
    static String walletBindingInfo(BackendStandIn.Request request) {
        String token = request.param("BindingToken");
        String payToken = request.param("MemberId").equals(walletBindings.get(token)) ? walletPayTokens.get(token) : null;
        return payToken == null ? obj("Api_ret", 0, "Msg", "binding not approved").toString() : obj("Api_ret", 1, "PayToken", payToken).toString();
    }

    /** Redeems an issued e-bill for the member; each e-bill once. page_id names the page that lists it (the signing list). */
    static String redeemEBill(BackendStandIn.Request request) {
        String qrid = request.param("qrid"), tel = request.param("tel");
        for (String[] bill : EBILLS) {
            if (!bill[0].equals(qrid)) continue;
            if (tel.isEmpty()) return obj("Api_ret", 0, "Msg", "請先登入會員").toString();
            String before = redeemedEBills.putIfAbsent(qrid, tel);
            if (before != null) return obj("Api_ret", 0, "Msg", "此電子簽單已兌換", "page_id", tel.equals(before) ? "voucher_usable" : "").toString();
            return obj("Api_ret", 1, "Msg", "", "page_id", "voucher_usable").toString();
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

    /** The company account behind a signing no (an e-bill's id or the ppe_comid itself) when the phone may use it, else null. */
    static String[] companyOf(BackendStandIn.Request request) {
        String ppeId = request.param("ppe_id").isEmpty() ? request.param("ppe_comid") : request.param("ppe_id"), phone = request.param("tel");
        String comId = ppeId;
        for (String[] bill : EBILLS) if (bill[0].equals(ppeId)) comId = phone.equals(redeemedEBills.get(ppeId)) ? bill[1] : "";
        for (String[] c : COMPANIES) if (c[0].equals(comId) && (hasSigning(phone, c) || !ppeId.equals(comId))) return c;
        return null;
    }

    /** The fixed-price routes of the company behind the signing; none for a company without them. */
    static String negoRoutes(BackendStandIn.Request request) {
        String[] company = companyOf(request);
        if (company == null) return obj("Api_ret", 0, "Msg", "查無此簽單").toString();
        JsonArray routes = new JsonArray();
        for (String[] n : NEGO_ROUTES) {
            if (!n[0].equals(company[0]) || !"1".equals(company[7])) continue;
            routes.add(obj("sn", Integer.parseInt(n[1]), "ppe_comid", n[0], "price", n[2], "memo", n[3] + "－" + n[4] + " 議價",
                    "on_addr", n[3], "of_addr", n[4], "real_on_addr", n[3], "on_y", Double.parseDouble(n[5]), "on_x", Double.parseDouble(n[6]),
                    "real_of_addr", n[4], "of_y", Double.parseDouble(n[7]), "of_x", Double.parseDouble(n[8]),
                    "on_radius", n[9], "of_radius", n[9], "drv_memo", ""));
        }
        return obj("Api_ret", 1, "payload", obj("pkt_json", routes)).toString();
    }

    /** The route a signing must take: none of the signings here is tied to one, so the list is empty (known ones) or Api_ret 0. */
    static String negoCheck(BackendStandIn.Request request) {
        if (companyOf(request) == null) return obj("Api_ret", 0, "Msg", "查無此簽單").toString();
        return obj("Api_ret", 1, "payload", obj("pkt_json", new JsonArray())).toString();
    }

    /** A rider's car-pool QR code for a carpool company account the rider holds. */
    static String carpoolCode(BackendStandIn.Request request) {
        String tel = request.param("tel");
        for (String[] c : COMPANIES) {
            if (!c[0].equals(request.param("ppe_comid")) || !"Y".equals(c[4]) || !hasSigning(tel, c)) continue;
            String token = "CP" + Integer.toHexString((tel + c[0] + System.nanoTime()).hashCode());
            carpoolCodes.put(token, new String[]{tel, c[0]});
            return obj("Api_ret", 1, "payload", obj("qr_data", obj("RiderTel", tel, "ComId", c[0], "Token", token).toString(),
                    "msg", "請讓同行者掃描此條碼加入共乘")).toString();
        }
        return obj("Api_ret", 0, "Msg", "無可共乘的企業簽單").toString();
    }

    /** The car-pool reply: the riders and their count. */
    static String carpoolReply(boolean ok, String msg, List<String> riders) {
        JsonArray list = new JsonArray();
        for (String rider : riders) list.add(rider);
        return obj("Api_ret", ok ? 1 : 0, "Msg", msg, "payload", obj("rider_list", list, "quota_count", riders.size(), "task_id", -1)).toString();
    }

    /** The riders of the member's car-pool on a signing; rider_tel (delete) takes that rider out first. */
    static String carpool(BackendStandIn.Request request, String remove) {
        String tel = request.param("tel");
        if (companyOf(request) == null) return carpoolReply(false, "查無此簽單", List.of());
        List<String> riders = carpools.computeIfAbsent(request.param("ppe_id") + "|" + tel, k -> new CopyOnWriteArrayList<>());
        if (remove != null && !riders.remove(remove)) return carpoolReply(false, "此共乘人不在名單中", riders);
        return carpoolReply(true, "", riders);
    }

    /** Adds the rider whose QR code was scanned, when it is a live code of the same company; no code registers the member's own ride. */
    static String carpoolAdd(BackendStandIn.Request request) {
        String tel = request.param("tel");
        String[] company = companyOf(request);
        if (company == null) return carpoolReply(false, "查無此簽單", List.of());
        List<String> riders = carpools.computeIfAbsent(request.param("ppe_id") + "|" + tel, k -> new CopyOnWriteArrayList<>());
        String qr = request.param("qrcode");
        if (qr.isEmpty() || "null".equals(qr)) return carpoolReply(true, "", riders);
        String[] code;
        try {
            code = carpoolCodes.get(com.google.gson.JsonParser.parseString(qr).getAsJsonObject().get("Token").getAsString());
        } catch (RuntimeException e) {
            code = null;
        }
        if (code == null || !code[1].equals(company[0])) return carpoolReply(false, "無效的共乘條碼", riders);
        if (code[0].equals(tel)) return carpoolReply(false, "不能加入自己", riders);
        if (!riders.contains(code[0])) riders.add(code[0]);
        return carpoolReply(true, "", riders);
    }

    /** The member's work (ride) by id, null when it is not the member's. */
    static com.google.gson.JsonObject ridesWork(String workId, String phone) {
        com.google.gson.JsonObject work = RoutesTaxi.findWork(workId);
        BackendRoutes.Account owner = work == null ? null : RoutesTaxi.ownerOf(work);
        return owner != null && owner == BackendRoutes.byPhone(phone) ? work : null;
    }

    static int payMethod(com.google.gson.JsonObject work) {
        return work.has("pay") ? work.getAsJsonObject("pay").get("pay_method").getAsInt() : 0;
    }

    /** The driver's meter: the fare so far of a ride on board (state 5). */
    static String meterFare(BackendStandIn.Request request) {
        com.google.gson.JsonObject work = RoutesTaxi.findWork(request.param("work_id"));
        if (work == null || RoutesTaxi.state(work) != 5) return BackendRoutes.error("409", "乘客未上車");
        work.addProperty("fare", Integer.parseInt(request.param("amt")));
        return obj("status", "OK", "work_id", request.param("work_id"), "fare", work.get("fare")).toString();
    }

    /**
     * The driver ends the meter and asks for the fare through the pay center: a ride paid by card
     * (pay method 1) is charged on the saved card, which needs TapPay and so fails here (pay
     * state -1 with the reason); any other ride asks the rider to pay in the app (state 9).
     */
    static String driverAsksPay(BackendStandIn.Request request) {
        String meter = meterFare(request);
        if (!meter.contains("\"OK\"")) return meter;
        com.google.gson.JsonObject work = RoutesTaxi.findWork(request.param("work_id"));
        String stamp = String.valueOf(System.currentTimeMillis());
        boolean card = payMethod(work) == 1;
        String msg = card ? "信用卡扣款失敗：發卡銀行拒絕交易，請改用其他方式付款" : "請於 App 付款 $" + work.get("fare").getAsInt();
        work.add("pay_state", card ? obj("state", -1, "pay_state_stamp", stamp, "msg", msg)
                : obj("state", 9, "pay_state_stamp", stamp, "msg", msg));
        if (!work.has("pay_messages")) work.add("pay_messages", new JsonArray());
        work.getAsJsonArray("pay_messages").add(msg);
        return obj("status", "OK", "work_id", request.param("work_id"), "pay_state", work.get("pay_state")).toString();
    }

    /** The ride's fare on the meter (0 before the driver reports one); fails for another's work. */
    static String rideFare(BackendStandIn.Request request) {
        com.google.gson.JsonObject work = ridesWork(request.param("akey"), request.param("memid"));
        if (work == null) return obj("status", "ERR", "msg", "查無工單").toString();
        return obj("status", "OK", "fareamt", String.valueOf(work.has("fare") ? work.get("fare").getAsInt() : 0)).toString();
    }

    /** The charge of a ride (with none named, the member's ride on board): its fare, car and driver. */
    static String chargeDetail(BackendStandIn.Request request) {
        com.google.gson.JsonObject work = ridesWork(request.param("dphwid"), request.param("memid"));
        // a payment that names no ride (one to customer service) is for the fare of the member's ride on board
        BackendRoutes.Account member = BackendRoutes.byPhone(request.param("memid"));
        if (work == null && request.param("dphwid").isEmpty() && member != null) {
            for (com.google.gson.JsonObject ride : member.works) if (RoutesTaxi.state(ride) == 5) work = ride;
        }
        if (work == null || !work.has("car")) return obj("status", "ERR", "pkt_json", new JsonArray()).toString();
        com.google.gson.JsonObject car = work.getAsJsonObject("car");
        return obj("status", "OK", "pkt_json", arr(obj("rt_charge_amt", String.valueOf(work.has("fare") ? work.get("fare").getAsInt() : 0),
                "rt_mid", BackendRoutes.str(car, "mid"), "rt_charge_memo", "車資", "rt_mvpn", BackendRoutes.str(car, "carid"),
                "rt_grpname", "示範車隊", "rt_carno", BackendRoutes.str(car, "carid")))).toString();
    }

    /** Whether the rider may change how a ride on board is paid: only the ride's own driver's, not once paid. */
    static String payChangeCheck(BackendStandIn.Request request) {
        com.google.gson.JsonObject work = RoutesTaxi.findWork(request.param("wid"));
        if (work == null || !work.has("car")) return obj("status", "ERR", "msg", "查無工單").toString();
        boolean paid = work.has("pay_state") && work.getAsJsonObject("pay_state").get("state").getAsInt() == 1;
        boolean allowed = RoutesTaxi.state(work) == 5 && !paid && request.param("mid").equals(BackendRoutes.str(work.getAsJsonObject("car"), "mid"));
        return obj("status", "OK", "allow_pay_change", allowed ? "1" : "0", "alertmsg", allowed ? "" : paid ? "此趟已付款" : "乘客未上車，無法變更付款方式",
                "msg", "", "wallet_debt_dph_stop", "").toString();
    }

    /** Changes how the member's ride is paid (pay_mode "cash" makes it cash: pay method 0). */
    static String payChange(BackendStandIn.Request request) {
        com.google.gson.JsonObject work = ridesWork(request.param("wid"), request.param("phone"));
        if (work == null) return obj("status", "ERR", "msg", "查無工單").toString();
        work.add("pay", obj("pay_method", "cash".equals(request.param("pay_mode")) ? "0" : request.param("pay_mode")));
        if (work.has("pay_state") && work.getAsJsonObject("pay_state").get("state").getAsInt() == -1) work.remove("pay_state");
        return obj("status", "OK", "wid", request.param("wid"), "pay_mode", request.param("pay_mode")).toString();
    }

    /** The pay center's messages about the member's ride, oldest first. */
    static String payMessages(BackendStandIn.Request request) {
        com.google.gson.JsonObject work = ridesWork(request.param("wid"), request.param("phone"));
        if (work == null) return obj("status", "ERR", "msg", "查無工單").toString();
        return obj("status", "OK", "msg_list", work.has("pay_messages") ? work.get("pay_messages") : new JsonArray()).toString();
    }

    /** The ride's pay result as the pay gateway packs it: "178|sp|phone|wid|state|message|code" (541 paid, 540 failed). */
    static String payResult(BackendStandIn.Request request) {
        String[] payload = (request.param("payload") + "||||").split("\\|", -1);
        com.google.gson.JsonObject work = ridesWork(payload[3], payload[2]);
        com.google.gson.JsonObject state = work == null || !work.has("pay_state") ? obj("state", 0, "msg", "") : work.getAsJsonObject("pay_state");
        int s = state.get("state").getAsInt();
        String code = s == 1 ? "541" : s == -1 ? "540" : "";
        return obj("status", "OK", "res", String.join("|", "178", "sp_wid_pay_result_s", payload[2], payload[3], String.valueOf(s),
                BackendRoutes.str(state, "msg"), code)).toString();
    }

    /** The login and aux replies (the app's pay settings) with the offsets and welfare ride programmes of the areas served. */
    static String withOffsets(String reply) {
        if (reply == null || !reply.startsWith("{")) return reply;
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(reply).getAsJsonObject();
        if (!"OK".equals(BackendRoutes.str(json, "status"))) return reply;
        JsonArray offsets = new JsonArray();
        for (String[] o : OFFSETS) {
            offsets.add(obj("Id", o[0], "Name", o[1], "Url", "https://welfare.example/" + o[0], "CallCarAlert", o[2],
                    "lat_max", Double.parseDouble(o[3]), "lng_max", Double.parseDouble(o[4])));
        }
        JsonArray welfares = new JsonArray();
        for (String[] w : WELFARES) {
            welfares.add(obj("Id", w[0], "Name", w[1], "Url", "https://welfare.example/" + w[0], "Lat", Double.parseDouble(w[2]), "Lng", Double.parseDouble(w[3])));
        }
        com.google.gson.JsonObject blocks = json.has("value") && json.get("value").isJsonObject() ? json.getAsJsonObject("value") : json;
        blocks.add("PregnantCouponList", offsets);
        blocks.add("WelfareList", welfares);
        return json.toString();
    }

    /**
     * The login and aux replies with the member's pay settings (a guest gets none): the e-wallets
     * it may bind, switched on; the pay accounts (MVPN) of M-point and prepaid-company top-ups, of
     * customer service, and the web pay page; the notice of a raised fixed fare at busy times; the referral share text, whose link the app fills with the member's code;
     * a coupon switch for each kind of coupon the member holds or a promo code gives ("A"),
     * calling with the first call condition; the pay switch, which names the first fixed-fare and
     * the first meter condition that a call with no pay method named, on an e-bill or on
     * reimbursement takes; and on each call condition the card (wallets too), the company signing
     * and reimbursement.
     */
    static String withPaySettings(String reply) {
        if (reply == null || !reply.startsWith("{")) return reply;
        com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(reply).getAsJsonObject();
        com.google.gson.JsonObject blocks = json.has("value") && json.get("value").isJsonObject() ? json.getAsJsonObject("value") : json;
        BackendRoutes.Account account = BackendRoutes.byCustId(BackendRoutes.str(blocks, "custid"));
        if (account == null || account.guest() || !blocks.has("param") || !blocks.has("business")) return reply;
        JsonArray wallets = new JsonArray();
        for (String[] w : WALLETS) wallets.add(obj("pay_id", w[0], "title", w[1], "img_url", "https://cc.backend.example/icon/" + w[0] + ".png", "show", "1", "sw", "Y"));
        blocks.add("Pay3rdList", wallets);
        com.google.gson.JsonObject param = blocks.getAsJsonObject("param");
        param.addProperty("paymvpn_purse", MPOINT_PURSE);
        param.addProperty("paymvpn_ebill", PREPAID_PURSE);
        blocks.addProperty("MPayToCustomerSev", SERVICE_PURSE);
        param.addProperty("webpayurl", "https://wallet.example/webpay");
        blocks.addProperty("pp_peak_fixfare_msg", "尖峰時段固定車資加價，未付車資 $@fare");
        param.addProperty("mail_body", "註冊時輸入我的推薦碼 @@REFER_CODE@@ 即可獲得乘車優惠\\nhttps://m1.ride-one.example/@@REFER_CODE@@");
        com.google.gson.JsonObject first = null, fareSwitch = new com.google.gson.JsonObject();
        for (com.google.gson.JsonElement b : blocks.getAsJsonArray("business")) {
            if (!b.getAsJsonObject().has("condition")) continue;
            for (com.google.gson.JsonElement c : b.getAsJsonObject().getAsJsonArray("condition")) {
                com.google.gson.JsonObject condition = c.getAsJsonObject();
                if (first == null) first = obj("fid", BackendRoutes.str(b.getAsJsonObject(), "bfleet_id"), "cond", BackendRoutes.str(condition, "code"));
                String fare = "Y".equals(BackendRoutes.str(condition, "preFare")) ? "fixfare" : "meter";
                if (!fareSwitch.has(fare)) fareSwitch.add(fare, obj("fid", BackendRoutes.str(b.getAsJsonObject(), "bfleet_id"), "cond", BackendRoutes.str(condition, "code")));
                condition.getAsJsonArray("pay").add(conditionPay("信用卡", 1, ",ThirdPay"));
                condition.getAsJsonArray("pay").add(conditionPay("企業簽單", 4, null));
                condition.getAsJsonArray("pay").add(conditionPay("報帳", 8, null));
            }
        }
        java.util.Set<String> kinds = new java.util.TreeSet<>(List.of("A"));
        for (com.google.gson.JsonObject coupon : account.coupons) kinds.add(BackendRoutes.str(coupon, "callflag"));
        JsonArray switches = new JsonArray();
        for (String kind : kinds) {
            if (first != null) switches.add(obj("type", kind, "type_cond", "0", "fid", first.get("fid").getAsString(), "cond", first.get("cond").getAsString(),
                    "pay", "cash", "msg", "以優惠券叫車", "failmsg", "此區域無法使用此優惠券叫車"));
        }
        blocks.add("coupon_switch", switches);
        // a call with no pay method named (pay UI 0), on an e-bill (4) or on reimbursement (8) goes to the first fixed-fare or meter condition
        blocks.add("pay_switch", obj("cash", fareSwitch, "ebill", fareSwitch, "reimburse", fareSwitch));
        return json.toString();
    }

    /** A pay method of a call condition; lock lists the kinds of card it takes ("": cards and Google Pay, ThirdPay: e-wallets), null none. */
    static com.google.gson.JsonObject conditionPay(String title, int ui, String lock) {
        com.google.gson.JsonObject pay = obj("ui", String.valueOf(ui), "title", title, "dynamic_flag_flag", "", "dynamic_flag", "", "dispatch_cond_flag", "",
                "dispatch_cond", "", "fleet_flag", "", "fleet", "", "desc", title + "付款");
        if (lock != null) pay.addProperty("credit_lock", lock);
        return pay;
    }

    /**
     * A promo code that is another member's recommending code makes the typing member (once, and
     * not with its own code) that member's referral; any other code goes on to the promo service.
     */
    static String referral(BackendStandIn.Request request, Function<BackendStandIn.Request, String> promo) {
        BackendRoutes.Account friend = BackendRoutes.byPhone(request.param("Phone"));
        String code = request.param("PromoCode").trim().toUpperCase();
        for (BackendRoutes.Account member : BackendRoutes.accounts.values()) {
            if (friend == null || friend.guest() || code.isEmpty() || !code.equals(member.recommCode)) continue;
            if (member == friend) return obj("IsOk", false, "Message", "不能使用自己的推薦碼").toString();
            if (!friend.referredBy.isEmpty()) return obj("IsOk", false, "Message", "您已使用過推薦碼").toString();
            friend.referredBy = code;
            return obj("IsOk", true, "PromoCodeType", "coupon", "Message", "已使用推薦碼 " + code + "，您已成為推薦好友").toString();
        }
        return promo.apply(request);
    }

    /** Whether a call's pickup (the first of its points) lies in an offset's area. */
    static boolean offsetArea(JsonArray points) {
        if (points == null || points.size() == 0) return false;
        com.google.gson.JsonObject pickup = points.get(0).getAsJsonObject();
        if (!pickup.has("latitude") || !pickup.has("longitude")) return false;
        for (String[] o : OFFSETS) {
            if (BackendRoutesStart.distance(pickup.get("latitude").getAsDouble(), pickup.get("longitude").getAsDouble(),
                    Double.parseDouble(o[3]), Double.parseDouble(o[4])) < OFFSET_AREA_M) return true;
        }
        return false;
    }

    /** Sets (or, with no id, clears) the offset the member's ride uses; status 100 when done. */
    static String offsetUpdate(BackendStandIn.Request request) {
        com.google.gson.JsonObject work = ridesWork(request.param("WorkId"), request.param("Memid"));
        if (work == null) return obj("status", 404, "msg", "查無工單").toString();
        com.google.gson.JsonObject pay = work.has("pay") ? work.getAsJsonObject("pay") : obj("pay_method", "0");
        if (!"1".equals(BackendRoutes.str(pay, "offsetEnable"))) return obj("status", 403, "msg", "此趟不適用折抵").toString();
        String id = request.param("OffsetId");
        for (String[] o : OFFSETS) {
            if (o[0].equals(id) || id.isEmpty()) {
                pay.addProperty("offset", id);
                pay.addProperty("offsetName", id.isEmpty() ? "" : o[1]);
                pay.addProperty("offsetUrl", id.isEmpty() ? "" : "https://welfare.example/" + o[0]);
                work.add("pay", pay);
                return obj("status", 100, "msg", "").toString();
            }
        }
        return obj("status", 404, "msg", "查無此折抵").toString();
    }
}
