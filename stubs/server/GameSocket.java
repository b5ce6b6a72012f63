/*
 * Stand-in for the game server's WebSocket (part of StandInServer): text JSON messages with an int
 * "code"; pings are answered with pongs by the WebSocket library itself.
 */
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

class GameSocket extends WebSocketServer {

    private final StandInServer server;

    GameSocket(StandInServer server) throws IOException {
        super(new InetSocketAddress("127.0.0.1", freePort()));
        this.server = server;
        setReuseAddr(true);
    }

    int port() {
        return getAddress().getPort();
    }

    private static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
    }
}
