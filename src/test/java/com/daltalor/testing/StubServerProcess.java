package com.daltalor.testing;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the server stand-in (stubs/server) in its own JVM on the ports that the app is pointed at
 * (server.origin, notify.origin), and reads its log, where codes sent by SMS appear.
 */
public final class StubServerProcess {
    private static Process process;
    private static final List<String> log = new ArrayList<>();

    private StubServerProcess() {
    }

    /** A fresh server with the seed data, made by the given main class. */
    public static synchronized void restart(String mainClass) throws IOException, InterruptedException {
        stop();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), mainClass,
                port("server.origin"), port("notify.origin")).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null && !line.startsWith("Stub server ready")) {
            remember(line);
        }
        if (line == null) {
            throw new IllegalStateException("The server stand-in did not start: " + log);
        }
        Thread reading = new Thread(() -> {
            try {
                String next;
                while ((next = reader.readLine()) != null) {
                    remember(next);
                }
            } catch (IOException ignored) {
            }
        });
        reading.setDaemon(true);
        reading.start();
    }

    public static void restart() throws IOException, InterruptedException {
        restart("server.StubServer");
    }

    public static synchronized void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
        synchronized (log) {
            log.clear();
        }
    }

    private static String port(String property) {
        return String.valueOf(URI.create(System.getProperty(property)).getPort());
    }

    private static void remember(String line) {
        synchronized (log) {
            log.add(line);
        }
    }

    /** The last code the server sent to this number by SMS. */
    public static String lastOtp(String mobile) {
        return lastLogged("OTP for " + Pattern.quote(mobile) + ": (\\d+)");
    }

    /** What the pattern's group catches in the newest log line that it finds, once there is one. */
    public static String lastLogged(String regex) {
        Pattern pattern = Pattern.compile(regex);
        String[] found = new String[1];
        waitFor(() -> {
            synchronized (log) {
                for (String line : log) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        found[0] = matcher.group(1);
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Sends a request to the pay API as another user's app would; returns the reply's JSON text.
     */
    public static String post(String endpoint, String... keyValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(keyValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server.origin") + "/lamah_pay/api/" + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Whether the server has logged this line. */
    public static boolean logged(String line) {
        synchronized (log) {
            return log.contains(line);
        }
    }

    /**
     * Lets the app's clock and main looper run, as the app's replies arrive, until the condition
     * holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for the app");
    }
}
