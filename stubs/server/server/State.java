package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in's data, in memory, seeded from seed.json beside this file. Records are JSON objects
 * shaped as the app reads them; every text field is a string, never null.
 */
final class State {
    /** The date form the app's WVDateLib reads (it reads the hour leniently); it sorts as text. */
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Auth server accounts: lamah_id, mobile_no, password and the person's details. */
    final List<JsonObject> accounts = new ArrayList<>();
    /** Pay server users: stores (role "2") and the customers who pay them (role "1"). */
    final List<JsonObject> users = new ArrayList<>();
    /** Referral invitations: referal_code, to_user_phone, refered_on, status, action_on. */
    final List<JsonObject> invitations = new ArrayList<>();
    final JsonObject seed;

    private final Map<String, String> lastOtp = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    State() {
        seed = JsonParser.parseReader(new InputStreamReader(State.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("accounts").forEach(e -> accounts.add(e.getAsJsonObject()));
        seed.getAsJsonArray("users").forEach(e -> users.add(e.getAsJsonObject()));
        seed.getAsJsonArray("invitations").forEach(e -> invitations.add(e.getAsJsonObject()));
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    static JsonObject find(List<JsonObject> records, String key, String value) {
        for (JsonObject record : records) {
            if (record.has(key) && record.get(key).getAsString().equals(value)) {
                return record;
            }
        }
        return null;
    }

    static List<JsonObject> filter(JsonArray records, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement record : records) {
            if (test.test(record.getAsJsonObject())) {
                found.add(record.getAsJsonObject());
            }
        }
        return found;
    }

    JsonObject account(String mobile) {
        return find(accounts, "mobile_no", mobile);
    }

    JsonObject user(String id) {
        return find(users, "id", id);
    }

    /**
     * The invitation that this code sent to this number becomes "2", joined.
     */
    void joinInvitation(String referCode, String mobile) {
        for (JsonObject invitation : invitations) {
            if (invitation.get("referal_code").getAsString().equals(referCode)
                    && invitation.get("to_user_phone").getAsString().equals(mobile)
                    && invitation.get("status").getAsString().equals("1")) {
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
