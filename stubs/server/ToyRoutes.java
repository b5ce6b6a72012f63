/*
 * Part of the game server's stand-in (StandInServer): my toys, a toy's detail and shipping.
 * The user's toys are the games the user won (StandInServer.games); expressStatus 0 means kept,
 * shipping sets it to 1 (waiting to ship).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToyRoutes {

    static final String[] STATUS_TEXT = {"已兑换", "寄存中", "待发货", "已发货", "已签收"};
    /** Won toys that go by SF express (only with ordinary toys). */
    static final Set<StandInServer.Game> SF = new HashSet<>();
    /** Each user's last shipping address (expressArr). */
    static final Map<StandInServer.User, JSONObject> ADDRESSES = new HashMap<>();

    /** Test-facing: the user has won this toy (as a game in the play room does); returns the game's id. */
    public static String win(StandInServer s, StandInServer.User user, StandInServer.Toy toy, boolean sf) {
        synchronized (s) {
            StandInServer.Game game = new StandInServer.Game("won-" + (s.games.size() + 1), user, toy, toy.roomIds[0]);
            game.won = true;
            s.games.add(game);
            if (sf) {
                SF.add(game);
            }
            return game.id;
        }
    }

    static void install(final StandInServer s) {
        s.route("/appv2/wawa/list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                List<StandInServer.Game> won = won(s, u, false);
                int page = Integer.parseInt(p.get("page"));
                int size = Integer.parseInt(p.get("per-page"));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(won.size(), page * size); i++) {
                    list.put(toyJson(s, won.get(i)));
                }
                return new JSONObject().put("copywriting", "满2个娃娃即可申请发货")
                        .put("pages", new JSONObject().put("totalCount", String.valueOf(won.size())).put("currentPage", page)
                                .put("PageCount", (won.size() + size - 1) / size))
                        .put("wawaList", list);
            }
        });
        s.route("/appv1/wawa/detail", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                for (StandInServer.Game game : won(s, u, false)) {
                    if (game.id.equals(p.get("grabId"))) {
                        return toyJson(s, game);
                    }
                }
                return new StandInServer.Refusal(1, "没有这个娃娃");
            }
        });
        s.route("/appv2/wawa/express", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                JSONArray list = new JSONArray();
                for (StandInServer.Game game : won(s, u, true)) {
                    list.put(toyJson(s, game));
                }
                JSONObject address = ADDRESSES.get(u);
                return new JSONObject().put("listArr", list).put("expressArr", address != null ? address
                        : new JSONObject().put("contact_person", "").put("tel", "").put("province", "").put("city", "")
                        .put("area", "").put("address", "").put("remark", ""));
            }
        });
        s.route("/appv2/wawa/save-express", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                // grabId holds the ordinary toys, couponId the sf ones (as MailToysActivity sends them).
                List<StandInServer.Game> ship = new ArrayList<>();
                StringBuilder names = new StringBuilder();
                for (String id : (p.get("grabId") + "," + p.get("couponId")).split(",")) {
                    for (StandInServer.Game game : won(s, u, true)) {
                        if (game.id.equals(id)) {
                            ship.add(game);
                            names.append(game.toy.name).append(' ');
                        }
                    }
                }
                if (ship.isEmpty()) {
                    return new StandInServer.Refusal(1, "没有可发货的娃娃");
                }
                for (StandInServer.Game game : ship) {
                    game.expressStatus = 1;
                }
                ADDRESSES.put(u, new JSONObject().put("contact_person", p.get("contactPerson")).put("tel", p.get("tel"))
                        .put("province", p.get("province")).put("city", p.get("city")).put("area", p.get("area"))
                        .put("address", p.get("address")).put("remark", ""));
                return new JSONObject().put("jumpUrl", s.baseUrl + "/express?toys=" + URLEncoder.encode(names.toString().trim(), StandardCharsets.UTF_8));
            }
        });
        // The page jumpUrl opens: what was sent.
        s.route("/express", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return new StandInServer.Raw("<html><body>申请发货成功: " + p.get("toys") + "</body></html>");
            }
        });
    }

    /** The user's won toys, newest first; only the kept ones (expressStatus 0) if kept. */
    static List<StandInServer.Game> won(StandInServer s, StandInServer.User u, boolean kept) {
        List<StandInServer.Game> list = new ArrayList<>();
        for (StandInServer.Game game : s.games) {
            if (game.user == u && game.won && (!kept || game.expressStatus == 0)) {
                list.add(0, game);
            }
        }
        return list;
    }

    static JSONObject toyJson(StandInServer s, StandInServer.Game game) throws JSONException {
        return new JSONObject().put("id", game.id).put("goods_id", String.valueOf(game.toy.id)).put("goodsName", game.toy.name)
                .put("goodsImage", s.baseUrl + "/img/toy-" + game.toy.id + ".png").put("coin", String.valueOf(game.toy.coin))
                .put("created_at", String.valueOf(game.time)).put("expressStatus", game.expressStatus)
                .put("expressStatusText", STATUS_TEXT[game.expressStatus + 1]).put("sf", SF.contains(game) ? 1 : 0);
    }
}
