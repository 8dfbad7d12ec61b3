package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

/**
 * The socket.io notification server (Socket.IO 1.x/2.x, as the app's client speaks). A socket
 * that sends join_lamah with a user id joins that user's room.
 */
final class Notify {
    private final SocketIOServer server;

    Notify(int port, State state) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("join_lamah", String.class, (client, userId, ack) -> {
            client.joinRoom(userId);
            client.sendEvent("join_lamah", "joined " + userId);
        });
    }

    void start() {
        server.start();
    }
}
