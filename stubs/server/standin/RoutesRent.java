/*
 * Routes of the backends' stand-in for the car rental (rent.api.example sign-in, the rental
 * customer API, the bridge record) and the designated-driver API (twdd-api.example). Rental
 * members are kept by phone: the uuid check hands out an auth token for a phone, sign-in turns a
 * registered phone's auth token into an access token, and every customer call finds its member by
 * that bearer token (401 without one). The cars are a stock kept here; searches filter and sort it.
 * Designated-driver tasks are kept by work id, their state moved on by the calls made for them.
 */
package standin;

import static standin.BackendRoutes.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

final class RoutesRent {
    private RoutesRent() { }

    /** A rental member: its profile (the /v5/user fields) and its bridge record (cards, documents, favourite cars). */
    static final class Renter {
        final String userId;
        final JsonObject profile = new JsonObject();
        final JsonObject bridge = obj("CreditPay", new JsonArray(), "StockFavorite", new JsonArray());

        Renter(String userId) {
            this.userId = userId;
        }

        synchronized boolean favorite(int carId) {
            return bridge.getAsJsonArray("StockFavorite").contains(BackendRoutes.json(carId));
        }
    }

    /** A car of the stock: shop, region, pick-up place, daily price, seats, year. */
    static final class Car {
        final int id, price, seat, year;
        final String name, shop, region, place;
        final double lat, lng;

        Car(int id, String name, String shop, String region, String place, double lat, double lng, int price, int seat, int year) {
            this.id = id;
            this.name = name;
            this.shop = shop;
            this.region = region;
            this.place = place;
            this.lat = lat;
            this.lng = lng;
            this.price = price;
            this.seat = seat;
            this.year = year;
        }
    }

    static final Map<String, Renter> renters = new ConcurrentHashMap<>();
    static final Map<String, String> authTokens = new ConcurrentHashMap<>(), accessTokens = new ConcurrentHashMap<>();
    static final List<Car> stock = new CopyOnWriteArrayList<>();
    static final AtomicInteger seq = new AtomicInteger(100);

    static {
        stock.add(new Car(1, "Toyota Altis", "台北車站租車", "北部", "台北車站", 25.047924, 121.517081, 1800, 5, 2021));
        stock.add(new Car(2, "Toyota Sienta", "台北車站租車", "北部", "台北車站", 25.047924, 121.517081, 2400, 7, 2022));
        stock.add(new Car(3, "Honda Fit", "板橋租車", "北部", "板橋車站", 25.014, 121.4637, 1500, 5, 2019));
        stock.add(new Car(4, "Nissan Kicks", "台中高鐵租車", "中部", "台中高鐵站", 24.1121, 120.6158, 2000, 5, 2023));
    }

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/api/Passenger/VerifyUuid", RoutesRent::verifyUuid);
        routes.put("/api/Passenger/SignIn", RoutesRent::signIn);
        routes.put("/api/Passenger/Register", RoutesRent::registerRenter);
        routes.put("/api/v5/app/home", r -> withRenter(r, RoutesRent::home));
        routes.put("/api/v5/user", r -> withRenter(r, RoutesRent::user));
        routes.put("/api/v5/bridge", r -> withRenter(r, RoutesRent::bridge));
        routes.put("/api/v5/cars", r -> withRenter(r, RoutesRent::searchCars));
        routes.put("/api/v5/cars/grouped", r -> withRenter(r, RoutesRent::searchCarsGrouped));
        routes.put("/vendor/v2/gateway/task/trail", RoutesRent::trail);
        routes.put("/vendor/v2/gateway/task/markup", RoutesRent::markup);
        routes.put("/vendor/v2/gateway/member/habits", r -> vendor(obj("habits", HABITS)));
        routes.put("/vendor/v2/gateway/task/cancel-reasons", r -> vendor(obj("reasons", CANCEL_REASONS, "match_reasons", MATCH_CANCEL_REASONS)));
        routes.put("/mtaxi/v1/dispatch", RoutesRent::driverDispatch);
        routes.put("/mtaxi/v1/cancel", RoutesRent::driverCancel);
        routes.put("/mtaxi/v1/work/list", RoutesRent::driverWorkList);
        routes.put("/mtaxi/v1/work/state", r -> driverWork(r, false));
        routes.put("/mtaxi/v1/work/detail", r -> driverWork(r, true));
    }

    /** A designated-driver task: who asked, where from and to, its state (0 searching, 7 cancelled). */
    static final class DriverTask {
        final String wid, phone;
        final JsonObject request;
        int state;
        String readonly = "0";

        DriverTask(String wid, String phone, JsonObject request) {
            this.wid = wid;
            this.phone = phone;
            this.request = request;
        }
    }

    static final Map<String, DriverTask> driverTasks = new ConcurrentHashMap<>();
    static final JsonArray HABITS = BackendRoutes.arr(obj("id", 1, "title", "開慢一點", "is_active", 1),
            obj("id", 2, "title", "不要聊天", "is_active", 1), obj("id", 3, "title", "走高速公路", "is_active", 1));
    static final JsonArray CANCEL_REASONS = BackendRoutes.arr(obj("id", 1, "content", "不需要了"), obj("id", 2, "content", "等太久"));
    static final JsonArray MATCH_CANCEL_REASONS = BackendRoutes.arr(obj("id", 11, "content", "司機太遠"), obj("id", 12, "content", "聯絡不上司機"));

    /** A vendor-API reply: code "0" with the data. */
    static String vendor(JsonObject data) {
        return obj("code", "0", "message", "", "data", data).toString();
    }

    static String vendorError(String code, String message) {
        return obj("code", code, "message", message, "data", null).toString();
    }

    /**
     * The fare of a trip: 500 base, plus 200 at night (22:00 to 06:00 pick-up); a trip without an
     * end or with the same start and end is refused.
     */
    static String trail(BackendStandIn.Request request) {
        String start = request.param("start_address"), end = request.param("end_address");
        if (start.isEmpty() || end.isEmpty()) return vendorError("4001", "請輸入上車及下車地點");
        if (start.equals(end)) return vendorError("4002", "上下車地點相同");
        String datetime = request.param("datetime");
        int hour = Integer.parseInt(datetime.substring(11, 13));
        int surge = hour >= 22 || hour < 6 ? 200 : 0;
        return vendor(obj("trail", obj("total_fee", String.valueOf(500 + surge), "base_fee", "500",
                "surge_fee", String.valueOf(surge), "markup_fee", "0")));
    }

    /** Tips may be offered in the service area (Taiwan's main island), 100 a time. */
    static String markup(BackendStandIn.Request request) {
        double lat = Double.parseDouble(request.param("lat")), lng = Double.parseDouble(request.param("lng"));
        boolean inArea = lat > 21.8 && lat < 25.4 && lng > 119.9 && lng < 122.1;
        return inArea ? vendor(obj("can_markup", 1, "markup_price", 100)) : vendorError("4003", "不在服務範圍");
    }

    /** A new task for a member: searching (POLLING) for 5 minutes; no pick-up address is refused. */
    static String driverDispatch(BackendStandIn.Request request) {
        String phone = request.param("member_phone");
        if (BackendRoutes.byPhone(phone) == null) return obj("status", "ERR", "msg", "查無會員").toString();
        if (request.param("start_address").isEmpty()) return obj("status", "ERR", "msg", "請輸入上車地點").toString();
        String wid = "TW" + seq.incrementAndGet();
        driverTasks.put(wid, new DriverTask(wid, phone, request.json.deepCopy()));
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 300000));
        return obj("status", "POLLING", "wid", wid, "interval_secs", 3, "end_dt", end, "msg", "").toString();
    }

    /** Cancels a task still searching; a cancelled or unknown one is refused. */
    static String driverCancel(BackendStandIn.Request request) {
        DriverTask task = driverTasks.get(request.param("wid"));
        if (task == null) return obj("status", "ERR", "code", "404", "alert_msg", "查無任務").toString();
        if (task.state == 7) return obj("status", "ERR", "code", "409", "alert_msg", "任務已取消").toString();
        task.state = 7;
        task.readonly = "1";
        return obj("status", "OK", "code", "0", "alert_msg", "").toString();
    }

    /** The member's tasks not yet cancelled; none is status -1 widNotFound. */
    static String driverWorkList(BackendStandIn.Request request) {
        if (BackendRoutes.byPhone(request.param("phone")) == null) return obj("status", "ERR", "msg", "查無會員").toString();
        JsonArray dispatches = new JsonArray();
        for (DriverTask task : driverTasks.values()) {
            if (task.phone.equals(request.param("phone")) && task.state != 7) {
                dispatches.add(obj("work_id", task.wid, "state", task.state, "readonly", task.readonly));
            }
        }
        if (dispatches.size() == 0) return obj("status", "-1", "evtId", "widNotFound", "dispatches", dispatches, "msg", "").toString();
        return obj("status", "OK", "evtId", "", "dispatches", dispatches, "msg", "").toString();
    }

    /** A task's state (and, for the detail, its event); an unknown one is status -1. */
    static String driverWork(BackendStandIn.Request request, boolean detail) {
        DriverTask task = driverTasks.get(request.param("wid"));
        if (task == null) return obj("status", "-1", "msg", "查無任務").toString();
        String evtId = task.state == 7 ? "cancel" : "searching";
        JsonObject reply = obj("status", "OK", "dispatch_state", obj("state", task.state, "evtId", evtId, "readonly", task.readonly), "msg", "");
        if (detail) reply.add("evtId_info", obj("evtId", evtId));
        return reply.toString();
    }

    /** The uuid check: an auth token for the phone sent (400 without a phone). */
    static String verifyUuid(BackendStandIn.Request request) {
        String phone = request.param("Phone");
        if (phone.isEmpty()) {
            request.status = 400;
            return obj("Message", "Phone is required").toString();
        }
        String token = "auth-" + seq.incrementAndGet();
        authTokens.put(token, phone);
        return obj("AuthToken", token).toString();
    }

    /** Sign-in: an unknown auth token is 401, a phone not registered 404, else new tokens. */
    static String signIn(BackendStandIn.Request request) {
        String phone = authTokens.get(request.param("AuthToken"));
        if (phone == null) {
            request.status = 401;
            return obj("Message", "invalid auth token").toString();
        }
        if (!renters.containsKey(phone)) {
            request.status = 404;
            return obj("Message", "user not found").toString();
        }
        String access = "acc-" + seq.incrementAndGet();
        accessTokens.put(access, phone);
        return obj("AccessToken", access, "RefreshToken", "ref-" + seq.incrementAndGet()).toString();
    }

    /** Registers the phone of a known auth token with the profile sent. */
    static String registerRenter(BackendStandIn.Request request) {
        String phone = authTokens.get(request.param("AuthToken"));
        if (phone == null) {
            request.status = 401;
            return obj("Message", "invalid auth token").toString();
        }
        Renter renter = renters.computeIfAbsent(phone, k -> new Renter("U" + seq.incrementAndGet()));
        for (String field : new String[]{"Name", "RealName", "Birthday", "Email", "FcmToken", "Address", "IdNumber"}) {
            renter.profile.addProperty(field, request.param(field));
        }
        renter.profile.addProperty("Phone", phone);
        return obj("UserId", renter.userId).toString();
    }

    /** Runs a customer route for the member of the bearer token; 401 when there is none. */
    static String withRenter(BackendStandIn.Request request, java.util.function.BiFunction<BackendStandIn.Request, Renter, String> route) {
        String phone = accessTokens.get(request.authorization.replaceFirst("^Bearer ", ""));
        Renter renter = phone == null ? null : renters.get(phone);
        if (renter == null) {
            request.status = 401;
            return obj("Message", "Unauthorized").toString();
        }
        return route.apply(request, renter);
    }

    /** The home page: the stock's pick-up places grouped by region, in the order first met. */
    static String home(BackendStandIn.Request request, Renter renter) {
        Map<String, Map<String, Car>> regions = new LinkedHashMap<>();
        for (Car car : stock) regions.computeIfAbsent(car.region, k -> new LinkedHashMap<>()).putIfAbsent(car.place, car);
        JsonArray locations = new JsonArray();
        for (Map.Entry<String, Map<String, Car>> region : regions.entrySet()) {
            JsonArray items = new JsonArray();
            for (Car car : region.getValue().values()) {
                items.add(obj("Id", car.id, "Name", car.place, "Location", obj("Lat", car.lat, "Lng", car.lng)));
            }
            locations.add(obj("Region", region.getKey(), "Items", items));
        }
        return obj("BannerPhotoUrl", null, "Locations", locations).toString();
    }

    /** The member's profile; PUT stores the fields sent (the FCM token among them). */
    static synchronized String user(BackendStandIn.Request request, Renter renter) {
        if ("PUT".equals(request.method)) {
            for (Map.Entry<String, JsonElement> field : request.json.entrySet()) renter.profile.add(field.getKey(), field.getValue());
            return "{}";
        }
        JsonObject user = renter.profile.deepCopy();
        user.addProperty("UserId", renter.userId);
        return user.toString();
    }

    /** The bridge record (cards, documents, favourites); PATCH applies JSON-Patch "replace" ops. */
    static synchronized String bridge(BackendStandIn.Request request, Renter renter) {
        if ("PATCH".equals(request.method)) {
            for (JsonElement op : JsonParser.parseString(request.body).getAsJsonArray()) {
                String[] path = op.getAsJsonObject().get("path").getAsString().substring(1).split("/");
                JsonObject target = renter.bridge;
                for (int i = 0; i < path.length - 1; i++) {
                    if (!target.has(path[i]) || !target.get(path[i]).isJsonObject()) target.add(path[i], new JsonObject());
                    target = target.getAsJsonObject(path[i]);
                }
                target.add(path[path.length - 1], op.getAsJsonObject().get("value"));
            }
            return "{}";
        }
        return renter.bridge.toString();
    }

    /** Car search: the stock within the price and seat limits, nearest or cheapest first. */
    static String searchCars(BackendStandIn.Request request, Renter renter) {
        JsonObject position = position(request.json);
        JsonArray cars = new JsonArray();
        for (Car car : search(request.json, renter)) cars.add(carJson(car, renter, position));
        return cars.toString();
    }

    /** The same search for the map: the cars found grouped by pick-up place, nearest place first. */
    static String searchCarsGrouped(BackendStandIn.Request request, Renter renter) {
        JsonObject position = position(request.json);
        Map<String, JsonObject> places = new LinkedHashMap<>();
        for (Car car : search(request.json, renter)) {
            JsonObject place = places.computeIfAbsent(car.place, k -> obj("LocationId", car.id, "LocationName", car.place,
                    "LocationAddress", car.place, "Position", obj("Lat", car.lat, "Lng", car.lng), "StockCount", 0, "Stocks", new JsonArray()));
            place.getAsJsonArray("Stocks").add(carJson(car, renter, position));
            place.addProperty("StockCount", place.getAsJsonArray("Stocks").size());
        }
        return obj("Locations", new ArrayList<>(places.values())).toString();
    }

    static JsonObject position(JsonObject filter) {
        return filter.has("Position") && filter.get("Position").isJsonObject() ? filter.getAsJsonObject("Position") : null;
    }

    static List<Car> search(JsonObject filter, Renter renter) {
        List<Car> found = new ArrayList<>();
        for (Car car : stock) {
            if (filter.has("MinPrice") && !filter.get("MinPrice").isJsonNull() && car.price < filter.get("MinPrice").getAsInt()) continue;
            if (filter.has("MaxPrice") && !filter.get("MaxPrice").isJsonNull() && car.price > filter.get("MaxPrice").getAsInt()) continue;
            if (filter.has("Seat") && filter.get("Seat").isJsonArray() && filter.getAsJsonArray("Seat").size() > 0
                    && !filter.getAsJsonArray("Seat").contains(BackendRoutes.json(car.seat))) continue;
            if (filter.has("IsFavorite") && filter.get("IsFavorite").getAsBoolean() && !renter.favorite(car.id)) continue;
            found.add(car);
        }
        JsonObject position = position(filter);
        if ("NearestFirst".equals(BackendRoutes.str(filter, "SortMode")) && position != null) {
            found.sort(Comparator.comparingDouble(car -> distanceKm(position, car)));
        } else if ("ExpensiveFirst".equals(BackendRoutes.str(filter, "SortMode"))) {
            found.sort(Comparator.comparingInt((Car car) -> car.price).reversed());
        } else {
            found.sort(Comparator.comparingInt(car -> car.price));
        }
        return found;
    }

    static JsonObject carJson(Car car, Renter renter, JsonObject position) {
        return obj("ShopName", car.shop, "ShopAddress", car.place, "StockName", car.name, "StockId", car.id,
                "StockTags", new JsonArray(), "Photos", new JsonArray(), "Price", car.price, "Seat", car.seat,
                "Age", 2025 - car.year, "MinDistance", position == null ? 0.0 : distanceKm(position, car),
                "RentalLocations", BackendRoutes.arr(obj("Id", car.id, "Name", car.place, "Address", car.place,
                        "Position", obj("Lat", car.lat, "Lng", car.lng))),
                "Rating", 4.8, "TripCount", 0, "IsFavorite", renter.favorite(car.id));
    }

    static double distanceKm(JsonObject position, Car car) {
        double lat = position.get("Lat").getAsDouble(), lng = position.get("Lng").getAsDouble();
        double dLat = Math.toRadians(car.lat - lat), dLng = Math.toRadians(car.lng - lng) * Math.cos(Math.toRadians(lat));
        return 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
    }
}
