package com.pridatra.catchtoy.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pridatra.catchtoy.AppConfig;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.bean.ThemeInfo;
import com.pridatra.catchtoy.update.NewVersionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's saved settings and data, in one SharedPreferences file. Objects are kept as JSON
 * strings.
 */
public class AppPrefs {

    /**
     * Renaming the file or any key loses the values already saved on devices.
     */
    private static final String PREFS_NAME = "catchtoy_prefs";

    private static final String KEY_APP_TOKEN = "app_token";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_PAY_ADDRESS = "pay_address";
    private static final String KEY_APP_TEXT = "app_text";
    private static final String KEY_CUSTOM_MENU = "custom_menu";
    private static final String KEY_APP_THEME = "app_theme";
    private static final String KEY_CAN_USE_HOST = "can_use_host";
    private static final String KEY_HOST_ALL = "host_all";
    private static final String KEY_CHARGE_INFO = "charge_info";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_CACHED_BANNER = "cached_banner";
    private static final String KEY_GAME_MUSIC = "game_music";
    private static final String KEY_GAME_EFFECT = "game_effect";
    private static final String KEY_DEVICE_REPORTED = "device_info_reported_";
    private static final String KEY_LAST_GAME_TOKEN = "last_success_game_token";
    private static final String KEY_NEW_VERSION = "new_version_info";
    private static final String KEY_UPDATE_DIALOG_DAY = "update_dialog_day";

    /**
     * Created once, on first use, under the class lock in getInstance.
     */
    private static AppPrefs instance;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs(AppContext.getInstance());
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as "", never null.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; a read straight after still sees the new value
        // from memory.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Like putString, but written to disk before it returns.
     */
    public void commitString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public String getAppToken() {
        return prefs.getString(KEY_APP_TOKEN, "");
    }

    public void setAppToken(String token) {
        prefs.edit().putString(KEY_APP_TOKEN, token).apply();
    }

    public boolean hasAppToken() {
        // An empty token counts the same as no token.
        return !TextUtils.isEmpty(getAppToken());
    }

    public void clearAppToken() {
        prefs.edit().remove(KEY_APP_TOKEN).apply();
    }

    public String getUserInfo() {
        // Unlike the other getters this gives null, not "", when nothing is stored;
        // UserInfo.fromJson then gives null too.
        return prefs.getString(KEY_USER_INFO, null);
    }

    public void setUserInfo(String userJson) {
        prefs.edit().putString(KEY_USER_INFO, userJson).apply();
    }

    /**
     * Logout: forgets the user and the session token.
     */
    public void clearUserInfo() {
        // Both are removed in one edit, so neither stays behind without the other.
        prefs.edit().remove(KEY_USER_INFO).remove(KEY_APP_TOKEN).apply();
    }

    public String getPayAddress() {
        return prefs.getString(KEY_PAY_ADDRESS, "");
    }

    public void setPayAddress(String value) {
        prefs.edit().putString(KEY_PAY_ADDRESS, value).apply();
    }

    public String getAppText() {
        return prefs.getString(KEY_APP_TEXT, "");
    }

    public void setAppText(String value) {
        prefs.edit().putString(KEY_APP_TEXT, value).apply();
    }

    public String getCustomMenuAddress() {
        return prefs.getString(KEY_CUSTOM_MENU, "");
    }

    public void setCustomMenuAddress(String value) {
        prefs.edit().putString(KEY_CUSTOM_MENU, value).apply();
    }

    /**
     * The saved theme, or null when none is saved.
     */
    public ThemeInfo getAppTheme() {
        // Parsed on each call; stored text that is not valid ThemeInfo JSON throws
        // JsonSyntaxException.
        return new Gson().fromJson(prefs.getString(KEY_APP_THEME, ""), ThemeInfo.class);
    }

    public void setAppTheme(String themeJson) {
        prefs.edit().putString(KEY_APP_THEME, themeJson).apply();
    }

    /**
     * The last host found alive; the configured host until one is saved.
     */
    public String getCanUseHost() {
        // The default follows AppConfig.apiBaseUrl only while no host has been saved.
        return prefs.getString(KEY_CAN_USE_HOST, AppConfig.apiBaseUrl);
    }

    public void setCanUseHost(String host) {
        prefs.edit().putString(KEY_CAN_USE_HOST, host).apply();
    }

    /**
     * The host list as fetched (encrypted).
     */
    public String getHostAll() {
        return prefs.getString(KEY_HOST_ALL, "");
    }

    public void setHostAll(String hosts) {
        prefs.edit().putString(KEY_HOST_ALL, hosts).apply();
    }

    /**
     * The recharge presets: a JSON list of ChargeInfo, "" when none are saved.
     */
    public String getChargeInfo() {
        return prefs.getString(KEY_CHARGE_INFO, "");
    }

    public void setChargeInfo(String chargeListJson) {
        prefs.edit().putString(KEY_CHARGE_INFO, chargeListJson).apply();
    }

    /**
     * The shipping address: a PostToyInfo.ExpressArrBean as JSON, "" when none is saved.
     */
    public String getAddress() {
        return prefs.getString(KEY_ADDRESS, "");
    }

    public void setAddress(String addressJson) {
        prefs.edit().putString(KEY_ADDRESS, addressJson).apply();
    }

    public void setCachedBanner(String bannerJson) {
        prefs.edit().putString(KEY_CACHED_BANNER, bannerJson).apply();
    }

    public boolean isGameMusicOn() {
        // On by default on a fresh install; the same holds for effects.
        return prefs.getBoolean(KEY_GAME_MUSIC, true);
    }

    /**
     * Switches the background music and returns the new state.
     */
    public boolean toggleGameMusic() {
        boolean on = !isGameMusicOn();
        // The returned state is the one just written, so callers need not read it back.
        prefs.edit().putBoolean(KEY_GAME_MUSIC, on).apply();
        return on;
    }

    public boolean isGameEffectOn() {
        return prefs.getBoolean(KEY_GAME_EFFECT, true);
    }

    /**
     * Switches the game sound effects and returns the new state.
     */
    public boolean toggleGameEffect() {
        boolean on = !isGameEffectOn();
        prefs.edit().putBoolean(KEY_GAME_EFFECT, on).apply();
        return on;
    }

    public boolean isDeviceInfoReported(int infoType) {
        // One flag per infoType, for example type 3 is stored under "device_info_reported_3".
        return prefs.getBoolean(KEY_DEVICE_REPORTED + infoType, false);
    }

    public void markDeviceInfoReported(int infoType) {
        prefs.edit().putBoolean(KEY_DEVICE_REPORTED + infoType, true).apply();
    }

    /**
     * Token of the last game that caught a toy; the win lottery is asked for with it.
     */
    public String getLastSuccessGameToken() {
        return prefs.getString(KEY_LAST_GAME_TOKEN, "");
    }

    public void setLastSuccessGameToken(String gameToken) {
        prefs.edit().putString(KEY_LAST_GAME_TOKEN, gameToken).apply();
    }

    /**
     * The grab command the play screens send.
     */
    public String getGrabCommand() {
        // A fixed value; nothing is read from the preferences.
        return "go";
    }

    public static String getWxAppId() {
        return "YOUR_WX_APP_ID";
    }

    public static String getWxSecret() {
        return "YOUR_WX_APP_SECRET";
    }

    /**
     * The last version info from the server, or null when none is saved.
     */
    public static NewVersionInfo getNewVersionInfo() {
        // Static, going through the singleton's file; invalid stored JSON throws.
        return new Gson().fromJson(getInstance().prefs.getString(KEY_NEW_VERSION, ""), NewVersionInfo.class);
    }

    public static void setNewVersionInfo(NewVersionInfo info) {
        // commit, not apply: the info is on disk before the caller goes on, even if the process
        // ends soon after.
        getInstance().prefs.edit().putString(KEY_NEW_VERSION, new Gson().toJson(info)).commit();
    }

    /**
     * True at most once a day: the first call of a day records the day.
     */
    public static boolean shouldPopUpdateDialogDaily() {
        // The day in the device's time zone, so a new day starts at local midnight; Locale.US
        // keeps the digits ASCII in every locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences prefs = getInstance().prefs;
        if (today.equals(prefs.getString(KEY_UPDATE_DIALOG_DAY, ""))) {
            return false;
        }
        // Recorded before returning true, so later calls on the same day return false even if no
        // dialog is shown.
        prefs.edit().putString(KEY_UPDATE_DIALOG_DAY, today).apply();
        return true;
    }
}
