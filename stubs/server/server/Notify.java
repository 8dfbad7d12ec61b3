// Part of the server stand-in (see StubServer.java), which replaces the app's servers here.
package server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOServer;

/**
 * The socket.io notification server (Socket.IO 1.x/2.x, as the app's client speaks). A socket
 * that sends join_lamah with a user id joins that user's room and gets the unread count; the room
 * gets the new count whenever one of the user's notifications changes.
 */
final class Notify {
    private static final String JOIN = "join_lamah";
    private static final String COUNT = "get_notification_count";
    private final SocketIOServer server;
    private final State state;

    Notify(int port, State state) {
        this.state = state;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        SocketConfig socket = new SocketConfig();
        socket.setReuseAddress(true);
        config.setSocketConfig(socket);
        server = new SocketIOServer(config);
        server.addEventListener(JOIN, String.class, (client, userId, ack) -> {
            client.joinRoom(userId);
            client.sendEvent(JOIN, "joined " + userId);
            client.sendEvent(COUNT, count(userId));
        });
        state.notificationListener = userId -> server.getRoomOperations(userId).sendEvent(COUNT, count(userId));
    }

    private String count(String userId) {
        synchronized (state) {
            return String.valueOf(state.unreadCount(userId));
        }
    }

    void start() {
        server.start();
    }
}
