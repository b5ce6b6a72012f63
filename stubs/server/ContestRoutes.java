/*
 * Part of the game server's stand-in (StandInServer): contests, tickets, contest rooms and ranks.
 * A contest's status follows from its times and tickets; a ticket comes only from an order that a
 * test's own call to pay(orderNo) reports paid; ranks come from the games the ticket holders played
 * on the contest's machines while it ran.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContestRoutes {

    /** Prize shares (percent of the tickets' money) of places one to five. */
    private static final int[] SHARES = {40, 25, 15, 12, 8};

    static class Contest {
        final String id;
        final String name;
        final int fee;
        final int ticketMax;
        final int gameNum;
        /** Seconds one game may last. */
        final int gameTime = 30;
        final long ticketStart;
        final long gameStart;
        final long gameEnd;
        final List<String> roomIds;

        Contest(String id, String name, int fee, int ticketMax, int gameNum, long ticketStart, long gameStart,
                long gameEnd, String... roomIds) {
            this.id = id;
            this.name = name;
            this.fee = fee;
            this.ticketMax = ticketMax;
            this.gameNum = gameNum;
            this.ticketStart = ticketStart;
            this.gameStart = gameStart;
            this.gameEnd = gameEnd;
            this.roomIds = Arrays.asList(roomIds);
        }
    }

    static class Ticket {
        final String id;
        final Contest contest;
        final StandInServer.User user;
        final long createdAt = now();

        Ticket(String id, Contest contest, StandInServer.User user) {
            this.id = id;
            this.contest = contest;
            this.user = user;
        }
    }

    /** A ticket order; it becomes a ticket only when paid. */
    static class Order {
        final String no;
        final Contest contest;
        final StandInServer.User user;

        Order(String no, Contest contest, StandInServer.User user) {
            this.no = no;
            this.contest = contest;
            this.user = user;
        }
    }

    /** A ticket holder's standing: its games in the contest. */
    static class Standing {
        final Ticket ticket;
        int used;
        int won;
        int time;

        Standing(Ticket ticket) {
            this.ticket = ticket;
        }
    }

    private static final List<Contest> contests = new ArrayList<>();
    private static final List<Ticket> tickets = new ArrayList<>();
    private static final List<Order> orders = new ArrayList<>();
    private static StandInServer server;

    static void install(final StandInServer s) {
        server = s;
        long now = now();
        long h = 3600;
        long d = 24 * h;
        // Newest start first: before the sale (7), on sale (8), sold out (9), playing (10, and one whose
        // machines are all taken off), cancelled (5: nobody bought), ended today (4), closed weeks ago (6).
        contests.add(new Contest("4", "明日大奖赛", 10, 50, 5, now + h, now + d, now + d + 2 * h, "203"));
        contests.add(new Contest("3", "夜场积分赛", 5, 20, 3, now - h, now + 3 * h, now + 5 * h, "202"));
        contests.add(new Contest("2", "午间快赛", 5, 2, 3, now - d, now + 20 * 60, now + 2 * h, "202"));
        contests.add(new Contest("1", "企鹅争霸赛", 5, 20, 3, now - d, now - h / 2, now + 3 * h, "204", "201"));
        contests.add(new Contest("8", "维护专场", 5, 20, 3, now - d, now - h, now + 3 * h));
        contests.add(new Contest("7", "冷门专场", 5, 20, 3, now - d, now - 2 * h, now + h, "203"));
        contests.add(new Contest("5", "早场赛", 5, 20, 3, now - d, now - 5 * h, now - 3 * h, "201"));
        for (int week = 1; week <= 5; week++) {
            long start = now - week * 7 * d;
            contests.add(new Contest(week == 1 ? "6" : String.valueOf(7 + week), "第" + week + "周周赛", 5, 20, 3,
                    start - d, start, start + 2 * h, "201"));
        }
        // Two players hold a ticket of each contest that sold any: a WeChat login with the code contest-player-1 or -2.
        for (Contest c : contests) {
            for (int i = 1; i <= 2 && !c.id.equals("7") && !c.id.equals("4"); i++) {
                tickets.add(new Ticket(String.valueOf(tickets.size() + 1), c,
                        s.login("wx-contest-player-" + i, "选手" + i, s.baseUrl + "/avatar/contest-player-" + i + ".png")));
            }
        }

        s.route("/appv1/contest/contest-list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                JSONArray list = new JSONArray();
                for (Contest c : page(contests, p)) {
                    list.put(json(c, u));
                }
                return new JSONObject().put("contestList", list);
            }
        });
        s.route("/appv1/contest/contest-info", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Contest c = contest(p);
                return u == null ? Routes.expired() : c == null ? missing() : json(c, u);
            }
        });
        s.route("/appv1/contest/ticket-list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Contest c = contest(p);
                if (u == null || c == null) {
                    return u == null ? Routes.expired() : missing();
                }
                JSONArray list = new JSONArray();
                for (Ticket t : page(tickets(c), p)) {
                    list.put(new JSONObject().put("nickname", t.user.nickname).put("avatar", t.user.avatar)
                            .put("created_at", String.valueOf(t.createdAt)));
                }
                return new JSONObject().put("ticketList", list);
            }
        });
        s.route("/appv1/contest/rank-list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Contest c = contest(p);
                if (u == null || c == null) {
                    return u == null ? Routes.expired() : missing();
                }
                int place = (Integer.parseInt(p.get("page")) - 1) * Integer.parseInt(p.get("per-page"));
                JSONArray list = new JSONArray();
                for (Standing st : page(ranks(c), p)) {
                    list.put(new JSONObject().put("nickname", st.ticket.user.nickname).put("avatar", st.ticket.user.avatar)
                            .put("game_use", String.valueOf(st.used)).put("prize_yes", String.valueOf(st.won))
                            .put("time_total", String.valueOf(st.time)).put("rank_bonus", bonus(c, place++)));
                }
                return new JSONObject().put("rankList", list);
            }
        });
        s.route("/appv1/contest/alipay-ticket", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Object order = order(p, u);
                if (!(order instanceof Order)) {
                    return order;
                }
                Order o = (Order) order;
                String biz = new JSONObject().put("out_trade_no", o.no).put("total_amount", o.contest.fee + ".00")
                        .put("subject", o.contest.name + "门票").put("product_code", "QUICK_MSECURITY_PAY").toString();
                String content = "app_id=stand-in&biz_content=" + URLEncoder.encode(biz, StandardCharsets.UTF_8)
                        + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
                return new JSONObject().put("orderString", content + "&sign=" + Integer.toHexString(content.hashCode()));
            }
        });
        s.route("/appv1/contest/wechat-ticket", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Object order = order(p, u);
                if (!(order instanceof Order)) {
                    return order;
                }
                String no = ((Order) order).no;
                return new JSONObject().put("appid", ProfileRoutes.WX_APP_ID).put("partnerid", "stand-in")
                        .put("prepayid", "wx" + no).put("package", "Sign=WXPay").put("noncestr", Integer.toHexString(no.hashCode()))
                        .put("timestamp", now()).put("sign", Integer.toHexString(("wx" + no).hashCode()).toUpperCase());
            }
        });
        s.route("/appv1/contest/room-list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Contest c = contest(p);
                if (u == null || c == null) {
                    return u == null ? Routes.expired() : missing();
                }
                JSONArray list = new JSONArray();
                for (String roomId : c.roomIds) {
                    JSONObject room = machine(s, roomId, u);
                    list.put(new JSONObject().put("id", roomId).put("pic", s.baseUrl + "/img/room-" + roomId + ".png")
                            .put("roomStat", room.getJSONObject("roomInfo").getJSONObject("roomStat")));
                }
                return new JSONObject().put("roomList", list).put("contestArr", json(c, u));
            }
        });
        // A contest room is the machine's room, with the contest's time limit for one game.
        s.route("/appv1/contest/room-info", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Contest c = contest(p);
                if (u == null || c == null || !c.roomIds.contains(p.get("roomId"))) {
                    return u == null ? Routes.expired() : missing();
                }
                JSONObject room = machine(s, p.get("roomId"), u);
                room.getJSONObject("gameInfo").put("game_end", String.valueOf(c.gameTime));
                return room;
            }
        });
        s.route("/appv1/contest/user-rank", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                Contest c = contest(p);
                if (u == null || c == null) {
                    return u == null ? Routes.expired() : missing();
                }
                List<Standing> ranks = ranks(c);
                for (int i = 0; i < ranks.size(); i++) {
                    Ticket t = ranks.get(i).ticket;
                    if (t.user == u) {
                        return new JSONObject().put("id", t.id).put("user_id", u.id).put("contest_id", c.id)
                                .put("ticket_fee", String.valueOf(c.fee)).put("game_num", String.valueOf(c.gameNum))
                                .put("game_use", String.valueOf(ranks.get(i).used)).put("prize_yes", String.valueOf(ranks.get(i).won))
                                .put("time_total", String.valueOf(ranks.get(i).time)).put("status", "1")
                                .put("created_at", String.valueOf(t.createdAt)).put("contest_rank", i + 1).put("rank_bonus", bonus(c, i));
                    }
                }
                return new StandInServer.Refusal(1, "未报名");
            }
        });
    }

    /** For tests only: the payment provider reports the ticket order paid; the user gets the ticket. */
    public static void pay(String orderNo) {
        synchronized (server) {
            for (Order o : orders) {
                if (o.no.equals(orderNo) && ticket(o.contest, o.user) == null) {
                    tickets.add(new Ticket(String.valueOf(tickets.size() + 1), o.contest, o.user));
                }
            }
        }
    }

    /** The machine's room as the game's own room/machine answers it. */
    private static JSONObject machine(StandInServer s, String roomId, StandInServer.User u) throws JSONException {
        Map<String, String> p = new HashMap<>();
        p.put("roomId", roomId);
        return (JSONObject) s.routes.get("/appv1/room/machine").answer(p, u);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * "7" before the ticket sale, "8" while tickets sell (until the start), "9" when sold out before the
     * start, then "5" (cancelled) if nobody bought a ticket, else "10" until the end, "4" on
     * the day it ended and "6" (closed) later.
     */
    static String status(Contest c) {
        long now = now();
        int sold = tickets(c).size();
        if (now < c.ticketStart) {
            return "7";
        } else if (now < c.gameStart && sold < c.ticketMax) {
            return "8";
        } else if (now < c.gameStart) {
            return "9";
        } else if (sold == 0) {
            return "5";
        } else if (now < c.gameEnd) {
            return "10";
        }
        return now < c.gameEnd + 24 * 3600 ? "4" : "6";
    }

    private static JSONObject json(Contest c, StandInServer.User u) throws JSONException {
        Ticket mine = ticket(c, u);
        JSONObject bonus = new JSONObject();
        String[] places = {"first", "second", "three", "four", "five"};
        for (int i = 0; i < places.length; i++) {
            bonus.put(places[i], bonus(c, i));
        }
        return new JSONObject().put("id", c.id).put("name", c.name).put("status", status(c))
                .put("hint", "每位选手可玩" + c.gameNum + "局，按抓中次数排名，次数相同时总用时少者在前。")
                .put("ticket_fee", String.valueOf(c.fee)).put("ticket_max", String.valueOf(c.ticketMax))
                .put("ticketCount", tickets(c).size()).put("game_num", String.valueOf(c.gameNum))
                .put("game_time", String.valueOf(c.gameTime)).put("ticket_start_at", String.valueOf(c.ticketStart))
                .put("game_start_at", String.valueOf(c.gameStart)).put("game_end_at", String.valueOf(c.gameEnd))
                .put("rankBonus", bonus).put("userTicket", new JSONObject().put("id", mine == null ? "0" : mine.id)
                        .put("user_id", mine == null ? "0" : u.id).put("status", mine == null ? "0" : "1"));
    }

    /** The prize of a place (0-based): its share of the tickets' money. */
    private static String bonus(Contest c, int place) {
        return place < SHARES.length ? c.fee * tickets(c).size() * SHARES[place] / 100 + "元" : "";
    }

    /**
     * Ticket holders best first: more catches, then less time, then the earlier ticket. A player's first
     * game_num games on the contest's machines while it runs count; each counts its full time limit, as a
     * game of the stand-in has no length.
     */
    private static List<Standing> ranks(Contest c) {
        List<Standing> ranks = new ArrayList<>();
        for (Ticket t : tickets(c)) {
            Standing st = new Standing(t);
            for (StandInServer.Game g : server.games) {
                if (g.user == t.user && c.roomIds.contains(g.roomId) && g.time >= Math.max(c.gameStart, t.createdAt)
                        && g.time < c.gameEnd && st.used < c.gameNum) {
                    st.used++;
                    st.won += g.won ? 1 : 0;
                    st.time += c.gameTime;
                }
            }
            ranks.add(st);
        }
        Collections.sort(ranks, new Comparator<Standing>() {
            public int compare(Standing a, Standing b) {
                return a.won != b.won ? b.won - a.won : a.time - b.time;
            }
        });
        return ranks;
    }

    private static List<Ticket> tickets(Contest c) {
        List<Ticket> list = new ArrayList<>();
        for (Ticket t : tickets) {
            if (t.contest == c) {
                list.add(t);
            }
        }
        return list;
    }

    /** The contest the user plays on this machine now: a playing contest of it whose ticket the user holds, else "0". */
    static String contestOf(String roomId, StandInServer.User u) {
        for (Contest c : contests) {
            if (c.roomIds.contains(roomId) && "10".equals(status(c)) && ticket(c, u) != null) {
                return c.id;
            }
        }
        return "0";
    }

    private static Ticket ticket(Contest c, StandInServer.User u) {
        for (Ticket t : tickets(c)) {
            if (t.user == u) {
                return t;
            }
        }
        return null;
    }

    private static Contest contest(Map<String, String> p) {
        for (Contest c : contests) {
            if (c.id.equals(p.get("contestId"))) {
                return c;
            }
        }
        return null;
    }

    /** A new unpaid ticket order, or the answer that refuses it. */
    private static Object order(Map<String, String> p, StandInServer.User u) {
        Contest c = contest(p);
        if (u == null || c == null) {
            return u == null ? Routes.expired() : missing();
        } else if (!status(c).equals("8")) {
            return new StandInServer.Refusal(1, "不在报名时间");
        } else if (ticket(c, u) != null) {
            return new StandInServer.Refusal(1, "已报名");
        }
        Order o = new Order("T" + now() + (orders.size() + 1), c, u);
        orders.add(o);
        return o;
    }

    private static Object missing() {
        return new StandInServer.Refusal(1, "赛事不存在");
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(p.getOrDefault("per-page", "10")));
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }
}
