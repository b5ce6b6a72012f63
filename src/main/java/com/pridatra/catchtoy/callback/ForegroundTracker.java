package com.pridatra.catchtoy.callback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用进入前后台监听器
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = ForegroundTracker.class.getName();

    /**
     * Waiting this long after a pause before declaring background lets a switch between the app's
     * own activities pass without a background event.
     */
    public static final long DELAY_MS = 600; //ms

    public interface ForegroundListener {
        void onBecameForeground();
        void onBecameBackground();
    }

    private static ForegroundTracker instance;
    private boolean inForeground = false;
    private boolean paused = true;
    private Runnable pendingCheck;
    /**
     * The handler is made on the thread that builds the tracker, and delayed checks run on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * A copy-on-write list lets listeners add or remove themselves while they are being notified.
     */
    private List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Its not strictly necessary to use this method - _usually_ invoking
     * getFromContext with a Context gets what we want.
     * <p>
     * <i>Normally</i> the Application Context will be used, but in some
     * cases it's possible for the Application's Context to be replaced
     * by a ContextWrapper. In such cases, we cannot automatically find
     * ForegroundTracker - you'll have to call init() manually.
     *
     * @param application Used to register Activity lifecycle callbacks.
     * @return an initialised ForegroundTracker instance
     */
    public static ForegroundTracker init(Application application) {
        // Only the first call registers the callbacks. Later calls return the same instance and
        // ignore their argument.
        if (instance == null) {
            instance = new ForegroundTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * 初始化一个 ForegroundTracker 实例
     * @param application 应用 Application
     * @return 当前的实例
     */
    public static ForegroundTracker getOrInit(Application application) {
        // This is init() under another name. It returns the same single instance either way.
        if (instance == null) {
            init(application);
        }
        return instance;
    }

    public static ForegroundTracker getFromContext(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                init((Application) appContext);
            } else {
                // The tracker cannot register itself without an Application, so it fails here
                // instead of returning null.
                throw new IllegalStateException("Foreground is not initialised and " +
                        "cannot obtain the Application object");
            }
        }
        return instance;
    }

    /**
     * Returns null until one of the init methods has run.
     */
    public static ForegroundTracker getInstance() {
        return instance;
    }

    /**
     * 当前应用程序是否已经加载至前台
     * @return true,当前应用程序进入前台;
     * false, 当前应用程序进入后台.
     */
    public boolean isForeground() {
        return inForeground;
    }

    /**
     * 当前应用程序是否已经加载至后台
     * @return true,当前应用程序进入后台;
     * false, 当前应用程序进入前台.
     */
    public boolean isBackground() {
        return !inForeground;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Listeners hear about the foreground only on a change from background, never on every
        // resume.
        boolean wasBackground = !inForeground;
        inForeground = true;

        // Cancelling the pending check keeps a quick pause and resume from being reported as a
        // trip to the background.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }

        if (wasBackground) {
            for (ForegroundListener l : listeners) {
                try {
                    // An exception from one listener is swallowed, so the other listeners are
                    // still notified.
                    l.onBecameForeground();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        // Only the latest pause schedules a check, so rapid pauses give one delayed check and not
        // many.
        if (pendingCheck != null) {
            handler.removeCallbacks(pendingCheck);
        }
        handler.postDelayed(pendingCheck = new Runnable() {
            @Override
            public void run() {
                // Background is declared only if no resume has come in during the delay.
                if (inForeground && paused) {
                    inForeground = false;
                    for (ForegroundListener l : listeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }, DELAY_MS);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
