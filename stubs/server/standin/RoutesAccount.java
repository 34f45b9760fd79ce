/*
 * Routes of the backends' stand-in for the member's own pages: the personal menu's function
 * buttons, promo codes and the coupons they open, the M-point card, the favourite places and the
 * rides' paths. Each reply is computed from the request and the account kept in BackendRoutes.
 */
package standin;

import static standin.BackendRoutes.byPhone;
import static standin.BackendRoutes.errorObj;
import static standin.BackendRoutes.obj;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

final class RoutesAccount {
    private RoutesAccount() { }

    static void register(Map<String, Function<BackendStandIn.Request, String>> routes) {
        routes.put("/ccapp/cgi/get.do/funcButtonGet", RoutesAccount::functionButtons);
    }

    /**
     * The function buttons of a page: a member's personal page offers its favourite places and
     * the referral reward, plus the e-mail setting while its e-mail is unconfirmed; a guest has none.
     */
    static String functionButtons(BackendStandIn.Request request) {
        BackendRoutes.Account account = byPhone(request.param("phone"));
        if (account == null) return errorObj("201", "查無會員").toString();
        List<JsonObject> buttons = new ArrayList<>();
        if (!account.guest() && "personal".equals(request.param("page"))) {
            buttons.add(button("常用地點", "favoriteaddress"));
            buttons.add(button("推薦獎勵", "refer_reward"));
            if (!"1".equals(account.emailConfirmed)) buttons.add(button("設定 Email", "setemail"));
        }
        return obj("status", "OK", "buttons", buttons).toString();
    }

    static JsonObject button(String name, String page) {
        return obj("Name", name, "Icon", "https://cc.backend.example/icon/" + page + ".png", "Action", "2", "Target", page);
    }
}
