/*
 * Routes of the backends' stand-in for the car rental (rent.api.example sign-in, the rental
 * customer API, the bridge record) and the designated-driver API (twdd-api.example). Rental
 * members are kept by phone: the uuid check hands out an auth token for a phone, sign-in turns a
 * registered phone's auth token into an access token, and every customer call finds its member by
 * that bearer token (401 without one). The cars are a stock kept here; searches filter and sort it,
 * leaving out the cars booked for the dates asked. Orders are placed unpaid, and their charge,
 * the card gateway's, is declined here, so no order is ever paid. The rental's place search
 * hands on to the taxi app's address suggestions; document photos uploaded get an address of
 * their own.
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

    /** A car of the stock: shop, region, pick-up place, daily price, seats, year, energy; its brand is its name's first word. */
    static final class Car {
        final int id, price, seat, year;
        final String name, shop, region, place, energy;
        final double lat, lng;

        Car(int id, String name, String shop, String region, String place, double lat, double lng, int price, int seat, int year, String energy) {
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
            this.energy = energy;
        }

        String brand() {
            return name.split(" ")[0];
        }
    }

    static final Map<String, Renter> renters = new ConcurrentHashMap<>();
    static final Map<String, String> authTokens = new ConcurrentHashMap<>(), accessTokens = new ConcurrentHashMap<>();
    static final List<Car> stock = new CopyOnWriteArrayList<>();
    static final AtomicInteger seq = new AtomicInteger(100);

    static {
        stock.add(new Car(1, "Toyota Altis", "台北車站租車", "北部", "台北車站", 25.047924, 121.517081, 1800, 5, 2021, "油電混合"));
        stock.add(new Car(2, "Toyota Sienta", "台北車站租車", "北部", "台北車站", 25.047924, 121.517081, 2400, 7, 2022, "汽油"));
        stock.add(new Car(3, "Honda Fit", "板橋租車", "北部", "板橋車站", 25.014, 121.4637, 1500, 5, 2019, "汽油"));
        stock.add(new Car(4, "Nissan Kicks", "台中高鐵租車", "中部", "台中高鐵站", 24.1121, 120.6158, 2000, 5, 2023, "油電混合"));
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
        routes.put("/api/place/v4.0/search", RoutesRent::placeSearch);
        routes.put("/api/Image/Upload/d", RoutesRent::uploadImage);
        routeTable = routes;
        for (Car car : stock) {
            routes.put("/api/v5/stocks/" + car.id, r -> withRenter(r, (q, renter) -> carDetail(q, renter, car)));
            routes.put("/api/v5/stocks/" + car.id + "/place-order", r -> withRenter(r, (q, renter) -> placeOrder(q, renter, car)));
        }
        routes.put("/api/v5/orders", r -> withRenter(r, RoutesRent::orderList));
        routes.put("/api/v5/zulip/user-info", r -> withRenter(r, (q, renter) -> zulipUser(renter).toString()));
        routes.put("/api/v5/zulip/support-room/init", r -> withRenter(r, RoutesRent::supportRoom));
        routes.put("/api/v1/messages", RoutesRent::zulipMessages);
        routes.put("/vendor/v2/gateway/task/trail", RoutesRent::trail);
        routes.put("/vendor/v2/gateway/task/markup", RoutesRent::markup);
        routes.put("/vendor/v2/gateway/member/habits", r -> vendor(obj("habits", HABITS)));
        routes.put("/vendor/v2/gateway/task/cancel-reasons", r -> vendor(obj("reasons", CANCEL_REASONS, "match_reasons", MATCH_CANCEL_REASONS)));
        routes.put("/mtaxi/v1/dispatch", RoutesRent::driverDispatch);
        routes.put("/mtaxi/v1/cancel", RoutesRent::driverCancel);
        routes.put("/mtaxi/v1/work/list", RoutesRent::driverWorkList);
        routes.put("/mtaxi/v1/work/state", r -> driverWork(r, false));
        routes.put("/mtaxi/v1/work/detail", r -> driverWork(r, true));
        routes.put("/driver/v1/task/state", RoutesRent::driverMove);
    }

    /**
     * A designated-driver task: who asked, where from and to, its state (0 searching, 2 taken,
     * 3 near, 4 arrived, 5 driving, 6 done, 7 cancelled) and, once taken, its driver.
     */
    static final class DriverTask {
        final String wid, phone;
        final JsonObject request;
        int state;
        String readonly = "0";
        JsonObject driver;
        /** The task as the dispatch server's work list gives it among the member's works. */
        final JsonObject work;

        DriverTask(String wid, String phone, JsonObject request) {
            this.wid = wid;
            this.phone = phone;
            this.request = request;
            work = obj("work_id", wid, "state", "0", "readonly", "0");
        }

        void moveTo(int to) {
            state = to;
            work.addProperty("state", String.valueOf(to));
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
     * The fare of a trip: 500 base and 20 a kilometre of the straight leg between its stops (each
     * the place it names, else the first place of its district), plus 200 at night (22:00 to 06:00
     * pick-up); a trip without an end, with the same start and end or off the map is refused.
     */
    static String trail(BackendStandIn.Request request) {
        String start = request.param("start_address"), end = request.param("end_address");
        if (start.isEmpty() || end.isEmpty()) return vendorError("4001", "請輸入上車及下車地點");
        if (start.equals(end)) return vendorError("4002", "上下車地點相同");
        String[] from = placeOf(start), to = placeOf(end);
        if (from == null || to == null) return vendorError("4004", "查無地址");
        int base = 500 + (int) Math.round(BackendRoutesStart.distance(from, new double[]{Double.parseDouble(to[6]), Double.parseDouble(to[7])}) / 1000 * 20);
        String datetime = request.param("datetime");
        int hour = Integer.parseInt(datetime.substring(11, 13));
        int surge = hour >= 22 || hour < 6 ? 200 : 0;
        return vendor(obj("trail", obj("total_fee", String.valueOf(base + surge), "base_fee", String.valueOf(base),
                "surge_fee", String.valueOf(surge), "markup_fee", "0")));
    }

    /** The place an address names (its landmark or street address), else the first place of its city and district. */
    static String[] placeOf(String address) {
        String text = address.replace("台", "臺");
        String[] district = null;
        for (String[] p : BackendRoutesStart.PLACES) {
            if (text.contains(p[0].replace("台", "臺")) || text.contains(p[1] + p[2] + p[3] + p[4])) return p;
            if (district == null && text.startsWith(p[1] + p[2])) district = p;
        }
        return district;
    }

    /** Tips may be offered in the service area (Taiwan's main island), 100 a time. */
    static String markup(BackendStandIn.Request request) {
        double lat = Double.parseDouble(request.param("lat")), lng = Double.parseDouble(request.param("lng"));
        boolean inArea = lat > 21.8 && lat < 25.4 && lng > 119.9 && lng < 122.1;
        return inArea ? vendor(obj("can_markup", 1, "markup_price", 100)) : vendorError("4003", "不在服務範圍");
    }

    /**
     * A new task for a member, kept among its works too: searching (POLLING) for 5 minutes; no
     * pick-up address is refused.
     */
    static String driverDispatch(BackendStandIn.Request request) {
        String phone = request.param("member_phone");
        BackendRoutes.Account account = BackendRoutes.byPhone(phone);
        if (account == null) return obj("status", "ERR", "msg", "查無會員").toString();
        if (request.param("start_address").isEmpty()) return obj("status", "ERR", "msg", "請輸入上車地點").toString();
        String wid = "TW" + seq.incrementAndGet();
        DriverTask task = new DriverTask(wid, phone, request.json.deepCopy());
        driverTasks.put(wid, task);
        account.works.add(task.work);
        String end = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 300000));
        return obj("status", "POLLING", "wid", wid, "interval_secs", 3, "end_dt", end, "msg", "").toString();
    }

    /** Cancels a task still searching; a cancelled or unknown one is refused. */
    static String driverCancel(BackendStandIn.Request request) {
        DriverTask task = driverTasks.get(request.param("wid"));
        if (task == null) return obj("status", "ERR", "code", "404", "alert_msg", "查無任務").toString();
        synchronized (task) { // a doubled request cancels once
            if (task.state == 7) return obj("status", "ERR", "code", "409", "alert_msg", "任務已取消").toString();
            task.moveTo(7);
            task.readonly = "1";
        }
        BackendRoutes.byPhone(task.phone).works.remove(task.work);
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

    static final String[] TASK_EVENTS = {"searching", "", "matched", "coming", "arrived", "driving", "finished", "cancel"};

    /** A task's state, with its driver and task ids once taken (and, for the detail, its event); an unknown one is status -1. */
    static String driverWork(BackendStandIn.Request request, boolean detail) {
        DriverTask task = driverTasks.get(request.param("wid"));
        if (task == null) return obj("status", "-1", "msg", "查無任務").toString();
        String evtId = TASK_EVENTS[task.state];
        JsonObject reply = obj("status", "OK", "dispatch_state", obj("state", task.state, "evtId", evtId, "readonly", task.readonly), "msg", "");
        if (task.driver != null) {
            reply.add("car", task.driver);
            reply.add("twdd_info", obj("calldriver_id", BackendRoutes.str(task.driver, "mid"), "task_id", "T" + task.wid.substring(2)));
        }
        if (detail) reply.add("evtId_info", obj("evtId", evtId));
        return reply.toString();
    }

    /**
     * The drivers' side of the designated-driver service: a driver's app (or a test playing the
     * driver) moves a task on (2 taken, 3 near, 4 arrived, 5 driving, 6 done), only forward and
     * only while it is not cancelled. Taking it names the driver, who starts 300 m north of the
     * pick-up; the task is then read-only for other apps.
     */
    static String driverMove(BackendStandIn.Request request) {
        DriverTask task = driverTasks.get(request.param("wid"));
        if (task == null) return obj("status", "ERR", "code", "404", "msg", "查無任務").toString();
        synchronized (task) {
            return driverMove(request, task);
        }
    }

    static String driverMove(BackendStandIn.Request request, DriverTask task) {
        int to = Integer.parseInt(request.param("state"));
        if (task.state == 7 || to <= task.state || to < 2 || to > 6) {
            return obj("status", "ERR", "code", "409", "msg", "任務狀態 " + task.state + " 不能改為 " + to).toString();
        }
        if (task.driver == null) {
            String name = request.param("name");
            if (name.isEmpty()) return obj("status", "ERR", "code", "400", "msg", "請輸入司機姓名").toString();
            task.driver = obj("mid", "D" + Math.abs(name.hashCode() % 10000), "name", name,
                    "lat", task.request.get("call_lat").getAsDouble() + 0.0027, "lng", task.request.get("call_lng").getAsDouble(),
                    "afltid", "", "car_no", "", "car_color", "", "car_type", "", "photo_url", "", "task_rating_score", 4.9);
        }
        task.moveTo(to);
        return obj("status", "OK", "wid", task.wid, "state", to).toString();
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
                // a document stored anew waits for review
                if (path.length == 1 && (path[0].equals("DrivingLicense") || path[0].equals("IdCard"))) renter.profile.addProperty(path[0] + "Confirmed", "Pending");
            }
            // a card stored for the first time gets its id here
            for (JsonElement card : renter.bridge.getAsJsonArray("CreditPay")) {
                if (!card.getAsJsonObject().has("Id")) card.getAsJsonObject().addProperty("Id", seq.incrementAndGet());
            }
            return "{}";
        }
        return renter.bridge.toString();
    }

    /**
     * The rental's place search (Text): the taxi app's address suggestions for the text; with
     * none, a link that geocodes the text itself.
     */
    static String placeSearch(BackendStandIn.Request request) {
        request.params.put("Input", request.param("Text"));
        JsonObject reply = JsonParser.parseString(RoutesTaxi.autocomplete(request)).getAsJsonObject();
        reply.addProperty("NoResultsNext", "https://geo-service.example/api/geocoder/v4.0/geocode?Address="
                + java.net.URLEncoder.encode(request.param("Text"), java.nio.charset.StandardCharsets.UTF_8));
        return reply.toString();
    }

    /** A document photo upload (multipart, its Type a form part): the stored image's address; no image is 400. */
    static String uploadImage(BackendStandIn.Request request) {
        java.util.regex.Matcher type = java.util.regex.Pattern.compile("name=\"Type\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(request.body);
        if (!request.body.contains("name=\"Image\"") || !type.find()) {
            request.status = 400;
            return obj("Message", "Image is required").toString();
        }
        return obj("ImageUrl", "https://rental-backend.example/images/" + type.group(1) + "-" + seq.incrementAndGet() + ".jpg").toString();
    }

    /** Car search: the stock free for the period, within the price, seat, brand, year and energy limits, nearest or cheapest first. */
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
            if (!BackendRoutes.str(filter, "Brand").isEmpty() && !car.brand().equals(BackendRoutes.str(filter, "Brand"))) continue;
            if (!BackendRoutes.str(filter, "Year").isEmpty() && !String.valueOf(car.year).equals(BackendRoutes.str(filter, "Year"))) continue;
            if (!BackendRoutes.str(filter, "EnergyType").isEmpty() && !car.energy.equals(BackendRoutes.str(filter, "EnergyType"))) continue;
            java.time.LocalDateTime start = dateTime(BackendRoutes.str(filter, "StartDate")), end = dateTime(BackendRoutes.str(filter, "EndDate"));
            if (start != null && end != null && busy(car, start, end)) continue;
            found.add(car);
        }
        JsonObject position = position(filter);
        if ("NearestFirst".equals(BackendRoutes.str(filter, "SortMode")) && position != null) {
            found.sort(Comparator.comparingDouble(car -> distanceKm(position, car)));
        } else if ("MostExpensiveFirst".equals(BackendRoutes.str(filter, "SortMode"))) {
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

    // ---- rental orders (place, detail, pay, cancel, prepare return, list) and their Zulip talks ----

    /** The route table, kept to add each new order's own paths. */
    static Map<String, Function<BackendStandIn.Request, String>> routeTable;
    /** Extra services every car offers: id, name, price a day; and the deposit held per order. */
    static final Object[][] EXTRAS = {{1, "兒童安全座椅", 200}, {2, "衛星導航", 100}};
    static final int DEPOSIT = 3000;
    static final String ZULIP_DOMAIN = "@zulip.rental.example";
    static final String ZULIP_SERVER = "https://rental-customer.example";

    /** A rental order: member, car, period, extras, its state and its talk. */
    static final class RentalOrder {
        final String id;
        final Renter renter;
        final Car car;
        final java.time.LocalDateTime start, end;
        final List<Integer> extras = new ArrayList<>();
        final Stream stream;
        /** unpaid, reserved (paid), returning, cancelled, deleted; reserved reads "rented" once begun. */
        String state = "unpaid";

        RentalOrder(String id, Renter renter, Car car, java.time.LocalDateTime start, java.time.LocalDateTime end) {
            this.id = id;
            this.renter = renter;
            this.car = car;
            this.start = start;
            this.end = end;
            this.stream = new Stream(seq.incrementAndGet(), "order-" + id, "訂單 " + id, car.id);
        }

        String state() {
            return "reserved".equals(state) && !java.time.LocalDateTime.now().isBefore(start) ? "rented" : state;
        }

        long days() {
            return Math.max(1, java.time.Duration.between(start, end).toDays());
        }
    }

    /** A Zulip stream and topic: an order's talk with the car's owner, or a member's support room. */
    static final class Stream {
        final int id, ownerCar;
        final String name, topic;
        final List<JsonObject> messages = new CopyOnWriteArrayList<>();

        Stream(int id, String name, String topic, int ownerCar) {
            this.id = id;
            this.name = name;
            this.topic = topic;
            this.ownerCar = ownerCar;
        }

        int post(String email, String fullName, String text) {
            String html = "<p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>";
            int id = seq.incrementAndGet();
            messages.add(obj("id", id, "sender_email", email, "sender_full_name", fullName,
                    "content", html, "timestamp", System.currentTimeMillis() / 1000));
            return id;
        }
    }

    static final Map<String, RentalOrder> orders = new java.util.concurrent.ConcurrentSkipListMap<>();
    static final Map<String, Stream> supportRooms = new ConcurrentHashMap<>();

    static java.time.LocalDateTime dateTime(String text) {
        try {
            return text.isEmpty() ? null : java.time.LocalDateTime.parse(text);
        } catch (java.time.format.DateTimeParseException e) {
            return null;
        }
    }

    /** A problem reply (Title, Status, Detail) with that HTTP status. */
    static String problem(BackendStandIn.Request request, int status, String title, String detail) {
        request.status = status;
        return obj("Title", title, "Status", status, "Detail", detail).toString();
    }

    /** Whether an order not cancelled or deleted holds the car at some time of the period. */
    static boolean busy(Car car, java.time.LocalDateTime start, java.time.LocalDateTime end) {
        for (RentalOrder order : orders.values()) {
            if (order.car == car && !order.state.equals("cancelled") && !order.state.equals("deleted")
                    && order.start.isBefore(end) && start.isBefore(order.end)) return true;
        }
        return false;
    }

    /** A time as the service writes it, with seconds. */
    static String stamp(java.time.LocalDateTime time) {
        return time.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    static JsonObject location(Car car) {
        return obj("Id", car.id, "Name", car.place, "Address", car.place, "Position", obj("Lat", car.lat, "Lng", car.lng), "Fee", 0);
    }

    static String photo(Car car) {
        return "https://rental-backend.example/photos/car" + car.id + ".png";
    }

    /** One car for a period: its price, extras, rules and pick-up place; a period it is taken is 409. */
    static String carDetail(BackendStandIn.Request request, Renter renter, Car car) {
        java.time.LocalDateTime start = dateTime(request.param("StartDate")), end = dateTime(request.param("EndDate"));
        if (start == null || end == null || !start.isBefore(end)) return problem(request, 400, "日期錯誤", "請選擇租車日期");
        if (busy(car, start, end)) return problem(request, 409, "此時段車輛不可租", "此時段車輛已被預訂");
        long days = Math.max(1, java.time.Duration.between(start, end).toDays());
        JsonArray extras = new JsonArray();
        for (Object[] extra : EXTRAS) extras.add(obj("Id", extra[0], "Name", extra[1], "PricePerDay", extra[2], "IsEnabled", true));
        long trips = orders.values().stream().filter(o -> o.car == car && !o.state.equals("deleted")).count();
        return obj("CarId", car.id, "StockId", car.id, "ShopName", car.shop, "ShopAddress", car.place, "StockName", car.name,
                "Seat", car.seat, "Age", 2025 - car.year, "RentalLocations", BackendRoutes.arr(location(car)),
                "ExtraFeeServices", extras, "Photos", BackendRoutes.arr(photo(car)),
                "CancellationPolicyRules", BackendRoutes.arr(obj("DayBefore", 3, "RefundPercent", 100), obj("DayBefore", 1, "RefundPercent", 50)),
                "ExceededMileagePolicy", obj("PolicyName", "每日 200 公里", "ExceededKmPerDay", 200, "FeePerKm", 5),
                "InsuranceInfo", "強制險、第三人責任險", "PriceInfo", obj("PricePerDay", car.price, "Total", car.price * days),
                "IsFavorite", renter.favorite(car.id), "TripCount", trips).toString();
    }

    /**
     * Places an order for the car: a period the car is taken gets no order id (with the reason);
     * a pick-up place the car does not use or an unknown extra is 400. The new order is unpaid,
     * and its owner greets the member in the order's talk.
     */
    static synchronized String placeOrder(BackendStandIn.Request request, Renter renter, Car car) {
        java.time.LocalDateTime start = dateTime(request.param("StartDate")), end = dateTime(request.param("EndDate"));
        if (start == null || end == null || !start.isBefore(end)) return problem(request, 400, "日期錯誤", "請選擇租車日期");
        JsonObject place = request.json.has("RentalLocation") ? request.json.getAsJsonObject("RentalLocation") : new JsonObject();
        if (!String.valueOf(car.id).equals(BackendRoutes.str(place, "RentalId"))) return problem(request, 400, "下單失敗", "此車不在該地點取車");
        if (busy(car, start, end)) return obj("OrderId", "", "Title", "下單失敗", "Detail", "此時段車輛已被預訂").toString();
        RentalOrder order = new RentalOrder("R" + seq.incrementAndGet(), renter, car, start, end);
        if (request.json.has("ExtraFeeServiceId")) {
            for (JsonElement id : request.json.getAsJsonArray("ExtraFeeServiceId")) {
                if (id.getAsInt() < 1 || id.getAsInt() > EXTRAS.length) return problem(request, 400, "下單失敗", "查無此服務");
                order.extras.add(id.getAsInt());
            }
        }
        orders.put(order.id, order);
        order.stream.post("owner" + car.id + ZULIP_DOMAIN, car.shop, "您好，感謝預訂 " + car.name + "，取車地點在" + car.place + "。");
        routeTable.put("/api/v5/orders/" + order.id, r -> withRenter(r, (q, who) -> who == order.renter ? updateOrder(q, order) : problem(q, 404, "查無訂單", order.id)));
        routeTable.put("/api/v5/orders/" + order.id + "/info", r -> withRenter(r, (q, who) -> who == order.renter ? zulipInfo(order.stream, order.id, who) : problem(q, 404, "查無訂單", order.id)));
        return obj("OrderId", order.id, "Status", 200, "Title", "已建立訂單").toString();
    }

    static String statusMessage(String state) {
        switch (state) {
            case "unpaid": return "尚未付款";
            case "reserved": return "已付款，請於取車時間取車";
            case "rented": return "租用中";
            case "returning": return "已申請還車，等待車主確認";
            default: return "已取消";
        }
    }

    static JsonObject orderJson(RentalOrder order) {
        Car car = order.car;
        long days = order.days();
        int extrasPerDay = 0;
        JsonArray extras = new JsonArray();
        for (int id : order.extras) {
            extrasPerDay += (Integer) EXTRAS[id - 1][2];
            extras.add(obj("Name", EXTRAS[id - 1][1], "PricePerDay", EXTRAS[id - 1][2]));
        }
        long rental = car.price * days, extraFee = extrasPerDay * days;
        JsonObject user = order.renter.profile;
        return obj("OrderId", order.id, "ZulipStreamId", order.stream.id, "StartDate", stamp(order.start), "EndDate", stamp(order.end),
                "RentalDays", days, "OrderState", order.state(), "StatusMessage", statusMessage(order.state()),
                "RentalCompanyName", car.shop, "CarInfo", obj("Name", car.name, "LicensePlate", "RAA-" + (1000 + car.id), "ManufactureYear", car.year),
                "PriceInfo", obj("Summary", obj("Rental", rental, "RentalLocation", 0, "ExtraFeeService", extraFee, "TenancyDeposit", DEPOSIT),
                        "Total", rental + extraFee + DEPOSIT),
                "CustomerInfo", obj("UserId", order.renter.userId, "Name", BackendRoutes.str(user, "Name"), "Phone", BackendRoutes.str(user, "Phone")),
                "RentalLocation", location(car), "ReturnLocation", location(car), "CarPhoto", BackendRoutes.arr(photo(car)),
                "CancellationPolicyRule", BackendRoutes.arr(obj("DayBefore", 3, "RefundPercent", 100), obj("DayBefore", 1, "RefundPercent", 50)),
                "ExceededMileagePolicy", obj("PolicyName", "每日 200 公里", "ExceededKmPerDay", 200, "FeePerKm", 5),
                "InsuranceInfo", "強制險、第三人責任險", "ExtraFeeService", extras);
    }

    /**
     * An order read (GET) or changed (PUT, by Action): pay an unpaid order (or a charged one's
     * extras) with one of the member's cards, which the card gateway would charge, so the charge
     * is declined and the order stays as it was; delete an unpaid one; cancel a paid one not yet begun; prepare the
     * return of a rented one. Any other change of state is 409.
     */
    static synchronized String updateOrder(BackendStandIn.Request request, RentalOrder order) {
        if (order.state.equals("deleted")) return problem(request, 404, "查無訂單", order.id);
        if (!"PUT".equals(request.method)) return orderJson(order).toString();
        String action = request.param("Action"), state = order.state();
        switch (action) {
            case "pay": {
                if (!state.equals("unpaid") && !state.equals("charged")) return problem(request, 409, "無法付款", "此訂單不需付款");
                int card = request.json.has("OrderPay") ? (int) Double.parseDouble("0" + BackendRoutes.str(request.json.getAsJsonObject("OrderPay"), "CreditCardId")) : 0;
                boolean known = false;
                synchronized (order.renter) {
                    for (JsonElement c : order.renter.bridge.getAsJsonArray("CreditPay")) known |= BackendRoutes.str(c.getAsJsonObject(), "Id").equals(String.valueOf(card));
                }
                if (!known) return problem(request, 400, "付款失敗", "查無此信用卡");
                // the charge is the card gateway's, which this host cannot reach: declined, the
                // order stays as it was (the reply's own Status, as the app reads it)
                return obj("Status", 402, "Title", "付款失敗", "Detail", "信用卡授權失敗：無法連線收單服務", "NextState", state).toString();
            }
            case "delete":
                if (!state.equals("unpaid")) return problem(request, 409, "無法刪除", "已付款的訂單請改為取消");
                order.state = "deleted";
                return obj("Status", 200, "Title", "已刪除訂單", "NextState", "deleted").toString();
            case "cancel":
                if (!state.equals("reserved")) return problem(request, 409, "無法取消", "此訂單無法取消");
                order.state = "cancelled";
                return obj("Status", 200, "Title", "已取消訂單", "NextState", "cancelled").toString();
            case "prepareReturn":
                if (!state.equals("rented")) return problem(request, 409, "無法還車", "此訂單尚未取車");
                order.state = "returning";
                return obj("Status", 200, "Title", "已申請還車", "NextState", "returning").toString();
            default:
                return problem(request, 400, "不支援的操作", action);
        }
    }

    /** The member's orders: unpaid ones wait, paid and rented ones are in progress, cancelled ones are history. */
    static String orderList(BackendStandIn.Request request, Renter renter) {
        JsonArray waiting = new JsonArray(), active = new JsonArray(), history = new JsonArray();
        for (RentalOrder order : orders.values()) {
            if (order.renter != renter || order.state.equals("deleted")) continue;
            String state = order.state();
            JsonObject item = obj("StartDate", stamp(order.start), "EndDate", stamp(order.end), "RentalDays", order.days(),
                    "CarName", order.car.name, "LicensePlate", "RAA-" + (1000 + order.car.id), "Status", state,
                    "StatusMessage", statusMessage(state), "Photo", BackendRoutes.arr(photo(order.car)),
                    "Location", obj("RentalLocation", location(order.car), "ReturnLocation", location(order.car)),
                    "DealershipName", order.car.shop, "OrderId", order.id, "ZulipStreamId", order.stream.id);
            (state.equals("unpaid") ? waiting : state.equals("cancelled") ? history : active).add(item);
        }
        return obj("UnEstablished", waiting, "InProgress", active, "History", history).toString();
    }

    /** The member's Zulip account. */
    static JsonObject zulipUser(Renter renter) {
        return obj("zulipUserId", Integer.parseInt(renter.userId.substring(1)), "zulipUserPassword", "",
                "zulipApiKey", "zk-" + renter.userId, "zulipAccount", renter.userId.toLowerCase() + ZULIP_DOMAIN, "zulipServerUrl", ZULIP_SERVER);
    }

    /** The Zulip settings of a talk for the member: its stream, topic, the member's key and the server. */
    static String zulipInfo(Stream stream, String orderId, Renter renter) {
        return obj("Data", obj("orderId", orderId, "zulipStreamId", stream.id, "zulipStreamName", stream.name,
                "zulipTopicName", stream.topic, "zulipApiKey", "zk-" + renter.userId, "zulipServerUrl", ZULIP_SERVER)).toString();
    }

    /** The member's support room, opened (with the service's greeting) on first use. */
    static String supportRoom(BackendStandIn.Request request, Renter renter) {
        Stream room = supportRooms.computeIfAbsent(renter.userId, id -> {
            Stream stream = new Stream(seq.incrementAndGet(), "support-" + id, "客服", 0);
            stream.post("support" + ZULIP_DOMAIN, "租車客服", "您好，請問有什麼可以協助您？");
            return stream;
        });
        return zulipInfo(room, null, renter);
    }

    /** The renter whose Zulip account and key a Basic authorization names, or null. */
    static Renter zulipRenter(BackendStandIn.Request request) {
        if (!request.authorization.startsWith("Basic ")) return null;
        String[] pair = new String(java.util.Base64.getDecoder().decode(request.authorization.substring(6)), java.nio.charset.StandardCharsets.UTF_8).split(":", 2);
        for (Renter renter : renters.values()) {
            JsonObject account = zulipUser(renter);
            if (pair.length == 2 && BackendRoutes.str(account, "zulipAccount").equals(pair[0]) && BackendRoutes.str(account, "zulipApiKey").equals(pair[1])) return renter;
        }
        return null;
    }

    /** The streams a member may read and write: its orders' talks and its support room. */
    static List<Stream> streamsOf(Renter renter) {
        List<Stream> streams = new ArrayList<>();
        for (RentalOrder order : orders.values()) if (order.renter == renter) streams.add(order.stream);
        if (supportRooms.containsKey(renter.userId)) streams.add(supportRooms.get(renter.userId));
        return streams;
    }

    /**
     * Zulip's messages API: GET the newest messages of a stream and topic (the narrow), POST a
     * message to a stream id and topic; only the member's own streams, and 401 without its account.
     */
    static String zulipMessages(BackendStandIn.Request request) {
        Renter renter = zulipRenter(request);
        if (renter == null) {
            request.status = 401;
            return obj("result", "error", "msg", "Invalid API key").toString();
        }
        if ("POST".equals(request.method)) {
            for (Stream stream : streamsOf(renter)) {
                if (String.valueOf(stream.id).equals(request.param("to")) && stream.topic.equals(request.param("topic"))) {
                    String name = BackendRoutes.str(renter.profile, "Name");
                    int id = stream.post(BackendRoutes.str(zulipUser(renter), "zulipAccount"), name, request.param("content"));
                    return obj("id", id, "result", "success", "msg", "").toString();
                }
            }
            request.status = 400;
            return obj("result", "error", "msg", "Stream does not exist").toString();
        }
        String name = "", topic = "";
        for (JsonElement term : JsonParser.parseString(request.param("narrow").isEmpty() ? "[]" : request.param("narrow")).getAsJsonArray()) {
            String operator = BackendRoutes.str(term.getAsJsonObject(), "operator");
            if (operator.equals("stream")) name = BackendRoutes.str(term.getAsJsonObject(), "operand");
            if (operator.equals("topic")) topic = BackendRoutes.str(term.getAsJsonObject(), "operand");
        }
        for (Stream stream : streamsOf(renter)) {
            if (stream.name.equals(name) && stream.topic.equals(topic)) {
                // the anchor (the newest, or the last message up to the id given), with num_before
                // messages before it and num_after after it
                List<JsonObject> all = new ArrayList<>(stream.messages);
                String anchor = request.param("anchor");
                int at = all.size() - 1;
                if (!anchor.isEmpty() && !anchor.equals("newest")) {
                    at = -1;
                    for (int i = 0; i < all.size(); i++) if (all.get(i).get("id").getAsLong() <= Long.parseLong(anchor)) at = i;
                }
                int before = request.param("num_before").isEmpty() ? 50 : Integer.parseInt(request.param("num_before"));
                int after = request.param("num_after").isEmpty() ? 0 : Integer.parseInt(request.param("num_after"));
                List<JsonObject> found = at < 0 ? new ArrayList<>() : all.subList(Math.max(0, at - before), Math.min(all.size(), at + after + 1));
                return obj("messages", found, "result", "success", "msg", "").toString();
            }
        }
        request.status = 400;
        return obj("result", "error", "msg", "Invalid stream name").toString();
    }
}
