/*
 * Routes of the backends' stand-in for payment and company signing: the card service (binding
 * and unbinding cards; a binding needs a TapPay prime, which only TapPay's own server issues, so
 * the stand-in knows none and binds nothing), and the company signing accounts kept per member.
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

    /** The payments made by card, by member id: rows of trade date, car no, licence, state, amount, work id, created. */
    static final Map<String, List<JsonArray>> payLog = new ConcurrentHashMap<>();
    /** The taxis that take in-app payment: car number (MVPN), the driver's member id, licence plate. */
    static final String[][] CARS = {
            {"ABC-1234", "D0912000001", "ABC-1234"},
            {"TAX-5678", "D0912000002", "TAX-5678"},
            {"RDB-0101", "D0912000003", "RDB-0101"},
    };
    /** The pay gateway's calls, by token. */
    static final Map<String, Function<BackendStandIn.Request, String>> gateway = new HashMap<>();

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/DirectPay/BindCard3D.php", RoutesPay::bindCard);
        routes.put("/DirectPay.test/BindCard3D.php", RoutesPay::bindCard);
        routes.put("/DirectPay/card_unbind.php", RoutesPay::unbindCard);
        routes.put("/DirectPay/paylog.php", RoutesPay::payLog);
        gateway.put("sp_mem_app_get_qrid2pin12_s_mirror", RoutesPay::carByMvpn);
        // the gateway path serves other parts' tokens too: those go on to the route held before
        Function<BackendStandIn.Request, String> before = routes.get("/redir/get.do/redir");
        routes.put("/redir/get.do/redir", r -> {
            Function<BackendStandIn.Request, String> route = gateway.get(r.param("token"));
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
}
