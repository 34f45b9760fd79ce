/*
 * Routes of the backends' stand-in for booking rides later: the kinds of booking offered, the
 * estimate of a booking (kept under its fare id until it is booked), the booking itself (kept on
 * the member's account, where orderlist finds it), its detail, its cancellation (free until an
 * hour before the ride, a fee after), and the airports and arriving flights an airport pick-up
 * is booked for. Prices come from the straight-line distance between the stops, as a taxi meter
 * would roughly count them.
 */
package standin;

import static standin.BackendRoutes.arr;
import static standin.BackendRoutes.byPhone;
import static standin.BackendRoutes.obj;
import static standin.BackendRoutes.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

final class RoutesBooking {
    /** Types and names (the name picks the tab the app shows) of the kinds of booking. */
    static final String[][] KINDS = {
            {"AirportPickUp", "機場接機"}, {"AirportSeeOff", "機場送機"}, {"General", "預約叫車"}, {"Delivery", "快送預約"},
    };
    /** The airports served, in the order the app reads them (TPE T1, TPE T2, TSA, RMQ, KHH): name, code, terminal, lat, lng. */
    static final String[][] AIRPORTS = {
            {"桃園國際機場第一航廈", "TPE", "1", "25.0813", "121.2375"}, {"桃園國際機場第二航廈", "TPE", "2", "25.0769", "121.2316"},
            {"臺北松山機場", "TSA", "", "25.0690", "121.5522"}, {"臺中國際機場", "RMQ", "", "24.2647", "120.6208"},
            {"高雄國際機場", "KHH", "", "22.5771", "120.3500"},
    };
    /** Flights arriving each day: number, from, arrival airport index, departure and arrival time. */
    static final String[][] FLIGHTS = {
            {"CI101", "NRT", "0", "08:30", "11:45"}, {"BR198", "NRT", "1", "14:20", "17:10"},
            {"JL97", "HND", "2", "09:50", "12:40"}, {"CI171", "KIX", "4", "16:05", "18:25"},
    };
    /** Booking ahead: at least this many minutes from now. */
    static final int LEAD_MINUTES = 60;
    static final int BASE_FARE = 85, FARE_PER_KM = 25, OTHER_FEE = 50, CANCEL_FEE = 100;
    /** The car types a booking may ask for; each is a quarter dearer than the one before. */
    static final String[] CAR_TYPES = {"一般車", "大型車"};
    /** Estimates not yet booked, by fare id: the request and the price. */
    static final Map<String, JsonObject> estimates = new ConcurrentHashMap<>();
    static final AtomicInteger seq = new AtomicInteger(500);

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/api/v9.0/bookingsetting", RoutesBooking::setting);
        routes.put("/api/v9.0/estimate", RoutesBooking::estimate);
        routes.put("/api/v9.0/appcreateorder", RoutesBooking::createOrder);
        routes.put("/api/v9.0/orderdetail", RoutesBooking::orderDetail);
        routes.put("/api/passgener/v1/GetAirportList", RoutesBooking::airportList);
        routes.put("/api/passgener/v1/GetFlightNumberList", RoutesBooking::flightList);
        routes.put("/ccapp/cgi/get.do/cancelReasonGet", r -> arr(obj("label", "行程有變"), obj("label", "叫到其他車"), obj("label", "其他", "isOther", true)).toString());
        routes.put("/ccapp/cgi/get.do/cancelFeeGet", RoutesBooking::cancelFee);
        routes.put("/api/v9.0/bookingremind", RoutesBooking::remind);
        routes.put("/api/v9.0/bookingremind/list", r -> byPhone(r.param("Phone")) == null ? obj("Msg", "查無會員").toString()
                : obj("Reminds", reminds.getOrDefault(r.param("Phone"), new java.util.concurrent.CopyOnWriteArrayList<>())).toString());
    }

    /** A member's kinds of booking with the pay methods (cash, and card for members); a guest gets Msg. */
    static String setting(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        if (account == null || account.guest()) return obj("Msg", "請先登入會員再預約").toString();
        JsonArray settings = new JsonArray();
        for (String[] kind : KINDS) {
            JsonArray pay = arr(payMethod("現金", 0));
            if (!kind[0].equals("Delivery")) pay.add(payMethod("信用卡", 1));
            settings.add(obj("Name", kind[1], "Types", kind[0], "PayMethod", pay, "MidWaysCount", kind[0].equals("General") ? 2 : 0,
                    "OtherFees", arr(obj("Id", 1, "Name", "大型行李", "Price", OTHER_FEE)), "DisplayHour", false,
                    "MsgTemplate", arr("請準時抵達", "行李較多"), "IsPartner", false, "ShowPartnerRoute", false, "ShowB330UI", false));
        }
        return obj("Settings", settings).toString();
    }

    static JsonObject payMethod(String title, int ui) {
        return obj("title", title, "ui", String.valueOf(ui), "dynamic_flag_flag", "0", "dynamic_flag", "", "dispatch_cond_flag", "0",
                "dispatch_cond", "", "fleet_flag", "0", "fleet", "", "desc", title + "付款");
    }

    /** The stops of a booking request, first to last. */
    static JsonArray stops(JsonObject request) {
        JsonArray stops = new JsonArray();
        for (String key : new String[]{"OnTaxi", "Midways", "OffTaxi"}) {
            JsonElement e = request.get(key);
            if (e == null || e.isJsonNull()) continue;
            if (e.isJsonArray()) stops.addAll(e.getAsJsonArray());
            else if (e.isJsonObject()) stops.add(e);
        }
        return stops;
    }

    /** Kilometres along the stops, in straight lines. */
    static double km(JsonArray stops) {
        double km = 0;
        for (int i = 1; i < stops.size(); i++) {
            JsonObject a = stops.get(i - 1).getAsJsonObject(), b = stops.get(i).getAsJsonObject();
            double dLat = Math.toRadians(num(b, "Lat") - num(a, "Lat")), dLng = Math.toRadians(num(b, "Lng") - num(a, "Lng"));
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(num(a, "Lat"))) * Math.cos(Math.toRadians(num(b, "Lat"))) * Math.pow(Math.sin(dLng / 2), 2);
            km += 2 * 6371 * Math.asin(Math.sqrt(h));
        }
        return km;
    }

    static double num(JsonObject o, String key) {
        String v = str(o, key);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    /**
     * Prices a booking: 400 with Msg when the member is unknown, a stop lacks a place or the time
     * is sooner than the lead time (IsTimeNotAllow); else the fare, shown as text lines, under a
     * new fare id that the booking then names.
     */
    static String estimate(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        JsonArray stops = stops(request.json);
        String problem = account == null ? "查無會員" : stops.size() < 2 ? "請輸入上下車地點" : null;
        boolean tooSoon = false;
        if (problem == null) {
            try {
                long at = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(request.param("DateTime")).getTime();
                tooSoon = at < System.currentTimeMillis() + LEAD_MINUTES * 60_000L;
            } catch (ParseException e) {
                problem = "預約時間格式錯誤";
            }
        }
        if (problem != null || tooSoon) {
            request.status = 400;
            return obj("Msg", problem != null ? problem : "預約時間需在 " + LEAD_MINUTES + " 分鐘後", "IsTimeNotAllow", tooSoon).toString();
        }
        double km = km(stops);
        int price = BASE_FARE + (int) Math.round(km * FARE_PER_KM);
        String fareId = request.param("FareId").isEmpty() ? "F" + seq.incrementAndGet() : request.param("FareId");
        JsonArray carTypes = new JsonArray();
        for (int i = 0; i < CAR_TYPES.length; i++) {
            carTypes.add(obj("Id", i + 1, "Name", CAR_TYPES[i], "TotalPrice", price * (4 + i) / 4));
        }
        JsonObject input = request.json.deepCopy();
        input.addProperty("Price", price);
        input.add("CarTypePriceList", carTypes);
        estimates.put(fareId, input);
        JsonArray rows = arr(obj("Title", "預估車資", "Content", "$" + price, "Color", "#000000"),
                obj("Title", "預估里程", "Content", String.format("%.1f 公里", km), "Color", "#000000"));
        if (!request.param("FlightNumber").isEmpty()) rows.add(obj("Title", "航班", "Content", request.param("FlightNumber"), "Color", "#000000"));
        return obj("Status", "Ok", "FareId", fareId,
                "Storage", obj("Price", price, "Discount", 0, "Distance", (int) Math.round(km), "IsReward", false),
                "Display", obj("TextArray", rows),
                "Button", obj("DisplayString", "確認預約"), "CarTypePriceList", carTypes,
                "InputData", obj("Type", request.param("Type"), "CarTypeId", request.param("CarTypeId"), "DateTime", request.param("DateTime"),
                        "Passengers", request.param("Passengers"), "Baggage", request.param("Baggage"))).toString();
    }

    /**
     * Books an estimate: its fare id must be known and the member the one who asked for it;
     * the booking is kept on the account (waiting for a driver) and the estimate is used up.
     */
    static String createOrder(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        JsonObject estimate = estimates.get(request.param("FareId"));
        if (account == null || estimate == null || !str(estimate, "Phone").equals(request.param("Phone"))) {
            return obj("IsOK", false, "Msg", estimate == null ? "估價已失效，請重新估價" : "查無會員").toString();
        }
        estimates.remove(request.param("FareId"));
        JsonArray stops = stops(estimate);
        JsonObject on = stops.get(0).getAsJsonObject(), off = stops.get(stops.size() - 1).getAsJsonObject();
        int amount = (int) num(request.json, "Tip");
        JsonArray carTypes = estimate.getAsJsonArray("CarTypePriceList");
        JsonObject carType = carTypes.get(0).getAsJsonObject();
        for (JsonElement c : carTypes) if (str(c.getAsJsonObject(), "Id").equals(request.param("CarTypeId"))) carType = c.getAsJsonObject();
        amount += (int) num(carType, "TotalPrice");
        JsonElement fees = request.json.get("OtherFeeList");
        if (fees != null && fees.isJsonArray()) amount += OTHER_FEE * fees.getAsJsonArray().size();
        int id = seq.incrementAndGet();
        String type = str(estimate, "Type");
        String typeName = type;
        for (String[] kind : KINDS) if (kind[0].equals(type)) typeName = kind[1];
        account.bookings.add(obj("Id", id, "Type", type, "TypeString", typeName, "State", "等待派車", "Wid", "B" + id, "WorkOrderStatus", "query", "DateTime", str(estimate, "DateTime"),
                "OnLocation", str(on, "Address"), "OnLocationLatitude", num(on, "Lat"), "OnLocationLongitude", num(on, "Lng"),
                "OffLocation", str(off, "Address"), "OffLocationLatitude", num(off, "Lat"), "OffLocationLongitude", num(off, "Lng"),
                "Name", request.param("MemberName"), "ContactName", request.param("User"), "ContactPhone", request.param("CustomerPhone"),
                "PassengersNumber", (int) num(estimate, "Passengers"), "PayUI", 0, "Amt", String.valueOf(amount),
                "Tip", request.param("Tip"), "CarTypeId", str(carType, "Id"), "CarType", str(carType, "Name"), "IsComplete", false, "IsExpired", false));
        return obj("IsOK", true, "Id", id, "Type", type, "WorkOrderId", "",
                "alert", obj("Message", "預約成功，將於出發前通知您", "ButtonText", "查看預約", "Action", "CheckOrder")).toString();
    }

    /** The member's booking of that type and id, or null. */
    static JsonObject booking(BackendRoutes.Account account, String type, String id) {
        if (account == null) return null;
        for (JsonObject b : account.bookings) if (str(b, "Id").equals(id) && str(b, "Type").equals(type)) return b;
        return null;
    }

    /** A booking's detail: its order data and the rows the detail page lists. */
    static String orderDetail(BackendStandIn.Request request) {
        JsonObject b = booking(byPhone(request.param("Phone")), request.param("Type"), request.param("Id"));
        if (b == null) return obj("Msg", "查無訂單").toString();
        return obj("WorkOrderStatus", str(b, "WorkOrderStatus"),
                "Display", obj("TextArray", arr(row("訂單狀態", str(b, "State")), row("上車地點", str(b, "OnLocation")),
                        row("下車地點", str(b, "OffLocation")), row("預約時間", str(b, "DateTime")), row("車資", "$" + str(b, "Amt")))),
                "OrderData", obj("Id", str(b, "Id"), "Wid", str(b, "Wid"), "OrderType", str(b, "Type"), "State", str(b, "State"),
                        "OnLocation", str(b, "OnLocation"), "OnLocationLatitude", num(b, "OnLocationLatitude"), "OnLocationLongitude", num(b, "OnLocationLongitude"),
                        "OffLocation", str(b, "OffLocation"), "OffLocationLatitude", num(b, "OffLocationLatitude"), "OffLocationLongitude", num(b, "OffLocationLongitude"),
                        "Tip", (int) num(b, "Tip"), "CarType", str(b, "CarType"), "CancelTime", str(b, "CancelTime"))).toString();
    }

    static JsonObject row(String title, String content) {
        return obj("Title", title, "TitleColor", "#666666", "Content", content, "Color", "#000000", "BGColor", "");
    }

    /** The booking whose book wid that is, on any account. */
    static JsonObject byWid(String wid) {
        for (BackendRoutes.Account account : BackendRoutes.accounts.values()) {
            for (JsonObject b : account.bookings) if (str(b, "Wid").equals(wid)) return b;
        }
        return null;
    }

    /** Ride reminders, by member phone, as the app sends them with the serial given here. */
    static final Map<String, java.util.List<JsonObject>> reminds = new ConcurrentHashMap<>();

    /** POST adds a member's reminder (answers its Sn), PUT replaces the one of that Sn, DELETE removes it (404 when unknown). */
    static String remind(BackendStandIn.Request request) {
        if (byPhone(request.param("Phone")) == null) {
            request.status = 400;
            return obj("Msg", "查無會員").toString();
        }
        java.util.List<JsonObject> list = reminds.computeIfAbsent(request.param("Phone"), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        JsonObject remind = request.json.has("Remind") && request.json.get("Remind").isJsonObject() ? request.json.getAsJsonObject("Remind") : null;
        if ("POST".equals(request.method) && remind != null) {
            int sn = seq.incrementAndGet();
            remind.addProperty("Sn", sn);
            list.add(remind);
            return obj("Sn", sn).toString();
        }
        String sn = request.param("Sn");
        for (JsonObject r : list) {
            if (!str(r, "Sn").equals(sn)) continue;
            list.remove(r);
            if ("PUT".equals(request.method) && remind != null) {
                remind.addProperty("Sn", Integer.parseInt(sn));
                list.add(remind);
            }
            return obj("Sn", sn).toString();
        }
        request.status = 404;
        return obj("Msg", "查無提醒").toString();
    }

    /** Quotes kept for a cancellation, by confirm id: the book wid. */
    static final Map<String, String> quotes = new ConcurrentHashMap<>();

    /**
     * Cancelling a booking: without a confirm id, the quote (free until LEAD_MINUTES before the
     * ride, a fee after that) under a new confirm id; with one, the booking is cancelled.
     */
    static String cancelFee(BackendStandIn.Request request) {
        String wid = request.param("wid");
        JsonObject b = byWid(wid);
        if (b == null || str(b, "WorkOrderStatus").equals("cancelCsrCust")) return obj("status", "ERR", "title", "查無可取消的預約").toString();
        String confirmId = request.param("confirmId");
        if (confirmId.isEmpty()) {
            long minutes;
            try {
                minutes = (new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(str(b, "DateTime")).getTime() - System.currentTimeMillis()) / 60_000;
            } catch (ParseException e) {
                minutes = 0;
            }
            int fee = minutes >= LEAD_MINUTES ? 0 : CANCEL_FEE;
            confirmId = "C" + seq.incrementAndGet();
            quotes.put(confirmId, wid);
            return obj("status", "OK", "confirmId", confirmId, "title", "取消預約", "fee", fee, "chargeRate", fee > 0 ? 100 : 0,
                    "message", fee > 0 ? "距預約時間不足 " + LEAD_MINUTES + " 分鐘，取消將收取 $" + fee : "現在取消不收費", "validSecond", 60,
                    "buttons", arr(obj("text", "確認取消", "key", "cancel", "link", ""))).toString();
        }
        if (!wid.equals(quotes.remove(confirmId))) return obj("status", "ERR", "title", "報價已失效，請重新取消").toString();
        b.addProperty("WorkOrderStatus", "cancelCsrCust");
        b.addProperty("State", "已取消");
        b.addProperty("CancelTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new java.util.Date()));
        b.addProperty("CancelReason", request.param("cancelReason"));
        b.addProperty("IsComplete", true);
        return obj("status", "OK", "title", "已取消預約", "message", "預約已取消").toString();
    }

    /** The airports' pick-up points; names in English unless the language asked is tw. */
    static String airportList(BackendStandIn.Request request) {
        JsonArray list = new JsonArray();
        for (String[] a : AIRPORTS) {
            list.add(obj("apName", "tw".equals(request.param("language")) ? a[0] : a[1] + (a[2].isEmpty() ? "" : " T" + a[2]), "apgps", a[3] + "," + a[4]));
        }
        return obj("airportList", list).toString();
    }

    /** The flights arriving on the date asked for (yyyy-MM-dd); a date that does not parse is 400. */
    static String flightList(BackendStandIn.Request request) {
        try {
            new SimpleDateFormat("yyyy-MM-dd").parse(request.param("Date"));
        } catch (ParseException e) {
            request.status = 400;
            return obj("Msg", "日期格式錯誤").toString();
        }
        JsonArray list = new JsonArray();
        for (String[] f : FLIGHTS) {
            String[] airport = AIRPORTS[Integer.parseInt(f[2])];
            list.add(obj("FlightNumber", f[0], "DepartureAirport", f[1], "DepartureTime", request.param("Date") + " " + f[3],
                    "ArrivalAirport", airport[1], "ArrivalTerminal", airport[2], "ArrivalTime", f[4]));
        }
        return obj("FlightList", list).toString();
    }
}
