package com.pridatra.catchtoy.network.websocket;

import android.os.Handler;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.pridatra.catchtoy.AppContext;
import com.pridatra.catchtoy.util.DebugLog;
import com.pridatra.catchtoy.util.NetworkUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SendThread {

    private static final String TAG = "WebSocket";

    //Ws状态
    public enum WsStatus {
        CONNECT_SUCCESS, CONNECT_FAIL, CONNECTING
    }

    //连接超时时间
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * Passed to setFrameQueueSize, which bounds how many frames may wait to be written before
     * further sends block.
     */
    private static final int FRAME_QUEUE_SIZE = 5;

    /**
     * Static, so every constructor rebinds it to the main looper, and all instances share it for
     * posting text messages.
     */
    private static Handler mainHandler;
    private WebSocket webSocket;
    private SendListener listener;
    private SendCallback callback;
    private WsStatus status;
    private volatile boolean closed = false;
    /**
     * Bound to the looper of the thread that creates this object, which therefore needs one;
     * reconnectTask runs on that thread.
     */
    private Handler reconnectHandler = new Handler();
    private int reconnectCount = 0;
    /**
     * Never changed, so every reconnect attempt waits a fixed 1000 ms.
     */
    private long reconnectDelay = 1000;
    private boolean paused;
    private String host;
    private int port;

    /**
     * Rebuilds the socket with a fresh SendListener; an IOException is logged and sets
     * CONNECT_FAIL, so that a later reconnect tries again.
     */
    private Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Status stays CONNECTING from reconnect() until a SendListener callback sets
                // success or failure, so reconnect() calls made in between return early.
                webSocket = new WebSocketFactory()
                        .createSocket("ws://" + host + ":" + port, CONNECT_TIMEOUT_MS)
                        .setFrameQueueSize(FRAME_QUEUE_SIZE)
                        .setMissingCloseFrameAllowed(true)
                        .addListener(listener = new SendListener()).connectAsynchronously();

            } catch (IOException e) {
                DebugLog.logError(TAG, e.getMessage());
                setStatus(WsStatus.CONNECT_FAIL);
            }
        }
    };


    public interface SendCallback {
        void onEvent(int code, String message);
    }

    public SendThread(SendCallback callback, String host, int port) {
        this.callback = callback;
        this.host = host;
        this.port = port;

        closed = false;
        mainHandler = new Handler(AppContext.getInstance().getMainLooper());

        // If the socket cannot be created, webSocket stays null and status stays unset, and
        // reconnect() can then never schedule an attempt because it needs a non-null socket.
        try {
            webSocket = new WebSocketFactory()
                    .createSocket("ws://" + this.host + ":" + this.port, CONNECT_TIMEOUT_MS)
                    .setFrameQueueSize(FRAME_QUEUE_SIZE)
                    .setMissingCloseFrameAllowed(true)
                    .addListener(listener = new SendListener()).connectAsynchronously();

            setStatus(WsStatus.CONNECTING);
            DebugLog.logError(TAG, "第一次连接");
        } catch (IOException e) {
            DebugLog.logError(TAG, e.getMessage());
        }
    }

    /**
     * Text sent while paused or while the socket is not open is dropped, not queued.
     */
    public void send(String message) {

        if (paused) {
            DebugLog.logError(TAG, "Ignored!!");
        } else {
            if (webSocket != null && webSocket.isOpen()) {
                webSocket.sendText(message);
                DebugLog.logError(TAG, "Sent------>" + message);
            }
        }

    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void close() {
        disconnect();
    }

    private void setStatus(WsStatus status) {
        this.status = status;
    }

    private WsStatus getStatus() {
        return status;
    }

    public void disconnect() {
        closed = true;
        if (webSocket != null) {
            webSocket.disconnect();
        }
        // Code 30 is reported even when no socket exists; an open socket also reports -1 through
        // onDisconnected once it closes.
        callback.onEvent(30, "");
    }

    /**
     * reconnectCount is reset only by cancelReconnect, not by a successful connection: calls one
     * to four raise it to 1, 2, 3 and 4 and each schedules an attempt, and the fifth call hits the
     * limit.
     */
    public void reconnect() {
        // After more than three attempts the counter resets to zero and no attempt follows.
        if (reconnectCount > 3) {
            closed = true;
            cancelReconnect();
            return;
        }
        if (!NetworkUtil.isNetworkConnected()) {
            reconnectCount = 0;
            closed = true;
            callback.onEvent(-2, "");
            cancelReconnect();
        } else if (webSocket != null && !webSocket.isOpen()) {
            // An attempt is still scheduled or running; CONNECT_FAIL from the listener clears this
            // so the next call can retry.
            if (getStatus() == WsStatus.CONNECTING) {
                return;
            }
            reconnectCount++;
            setStatus(WsStatus.CONNECTING);
            long reconnectTime = reconnectDelay;
            DebugLog.logError(TAG, "准备开始第" + reconnectCount + "次重连,重连间隔" + reconnectTime + " -- urlws://" + host + ":" + port);
            reconnectHandler.postDelayed(reconnectTask, reconnectTime);
        }

    }


    private void cancelReconnect() {
        reconnectCount = 0;
        reconnectHandler.removeCallbacks(reconnectTask);
    }

    /**
     * These callbacks run on the websocket library's threads, not on the main thread.
     */
    class SendListener extends WebSocketAdapter {

        public SendListener() {
            super();
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) throws Exception {
            super.onTextMessage(websocket, text);
            DebugLog.logError(TAG, "Recv----" + "->" + text);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onEvent(10, text);
                }
            });
        }

        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            DebugLog.logError(TAG, "连接成功");
            setStatus(WsStatus.CONNECT_SUCCESS);
            callback.onEvent(0, "");
        }

        @Override
        public void onSendingHandshake(WebSocket websocket, String message, List<String[]> headers) throws Exception {
            super.onSendingHandshake(websocket, message, headers);
            // Joins every header name and value with no separator, for the log line only.
            String allHeaders = "";
            for (String[] strings : headers) {
                for (String str : strings) {
                    allHeaders += str;
                }
            }
            DebugLog.logError(TAG, "requestLine:" + message + "\n" + "headers:" + allHeaders);
        }

        @Override
        public void onTextFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            super.onTextFrame(websocket, frame);
            DebugLog.logError(TAG, "OnTextFrame");
        }

        @Override
        public void onConnectError(WebSocket websocket, WebSocketException cause) throws Exception {
            super.onConnectError(websocket, cause);
            DebugLog.logError(TAG, "连接错误");
            // Both this and onDisconnected report -1, so the callback cannot tell a failed connect
            // from a dropped connection.
            setStatus(WsStatus.CONNECT_FAIL);
            callback.onEvent(-1, "");
        }


        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
            super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
            DebugLog.logError(TAG, "断开连接");
            // Clearing CONNECTING here lets the next reconnect() call schedule an attempt.
            setStatus(WsStatus.CONNECT_FAIL);
            callback.onEvent(-1, "");
        }
    }
}
