/*
 * Process-wide session state: reads and writes the logged-in user, token, pay URL, app text and
 * custom menus through AppPrefs, and tells registered listeners when the user changes. Listeners
 * are held through weak references in a static list and notified by posts to a Handler on the main
 * looper, so onUserInfoChanged runs on the main thread. saveUser and logout notify listeners;
 * refreshUserData starts server refreshes on a background thread.
 */
package com.pridatra.catchtoy.session;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridatra.catchtoy.AppConfig;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.bean.CustomMenu;
import com.pridatra.catchtoy.bean.UserInfo;
import com.pridatra.catchtoy.helper.AppPrefs;
import com.pridatra.catchtoy.network.ServerApi;
import com.pridatra.catchtoy.util.ActivityNavigator;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();

    public static final int KIND_NONE = 0;
    public static final int KIND_FIRST = 1;
    public static final int KIND_SECOND = 2;
    public static final int KIND_THIRD = 3;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static SessionManager instance;

    private SessionManager() {
    }

    /**
     * Weak references let a listener be collected without removing itself; cleared entries are
     * pruned in removeListener and notifyUserInfoChanged.
     */
    private static ArrayList<WeakReference<SessionListener>> listeners;

    private static Handler mainHandler;

    /**
     * The listener list and main Handler are created only here, so getInstance must run before any
     * listener method or the static notifyUserInfoChanged uses them.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                    listeners = new ArrayList<>();
                    mainHandler = new Handler(AppContext.getInstance().getMainLooper());
                }
            }
        }
        return instance;
    }

    /**
     * Listener for monitoring user info
     */
    public interface SessionListener {
        void onUserInfoChanged(UserInfo userInfo);
    }

    /**
     * Adding the same listener twice registers it twice, and it is then notified twice per change.
     */
    public void addListener(SessionListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Drops cleared entries met along the way and stops at the first entry holding this listener,
     * so one call removes one registration.
     */
    public void removeListener(SessionListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<SessionListener>> it;
            for (it = listeners.iterator(); it.hasNext(); ) {
                WeakReference<SessionListener> ref = it.next();
                if (ref.get() == null) {
                    it.remove();
                }
                if (ref.get() == listener) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * 登陆之后保存用户数据
     */
    public void saveUser(String user) {
        // A null string is ignored; otherwise the raw JSON is stored as-is and listeners receive
        // the parsed UserInfo.
        if (user != null) {
            UserInfo userInfo = UserInfo.fromJson(user);
            AppPrefs.getInstance().setUserInfo(user);
            notifyUserInfoChanged(userInfo);
        }
    }

    /**
     * save pay address
     */
    public void savePayUrl(String value) {
        if (value != null) {
            AppPrefs.getInstance().setPayAddress(value);
        }
    }

    /**
     * Falls back to ServerApi.payTabUrl when nothing is stored or the stored value is empty.
     */
    public String getPayUrl() {
        String payUrl = AppPrefs.getInstance().getPayAddress();
        if (TextUtils.isEmpty(payUrl)) {
            payUrl = ServerApi.payTabUrl;
        }
        return payUrl;
    }

    public void saveAppText(String value) {
        if (value != null) {
            AppPrefs.getInstance().setAppText(value);
        }
    }

    public String getAppText() {
        return AppPrefs.getInstance().getAppText();
    }

    public void saveCustomMenus(String value) {
        if (value != null) {
            AppPrefs.getInstance().setCustomMenuAddress(value);
        }
    }

    /**
     * Returns null when nothing is stored; otherwise the stored JSON array is parsed with Gson
     * into CustomMenu objects.
     */
    public List<CustomMenu> getCustomMenus() {
        String result = AppPrefs.getInstance().getCustomMenuAddress();
        if (TextUtils.isEmpty(result)) return null;
        Gson gson = new Gson();
        Type type = new TypeToken<List<CustomMenu>>() {
        }.getType();
        return gson.fromJson(result, type);
    }

    public void logout() {
        AppPrefs.getInstance().clearUserInfo();
        notifyUserInfoChanged(null);
    }

    public UserInfo getUserInfo() {
        return UserInfo.fromJson(AppPrefs.getInstance().getUserInfo());
    }

    public String getToken() {
        return AppPrefs.getInstance().getAppToken();
    }

    /**
     * 保存cookie
     */
    public void saveCookie(String result) {
        AppPrefs.getInstance().setAppToken(result);
    }

    public String getTotalCoin() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            // Without a stored user the coin count reads "0".
            return "0";
        } else {
            return userInfo.total_coin;
        }
    }

    /**
     * The sign is derived from the same token.
     */
    public String buildLoginUrl(int type) {
        // E.g. token "abc" and type 1 give apiBaseUrl followed by
        // appv1/web/login?token=abc&type=1&sign= and the result of getSignature(); the token is
        // not URL-encoded.
        return AppConfig.apiBaseUrl
                + "appv1/web/login?"
                + "token=" + getToken()
                + "&type=" + type
                + "&sign=" + getSignature();
    }

    public String getEmptyText() {
        return "";
    }

    public String getSignature() {
        // Signs the stored token with a fixed suffix appended, through ActivityNavigator.sign, so
        // the signature changes whenever the token does.
        return ActivityNavigator.sign(getToken() + "YOUR_SIGN_SALT");
    }

    public boolean isLoggedIn() {
        // Login state is just whether a token is stored; the user record is not checked.
        return AppPrefs.getInstance().hasAppToken();
    }

    /**
     * refresh user data
     */
    public void refreshUserData() {
        if (!SessionManager.getInstance().isLoggedIn()) {
            return;
        }
        // Both refreshes run one after the other on a new thread, keeping the caller's thread
        // free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerApi.refreshUserInfo();
                ServerApi.refreshPayUrls();
            }
        }).start();
    }

    /**
     * 发生变化时通知观察者
     */
    public static void notifyUserInfoChanged(final UserInfo userInfo) {
        // Synchronized with addListener and removeListener, which may run on another thread.
        synchronized (listeners) {
            Iterator<WeakReference<SessionListener>> it;
            for (it = listeners.iterator(); it.hasNext(); ) {
                final SessionListener listener = it.next().get();
                if (listener == null) {
                    it.remove();
                } else {
                    // Each notification is posted separately to the main looper, so listeners run
                    // later on the main thread after this lock is released; the Runnable holds the
                    // listener strongly until it runs.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onUserInfoChanged(userInfo);
                            }
                        }
                    });
                }
            }
        }

    }
}
