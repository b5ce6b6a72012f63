/*
 * Part of the game server's stand-in (StandInServer): player shows, likes and comments.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShowRoutes {

    /** Shows on one page of a list. */
    static final int PAGE_SIZE = 3;

    /** A player's show of a toy (goodsId 0: posted from the feed, which names no toy). */
    static class Post {
        final String id;
        final int goodsId;
        final String userName;
        final String avatar;
        final String content;
        final long ctime;
        final int top;
        final String[] photos;
        final Set<String> likers = new HashSet<>();
        /** user_id, nickname, content. */
        final List<String[]> comments = new ArrayList<>();

        Post(String id, int goodsId, String userName, String avatar, String content, long ctime, int top, String... photos) {
            this.id = id;
            this.goodsId = goodsId;
            this.userName = userName;
            this.avatar = avatar;
            this.content = content;
            this.ctime = ctime;
            this.top = top;
            this.photos = photos;
        }
    }

    static void install(final StandInServer s) {
        final List<Post> posts = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        Post post = new Post("1", 101, "抓娃娃小助手", s.baseUrl + "/avatar/helper.png",
                "晒出你抓到的娃娃，每周评选最佳玩家秀！", now - 86400, 1, "show-1a", "show-1b", "show-1c");
        post.likers.add("9002");
        post.comments.add(new String[]{"9002", "小美", "我也要参加"});
        posts.add(post);
        posts.add(new Post("2", 101, "小美", s.baseUrl + "/avatar/xiaomei.png", "第一次就抓到了小熊，开心！", now - 3600, 0, "show-2a"));
        post = new Post("3", 102, "阿杰", s.baseUrl + "/avatar/ajie.png", "兔子终于到手了。\n先玩了十几局摸清爪子的力度，"
                + "\n然后等它停在洞口旁边，\n从正面对准耳朵，\n一下就抓起来了。", now - 7200, 0);
        for (int i = 1; i <= 4; i++) {
            post.comments.add(new String[]{"900" + i, "玩家" + i, "厉害 " + i});
        }
        posts.add(post);
        posts.add(new Post("4", 103, "小美", s.baseUrl + "/avatar/xiaomei.png", "企鹅到家啦", now - 10800, 0, "show-4a", "show-4b"));

        // The list: pinned first, then newest first; goods_id (when sent) keeps one toy's shows.
        s.route("/appv2/show/index", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                if (u == null) {
                    return Routes.expired();
                }
                List<Post> list = new ArrayList<>();
                for (Post post : posts) {
                    if (p.get("goods_id") == null || p.get("goods_id").equals(String.valueOf(post.goodsId))) {
                        list.add(post);
                    }
                }
                Collections.sort(list, new Comparator<Post>() {
                    public int compare(Post a, Post b) {
                        if (a.top != b.top) {
                            return b.top - a.top;
                        }
                        return a.ctime != b.ctime ? Long.compare(b.ctime, a.ctime) : Integer.parseInt(b.id) - Integer.parseInt(a.id);
                    }
                });
                int page = p.get("page") == null ? 1 : Integer.parseInt(p.get("page"));
                JSONArray shows = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
                    shows.put(json(s, list.get(i), u));
                }
                return new JSONObject().put("pages", new JSONObject().put("PageCount", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE))
                        .put("showList", shows);
            }
        });
        s.route("/appv2/show/praise", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                if (u == null) {
                    return Routes.expired();
                }
                Post post = find(posts, p.get("show_id"));
                if (post == null) {
                    return new StandInServer.Refusal(1, "玩家秀不存在");
                }
                return post.likers.add(u.id) ? null : new StandInServer.Refusal(1, "已经赞过了");
            }
        });
        // A reply (uid: a user who commented on the show) starts as the app's reply hint does.
        s.route("/appv2/show/comment", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                if (u == null) {
                    return Routes.expired();
                }
                Post post = find(posts, p.get("show_id"));
                String content = p.get("content") == null ? "" : p.get("content").trim();
                if (post == null) {
                    return new StandInServer.Refusal(1, "玩家秀不存在");
                }
                if (content.isEmpty()) {
                    return new StandInServer.Refusal(1, "评论内容不能为空");
                }
                for (String[] comment : post.comments) {
                    if (comment[0].equals(p.get("uid"))) {
                        content = "回复 " + comment[1] + ": " + content;
                        break;
                    }
                }
                post.comments.add(new String[]{u.id, u.nickname, content});
                return null;
            }
        });
        s.route("/appv2/show/submit", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                if (u == null) {
                    return Routes.expired();
                }
                String content = p.get("content") == null ? "" : p.get("content").trim();
                if (content.isEmpty()) {
                    return new StandInServer.Refusal(1, "内容不能为空");
                }
                posts.add(new Post(String.valueOf(posts.size() + 1), 0, u.nickname, u.avatar, content,
                        System.currentTimeMillis() / 1000, 0));
                return null;
            }
        });
    }

    private static Post find(List<Post> posts, String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    private static JSONObject json(StandInServer s, Post post, StandInServer.User u) throws JSONException {
        JSONArray images = new JSONArray();
        for (String photo : post.photos) {
            images.put(new JSONObject().put("small", s.baseUrl + "/img/" + photo + "-small.png")
                    .put("normal", s.baseUrl + "/img/" + photo + ".png"));
        }
        JSONArray comments = new JSONArray();
        for (String[] comment : post.comments) {
            comments.put(new JSONObject().put("user_id", comment[0]).put("nickname", comment[1]).put("content", comment[2]));
        }
        return new JSONObject().put("id", post.id).put("userName", post.userName).put("avatar", post.avatar)
                .put("content", post.content).put("ctime", String.valueOf(post.ctime)).put("top", post.top)
                .put("praiseNum", post.likers.size()).put("commentNum", post.comments.size())
                .put("like", post.likers.contains(u.id)).put("image", images).put("commentList", comments);
    }
}
