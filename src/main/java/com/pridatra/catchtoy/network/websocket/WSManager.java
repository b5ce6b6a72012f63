/*
 * Keeps one app-wide websocket to AppConfig.webSocketUrl and fans successful incoming messages out
 * to weakly held DataCallbacks on the main thread. Connecting sets a 3 s ping; each sent ping arms
 * a 10 s pong check, and a stale last pong tears the socket down and reconnects. Connect errors,
 * unplanned disconnects and pong timeouts all go through reconnect(), which rebuilds the socket
 * one second later unless an attempt is pending. send() drops control messages whose token was
 * already sent. A fresh connection resends the last message if it was an appClientRoom action.
 */
package com.pridatra.catchtoy.network.websocket;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketOpcode;
import com.pridatra.catchtoy.AppConfig;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.R;
import com.pridatra.catchtoy.bean.ControlPack;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WSManager {

    //Ws状态
    public enum WsStatus {
        CONNECT_SUCCESS,
        CONNECT_FAIL, CONNECTING
    }

    //连接超时时间
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int FRAME_QUEUE_SIZE = 5;

    /**
     * Serves both as the delay of each pong check and as the allowed age of the last pong.
     */
    private static final int PONG_TIMEOUT_MS = 10000;

    /**
     * Updated on every message actually written, and read by onConnected to decide what to resend.
     */
    public static String lastSentMessage;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILURE = -1;
    private static WSManager instance;
    /**
     * Weak references let a registered page be collected without unregistering; dispatch and
     * removeCallback prune cleared entries.
     */
    private static ArrayList<WeakReference<DataCallback>> callbacks;
    private WebSocket webSocket;
    private ManagerListener listener;
    /**
     * Bound to the looper of the thread that creates the singleton; reconnectTask and
     * pongTimeoutTask both run there.
     */
    private Handler reconnectHandler = new Handler();
    private int reconnectCount = 0;
    private long reconnectDelay = 1000;
    private long heartbeatInterval = 60 * 1000;

    /**
     * Starts at 0, so if no pong has ever arrived, the first check sees an age far over 10 s and
     * reconnects.
     */
    private static long lastPongTime = 0; // 记录最后一次收到Pong的时间
    private static Handler mainHandler;
    private final String logTag = this.getClass().getSimpleName();
    private boolean manualClose = false;//WebSocket是手动关闭的,主要用于判断是否需要重连


    public interface DataCallback {
        void onData(int code, String data);
    }

    /**
     * Comma-joined record of go tokens that is only ever appended to: after tokens a1 and b2 it
     * reads starta1,b2, and checks are substring matches against it.
     */
    private static String sentTokens = "start";
    private WsStatus status;


    private WSManager() {
    }

    /**
     * The first call also creates the callback list and the main-thread handler, so the static
     * dispatch() needs it to have run first.
     */
    public static WSManager getInstance() {
        if (instance == null) {
            synchronized (WSManager.class) {
                if (instance == null) {
                    instance = new WSManager();
                    callbacks = new ArrayList<>();
                    mainHandler = new Handler(AppContext.getInstance().getMainLooper());
                }
            }
        }
        return instance;
    }

    public void addCallback(DataCallback callback) {
        synchronized (callbacks) {
            callbacks.add(new WeakReference<>(callback));
        }
    }

    /**
     * Prunes the cleared references it passes and stops at the first match, so a callback added
     * twice keeps its later entry.
     */
    public void removeCallback(DataCallback callback) {
        synchronized (callbacks) {
            Iterator<WeakReference<DataCallback>> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                WeakReference<DataCallback> reference = iterator.next();
                if (reference.get() == null) {
                    iterator.remove();
                }
                if (reference.get() == callback) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    //每次获取数据后再通知到所有引用该callback的页面
    public static void dispatch(final int code, final String data) {
        // Cleared references are removed here; each live callback gets its own post, and the
        // runnable's strong reference keeps it alive until delivery.
        synchronized (callbacks) {
            Iterator<WeakReference<DataCallback>> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                final DataCallback callback = iterator.next().get();
                if (callback == null) {
                    iterator.remove();
                    continue;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onData(code, data);
                            DebugLog.logError("WSManager", data);
                        }
                    }
                });
            }
        }
    }

    /**
     * Messages are written only while the socket is open; otherwise they are dropped and
     * lastSentMessage stays unchanged.
     */
    public void send(String message) {
        if (webSocket != null && webSocket.isOpen()) {
            if (isDuplicateControl(message)) {
                DebugLog.logError("Bug", "Ignored go---->" + message);
                return;
            }
            webSocket.sendText(message);
            lastSentMessage = message;
            DebugLog.logError(logTag, "Sent---->" + message);
        }
    }


    /**
     * For go or go2 controls the token is recorded on first send, so a second go with token t1 is
     * rejected. Any other message containing control is rejected only if a go already recorded its
     * token, and it never adds one. Messages without control pass unparsed.
     */
    private boolean isDuplicateControl(String json) {
        boolean isDuplicate = false;
        if (json.contains("{\"control\":\"go\"") || json.contains("{\"control\":\"go2\"")) {
            ControlPack controlPack = new Gson().fromJson(json, ControlPack.class);
            String token = controlPack.getData().getToken();
            if (sentTokens.contains(token)) {
                isDuplicate = true;
                DebugLog.logError("Bug", "This go had sent----->" + json);
            } else {
                sentTokens += new Gson().fromJson(json, ControlPack.class).getData().getToken() + ",";
                DebugLog.logError("Bug", sentTokens);
            }
        } else if (json.contains("control")) {
            ControlPack controlPack = new Gson().fromJson(json, ControlPack.class);
            String token = controlPack.getData().getToken();
            if (sentTokens.contains(token)) {
                DebugLog.logError("Bug", "Game go sent----->" + json);
                isDuplicate = true;
            }
        }

        return isDuplicate;
    }

    public void connect() {
        try {
            webSocket = new WebSocketFactory()
                    .createSocket(AppConfig.webSocketUrl, CONNECT_TIMEOUT_MS)
                    .setFrameQueueSize(FRAME_QUEUE_SIZE)
                    .setMissingCloseFrameAllowed(true)
                    .addListener(listener = new ManagerListener()).connectAsynchronously();

            setStatus(WsStatus.CONNECTING);
            // A ping goes out every 3 s, and onFrameSent arms a pong check for each one.
            webSocket.setPingInterval(3000L);
            DebugLog.logInfo(logTag, "第一次连接");
        } catch (IOException e) {
            DebugLog.logError(logTag, e.getMessage());
        }
    }

    private void setStatus(WsStatus status) {
        this.status = status;
    }

    private WsStatus getStatus() {
        return status;
    }

    public void disconnect() {
        // Tells onDisconnected not to reconnect; reconnect() clears the flag again.
        manualClose = true;
        if (webSocket != null) {
            webSocket.disconnect();
        }
    }

    private Runnable pongTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Example: a ping sent at 0 s is checked at 10 s. With the last pong at 0.2 s the age
            // is 9.8 s and nothing happens; with it at -1 s the age is 11 s and the socket is
            // rebuilt.
            if (System.currentTimeMillis() - lastPongTime > PONG_TIMEOUT_MS) {
                DebugLog.logError(logTag, "服务端超过10000S未回复Pong,触发重连");
                // The checks of the old socket's other pings would close the new one.
                reconnectHandler.removeCallbacks(pongTimeoutTask);
                disconnect();
                reconnect();
            }
        }
    };

    /**
     * There is no attempt limit here; reconnectCount only feeds the log and is reset when a
     * connection succeeds.
     */
    public void reconnect() {
        manualClose = false;

        // Without network no retry is scheduled; callbacks get CODE_FAILURE, and a later
        // reconnect() call must start again.
        if (!NetworkUtil.isNetworkConnected()) {
            reconnectCount = 0;
            DebugLog.logInfo(logTag, "重连失败网络不可用");
            dispatch(CODE_FAILURE, "重连失败网络不可用");
        } else if (webSocket != null && !webSocket.isOpen()) {
            // An attempt is pending; the listener's CONNECT_FAIL clears this so the next failure
            // can schedule another.
            if (getStatus() == WsStatus.CONNECTING) {
                return;
            }
            reconnectCount++;
            setStatus(WsStatus.CONNECTING);
            long reconnectTime = reconnectDelay;
            DebugLog.logInfo(logTag, "准备开始第" + reconnectCount + "次重连,重连间隔" + reconnectTime + " -- url" + AppConfig.webSocketUrl);
            reconnectHandler.postDelayed(reconnectTask, reconnectTime);
        }

    }

    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Replaces webSocket and listener with new ones; the ping interval is set again
                // because it belongs to each socket.
                webSocket = new WebSocketFactory()
                        .createSocket(AppConfig.webSocketUrl, CONNECT_TIMEOUT_MS)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)
                        .setMissingCloseFrameAllowed(true)
                        .addListener(listener = new ManagerListener()).connectAsynchronously();
                webSocket.setPingInterval(3000L);

            } catch (IOException e) {
                DebugLog.logError(logTag, e.getMessage());
                setStatus(WsStatus.CONNECT_FAIL);
            }
        }
    };

    private void cancelReconnect() {
        reconnectCount = 0;
        reconnectHandler.removeCallbacks(reconnectTask);
    }


    class ManagerListener extends WebSocketAdapter {

        public ManagerListener() {
            super();
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            JsonObject asJsonObject = new JsonParser().parse(text).getAsJsonObject();
            // Only messages with code 0 reach callbacks; any other code shows a toast on the main
            // thread, and a missing code field throws.
            if (asJsonObject.get("code").getAsInt() == 0) {
                dispatch(CODE_SUCCESS, text);
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContext.getInstance(), R.string.network_exception_data, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            DebugLog.logInfo(logTag, "连接成功");
            setStatus(WsStatus.CONNECT_SUCCESS);
            // Only an appClientRoom message is resent, through send(), which records it again as
            // lastSentMessage.
            if (!TextUtils.isEmpty(lastSentMessage) && lastSentMessage.contains("\"action\":\"appClientRoom\"")) {
                send(lastSentMessage);
            } else {
                DebugLog.logError(logTag, "回到前台后不重发控制数据:" + (TextUtils.isEmpty(lastSentMessage) ? "null" : lastSentMessage));
            }
            // Resets the attempt count and drops any attempt still scheduled.
            cancelReconnect();
        }


        @Override
        public void onConnectError(WebSocket websocket, WebSocketException cause) throws Exception {
            super.onConnectError(websocket, cause);
            DebugLog.logInfo(logTag, "连接错误" + cause.getError() + "_" + cause.getMessage());
            setStatus(WsStatus.CONNECT_FAIL);
            // CONNECT_FAIL is set first so reconnect() passes its pending check; each failure thus
            // schedules another attempt one second later for as long as the network stays up.
            reconnect();
        }

        @Override
        public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            DebugLog.logError(logTag, "onPingFrame");
            super.onPingFrame(websocket, frame);

        }

        @Override
        public void onFrameSent(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onFrameSent(websocket, frame);
            if (frame.getOpcode() == WebSocketOpcode.PING) {
                // Each ping posts its own check: pings at 0, 3, 6 and 9 s give checks at 10, 13,
                // 16 and 19 s, so several are pending at once.
                reconnectHandler.postDelayed(pongTimeoutTask, PONG_TIMEOUT_MS);
            }

        }

        @Override
        public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onPongFrame(websocket, frame);
            // The timestamp is static, so it carries over to a rebuilt socket.
            lastPongTime = System.currentTimeMillis();
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            DebugLog.logInfo(logTag, "断开连接");
            setStatus(WsStatus.CONNECT_FAIL);
            if (!manualClose) {//不是手动关闭,就进行重连
                reconnect();
            }
        }
    }
}
