/*
 * Part of the game server's stand-in (StandInServer): the machines, the queue, the game and the win lottery.
 * The machines' state (who holds a machine, who waits) lives in GameSocket, which plays the games.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class GameRoutes {

    /** The win lottery's nine prizes (coins), in grid order. */
    static final int[] PRIZES = {1, 2, 5, 10, 20, 50, 3, 8, 30};
    /** Tokens of the won games whose lottery is drawn. */
    static final Set<String> DRAWN = new HashSet<>();

    static void install(final StandInServer s) {
        s.route("/appv1/room/index", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                JSONArray list = new JSONArray();
                for (String id : s.toy(Integer.parseInt(p.get("goodsId"))).roomIds) {
                    list.put(new JSONObject().put("id", id).put("pic", s.baseUrl + "/img/machine-" + id + ".png")
                            .put("roomStat", GameSocket.stat(s.socket.machine(id), u)));
                }
                return new JSONObject().put("roomList", list);
            }
        });
        s.route("/appv1/room/machine", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                GameSocket.Machine m = s.socket.machine(p.get("roomId"));
                if (u == null || m == null) {
                    return u == null ? Routes.expired() : new StandInServer.Refusal(1, "没有这台机器");
                }
                String live = "rtmp://127.0.0.1/live/" + m.roomId;
                String toy = s.baseUrl + "/img/toy-" + m.toy.id;
                return new JSONObject().put("roomInfo", new JSONObject().put("id", m.roomId).put("roomStat", GameSocket.stat(m, u)))
                        .put("machineInfo", new JSONObject().put("camera", StandInServer.array(
                                new JSONObject().put("location", "front").put("live", live + "-front"),
                                new JSONObject().put("location", "right").put("live", live + "-right"))))
                        .put("goodsInfo", new JSONObject().put("id", String.valueOf(m.toy.id)).put("coin", String.valueOf(m.toy.coin))
                                .put("poster", toy + "-poster.png").put("images", StandInServer.array(toy + ".png", toy + "-2.png")))
                        .put("gameInfo", new JSONObject().put("game_end", String.valueOf(GameSocket.GAME_END))
                                .put("wait_user", String.valueOf(GameSocket.WAIT_USER)));
            }
        });
        s.route("/appv1/room/game-enter", s.routes.get("/appv1/room/machine"));
        s.route("/appv1/room/user-list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                return u == null ? Routes.expired() : s.socket.roomArr(s.socket.machine(p.get("roomId")), u);
            }
        });
        s.route("/appv1/room/game-queue", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                return u == null ? Routes.expired() : s.socket.queue(s.socket.machine(p.get("roomId")), u);
            }
        });
        s.route("/appv1/room/game-cancel", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                return u == null ? Routes.expired() : s.socket.cancel(s.socket.machine(p.get("roomId")), u);
            }
        });
        // The room's winners, newest first.
        s.route("/appv1/room/grab-list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                JSONArray list = new JSONArray();
                for (int i = s.games.size() - 1; i >= 0; i--) {
                    StandInServer.Game game = s.games.get(i);
                    if (game.won && game.roomId.equals(p.get("roomId"))) {
                        list.put(new JSONObject().put("nickname", game.user.nickname).put("avatar", game.user.avatar)
                                .put("timeText", new SimpleDateFormat("MM-dd HH:mm").format(new Date(game.time * 1000))));
                    }
                }
                return new JSONObject().put("grabList", list);
            }
        });
        // The lottery of a won game (its token): the grid flags the prize the token draws.
        s.route("/appv1/lottery/grab-lottery", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null || !drawable(s, u, p.get("token"))) {
                    return u == null ? Routes.expired() : new StandInServer.Refusal(1, "没有可以抽的奖");
                }
                JSONArray grid = new JSONArray();
                for (int i = 0; i < PRIZES.length; i++) {
                    grid.put(new JSONObject().put("image", s.baseUrl + "/img/prize-" + PRIZES[i] + ".png")
                            .put("image1", s.baseUrl + "/img/prize-" + PRIZES[i] + "-won.png")
                            .put("selected", i == prize(p.get("token")) ? 1 : 0));
                }
                return grid;
            }
        });
        s.route("/appv1/lottery/grab-lottery-draw", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null || !drawable(s, u, p.get("token"))) {
                    return u == null ? Routes.expired() : new StandInServer.Refusal(1, "没有可以抽的奖");
                }
                DRAWN.add(p.get("token"));
                int coins = PRIZES[prize(p.get("token"))];
                s.addCoins(u, coins, "抽奖");
                return new StandInServer.Raw(new JSONObject().put("code", 0).put("info", "获得" + coins + "金币")
                        .put("data", new JSONObject()).toString());
            }
        });
    }

    /** Whether the token is a game the user won whose lottery is not drawn yet. */
    private static boolean drawable(StandInServer s, StandInServer.User u, String token) {
        for (StandInServer.Game game : s.games) {
            if (game.id.equals(token) && game.user == u && game.won && !DRAWN.contains(token)) {
                return true;
            }
        }
        return false;
    }

    private static int prize(String token) {
        return Math.floorMod(token.hashCode(), PRIZES.length);
    }
}
