// Stand-in for the app's servers, which can't be reached here: the auth REST API
// (/lamah_auth_server/api/), the pay REST API (/lamah_pay/api/), the files they serve
// (/lamah_pay/<path>) and the socket.io notification server. One program in its own JVM, with its
// state in memory, seeded from seed.json beside it; the seeded documents' files (plain placeholder
// images) are in files/. SMS messages (codes, invitations) go to its log.
//
//     java server.StubServer <http port> <socket.io port>
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class StubServer {
    static final String AUTH_API = "/lamah_auth_server/api/";
    static final String PAY_API = "/lamah_pay/api/";
    static final String FILES = "/lamah_pay/";

    final State state = new State();
    final Path files;
    final Notify notify;
    private final Map<String, Function<Request, JsonObject>> auth = new HashMap<>();
    private final Map<String, Function<Request, JsonObject>> pay = new HashMap<>();
    private final HttpServer http;

    public StubServer(int httpPort, int socketPort) throws IOException {
        files = Files.createTempDirectory("stub-server-files");
        for (JsonObject user : state.users) {
            for (JsonElement doc : user.getAsJsonArray("doc_path")) {
                String path = doc.getAsJsonObject().get("doc_path").getAsString();
                try (InputStream seeded = StubServer.class.getResourceAsStream("files/" + path)) {
                    keepAs(path, seeded.readAllBytes());
                }
            }
        }
        notify = new Notify(socketPort, state);
        new AuthApi(this).register(auth);
        new PayApi(this).register(pay);
        new Payments(this).register(pay);
        new Places(this).register(pay);
        new Social(this).register(pay);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext(AUTH_API, exchange -> answer(exchange, auth, AUTH_API));
        http.createContext(PAY_API, exchange -> answer(exchange, pay, PAY_API));
        http.createContext(FILES, this::serveFile);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        exitOnFailure(() -> {
            notify.start();
            http.start();
        });
        System.out.println("Stub server ready on " + http.getAddress().getPort());
    }

    public static void main(String[] args) throws IOException {
        new StubServer(Integer.parseInt(args[0]), Integer.parseInt(args[1])).start();
    }

    /** A server that could not start ends its JVM, whose socket.io threads would keep it alive. */
    static void exitOnFailure(Runnable start) {
        try {
            start.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    static JsonObject reply(int status, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("data", data == null ? new JsonArray() : data);
        return reply;
    }

    static JsonObject ok(String message, JsonElement data) {
        return reply(200, message, data);
    }

    static JsonObject refuse(String message) {
        return reply(201, message, new JsonArray());
    }

    static JsonArray array(JsonElement... items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    static JsonArray list(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        records.forEach(record -> array.add(record.deepCopy()));
        return array;
    }

    /** Keeps an uploaded file under the files root; returns its path relative to that root. */
    String keep(Request.Upload upload, String folder) throws IOException {
        String path = folder + "/" + state.newId() + "_" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        keepAs(path, upload.content);
        return path;
    }

    void keepAs(String path, byte[] content) throws IOException {
        Path file = files.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content);
    }

    private void answer(HttpExchange exchange, Map<String, Function<Request, JsonObject>> api, String prefix) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(prefix.length());
        Function<Request, JsonObject> handler = api.get(endpoint);
        if (!"POST".equals(exchange.getRequestMethod()) || handler == null) {
            send(exchange, 404, "text/plain", ("No endpoint " + endpoint).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        try {
            Request request = new Request(exchange, endpoint);
            synchronized (state) {
                reply = handler.apply(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println(prefix + endpoint + " -> " + reply.get("status") + " " + reply.get("message").getAsString());
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = files.resolve(exchange.getRequestURI().getPath().substring(FILES.length())).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
