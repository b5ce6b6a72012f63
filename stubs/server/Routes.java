/*
 * The API answers of the game server's stand-in (StandInServer), computed from each request and the
 * server's in-memory users.
 */
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Routes {

    /** The key the app decrypts the host list with. */
    static final String HOST_LIST_KEY = "YOUR_HOST_LIST_KEY";

    static void install(final StandInServer s) {
        // Start: host alive check, host list, theme, version, user, urls, device report.
        s.route("/ad.json", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return new StandInServer.Raw("{}");
            }
        });
        s.route("/hosts.json", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return new StandInServer.Raw(encrypt(s.hostList, HOST_LIST_KEY));
            }
        });
        s.route("/appv2/source/source-img", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                return new JSONObject(s.theme);
            }
        });
        s.route("/appv1/app/version", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                return s.version != null ? new JSONObject(s.version) : new JSONObject().put("versionCode", Integer.parseInt(p.get("code")))
                        .put("downloadUrl", "").put("mustUpdate", false);
            }
        });
        // Images (theme, avatars, toys): a plain solid picture, its colour made from the name.
        s.route("/img/*", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return png(p.get("_name"));
            }
        });
        s.route("/avatar/*", s.routes.get("/img/*"));
        // The newest version's package.
        s.route("/apk/*", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return ("package " + p.get("_name")).getBytes(StandardCharsets.UTF_8);
            }
        });
        s.route("/appv1/user/info", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                return u == null ? expired() : new JSONObject().put("userArr", userJson(u));
            }
        });
        s.route("/appv2/user/get-url", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                return u == null ? expired() : new JSONObject().put("old_pay1", s.baseUrl + "/pay-tab/pay")
                        .put("menu", StandInServer.array(new JSONObject().put("title", "常见问题").put("url", s.baseUrl + "/help")))
                        .put("show_describe", "晒出你抓到的娃娃");
            }
        });
        // The device report is sent from the login screen, before there is a user.
        s.route("/appv1/app/device", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) {
                return null;
            }
        });
        // WeChat's OAuth server: the openid and the profile follow from the code.
        s.route("/sns/oauth2/access_token", new StandInServer.Route() {
            // Any non-empty code is accepted here, and the openid is built from it. WeChat instead
            // accepts a code only once and only for a few minutes, and gives each user one fixed
            // openid per app. This answer also leaves out the refresh_token and scope fields that
            // WeChat returns.
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                String code = p.get("code");
                if (code == null || code.isEmpty()) {
                    return new StandInServer.Raw(new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString());
                }
                return new StandInServer.Raw(new JSONObject().put("access_token", "at-" + code).put("expires_in", 7200)
                        .put("openid", "wx-" + code).toString());
            }
        });
        s.route("/sns/userinfo", new StandInServer.Route() {
            // The access_token parameter is ignored here, and any openid gets a made-up profile.
            // WeChat instead checks the token against the openid and returns an errcode when they
            // do not match. The privilege array that WeChat includes is also left out.
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                String openid = p.get("openid");
                return new StandInServer.Raw(new JSONObject().put("openid", openid).put("unionid", "union-" + openid)
                        .put("nickname", "玩家" + openid.substring(Math.max(0, openid.length() - 4)))
                        .put("headimgurl", s.baseUrl + "/avatar/" + openid + ".png").put("sex", 1)
                        .put("language", "zh_CN").put("city", "").put("province", "").put("country", "CN").toString());
            }
        });
        s.route("/appv1/login/login", new StandInServer.Route() {
            public Object answer(Map<String, String> p, StandInServer.User u) throws JSONException {
                String openid = p.get("openid");
                if (openid == null || openid.isEmpty()) {
                    return new StandInServer.Refusal(1, "login refused");
                }
                StandInServer.User user = s.login(openid, p.get("nickname"), p.get("headimgurl"));
                return new JSONObject().put("appToken", user.token);
            }
        });
    }

    static JSONObject userJson(StandInServer.User u) throws JSONException {
        return new JSONObject().put("id", u.id).put("nickname", u.nickname).put("avatar", u.avatar)
                .put("total_coin", String.valueOf(u.coins)).put("invite_id", u.inviteId);
    }

    static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() | 0x404040));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, name.endsWith(".gif") ? "gif" : "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The session has expired: the app logs out on HTTP 403. */
    static Object expired() {
        return new StandInServer.Status(403);
    }

    /** AES/ECB/PKCS5Padding with the MD5 of the key, Base64: what ActivityNavigator.decrypt reads. */
    static String encrypt(String text, String key) {
        try {
            byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
