/*
 * Stand-in for the game's server (not the real one): a plain in-memory HTTP server on a free loopback
 * port that answers the app's API with the {code, info, data} envelope, plays WeChat's OAuth server and
 * serves the host list, plus the game's WebSocket (GameSocket). Started in-process by the tests and by
 * the start command; start() points the app's setting (system properties read by AppConfig) at it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer implements HttpHandler {

    /** One answer of the API: the envelope's data, or an error code. */
    public interface Route {
        Object answer(Map<String, String> params, User user) throws JSONException;
    }

    public static class User {
        public final String id;
        public final String token;
        public final String openid;
        public String nickname;
        public String avatar;
        public int coins;
        public String inviteId = "0";

        User(String id, String openid, String nickname, String avatar) {
            this.id = id;
            this.openid = openid;
            this.nickname = nickname;
            this.avatar = avatar;
            this.token = "token-" + id + "-" + Integer.toHexString(openid.hashCode());
        }
    }

    /** A toy of the catalogue, with its machines (rooms). */
    public static class Toy {
        public final int id;
        public final int categoryId;
        public final String name;
        public final int coin;
        public final String[] roomIds;

        Toy(int id, int categoryId, String name, int coin, String... roomIds) {
            this.id = id;
            this.categoryId = categoryId;
            this.name = name;
            this.coin = coin;
            this.roomIds = roomIds;
        }
    }

    /** A game played on a machine; a won one is a toy the user owns, shipped or not. */
    public static class Game {
        public final String id;
        public final User user;
        public final Toy toy;
        public final String roomId;
        public final long time = System.currentTimeMillis() / 1000;
        public boolean won;
        /** As MyToyAdapter reads it: -1 exchanged, 0 kept, 1 waiting to ship, 2 shipped, 3 received. */
        public int expressStatus = 0;

        Game(String id, User user, Toy toy, String roomId) {
            this.id = id;
            this.user = user;
            this.toy = toy;
            this.roomId = roomId;
        }
    }

    /** A change of a user's coins, with its reason. */
    public static class CoinEntry {
        public final User user;
        public final int coin;
        public final String remark;
        public final long time = System.currentTimeMillis() / 1000;

        CoinEntry(User user, int coin, String remark) {
            this.user = user;
            this.coin = coin;
            this.remark = remark;
        }
    }

    private static StandInServer instance;

    public final String baseUrl;
    public final String webSocketUrl;
    /** Hosts in the encrypted host list, first to last. */
    public String hostList;
    /** The theme (ThemeInfo JSON) and the newest version's info (NewVersionInfo JSON) it answers with. */
    public String theme = "{}";
    public String version;

    final HttpServer http;
    final GameSocket socket;
    final Map<String, Route> routes = new HashMap<>();
    final Map<String, User> usersByToken = new LinkedHashMap<>();
    final Map<String, User> usersByOpenid = new HashMap<>();
    public final String[] categories = {"热门", "毛绒", "新品"};
    public final List<Toy> toys = new ArrayList<>(Arrays.asList(
            new Toy(101, 1, "小熊", 10, "201"),
            new Toy(102, 1, "兔子", 20, "202", "203"),
            new Toy(103, 2, "企鹅", 30, "204")));
    public final List<Game> games = new ArrayList<>();
    public final List<CoinEntry> coinLog = new ArrayList<>();
    /** Paths answered with this HTTP status instead of their route (tests set it). */
    public final Map<String, Integer> failures = new HashMap<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        hostList = baseUrl;
        // Each image that ThemeInfo's img_list names, served by /img/*.
        StringBuilder images = new StringBuilder();
        for (String name : new String[] {"start", "login", "login_button_default", "login_button_down", "label", "show",
                "user_center", "user_head", "quit"}) {
            images.append(",\"").append(name).append("\":\"").append(baseUrl).append("/img/").append(name).append(".png\"");
        }
        theme = "{\"version\":1,\"color_list\":{\"start\":\"#FFB300\",\"login\":\"#FFE082\",\"status\":\"#F57F17\","
                + "\"category_change\":\"#E65100\"},\"img_list\":{" + images.substring(1) + "}}";
        socket = new GameSocket(this);
        socket.start();
        webSocketUrl = "ws://127.0.0.1:" + socket.port();
        Routes.install(this);
        HomeRoutes.install(this);
        GameRoutes.install(this);
        ProfileRoutes.install(this);
        ToyRoutes.install(this);
        WebRoutes.install(this);
        ContestRoutes.install(this);
        ShowRoutes.install(this);
    }

    /** Starts the one server of this process (once) and points the app's setting at it. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer();
        }
        System.setProperty("catchtoy.apiBaseUrl", instance.baseUrl);
        System.setProperty("catchtoy.webSocketUrl", instance.webSocketUrl);
        return instance;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public synchronized User login(String openid, String nickname, String avatar) {
        User user = usersByOpenid.get(openid);
        if (user == null) {
            user = new User(String.valueOf(10000 + usersByOpenid.size() + 1), openid, nickname, avatar);
            usersByOpenid.put(openid, user);
            usersByToken.put(user.token, user);
        }
        return user;
    }

    public synchronized void addCoins(User user, int coin, String remark) {
        user.coins += coin;
        coinLog.add(new CoinEntry(user, coin, remark));
    }

    public synchronized Toy toy(int id) {
        for (Toy toy : toys) {
            if (toy.id == id) {
                return toy;
            }
        }
        return null;
    }

    public synchronized User user(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        int status = 200;
        String body;
        Integer failure = failures.get(path);
        Route route = routes.get(path);
        if (route == null && path.lastIndexOf('/') > 0) {
            // A route for a whole folder: its file name comes as the parameter "_name".
            route = routes.get(path.substring(0, path.lastIndexOf('/')) + "/*");
            params.put("_name", path.substring(path.lastIndexOf('/') + 1));
        }
        try {
            if (failure != null) {
                status = failure;
                body = "{}";
            } else if (route == null) {
                status = 404;
                body = "{}";
            } else {
                Object answer;
                synchronized (this) {
                    answer = route.answer(params, user(params.get("t")));
                }
                if (answer instanceof Status) {
                    status = ((Status) answer).status;
                }
                if (answer instanceof byte[]) {
                    send(exchange, status, "application/octet-stream", (byte[]) answer);
                    return;
                }
                body = answer instanceof Raw ? ((Raw) answer).text : envelope(answer);
            }
        } catch (Exception e) {
            status = 500;
            body = "{}";
        }
        send(exchange, status, (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8",
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A body sent as it is, without the envelope. */
    public static class Raw {
        final String text;

        public Raw(String text) {
            this.text = text;
        }
    }

    /** An HTTP status other than 200. */
    public static class Status {
        final int status;

        public Status(int status) {
            this.status = status;
        }
    }

    /** An answer with a code other than 0. */
    public static class Refusal {
        final int code;
        final String info;

        public Refusal(int code, String info) {
            this.code = code;
            this.info = info;
        }
    }

    private static String envelope(Object data) throws JSONException {
        JSONObject json = new JSONObject();
        if (data instanceof Refusal) {
            json.put("code", ((Refusal) data).code).put("info", ((Refusal) data).info).put("data", new JSONObject());
        } else {
            json.put("code", 0).put("info", "ok").put("data", data == null ? new JSONObject() : data);
        }
        return json.toString();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JSONArray array(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}
