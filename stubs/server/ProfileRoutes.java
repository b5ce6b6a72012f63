/*
 * Part of the game server's stand-in (StandInServer): the profile, recharge and payments, records, invite code and poster.
 * An order stays unpaid until a test's own call to pay(orderNo) plays the payment provider's notice.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ProfileRoutes {

    /** The app's WeChat app id (AppPrefs.getWxAppId) and the key orders are signed with. */
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String SIGN_KEY = "stand-in-sign-key";

    /** A recharge order: money in yuan, each yuan buys ten coins. */
    static class Order {
        final String no;
        final StandInServer.User user;
        final int money;
        boolean paid;
        long paidAt;

        Order(String no, StandInServer.User user, int money) {
            this.no = no;
            this.user = user;
            this.money = money;
        }
    }

    private static final List<Order> orders = new ArrayList<>();
    private static StandInServer server;

    static void install(final StandInServer s) {
        server = s;
        s.route("/appv1/pay/alipay", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Object order = order(u, p.get("recharge"));
                if (!(order instanceof Order)) {
                    return order;
                }
                Order o = (Order) order;
                String biz = new JSONObject().put("out_trade_no", o.no).put("total_amount", o.money + ".00")
                        .put("subject", o.money * 10 + "金币").put("product_code", "QUICK_MSECURITY_PAY").toString();
                // The order string has no sign_type and is signed with an MD5 hex digest over a
                // shared key. Alipay's app pay instead expects an RSA or RSA2 signature, with
                // sign_type naming which one.
                String content = "app_id=stand-in&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                        + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
                return new JSONObject().put("orderString", content + "&sign=" + sign(content));
            }
        });
        s.route("/appv1/pay/wechat", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Object order = order(u, p.get("recharge"));
                if (!(order instanceof Order)) {
                    return order;
                }
                String nonce = sign(((Order) order).no).substring(0, 16);
                // The prepay id is built here from the order number. In WeChat Pay it comes back
                // from the unified-order call to WeChat's servers.
                String prepay = "wx" + ((Order) order).no;
                long time = System.currentTimeMillis() / 1000;
                String content = "appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stand-in"
                        + "&prepayid=" + prepay + "&timestamp=" + time;
                return new JSONObject().put("appid", WX_APP_ID).put("partnerid", "stand-in").put("prepayid", prepay)
                        .put("package", "Sign=WXPay").put("noncestr", nonce).put("timestamp", time)
                        .put("sign", sign(content).toUpperCase());
            }
        });
        // Paid orders, newest first, 20 a page.
        s.route("/appv1/pay/list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                List<Order> mine = new ArrayList<>();
                for (Order o : orders) {
                    if (o.user == u && o.paid) {
                        mine.add(0, o);
                    }
                }
                JSONArray list = new JSONArray();
                for (Order o : page(mine, p)) {
                    list.put(new JSONObject().put("money", String.valueOf(o.money))
                            .put("coin", String.valueOf(o.money * 10)).put("created_at", String.valueOf(o.paidAt)));
                }
                return new JSONObject().put("payList", list);
            }
        });
        s.route("/appv1/coin/list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                List<StandInServer.CoinEntry> mine = new ArrayList<>();
                for (StandInServer.CoinEntry e : s.coinLog) {
                    if (e.user == u) {
                        mine.add(0, e);
                    }
                }
                JSONArray list = new JSONArray();
                for (StandInServer.CoinEntry e : page(mine, p)) {
                    list.put(new JSONObject().put("remark", e.remark).put("coin", (e.coin > 0 ? "+" : "") + e.coin)
                            .put("created_at", String.valueOf(e.time)));
                }
                return new JSONObject().put("total_coin", String.valueOf(u.coins)).put("coninList", list);
            }
        });
        s.route("/appv1/grab/list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                List<StandInServer.Game> mine = new ArrayList<>();
                for (StandInServer.Game g : s.games) {
                    if (g.user == u) {
                        mine.add(0, g);
                    }
                }
                JSONArray list = new JSONArray();
                for (StandInServer.Game g : page(mine, p)) {
                    list.put(new JSONObject().put("goodsName", g.toy.name)
                            .put("goodsImage", s.baseUrl + "/img/toy-" + g.toy.id + ".png")
                            .put("statusText", g.won ? "抓取成功" : "抓取失败").put("created_at", String.valueOf(g.time)));
                }
                return new JSONObject().put("grabList", list);
            }
        });
        // The invite code is the inviter's user id; it can be bound once.
        s.route("/appv1/invite/bind", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                if (u == null) {
                    return Routes.expired();
                }
                String code = p.get("inviteId");
                if (!"0".equals(u.inviteId)) {
                    return new StandInServer.Refusal(1, "已绑定过邀请码");
                }
                if (u.id.equals(code) || userById(s, code) == null) {
                    return new StandInServer.Refusal(1, "邀请码无效");
                }
                u.inviteId = code;
                return null;
            }
        });
        s.route("/appv1/invite/poster", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return u == null ? Routes.expired() : s.baseUrl + "/invite/poster-" + u.id + ".png";
            }
        });
        // The poster image itself: a PNG in a colour of the user's own.
        s.http.createContext("/invite/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String id = exchange.getRequestURI().getPath().replaceFirst(".*/poster-", "").replace(".png", "");
                synchronized (s) {
                    if (userById(s, id) == null) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                }
                BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 400; y++) {
                    for (int x = 0; x < 300; x++) {
                        image.setRGB(x, y, id.hashCode() & 0xFFFFFF);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            }
        });
    }

    /** For tests only: the payment provider reports the order paid; its coins go to the user. */
    public static void pay(String orderNo) {
        synchronized (server) {
            for (Order o : orders) {
                if (o.no.equals(orderNo) && !o.paid) {
                    o.paid = true;
                    o.paidAt = System.currentTimeMillis() / 1000;
                    server.addCoins(o.user, o.money * 10, "充值");
                }
            }
        }
    }

    /** For tests only: the number of the user's newest order, or null. */
    public static String lastOrder(StandInServer.User user) {
        synchronized (server) {
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).user == user) {
                    return orders.get(i).no;
                }
            }
            return null;
        }
    }

    /** A new unpaid order for the amount, or the answer that refuses it. */
    private static Object order(StandInServer.User u, String recharge) {
        if (u == null) {
            return Routes.expired();
        }
        int money;
        try {
            money = Integer.parseInt(recharge);
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return new StandInServer.Refusal(1, "充值金额有误");
        }
        Order o = new Order(String.valueOf(System.currentTimeMillis()) + (orders.size() + 1), u, money);
        orders.add(o);
        return o;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("per-page", "20")));
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    private static StandInServer.User userById(StandInServer s, String id) {
        for (StandInServer.User user : s.usersByToken.values()) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static String sign(String content) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((content + "&key=" + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
