/*
 * Part of the game server's stand-in (StandInServer): the home screen (categories, toys, banners, task popup, pay options).
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class HomeRoutes {

    /** The recharge presets (yuan); each yuan buys ten coins. */
    static final int[] PRESETS = {6, 30, 68, 128, 328, 648};

    static void install(final StandInServer s) {
        // Category ids are 1-based positions in the catalogue's category list.
        s.route("/appv2/category/index", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                JSONArray list = new JSONArray();
                for (int i = 0; i < s.categories.length; i++) {
                    list.put(new JSONObject().put("id", i + 1).put("name", s.categories[i]));
                }
                return list;
            }
        });
        s.route("/appv2/goods/index", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                JSONArray list = new JSONArray();
                for (StandInServer.Toy toy : s.toys) {
                    if (String.valueOf(toy.categoryId).equals(p.get("cid"))) {
                        int inuse = 0;
                        for (String id : toy.roomIds) {
                            inuse += s.socket.machine(id).player != null ? 1 : 0;
                        }
                        list.put(new JSONObject().put("id", String.valueOf(toy.id)).put("name", toy.name)
                                .put("image", s.baseUrl + "/img/toy-" + toy.id + ".png").put("coin", toy.coin)
                                .put("inuseRoomNumber", inuse).put("totalRoomNumber", toy.roomIds.length)
                                .put("freeRoomNumber", toy.roomIds.length - inuse));
                    }
                }
                return list;
            }
        });
        s.route("/appv1/task/banner", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                return StandInServer.array(banner(s, 1, "新手指南", s.baseUrl + "/help"),
                        banner(s, 2, u.nickname + " 的余额", s.baseUrl + "/pay-tab/pay?t=" + u.token));
            }
        });
        // A user who cannot pay for the cheapest toy is offered the recharge screen; others get no popup.
        s.route("/appv1/task/popup", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                int cheapest = Integer.MAX_VALUE;
                for (StandInServer.Toy toy : s.toys) {
                    cheapest = Math.min(cheapest, toy.coin);
                }
                if (u.coins >= cheapest) {
                    return JSONObject.NULL;
                }
                return new JSONObject().put("title", "金币不足").put("image", s.baseUrl + "/img/popup-recharge.png")
                        .put("toCode", 2).put("toData", "");
            }
        });
        s.route("/appv1/pay/option", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                JSONArray list = new JSONArray();
                for (int money : PRESETS) {
                    list.put(new JSONObject().put("money", String.valueOf(money))
                            .put("text", money + "元<br/>" + money * 10 + "金币"));
                }
                return list;
            }
        });
    }

    private static JSONObject banner(StandInServer s, int id, String name, String url) throws JSONException {
        return new JSONObject().put("id", String.valueOf(id)).put("banner_name", name)
                .put("banner_img", s.baseUrl + "/img/banner-" + id + ".png").put("banner_url", url)
                .put("banner_order", String.valueOf(id)).put("rec_status", "1");
    }
}
