/*
 * Part of the game server's stand-in (StandInServer): the pages the in-app web screen opens, plain small
 * HTML computed from the user the page's "t" names: the recharge page (old_pay1's URL), the contests' coin
 * market and the help page of the profile's menu.
 */
package server;

import java.util.Map;

class WebRoutes {

    static void install(final StandInServer s) {
        s.route("/pay-tab/pay", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return page("充值", u == null ? "请先登录" : u.nickname + " 的余额: " + u.coins + " 币");
            }
        });
        s.route("/bonus-cash/cash-list", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                if (u == null) {
                    return page("金币商城", "请先登录");
                }
                StringBuilder list = new StringBuilder(u.coins + " 币<ul>");
                for (StandInServer.CoinEntry entry : s.coinLog) {
                    if (entry.user == u) {
                        list.append("<li>").append(entry.remark).append(": ").append(entry.coin).append("</li>");
                    }
                }
                return page("金币商城", list.append("</ul>").toString());
            }
        });
        s.route("/help", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return page("常见问题", "投币开始游戏，抓到的娃娃可以申请发货。");
            }
        });
    }

    private static StandInServer.Raw page(String title, String body) {
        return new StandInServer.Raw("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>");
    }
}
