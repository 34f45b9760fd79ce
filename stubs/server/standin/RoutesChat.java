/*
 * Routes of the backends' stand-in for the chat with the driver (the chat server's broker info,
 * ring, answer and history) and for the call-case (courier) customer service: company accounts
 * log in with account, password and extension; each keeps its goods kinds, pay methods and the
 * orders placed through it, which the order history, the address lists and the bill search
 * answer from. One company account is kept from the start (the service opens no sign-up).
 */
package standin;

import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

final class RoutesChat {
    /** A call-case company account and the orders placed through it. */
    static final class CaseAccount {
        final String password, company, contact, invoiceAddress, phone, cellPhone;
        final String[][] kinds, payMethods;
        final List<JsonObject> orders = new CopyOnWriteArrayList<>();

        CaseAccount(String password, String company, String contact, String invoiceAddress, String phone, String cellPhone,
                    String[][] kinds, String[][] payMethods) {
            this.password = password;
            this.company = company;
            this.contact = contact;
            this.invoiceAddress = invoiceAddress;
            this.phone = phone;
            this.cellPhone = cellPhone;
            this.kinds = kinds;
            this.payMethods = payMethods;
        }
    }

    static final Map<String, CaseAccount> caseAccounts = new ConcurrentHashMap<>();
    static final AtomicInteger orderSeq = new AtomicInteger(1);

    static {
        caseAccounts.put("fex001", new CaseAccount("1234", "快遞測試股份有限公司", "王小明", "臺北市中正區北平西路3號",
                "0223456789", "0912345678",
                new String[][]{{"1", "文件"}, {"2", "包裹"}, {"3", "易碎品"}},
                new String[][]{{"1", "月結"}, {"2", "現金"}}));
    }

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        String cs = "/api/v1/customerservice/";
        routes.put(cs + "login", RoutesChat::caseLogin);
        routes.put(cs + "packagekinds", r -> caseItems(r, true));
        routes.put(cs + "paymethods", r -> caseItems(r, false));
        routes.put(cs + "createcallorder", RoutesChat::caseCreateOrder);
        routes.put(cs + "callorders", RoutesChat::caseOrders);
        routes.put(cs + "searchbill", RoutesChat::caseSearchBill);
    }

    /** The account when account and password match (extension is free), else null. */
    static CaseAccount caseAccount(BackendStandIn.Request request) {
        CaseAccount account = caseAccounts.get(request.param("accountID"));
        return account != null && account.password.equals(request.param("accountPassWord")) ? account : null;
    }

    static String caseError(String message) {
        return obj("Status", "ERR", "Message", message, "Data", null).toString();
    }

    static String caseLogin(BackendStandIn.Request request) {
        CaseAccount account = caseAccount(request);
        if (account == null) return caseError("帳號或密碼錯誤");
        return obj("Status", "OK", "Data", obj("companyName", account.company, "contact", account.contact,
                "invoiceAddress", account.invoiceAddress, "phone", account.phone, "cellPhone", account.cellPhone)).toString();
    }

    static String caseItems(BackendStandIn.Request request, boolean kinds) {
        CaseAccount account = caseAccount(request);
        if (account == null) return caseError("帳號或密碼錯誤");
        JsonArray data = new JsonArray();
        for (String[] item : kinds ? account.kinds : account.payMethods) data.add(obj("value", item[0], "title", item[1]));
        return obj("Status", "OK", "Data", data).toString();
    }

    /** Places an order: the pickup and delivery addresses, a known goods kind and pay method and 1 or more pieces. */
    static String caseCreateOrder(BackendStandIn.Request request) {
        CaseAccount account = caseAccount(request);
        if (account == null) return caseError("帳號或密碼錯誤");
        if (request.param("pickupAddress").isEmpty() || request.param("sendAddress").isEmpty()) return caseError("請填寫寄件及收件地址");
        int pieces;
        try {
            pieces = Integer.parseInt(request.param("caseNum"));
        } catch (NumberFormatException e) {
            pieces = 0;
        }
        if (pieces < 1) return caseError("件數錯誤");
        if (!known(account.kinds, request.param("caseCategory"))) return caseError("貨物種類錯誤");
        if (!known(account.payMethods, request.param("paymenttype"))) return caseError("付款方式錯誤");
        Date now = new Date();
        String id = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(now) + String.format(Locale.ROOT, "%04d", orderSeq.getAndIncrement());
        JsonObject order = obj("id", id, "createTime", new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(now),
                "status", "待派件", "caseCategoryShow", request.param("caseCategoryShow"), "caseNum", String.valueOf(pieces),
                "date", request.param("reservationDate") + " " + request.param("reservationTime"));
        for (String side : new String[]{"pickup", "send"}) {
            for (String field : new String[]{"Company", "Contact", "Address", "Tel", "Extension", "PhoneNum"}) {
                order.addProperty(side + field, request.param(side + field));
            }
        }
        account.orders.add(0, order);
        return obj("Status", "OK", "Message", "").toString();
    }

    static boolean known(String[][] items, String value) {
        for (String[] item : items) if (item[0].equals(value)) return true;
        return false;
    }

    /**
     * The account's orders, newest first: all of them for "order"; for "pickup" or "delivery"
     * one per distinct pickup or delivery address (the address book the order screen picks from).
     */
    static String caseOrders(BackendStandIn.Request request) {
        CaseAccount account = caseAccount(request);
        if (account == null) return caseError("帳號或密碼錯誤");
        String type = request.param("type");
        String key = "pickup".equals(type) ? "pickupAddress" : "delivery".equals(type) ? "sendAddress" : null;
        JsonArray data = new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonObject order : account.orders) {
            if (key == null || seen.add(order.get(key).getAsString())) data.add(order);
        }
        return obj("Status", "OK", "Data", data).toString();
    }

    /** The bill of an order, found by its number (the receipt number) among all accounts' orders. */
    static String caseSearchBill(BackendStandIn.Request request) {
        String receipt = request.param("receipt").trim();
        JsonArray data = new JsonArray();
        for (CaseAccount account : caseAccounts.values()) {
            for (JsonObject order : account.orders) {
                if (order.get("id").getAsString().equals(receipt)) {
                    int pieces = Integer.parseInt(order.get("caseNum").getAsString());
                    data.add(obj("billNo", receipt, "status", order.get("status").getAsString(), "date", order.get("createTime").getAsString(),
                            "pickupAddress", order.get("pickupAddress").getAsString(), "sendAddress", order.get("sendAddress").getAsString(),
                            "fee", String.valueOf(150 + 50 * (pieces - 1))));
                }
            }
        }
        return obj("Status", "OK", "Data", data).toString();
    }
}
