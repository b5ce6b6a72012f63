package com.pridatra.catchtoy.bean;

import com.google.gson.Gson;

/**
 * The logged-in user as the server's userArr sends it; invite_id "0" means no invite code is
 * bound.
 */
public class UserInfo {

    public String id;
    public String nickname;
    public String avatar;
    public String total_coin;
    /**
     * A string, so compare with "0" as text rather than as a number.
     */
    public String invite_id;

    /**
     * Null for a null or empty string, so callers can tell that no user is stored.
     */
    public static UserInfo fromJson(String json) {
        // Malformed JSON throws JsonSyntaxException rather than returning null.
        return new Gson().fromJson(json, UserInfo.class);
    }
}
