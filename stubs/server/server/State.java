// Part of the server stand-in (see StubServer.java), which replaces the app's servers here.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The stand-in's data, in memory, seeded from seed.json beside this file. Records are JSON objects
 * shaped as the app reads them; every text field is a string, never null. Seeded dates are given
 * as days before today ("days_ago", "time"), so the seed stays recent.
 */
final class State {
    /** The date form the app's WVDateLib reads (it reads the hour leniently); it sorts as text. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Rows per page of every paged list. */
    static final int PAGE_SIZE = 10;

    /** Auth server accounts: lamah_id, mobile_no, password and the person's details. */
    final List<JsonObject> accounts = list("accounts", null);
    /** Pay server users: stores (role "2"), the customers who pay them (role "1") and the wallet service (role "0"). */
    final List<JsonObject> users = list("users", null);
    final List<JsonObject> plans = list("plans", null);
    final List<JsonObject> categories = list("categories", null);
    final List<JsonObject> centres = list("centres", null);
    final List<JsonObject> offers = list("offers", null);
    final List<JsonObject> announcements = list("announcements", null);
    final List<JsonObject> transactions = list("transactions", "transaction_date");
    /** Payment requests: from_user_id asks to_user_id for amount; status "0" pending, "1" paid, "2" rejected. */
    final List<JsonObject> requests = list("requests", "transaction_date");
    final List<JsonObject> notifications = list("notifications", "send_on");
    final List<JsonObject> tickets = list("tickets", "date_of_creation");
    /** Referral invitations: referal_code, to_user_phone, refered_on, status, action_on. */
    final List<JsonObject> invitations = list("invitations", "refered_on");
    /** Bought subscriptions: user_id, plan_id, starts_from, end_on. Purchases are made outside. */
    final List<JsonObject> subscriptions = new ArrayList<>();

    /** Told the user id whenever one of that user's notifications changes. */
    Consumer<String> notificationListener = userId -> { };

    private final Map<String, String> lastOtp = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    private static JsonObject seed;

    private static List<JsonObject> list(String name, String dateKey) {
        if (seed == null) {
            seed = JsonParser.parseReader(new InputStreamReader(State.class.getResourceAsStream("seed.json"),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        }
        List<JsonObject> records = new ArrayList<>();
        if (seed.has(name)) {
            for (JsonElement element : seed.getAsJsonArray(name)) {
                JsonObject record = element.getAsJsonObject().deepCopy();
                if (record.has("days_ago")) {
                    record.addProperty(dateKey, daysAgo(record.remove("days_ago").getAsInt(), record.remove("time").getAsString()));
                }
                if (record.has("action_days_ago")) {
                    record.addProperty("action_on", daysAgo(record.remove("action_days_ago").getAsInt(), "12:00:00"));
                }
                records.add(record);
            }
        }
        return records;
    }

    private static String daysAgo(int days, String time) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()) + " " + time;
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    static String text(JsonObject record, String key) {
        return record.has(key) ? record.get(key).getAsString() : "";
    }

    static JsonObject find(List<JsonObject> records, String key, String value) {
        for (JsonObject record : records) {
            if (text(record, key).equals(value)) {
                return record;
            }
        }
        return null;
    }

    /** The records that pass, newest first by the date under dateKey. */
    static List<JsonObject> newestFirst(List<JsonObject> records, String dateKey, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : records) {
            if (test.test(record)) {
                found.add(record);
            }
        }
        found.sort(Comparator.comparing((JsonObject record) -> text(record, dateKey)).reversed());
        return found;
    }

    /** One page of rows (pages count from 0); empty past the end. */
    static List<JsonObject> page(List<JsonObject> rows, String page) {
        int from;
        try {
            from = Integer.parseInt(page) * PAGE_SIZE;
        } catch (NumberFormatException e) {
            from = 0;
        }
        if (from < 0 || from >= rows.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    JsonObject account(String mobile) {
        return find(accounts, "mobile_no", mobile);
    }

    JsonObject user(String id) {
        return find(users, "id", id);
    }

    /** A user with this mobile number who pays through the wallet (a customer or a store). */
    JsonObject payer(String mobile) {
        for (JsonObject user : users) {
            if (!text(user, "role").equals("0") && text(user, "mobile_no").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    int unreadCount(String userId) {
        int count = 0;
        for (JsonObject notification : notifications) {
            if (text(notification, "user_id").equals(userId) && text(notification, "is_read").equals("0")) {
                count++;
            }
        }
        return count;
    }

    /** Adds an unread notification for the user and tells the listener. */
    void notify(String userId, String type, String message) {
        JsonObject notification = new JsonObject();
        notification.addProperty("id", newId());
        notification.addProperty("user_id", userId);
        notification.addProperty("send_on", now());
        notification.addProperty("notification_type", type);
        notification.addProperty("is_read", "0");
        notification.addProperty("message", message);
        notifications.add(notification);
        notificationListener.accept(userId);
    }

    /** The user's subscription that is running now, or null. */
    JsonObject activeSubscription(String userId) {
        String now = now();
        for (JsonObject subscription : subscriptions) {
            if (text(subscription, "user_id").equals(userId) && text(subscription, "starts_from").compareTo(now) <= 0
                    && text(subscription, "end_on").compareTo(now) > 0) {
                return subscription;
            }
        }
        return null;
    }

    /**
     * The invitation that this code sent to this number becomes "2", joined.
     */
    void joinInvitation(String referCode, String mobile) {
        for (JsonObject invitation : invitations) {
            if (text(invitation, "referal_code").equals(referCode) && text(invitation, "to_user_phone").equals(mobile)
                    && text(invitation, "status").equals("1")) {
                invitation.addProperty("status", "2");
                invitation.addProperty("action_on", now());
                System.out.println("Invitation " + referCode + " to " + mobile + " joined");
            }
        }
    }

    /**
     * Sends a new random code to the number. The SMS gateway is outside: the code goes to the log.
     */
    void sendOtp(String mobile) {
        String code = String.format(Locale.ENGLISH, "%06d", random.nextInt(1_000_000));
        lastOtp.put(mobile, code);
        System.out.println("OTP for " + mobile + ": " + code);
    }

    /**
     * Whether the code is the last one sent to the number; a matched code is used up.
     */
    boolean checkOtp(String mobile, String code) {
        if (code.isEmpty() || !code.equals(lastOtp.get(mobile))) {
            return false;
        }
        lastOtp.remove(mobile);
        return true;
    }
}
