/*
 * Routes of the backends' stand-in for the calls the home screens make on start: the member's
 * works (dispatches) and bookings, the ad placements and title-bar images (the operator
 * publishes them here; taps and shows are counted per ad), the car-pool tutorial, the update
 * alert, and the map services (reverse geocoding, geocoding, nearby places, cars around),
 * which answer from a small table of Taiwanese landmarks and the taxis parked near them.
 */
package standin;

import static standin.BackendRoutes.arr;
import static standin.BackendRoutes.byPhone;
import static standin.BackendRoutes.error;
import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

final class BackendRoutesStart {
    /** name, city, district, street and number, postal code, lat, lng */
    static final String[][] PLACES = {
            {"臺北車站", "臺北市", "中正區", "北平西路", "3號", "100", "25.047924", "121.517081"},
            {"台北101", "臺北市", "信義區", "信義路五段", "7號", "110", "25.033964", "121.564468"},
            {"國立臺灣大學", "臺北市", "大安區", "羅斯福路四段", "1號", "106", "25.017341", "121.539752"},
            {"臺北松山機場", "臺北市", "松山區", "敦化北路", "340-9號", "105", "25.069000", "121.552200"},
            {"板橋車站", "新北市", "板橋區", "縣民大道二段", "7號", "220", "25.014300", "121.463800"},
            {"桃園國際機場", "桃園市", "大園區", "航站南路", "9號", "337", "25.079700", "121.234200"},
            {"新竹車站", "新竹市", "東區", "中華路二段", "445號", "300", "24.801600", "120.971700"},
            {"臺中車站", "臺中市", "中區", "台灣大道一段", "1號", "400", "24.137200", "120.686900"},
            {"臺南車站", "臺南市", "東區", "北門路二段", "4號", "701", "22.997100", "120.212600"},
            {"高雄車站", "高雄市", "三民區", "建國二路", "318號", "807", "22.639400", "120.302500"},
    };
    static final int LATEST_APP_VERSION = 1;
    /** The published ads by placement (before_ride, after_ride, booking), each a phase's list by phase name. */
    static final Map<String, JsonObject> ads = new ConcurrentHashMap<>();
    /** The published title-bar images: main_url for the ride screens, other_url for the others. */
    static final JsonObject titleBar = obj("main_url", "", "other_url", "");
    /** The shows and taps the app reported, by ad id: a count per action. */
    static final Map<String, JsonObject> adEvents = new ConcurrentHashMap<>();
    static final AtomicInteger workSeq = new AtomicInteger(1000);

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/ccapp/cgi/get.do/widListGetV1", BackendRoutesStart::workList);
        routes.put("/ccapp/cgi/get.do/widDispatch", BackendRoutesStart::dispatch);
        routes.put("/ccapp/cgi/get.do/stopTimeGet", BackendRoutesStart::stopTime);
        routes.put("/ccapp/cgi/get.do/homePageModeLog", BackendRoutesStart::homePageMode);
        routes.put("/ccapp/cgi/get.do/updateAlertGet", BackendRoutesStart::updateAlert);
        routes.put("/api/v9.0/orderlist", BackendRoutesStart::bookingList);
        for (String placement : new String[]{"before_ride", "after_ride", "booking"}) {
            routes.put("/api/v2/advertisement/" + placement, r -> advertisement(r, placement));
        }
        routes.put("/api/v2/advertisement/titlebar", r -> {
            synchronized (titleBar) {
                JsonObject reply = titleBar.deepCopy();
                reply.addProperty("app_type", r.param("app_type"));
                return reply.toString();
            }
        });
        routes.put("/api/v2/advertisement/publish", BackendRoutesStart::publishAd);
        routes.put("/AdPublish/AdClickEvent.ashx", BackendRoutesStart::adEvent);
        routes.put("/AdPublish/AdReport.ashx", r -> adEvents.getOrDefault(r.param("newAdId"), new JsonObject()).toString());
        routes.put("/api/v2/tutorial/carpool", BackendRoutesStart::carpoolTutorial);
        routes.put("/api/geocoder/v4.0/reverse", BackendRoutesStart::reverse);
        routes.put("/api/place/v4.0/nearby", BackendRoutesStart::nearby);
        routes.put("/api/geocoder/v4.0/geocode", BackendRoutesStart::geocode);
        routes.put("/ccapp/cgi/get.do/carListGet", BackendRoutesStart::carList);
        routes.put("/websp/websp.php", BackendRoutesStart::websp);
        routes.put("/zendesk/login", BackendRoutesStart::zendeskLogin);
    }

    /** The member's works: none gives widNotFound, else each work's id, state and read-only flag. */
    static String workList(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (account == null || account.works.isEmpty()) return obj("state", "-1", "evtId", "widNotFound").toString();
        JsonArray dispatches = new JsonArray();
        for (JsonObject work : account.works) {
            dispatches.add(obj("work_id", work.get("work_id"), "state", work.get("state"), "readonly", work.get("readonly")));
        }
        return obj("status", "OK", "state", "0", "dispatches", dispatches).toString();
    }

    /** Calls a car: one new work (state 0, waiting for a driver) per car asked for, with the coupon it is called with; a guest may call too. */
    static String dispatch(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (account == null) return error("201", "查無會員");
        if (!request.json.has("points") || request.json.getAsJsonArray("points").size() == 0) return error("301", "請輸入上車地點");
        int count = Math.max(1, Integer.parseInt(request.param("car_count").isEmpty() ? "1" : request.param("car_count")));
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject work = obj("work_id", "W" + workSeq.incrementAndGet(), "state", "0", "readonly", "0",
                    "bfleet_id", request.param("bfleet_id"), "points", request.json.get("points"), "coupon", request.param("coupon"),
                    // a call made for someone else (call_agent "1") is kept so with its works
                    "agent", "1".equals(request.param("call_agent")) ? "1" : "0",
                    "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // a fixed-fare call keeps its quote, which the work's detail gives back
            if (request.json.has("fixFare") && request.json.getAsJsonObject("fixFare").has("uuid")) work.add("fixFare", request.json.get("fixFare"));
            account.works.add(work);
            list.add(obj("work_id", work.get("work_id")));
        }
        return obj("status", "OK", "work_list", list, "msg", "派車中").toString();
    }

    /**
     * The stored procedures of the web gateway, told apart by exec_spid: QryCoupon gives the
     * member's coupons (none are issued here) under a stamp that changes with them ("2": the
     * app's copy is current); WidDetail the times of a work.
     */
    static String websp(BackendStandIn.Request request) {
        switch (request.param("exec_spid")) {
            case "QryCoupon": {
                BackendRoutes.Account account = byPhone(request.param("memid"));
                if (account == null) return obj("Api_ret", 0, "Msg", "查無會員").toString();
                String stamp = "S" + account.coupons.size();
                boolean current = stamp.equals(request.param("refresh_stampid"));
                return obj("Api_ret", 1, "payload", obj("stampid", stamp, "sp_retid", current ? "2" : "1",
                        "pkt_json", current ? new JsonArray() : BackendRoutes.json(account.coupons))).toString();
            }
            case "WidDetail":
                for (BackendRoutes.Account account : BackendRoutes.accounts.values()) {
                    for (JsonObject work : account.works) {
                        if (work.get("work_id").getAsString().equals(request.param("wid"))) {
                            return obj("Api_ret", 1, "payload", obj("createTime", work.get("createTime"), "donetime", BackendRoutes.str(work, "time6"), "actualtime", BackendRoutes.str(work, "time4"),
                                    "customertime", BackendRoutes.str(work, "time5"), "customertime2", BackendRoutes.str(work, "time6"), "cust_cancel_tm", "", "drv_giveup_tm", "")).toString();
                        }
                    }
                }
                return obj("Api_ret", 0, "Msg", "查無工單").toString();
            default:
                request.status = 404;
                return obj("Api_ret", 0, "Msg", "unknown exec_spid " + request.param("exec_spid")).toString();
        }
    }

    /** Help-desk sign-in (a plain stand-in): a known customer id gets a JWT naming it, others Status 1. */
    static String zendeskLogin(BackendStandIn.Request request) {
        BackendRoutes.Account account = BackendRoutes.byCustId(request.param("CustId"));
        if (account == null) return obj("Status", "1", "Token", "", "cust_id", request.param("CustId")).toString();
        return obj("Status", "0", "Token", RoutesSupport.jwt(account.custId),
                "cust_id", account.custId).toString();
    }

    /** Until when the member may not call (after no-shows or cancels): none are recorded here. */
    static String stopTime(BackendStandIn.Request request) {
        if (byPhone(request.param("phone")) == null) return error("201", "查無會員");
        return obj("status", "OK", "noshow_stop_time", 0, "cancel_stop_time", 0, "latecancel_stop_time", 0).toString();
    }

    static String homePageMode(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (account == null) return error("201", "查無會員");
        account.log.put("home_page_mode", request.param("mode"));
        return obj("status", "OK", "mode", request.param("mode")).toString();
    }

    /** An app older than the latest version gets an alert with an update button; a current one none. */
    static String updateAlert(BackendStandIn.Request request) {
        String version = request.param("version");
        boolean old = !version.isEmpty() && Integer.parseInt(version) < LATEST_APP_VERSION;
        JsonObject reply = obj("status", "OK", "Content", old ? "有新版本可以更新" : "");
        if (old) reply.add("ButtonList", arr(obj("Text", "立即更新", "Target", "http://apk.downloads.example:40045/download/callCar.apk"),
                obj("Text", "稍後再說", "Target", "")));
        return reply.toString();
    }

    /** The member's bookings, split into those in progress and the finished ones. */
    static String bookingList(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("Phone"));
        if (account == null) return obj("Msg", "查無會員").toString();
        JsonArray processing = new JsonArray(), history = new JsonArray();
        for (JsonObject booking : account.bookings) {
            (booking.has("IsComplete") && booking.get("IsComplete").getAsBoolean() ? history : processing).add(booking);
        }
        return obj("Processing", processing, "History", history).toString();
    }

    /**
     * A placement's ads, each phase's list as published, under a version that changes with each
     * ad published there; "updated" tells the app whether its cached version is old.
     */
    static String advertisement(BackendStandIn.Request request, String placement) {
        JsonObject phases = ads.getOrDefault(placement, new JsonObject());
        synchronized (phases) {
            int count = 0;
            for (String phase : phases.keySet()) count += phases.getAsJsonArray(phase).size();
            String version = String.valueOf(count + 1);
            return obj("referLevel", request.param("ReferLevel"), "version", version,
                    "updated", !version.equals(request.param("Version")), "advertisement_data", phases.deepCopy()).toString();
        }
    }

    /**
     * The operator's ad back office: publishes an ad (its name, url, format, action) to a phase
     * of a placement, where it gets a new ad id; placement "titlebar" sets the title-bar images.
     */
    static String publishAd(BackendStandIn.Request request) {
        String placement = request.param("placement");
        if ("titlebar".equals(placement)) {
            synchronized (titleBar) {
                for (String key : new String[]{"main_url", "other_url"}) titleBar.addProperty(key, request.param(key));
                return titleBar.toString();
            }
        }
        if (!List.of("before_ride", "after_ride", "booking").contains(placement) || request.param("phase").isEmpty()
                || !request.json.has("ad")) {
            request.status = 400;
            return error("400", "請指定版位、階段與廣告");
        }
        JsonObject phases = ads.computeIfAbsent(placement, k -> new JsonObject());
        synchronized (phases) {
            JsonObject ad = request.json.getAsJsonObject("ad").deepCopy();
            ad.addProperty("newAdId", "AD" + workSeq.incrementAndGet());
            if (!phases.has(request.param("phase"))) phases.add(request.param("phase"), new JsonArray());
            phases.getAsJsonArray(request.param("phase")).add(ad);
            return obj("status", "OK", "newAdId", ad.get("newAdId")).toString();
        }
    }

    /** Counts a show or a tap of a published ad (404 for an ad id never published). */
    static String adEvent(BackendStandIn.Request request) {
        String id = request.param("newAdId"), action = request.param("action");
        boolean published = false;
        for (JsonObject phases : ads.values()) {
            synchronized (phases) {
                for (String phase : phases.keySet()) {
                    for (var ad : phases.getAsJsonArray(phase)) published |= id.equals(BackendRoutes.str(ad.getAsJsonObject(), "newAdId"));
                }
            }
        }
        if (!published || action.isEmpty()) {
            request.status = 404;
            return error("404", "查無廣告");
        }
        JsonObject counts = adEvents.computeIfAbsent(id, k -> new JsonObject());
        synchronized (counts) {
            counts.addProperty(action, (counts.has(action) ? counts.get(action).getAsInt() : 0) + 1);
            return obj("status", "OK", "newAdId", id, action, counts.get(action)).toString();
        }
    }

    /** The picture tutorial of signing car-pools: one page per step, each opening its help page in the app. */
    static String carpoolTutorial(BackendStandIn.Request request) {
        if (!BackendRoutes.APP_TYPE.equals(request.param("app_type"))) return obj("gallery", new JsonArray()).toString();
        String[] steps = {"建立共乘", "掃描加入", "分攤車資"};
        JsonArray gallery = new JsonArray();
        for (int i = 0; i < steps.length; i++) {
            gallery.add(obj("name", steps[i], "img_url", "https://api.service.example/tutorial/carpool" + (i + 1) + ".png", "mode", "4",
                    "link", "https://www.taxi-service.example/" + BackendRoutes.APP_TYPE + "/carpool#step" + (i + 1)));
        }
        return obj("gallery", gallery).toString();
    }

    static double[] location(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Metres between two points (equirectangular, close enough at city scale). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    static double distance(String[] place, double[] at) {
        return distance(at[0], at[1], Double.parseDouble(place[6]), Double.parseDouble(place[7]));
    }

    /** A place as the app's Address parser reads it, at the given point (its own when null). */
    static JsonObject address(String[] place, double[] at) {
        boolean near = at == null || distance(place, at) < 200;
        String street = at == null || distance(place, at) < 5000 ? place[3] : "";
        String number = near ? place[4] : "";
        String text = place[1] + place[2] + street + number;
        return obj("AddressComponent", obj("PostalCode", place[5], "City", place[1], "CityArea", place[2], "Street", street, "StreetNumber", number),
                "Location", obj("Lat", at == null ? Double.parseDouble(place[6]) : at[0], "Lng", at == null ? Double.parseDouble(place[7]) : at[1]),
                "Address", text, "Full", text, "Name", near ? place[0] : "", "Visible", true, "Precise", near ? "1" : "0");
    }

    /** Places by distance from a point. */
    static List<String[]> byDistance(double[] at) {
        List<String[]> list = new ArrayList<>(List.of(PLACES));
        list.sort(Comparator.comparingDouble(p -> distance(p, at)));
        return list;
    }

    /** The address at a point: the nearest place's city and district (street within 5 km, number within 200 m), and the places within 1 km. */
    static String reverse(BackendStandIn.Request request) {
        double[] at = location(request.param("Location"));
        List<String[]> places = byDistance(at);
        JsonObject reply = address(places.get(0), at);
        JsonArray nearby = new JsonArray();
        for (String[] place : places) if (distance(place, at) < 1000) nearby.add(address(place, null));
        reply.add("Nearby", nearby);
        return reply.toString();
    }

    /** The places within Radius metres of Location, nearest first, at most Size of them. */
    static String nearby(BackendStandIn.Request request) {
        double[] at = location(request.param("Location"));
        double radius = Double.parseDouble(request.param("Radius").isEmpty() ? "500" : request.param("Radius"));
        int size = Integer.parseInt(request.param("Size").isEmpty() ? "5" : request.param("Size"));
        JsonArray results = new JsonArray();
        for (String[] place : byDistance(at)) {
            if (distance(place, at) > radius || results.size() >= size) break;
            JsonObject address = address(place, null);
            results.add(obj("Name", place[0], "Address", address.get("Address"), "Location", address.get("Location"),
                    "NextUrl", "https://maps.service.example/api/geocoder/v4.0/geocode?Address=" + URLEncoder.encode(place[0], StandardCharsets.UTF_8)));
        }
        return obj("Results", results).toString();
    }

    /** The place whose name or address holds the text asked for (404 when none does). */
    static String geocode(BackendStandIn.Request request) {
        String text = request.param("Address").replace("台", "臺");
        for (String[] place : PLACES) {
            String name = place[0].replace("台", "臺"), address = place[1] + place[2] + place[3] + place[4];
            if (!text.isEmpty() && (name.contains(text) || text.contains(name) || text.contains(address))) {
                JsonObject reply = address(place, null);
                return reply.toString();
            }
        }
        request.status = 404;
        return error("404", "查無地址");
    }

    /**
     * The taxis within 3 km: three are parked around each place, of fleet "1"; as many as there
     * are works past waiting (state other than 0) show as busy (state 1).
     */
    static String carList(BackendStandIn.Request request) {
        double lat = Double.parseDouble(request.param("lat")), lng = Double.parseDouble(request.param("lng"));
        String fleet = request.param("bfleet_id");
        JsonArray cars = new JsonArray();
        if (fleet.isEmpty() || "1".equals(fleet)) {
            int busy = 0;
            for (BackendRoutes.Account account : BackendRoutes.accounts.values()) {
                for (JsonObject work : account.works) if (!"0".equals(work.get("state").getAsString())) busy++;
            }
            for (String[] place : PLACES) {
                for (int i = 0; i < 3; i++) {
                    double carLat = Double.parseDouble(place[6]) + 0.002 * Math.cos(i * 2.1);
                    double carLng = Double.parseDouble(place[7]) + 0.002 * Math.sin(i * 2.1);
                    if (distance(lat, lng, carLat, carLng) > 3000) continue;
                    cars.add(obj("lat", carLat, "lng", carLng, "state", busy-- > 0 ? "1" : "0"));
                }
            }
        }
        return obj("status", "OK", "cars", cars).toString();
    }
}
