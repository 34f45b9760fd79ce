/*
 * Routes of the backends' stand-in for booking rides later: the kinds of booking offered, the
 * estimate of a booking (kept under its fare id until it is booked), the booking itself (kept on
 * the member's account, where orderlist finds it), its detail, its passenger's ID number, a tip
 * added while it waits for a car, its cancellation (free until an hour before the ride, a fee after), the driver who takes it
 * and the ride's stages and sign bills, the airports and arriving flights an airport pick-up
 * is booked for, the chartered tours on sale and their bookings, and the fixed routes a partner
 * company's staff may book. Prices come from the straight-line distance between the stops, as a
 * taxi meter would roughly count them; a charter's from the hours booked, a tour's from its car
 * type and the extras chosen.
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
    /** Types and names (the name picks the tab the app shows) of the kinds of booking; the app shows the tour list on page 4. */
    static final String[][] KINDS = {
            {"AirportPickUp", "機場接機"}, {"AirportSeeOff", "機場送機"}, {"General", "預約叫車"}, {"Tour", "包車"},
            {"TourList", "旅遊行程"}, {"Delivery", "小件快送"},
    };
    /** The chartered tours on sale: serial, name, group, hours, price of the sedan, of the van; pick-up areas (serial, name). */
    static final String[][] TOURS = {
            {"11", "九份金瓜石一日遊", "北部", "8", "3600", "4500"}, {"12", "陽明山花季半日遊", "北部", "4", "2000", "2600"},
            {"21", "日月潭環湖一日遊", "中部", "10", "5200", "6400"},
    };
    static final String[][] TOUR_AREAS = {{"1", "臺北市"}, {"2", "新北市"}};
    static final String[] TOUR_CAR_TYPES = {"四人座轎車", "七人座休旅車"};
    static final int TOUR_CHILD_SEAT = 200;
    /** The partner company whose staff (numbers beginning with this) book its fixed routes: name, pick-up, drop-off. */
    static final String PARTNER_PREFIX = "0955";
    static final String[][] PARTNER_ROUTES = {{"總公司 → 板橋廠區", "臺北車站", "板橋車站"}, {"總公司 → 新竹廠區", "臺北車站", "新竹車站"}};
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
    /** The tips a booking waiting for a car may add. */
    static final int[] TIPS = {50, 100};
    static final int BASE_FARE = 85, FARE_PER_KM = 25, OTHER_FEE = 50, CANCEL_FEE = 100, CHARTER_HOUR_FARE = 500;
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
        routes.put("/api/v9.0/idcardnumber", RoutesBooking::idCardNumber);
        routes.put("/api/v9.0/orderaddtip", RoutesBooking::addTip);
        routes.put("/api/passgener/v1/GetAirportList", RoutesBooking::airportList);
        routes.put("/api/passgener/v1/GetFlightNumberList", RoutesBooking::flightList);
        routes.put("/ccapp/cgi/get.do/cancelReasonGet", r -> arr(obj("label", "行程有變"), obj("label", "叫到其他車"), obj("label", "其他", "isOther", true)).toString());
        routes.put("/ccapp/cgi/get.do/cancelFeeGet", RoutesBooking::cancelFee);
        routes.put("/api/v9.0/bookingremind", RoutesBooking::remind);
        routes.put("/api/v9.0/tourcreateorder", RoutesBooking::tourCreateOrder);
        routes.put("/api/v9.0/partnerroute", RoutesBooking::partnerRoutes);
        routes.put("/api/v9.0/bookingremind/list", r -> byPhone(r.param("Phone")) == null ? obj("Msg", "查無會員").toString()
                : obj("Reminds", reminds.getOrDefault(r.param("Phone"), new java.util.concurrent.CopyOnWriteArrayList<>())).toString());
    }

    /**
     * A member's kinds of booking with the pay methods (cash, and card for members; the company
     * signing for a holder of a company account); a guest gets
     * Msg. See-off bookings go to one of the airports, a charter is booked by the hour, the tour
     * kind sells TOURS, a delivery takes up to two midway stops, and a partner's staff see its
     * fixed routes on the general kind.
     */
    static String setting(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        if (account == null || account.guest()) return obj("Msg", "請先登入會員再預約").toString();
        JsonArray settings = new JsonArray();
        for (String[] kind : KINDS) {
            JsonArray pay = arr(payMethod("現金", 0));
            if (!kind[0].equals("Delivery")) pay.add(payMethod("信用卡", 1));
            if (RoutesPay.holdsSigning(request.param("Phone"))) pay.add(payMethod("企業簽單", 4));
            JsonObject setting = obj("Name", kind[1], "Types", kind[0], "PayMethod", pay,
                    "MidWaysCount", kind[0].equals("General") || kind[0].equals("Delivery") ? 2 : 0,
                    "OtherFees", arr(obj("Id", 1, "Name", "大型行李", "Price", OTHER_FEE)), "DisplayHour", kind[0].equals("Tour"),
                    "MsgTemplate", arr("請準時抵達", "行李較多"), "IsPartner", false,
                    "ShowPartnerRoute", kind[0].equals("General") && request.param("Phone").startsWith(PARTNER_PREFIX), "ShowB330UI", false);
            if (kind[0].equals("AirportSeeOff")) {
                JsonArray airports = new JsonArray();
                for (String[] a : AIRPORTS) airports.add(obj("Name", a[0], "Address", a[0], "Latitude", Double.parseDouble(a[3]), "Longitude", Double.parseDouble(a[4])));
                setting.add("OffLocation", airports);
            }
            if (kind[0].equals("Tour")) setting.add("Hours", arr(obj("Hours", 4), obj("Hours", 8)));
            if (kind[0].equals("TourList")) setting.add("TourTravel", tours());
            if (kind[0].equals("Delivery")) setting.addProperty("DeliveryNote", "每件限 20 公斤以內");
            settings.add(setting);
        }
        return obj("Settings", settings).toString();
    }

    /** TOURS as the tour kind lists them, each with what booking it takes: car types (with the bags each takes per passenger count), extras and pick-up areas. */
    static JsonArray tours() {
        JsonArray tours = new JsonArray();
        for (String[] t : TOURS) {
            JsonArray carTypes = new JsonArray();
            for (int i = 0; i < TOUR_CAR_TYPES.length; i++) {
                JsonObject limit = new JsonObject();
                int seats = i == 0 ? 4 : 7;
                for (int p = 0; p <= 8; p++) limit.addProperty(String.valueOf(p), Math.max(0, seats - p + 1));
                carTypes.add(obj("Id", i + 1, "Name", TOUR_CAR_TYPES[i], "Content", "至多 " + seats + " 人", "Price", t[4 + i], "PackageLimit", limit));
            }
            JsonArray areas = new JsonArray();
            for (String[] a : TOUR_AREAS) areas.add(obj("Name", a[1], "AddressSn", Integer.parseInt(a[0])));
            tours.add(obj("Sn", Integer.parseInt(t[0]), "Name", t[1], "TourGroup", t[2], "TourHour", Integer.parseInt(t[3]), "Price", t[4],
                    "ImageList", arr(), "DescContent", arr(obj("Title", "行程", "Content", t[1] + "，共 " + t[3] + " 小時")),
                    "OrderInformation", obj("Name", t[1], "CarTypes", carTypes, "OtherFees", arr(obj("Id", 1, "Name", "兒童安全座椅", "Price", TOUR_CHILD_SEAT)),
                            "OnAddress", areas)));
        }
        return tours;
    }

    /**
     * Books a tour: the member, the tour, its car type and pick-up area must be known, the time
     * not past and the price the tour's for that car plus the extras asked for; the booking is
     * kept on the account like any other. Else Msg.
     */
    static String tourCreateOrder(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        String[] tour = null;
        for (String[] t : TOURS) if (t[0].equals(request.param("TourSn"))) tour = t;
        int car = (int) num(request.json, "CarTypeId");
        int price = tour == null || car < 1 || car > TOUR_CAR_TYPES.length ? -1 : Integer.parseInt(tour[3 + car]);
        JsonElement fees = request.json.get("OtherFeeList");
        if (price >= 0 && fees != null && fees.isJsonArray()) price += TOUR_CHILD_SEAT * fees.getAsJsonArray().size();
        String area = null;
        for (String[] a : TOUR_AREAS) if (a[0].equals(request.param("OnAddressSn"))) area = a[1];
        JsonElement on = request.json.get("OnAddress");
        String when = request.param("BookingTime").trim();
        boolean past;
        try {
            past = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(when).getTime() < System.currentTimeMillis() - 60_000L;
        } catch (ParseException e) {
            past = true;
        }
        String problem = account == null ? "查無會員" : tour == null || price < 0 ? "查無此行程" : area == null || on == null || !on.isJsonObject() ? "請選擇上車地點"
                : past ? "預約時間有誤" : price != (int) num(request.json, "Price") ? "金額有誤，請重新預約" : null;
        if (problem != null) return obj("Msg", problem).toString();
        JsonObject at = on.getAsJsonObject();
        String place = str(at, "full").isEmpty() ? str(at, "address") : str(at, "full");
        int id = seq.incrementAndGet();
        account.bookings.add(obj("Id", id, "Type", "TourList", "TypeString", tour[1], "State", "等待派車", "Wid", "B" + id, "WorkOrderStatus", "query", "DateTime", when,
                "OnLocation", place, "OnLocationLatitude", num(at, "latitude"), "OnLocationLongitude", num(at, "longitude"),
                "OffLocation", tour[1], "OffLocationLatitude", num(at, "latitude"), "OffLocationLongitude", num(at, "longitude"),
                "Name", request.param("User"), "ContactName", request.param("User"), "ContactPhone", request.param("CustomerPhone"),
                "PassengersNumber", (int) num(request.json, "PassengerNum"), "PayUI", (int) num(request.json, "PayUi"), "Amt", String.valueOf(price),
                "Tip", "0", "CarTypeId", String.valueOf(car), "CarType", TOUR_CAR_TYPES[car - 1], "TourSn", tour[0], "Area", area, "IsComplete", false, "IsExpired", false));
        return obj("IsOK", true, "Id", id, "alert", obj("Message", "包車預約成功：" + tour[1], "ButtonText", "查看預約", "Action", "CheckOrder")).toString();
    }

    /** The partner company's fixed routes, for its staff only (else Msg). */
    static String partnerRoutes(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        if (account == null || !request.param("Phone").startsWith(PARTNER_PREFIX)) return obj("Msg", "您不是合作企業的員工，無固定路線可預約").toString();
        JsonArray routes = new JsonArray();
        for (String[] r : PARTNER_ROUTES) routes.add(obj("Name", r[0], "OnAddr", r[1], "OffAddr", r[2]));
        return obj("Routes", routes).toString();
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
        boolean delivery = "Delivery".equals(request.param("Type"));
        for (JsonElement stop : stops) {
            if (problem == null && delivery && str(stop.getAsJsonObject(), "Phone").isEmpty()) {
                problem = "請填寫每一站收件人的電話";
            }
        }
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
        // a charter is priced by the hours booked, not by the way
        int price = "Tour".equals(request.param("Type")) ? CHARTER_HOUR_FARE * (int) num(request.json, "Hours") : BASE_FARE + (int) Math.round(km * FARE_PER_KM);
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
        for (int i = 0; delivery && i < stops.size(); i++) {
            JsonObject stop = stops.get(i).getAsJsonObject();
            rows.add(obj("Title", i == 0 ? "寄件人" : "收件人", "Content", str(stop, "Contact") + " " + str(stop, "Phone") + " " + str(stop, "Address") + str(stop, "Floor"), "Color", "#000000"));
        }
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
        JsonObject idRow = row("乘客身分證", str(b, "IdCardNumber").isEmpty() ? "未填寫" : str(b, "IdCardNumber"));
        if (!str(b, "WorkOrderStatus").equals("cancelCsrCust")) {
            idRow.add("Button", obj("Display", "編輯", "Color", "#1E88E5", "Action", "EditIdCardNumber",
                    "Alert", obj("Message", "請填寫乘客的身分證或居留證號碼，供司機核對乘客")));
        }
        JsonObject onRow = row("上車地點", str(b, "OnLocation"));
        // an airport pick-up's place has the guide to it: the terminal's map or walking there
        if (str(b, "Type").equals("AirportPickUp")) onRow.add("Button", obj("Display", "上車指引", "Color", "#1E88E5", "Action", "Guide"));
        // the fare is paid in the app once the ride is done; the sign bills the driver took are shown from their row
        JsonObject fareRow = row("車資", "$" + str(b, "Amt"));
        if (num(b, "DriverState") == 6) fareRow.add("Button", obj("Display", "付款", "Color", "#1E88E5", "Action", "Pay", "Value", str(b, "Amt")));
        JsonArray rows = arr(row("訂單狀態", str(b, "State")), onRow, row("下車地點", str(b, "OffLocation")), row("預約時間", str(b, "DateTime")),
                fareRow, row("小費", "$" + (int) num(b, "Tip")), idRow);
        if (b.has("Signbill")) {
            JsonObject signRow = row("簽單", b.getAsJsonArray("Signbill").size() + " 張");
            signRow.add("Button", obj("Display", "查看", "Color", "#1E88E5", "Action", "Photo", "Signbill", b.get("Signbill")));
            rows.add(signRow);
        }
        int driving = (int) num(b, "DriverState");
        return obj("WorkOrderStatus", str(b, "WorkOrderStatus"), "TipShow", obj("TipTitle", "加價小費", "TipDesc", "加價可提高派車機會", "TipSelection", arr(TIPS[0], TIPS[1])),
                "Display", obj("TextArray", rows),
                "OrderData", obj("Id", str(b, "Id"), "Wid", str(b, "Wid"), "OrderType", str(b, "Type"), "State", str(b, "State"), "UseTime", useTime(str(b, "DateTime")),
                        "OnLocation", str(b, "OnLocation"), "OnLocationLatitude", num(b, "OnLocationLatitude"), "OnLocationLongitude", num(b, "OnLocationLongitude"),
                        "OffLocation", str(b, "OffLocation"), "OffLocationLatitude", num(b, "OffLocationLatitude"), "OffLocationLongitude", num(b, "OffLocationLongitude"),
                        "Tip", (int) num(b, "Tip"), "CarType", str(b, "CarType"), "CancelTime", str(b, "CancelTime"), "IdCardNumber", str(b, "IdCardNumber"),
                        "Mid", str(b, "Mid"), "MVPN", str(b, "Mvpn"), "Carid", str(b, "Carid"), "CarColor", str(b, "CarColor"),
                        "DriverName", str(b, "DriverName"), "CarBrand", str(b, "CarBrand"), "DrvChatRoom", driving >= 2 && driving <= 5)).toString();
    }

    /** A booking's time (yyyy/MM/dd HH:mm) in the order data's form, yyyy-MM-dd'T'HH:mm:ss; "" when it has none. */
    static String useTime(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(dateTime));
        } catch (ParseException e) {
            return "";
        }
    }

    /** Changes the tip of a member's booking still waiting for a car to one of TIPS (or none), the fare changing with it. */
    static String addTip(BackendStandIn.Request request) {
        JsonObject b = booking(byPhone(request.param("Phone")), request.param("Type"), request.param("Id"));
        if (b == null || !str(b, "WorkOrderStatus").equals("query")) return obj("IsOK", false, "alert", obj("Title", "加價小費", "Message", "此預約無法加價", "ButtonText", "確定")).toString();
        int tip = Integer.parseInt(request.param("Tip").isEmpty() ? "0" : request.param("Tip"));
        if (tip != 0 && tip != TIPS[0] && tip != TIPS[1]) return obj("IsOK", false, "alert", obj("Title", "加價小費", "Message", "小費金額錯誤", "ButtonText", "確定")).toString();
        synchronized (b) { // the same request sent twice at once changes the fare once
            b.addProperty("Amt", String.valueOf(Integer.parseInt(str(b, "Amt")) - (int) num(b, "Tip") + tip));
            b.addProperty("Tip", String.valueOf(tip));
        }
        return obj("IsOK", true, "Id", str(b, "Id"), "alert", obj("Title", "加價小費", "Message", tip > 0 ? "已加價 $" + tip : "已取消加價", "ButtonText", "確定")).toString();
    }

    /** Sets the passenger's ID card number of a member's booking (by id, of any type) that is not cancelled. */
    static String idCardNumber(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        if (account != null) {
            for (JsonObject b : account.bookings) {
                if (!str(b, "Id").equals(request.param("BookingId"))) continue;
                if (str(b, "WorkOrderStatus").equals("cancelCsrCust")) return obj("Success", false, "Message", "預約已取消").toString();
                if (!request.param("IdCardNumber").matches("[A-Z][A-Z0-9]\\d{8}")) return obj("Success", false, "Message", "證號格式錯誤").toString();
                b.addProperty("IdCardNumber", request.param("IdCardNumber"));
                return obj("Success", true).toString();
            }
        }
        return obj("Success", false, "Message", "查無訂單").toString();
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

    /** What a booking's ride is at, by the state a driver moves it to (2 taken ... 6 done): its work order status and state. */
    static final String[][] DRIVER_STAGES = {{"pickNotGo", "已派車"}, {"pickGo", "司機前往中"}, {"pickArrive", "司機已抵達"}, {"pickup", "載客中"}, {"delivered", "已完成"}};

    /**
     * The drivers' side of bookings, laid over the routes of taxi works (so registered after
     * them), which get every other work: the driver route takes a booking by its book wid and
     * moves it as a taxi work, and the talk backend gives the number of a booking's driver.
     */
    static void registerDriverSide(Map<String, Function<BackendStandIn.Request, String>> routes) {
        Function<BackendStandIn.Request, String> move = routes.get("/drvapi/v1/work/state"), talk = routes.get("/talkdc/Talkdc.php");
        routes.put("/drvapi/v1/work/state", r -> byWid(r.param("work_id")) == null ? move.apply(r) : driverMove(r));
        routes.put("/talkdc/Talkdc.php", r -> byWid(r.param("Wid")) == null ? talk.apply(r) : driverPhone(r));
    }

    /**
     * A driver moves a booking forward, as a taxi work: taking it (state 2) gives it the taxi
     * parked nearest its pickup; 3 to 6 go on to the end of the ride. A photo sent with a state
     * (photo, its address) is kept as a sign bill of that stage.
     */
    static String driverMove(BackendStandIn.Request request) {
        JsonObject b = byWid(request.param("work_id"));
        int to = Integer.parseInt(request.param("state")), from = (int) num(b, "DriverState");
        if (str(b, "WorkOrderStatus").equals("cancelCsrCust") || to <= from || to < 2 || to > 6) return BackendRoutes.error("409", "預約狀態 " + from + " 不能改為 " + to);
        synchronized (b) {
            if (from == 0) {
                JsonObject car = RoutesTaxi.carNear(num(b, "OnLocationLatitude"), num(b, "OnLocationLongitude"));
                b.addProperty("Mid", str(car, "mid"));
                b.addProperty("Mvpn", str(car, "carid"));
                b.addProperty("Carid", str(car, "carid"));
                b.addProperty("CarColor", str(car, "car_color"));
                b.addProperty("DriverName", str(car, "applicant") + str(car, "given_name"));
                b.addProperty("CarBrand", str(car, "car_brand"));
            }
            b.addProperty("DriverState", to);
            b.addProperty("WorkOrderStatus", DRIVER_STAGES[to - 2][0]);
            b.addProperty("State", DRIVER_STAGES[to - 2][1]);
            if (!request.param("photo").isEmpty()) {
                if (!b.has("Signbill")) b.add("Signbill", new JsonArray());
                b.getAsJsonArray("Signbill").add(obj("Status", DRIVER_STAGES[to - 2][0], "StatusString", DRIVER_STAGES[to - 2][1],
                        "PictureList", arr(obj("Wid", str(b, "Wid"), "Phone", str(b, "ContactPhone"), "ImgPath", request.param("photo"),
                                "MVPN", str(b, "Mvpn"), "CreateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new java.util.Date())))));
            }
        }
        return obj("status", "OK", "work_id", str(b, "Wid"), "state", to).toString();
    }

    /** The number that reaches a booking's driver, from its taking until the rider is dropped. */
    static String driverPhone(BackendStandIn.Request request) {
        JsonObject b = byWid(request.param("Wid"));
        int state = (int) num(b, "DriverState");
        if (state < 2 || state > 5 || booking(byPhone(request.param("Phone")), str(b, "Type"), str(b, "Id")) != b) {
            return obj("Dialnolist", new JsonArray(), "Hint", "查無司機").toString();
        }
        return obj("Dialnolist", arr(obj("btnTitle", "撥打司機 " + str(b, "Carid"), "phone", "0277" + str(b, "Carid").substring(4))),
                "Hint", "以代轉號碼撥給司機，雙方號碼不外流").toString();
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
        synchronized (list) { // the same change sent twice at once leaves one reminder of that Sn
            for (JsonObject r : list) {
                if (!str(r, "Sn").equals(sn)) continue;
                list.remove(r);
                if ("PUT".equals(request.method) && remind != null) {
                    remind.addProperty("Sn", Integer.parseInt(sn));
                    list.add(remind);
                }
                return obj("Sn", sn).toString();
            }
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
