/*
 * Stand-in for the game server's WebSocket (part of StandInServer): text JSON messages with an int
 * "code"; pings are answered with pongs by the WebSocket library itself.
 * Each connection is in the room its last appClientRoom named ("room:<roomId>" or "goods:<toyId>"),
 * as the user that message named. The machines are plain: the claw starts at (0, 0) of a GRID x GRID
 * board, each direction control moves it one cell ("stop" ends the move), and the grab ("go") wins
 * when the claw is over the toy, at (PRIZE_X, PRIZE_Y).
 */
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GameSocket extends WebSocketServer {

    static final int GRID = 3;
    static final int PRIZE_X = 1;
    static final int PRIZE_Y = 0;
    /** Seconds a player has to take a turn (userWait) or to play again after a game. */
    static final int WAIT_USER = 10;
    static final int GAME_END = 30;

    /** A claw machine: the user who holds it (its turn, then its game), the users waiting, the claw. */
    static class Machine {
        final String roomId;
        final StandInServer.Toy toy;
        StandInServer.User player;
        final List<StandInServer.User> queue = new ArrayList<>();
        /** The game in play (set by gameInit), its token. */
        String token;
        int x;
        int y;

        Machine(String roomId, StandInServer.Toy toy) {
            this.roomId = roomId;
            this.toy = toy;
        }
    }

    private final StandInServer server;
    private final Map<String, Machine> machines = new HashMap<>();
    /** Each connection's last appClientRoom data: userId, avatar, roomCode, nickname. */
    private final Map<WebSocket, JSONObject> members = new HashMap<>();
    private int games;

    GameSocket(StandInServer server) throws IOException {
        super(new InetSocketAddress("127.0.0.1", freePort()));
        this.server = server;
        setReuseAddr(true);
    }

    int port() {
        return getAddress().getPort();
    }

    private static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** The machine of a room of the catalogue, or null. */
    Machine machine(String roomId) {
        if (!machines.containsKey(roomId)) {
            for (StandInServer.Toy toy : server.toys) {
                for (String id : toy.roomIds) {
                    if (id.equals(roomId)) {
                        machines.put(roomId, new Machine(roomId, toy));
                    }
                }
            }
        }
        return machines.get(roomId);
    }

    /** The room's state as the user sees it: status 1 while someone holds the machine; index 0 is the user's turn, -1 not queued. */
    static JSONObject stat(Machine m, StandInServer.User u) throws JSONException {
        int index = u != null && u == m.player ? 0 : m.queue.contains(u) ? m.queue.indexOf(u) + 1 : -1;
        return new JSONObject().put("status", m.player != null ? 1 : 0).put("queuingNumber", m.queue.size())
                .put("myQueuingIndex", index);
    }

    /** Queues the user; a free machine is the user's at once (index 0). */
    JSONObject queue(Machine m, StandInServer.User u) throws JSONException {
        if (m.player == null) {
            m.player = u;
        } else if (m.player != u && !m.queue.contains(u)) {
            m.queue.add(u);
        }
        userList(m);
        return stat(m, u);
    }

    /** The user leaves the queue, or gives up a turn not yet played. */
    JSONObject cancel(Machine m, StandInServer.User u) throws JSONException {
        m.queue.remove(u);
        if (m.player == u && m.token == null) {
            next(m);
        } else {
            userList(m);
        }
        return stat(m, u);
    }

    /** The machine goes to the first waiting user, who is told with userWait. */
    private void next(Machine m) throws JSONException {
        m.player = m.queue.isEmpty() ? null : m.queue.remove(0);
        m.token = null;
        if (m.player != null) {
            JSONObject turn = new JSONObject().put("roomId", m.roomId).put("contestId", ContestRoutes.contestOf(m.roomId, m.player))
                    .put("waitUser", WAIT_USER);
            for (Map.Entry<WebSocket, JSONObject> member : members.entrySet()) {
                if (m.player.id.equals(member.getValue().optString("userId"))) {
                    member.getKey().send(message("userWait", turn));
                }
            }
        }
        userList(m);
    }

    /** Who is in the room and who plays, with the room's state as that user sees it. */
    JSONObject roomArr(Machine m, StandInServer.User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject member : members.values()) {
            if (member.optString("roomCode").equals("room:" + m.roomId)) {
                list.put(new JSONObject().put("id", Integer.parseInt(member.optString("userId"))).put("avatar",
                        member.optString("avatar")).put("nickname", member.optString("nickname")));
            }
        }
        JSONObject inuse = new JSONObject().put("id", 0);
        if (m.player != null) {
            inuse.put("id", Integer.parseInt(m.player.id)).put("avatar", m.player.avatar).put("nickname", m.player.nickname);
        }
        return new JSONObject().put("roomId", m.roomId).put("roomStat", stat(m, u)).put("inuseUser", inuse)
                .put("userCount", list.length()).put("userList", list);
    }

    private void userList(Machine m) throws JSONException {
        for (Map.Entry<WebSocket, JSONObject> member : members.entrySet()) {
            if (member.getValue().optString("roomCode").equals("room:" + m.roomId)) {
                member.getKey().send(message("userList", roomArr(m, userById(member.getValue().optString("userId")))));
            }
        }
    }

    private StandInServer.User userById(String id) {
        for (StandInServer.User user : server.usersByToken.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static String message(String action, JSONObject data) throws JSONException {
        return new JSONObject().put("action", action).put("code", 0).put("info", "").put("data", data).toString();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (server) {
            members.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (server) {
            try {
                JSONObject json = new JSONObject(text);
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                StandInServer.User u = userById(data.optString("userId"));
                Machine m = machine(data.optString("roomId"));
                switch (json.optString("action")) {
                    case "appClientRoom":
                        members.put(conn, data);
                        String code = data.optString("roomCode");
                        if (code.startsWith("room:") && machine(code.substring(5)) != null) {
                            userList(machine(code.substring(5)));
                        }
                        break;
                    case "gameInit":
                        gameInit(conn, m, u, data);
                        break;
                    case "gameControl":
                        if (m != null && u != null && u == m.player && data.optString("token").equals(m.token)) {
                            control(conn, m, u, data.optString("control"));
                        }
                        break;
                }
            } catch (JSONException e) {
                // Not a message of the protocol: ignored.
            }
        }
    }

    /** Starts the game of the user whose turn it is, taking the toy's price; anyone else gets gameInitError. */
    private void gameInit(WebSocket conn, Machine m, StandInServer.User u, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("roomId", data.optString("roomId")).put("userId", data.optString("userId"));
        if (m == null || u == null || m.player != u || m.token != null || u.coins < m.toy.coin) {
            conn.send(message("gameInitError", answer));
            return;
        }
        server.addCoins(u, -m.toy.coin, "游戏 " + m.toy.name);
        m.token = String.format("g%06d", ++games);
        m.x = 0;
        m.y = 0;
        conn.send(message("gameInitOK", answer.put("deviceCode", "device-" + m.roomId).put("token", m.token)));
        userList(m);
    }

    private void control(WebSocket conn, Machine m, StandInServer.User u, String control) throws JSONException {
        switch (control) {
            case "up":
                m.y = Math.max(0, m.y - 1);
                break;
            case "down":
                m.y = Math.min(GRID - 1, m.y + 1);
                break;
            case "left":
                m.x = Math.max(0, m.x - 1);
                break;
            case "right":
                m.x = Math.min(GRID - 1, m.x + 1);
                break;
            case "go":
                StandInServer.Game game = new StandInServer.Game(m.token, u, m.toy, m.roomId);
                game.won = m.x == PRIZE_X && m.y == PRIZE_Y;
                server.games.add(game);
                conn.send(message(game.won ? "prizeYes" : "prizeNo", new JSONObject().put("roomId", m.roomId)
                        .put("userId", u.id).put("poster", server.baseUrl + "/img/poster-" + game.id + ".png")));
                if (game.won) {
                    JSONObject win = new JSONObject().put("type", 1).put("message", StandInServer.array(
                            new JSONObject().put("type", 1).put("content", u.avatar),
                            new JSONObject().put("type", 0).put("content", u.nickname + " 抓中了 " + m.toy.name)));
                    for (Map.Entry<WebSocket, JSONObject> member : members.entrySet()) {
                        if (member.getValue().optString("roomCode").equals("goods:" + m.toy.id)) {
                            member.getKey().send(message("broadcast", win));
                        }
                    }
                }
                next(m);
                break;
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
