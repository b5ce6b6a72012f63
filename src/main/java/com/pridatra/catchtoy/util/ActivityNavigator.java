package com.pridatra.catchtoy.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.activity.GameHistoryActivity;
import com.pridatra.catchtoy.activity.PlayerShowActivity;
import com.pridatra.catchtoy.activity.ProfileActivity;
import com.pridatra.catchtoy.activity.RechargeActivity;
import com.pridatra.catchtoy.activity.ShareActivity;
import com.pridatra.catchtoy.activity.WebActivity;
import com.pridatra.catchtoy.activity.contest.MatchesActivity;
import com.pridatra.catchtoy.base.BaseActivity;
import com.pridatra.catchtoy.bean.ActivityInfo;
import com.pridatra.catchtoy.bean.contest.MatchesData;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the screen an ActivityInfo (ad, popup, banner, push, web page) points at, plus small
 * helpers the screens share.
 */
public class ActivityNavigator {

    private static final String TAG = ActivityNavigator.class.getSimpleName();

    public static final int TO_WEB = 1;
    public static final int TO_RECHARGE = 2;
    public static final int TO_CONTESTS = 3;
    public static final int TO_CONTEST_DETAIL = 4;
    public static final int TO_PLAYER_SHOW = 5;
    public static final int TO_PROFILE = 6;
    public static final int TO_INVITE = 7;
    public static final int TO_GAME_HISTORY = 8;

    /**
     * Opens the target of info: toCode picks the screen, toData is its data.
     * 1 web page (toData: its URL, title: the info's title), 2 recharge, 3 contest list,
     * 4 a contest's detail (toData: the contest as JSON), 5 player shows, 6 profile, 7 invite,
     * 8 game history. Any other code opens nothing.
     */
    public static void navigate(BaseActivity activity, ActivityInfo info) {
        // The TO_ values must match the codes carried by ActivityInfo; renumbering one sends its
        // links to a different screen.
        switch (info.getToCode()) {
            case TO_WEB:
                WebActivity.start(activity, 0, info.getTitle(), info.getToData());
                break;
            case TO_RECHARGE:
                RechargeActivity.start(activity, 0);
                break;
            case TO_CONTESTS:
                MatchesActivity.start(activity, MatchesActivity.TO_DEFAULT, null);
                break;
            case TO_CONTEST_DETAIL:
                // Only this code reads toData as a contest in JSON; the others ignore it or take
                // it as a URL.
                MatchesActivity.start(activity, MatchesActivity.TO_CONTEST_DETAIL,
                        MatchesData.ContestListBean.fromJsonString(info.getToData()));
                break;
            case TO_PLAYER_SHOW:
                activity.startActivity(new Intent(activity, PlayerShowActivity.class));
                break;
            case TO_PROFILE:
                activity.startActivity(new Intent(activity, ProfileActivity.class));
                break;
            case TO_INVITE:
                activity.startActivity(new Intent(activity, ShareActivity.class));
                break;
            case TO_GAME_HISTORY:
                activity.startActivity(new Intent(activity, GameHistoryActivity.class));
                break;
            default:
                // An unknown code is only logged, so nothing opens and nothing is thrown.
                DebugLog.logError(TAG, "Unknown target: " + info.getToCode());
                break;
        }
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest. For example, 3 dp at density 1.5 is
        // 4.5, which gives 5; truncation alone would give 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same result as dp2px with the application context, and the same as dpToPx(float).
     */
    public static int dip2px(float dp) {
        return dp2px(AppContext.getInstance(), dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(AppContext.getInstance(), dp);
    }

    /**
     * The int dp is widened to float, so this gives the same result as the other overloads.
     */
    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    /**
     * Formats a time in seconds since the epoch as "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(long seconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds, so 1 becomes 1000. The
        // text uses the device's default time zone. SimpleDateFormat is not thread-safe, so a new
        // one is made on each call rather than shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * The device id reported to the server (Android id).
     */
    public static String getUdid() {
        return Settings.Secure.getString(AppContext.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits.
     */
    public static String sign(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text)) {
            // The & 0xff drops sign extension, so the byte -1 prints as ff. The %02x pads 0x0a to
            // 0a, which keeps the result at exactly 32 digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts data: Base64 text of AES/ECB/PKCS5Padding cipher text, the AES-128 key being the
     * 16 bytes of MD5(UTF-8 bytes of key). Returns the UTF-8 plain text.
     */
    public static String decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // md5 always returns 16 bytes, which fixes the key at AES-128 whatever the length of the
        // key text.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(key), "AES"));
        // Bad Base64 or a wrong key, which shows up as bad padding, throws to the caller. No null
        // is returned.
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
    }

    public static void showSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows, so the result depends on whether the keyboard is already
        // open.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides even a keyboard that was shown explicitly. The view must be attached, or it
        // has no window token to hide from.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The file path of a picked content or file uri; null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            // A file uri already holds the path, so no query is needed.
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is requested. An empty result leaves path null.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    public static boolean hasStoragePermission(Context context) {
        // This only checks the permission; it never asks the user for it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
