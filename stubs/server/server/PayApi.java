// Part of the server stand-in (see StubServer.java), which replaces the app's servers here.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import static server.StubServer.array;
import static server.StubServer.ok;
import static server.StubServer.refuse;

/**
 * The pay server's endpoints.
 */
final class PayApi {
    private final State state;

    PayApi(StubServer server) {
        this.state = server.state;
    }

    void register(Map<String, Function<Request, JsonObject>> api) {
        api.put("auth_api_register", this::registerStore);
        api.put("get_store_profile", this::storeProfile);
        api.put("get_announcements", request -> ok("Announcements", StubServer.list(state.announcements)));
        api.put("get_my_balance", this::balance);
        api.put("check_my_subscription_plan", this::checkSubscription);
        api.put("get_unread_notification_count", this::unreadCount);
        api.put("logout", this::logout);
        api.put("update_user_languages", this::updateLanguage);
    }

    /** The store that the request's user_id names, or null. */
    private JsonObject store(Request request) {
        JsonObject user = state.user(request.get("user_id"));
        return user != null && State.text(user, "role").equals("2") ? user : null;
    }

    private JsonObject storeProfile(Request request) {
        JsonObject store = store(request);
        if (store == null) {
            return refuse("No store has this id.");
        }
        JsonObject profile = store.deepCopy();
        profile.remove("device_token");
        return ok("Store profile", array(profile));
    }

    /**
     * The balance, and what the user received this month in completed payments.
     */
    private JsonObject balance(Request request) {
        JsonObject store = state.user(request.get("user_id"));
        if (store == null) {
            return refuse("No user has this id.");
        }
        String month = State.now().substring(0, 7);
        BigDecimal earned = BigDecimal.ZERO;
        for (JsonObject transaction : state.transactions) {
            if (State.text(transaction, "transaction_type").equals("0") && State.text(transaction, "payment_status").equals("1")
                    && State.text(transaction, "to_user_id").equals(State.text(store, "id"))
                    && State.text(transaction, "transaction_date").startsWith(month)) {
                earned = earned.add(new BigDecimal(State.text(transaction, "amount")));
            }
        }
        JsonObject balance = new JsonObject();
        balance.add("current_balance", store.get("current_balance"));
        balance.addProperty("monthly_earn", earned);
        return ok("Balance", array(balance));
    }

    private JsonObject checkSubscription(Request request) {
        JsonObject subscription = state.activeSubscription(request.get("user_id"));
        if (subscription == null) {
            return refuse("You have no active subscription plan.");
        }
        JsonObject plan = State.find(state.plans, "id", State.text(subscription, "plan_id"));
        JsonObject details = new JsonObject();
        details.addProperty("name", State.text(plan, "name"));
        details.addProperty("is_active", "1");
        details.addProperty("plan_durations", State.text(plan, "duration"));
        details.addProperty("plan_amount", State.text(plan, "amount"));
        details.addProperty("starts_from", State.text(subscription, "starts_from"));
        details.addProperty("end_on", State.text(subscription, "end_on"));
        return ok("Your subscription plan", array(details));
    }

    private JsonObject unreadCount(Request request) {
        return ok("Unread notifications", new JsonPrimitive(String.valueOf(state.unreadCount(request.get("user_id")))));
    }

    private JsonObject logout(Request request) {
        JsonObject user = state.user(request.get("user_id"));
        if (user == null) {
            return refuse("No user has this id.");
        }
        user.addProperty("device_token", "");
        return ok("You are logged out.", null);
    }

    private JsonObject updateLanguage(Request request) {
        JsonObject user = state.user(request.get("user_id"));
        String language = request.get("language");
        if (user == null || !(language.equals("en") || language.equals("ar"))) {
            return refuse("The language can't be changed.");
        }
        user.addProperty("language", language);
        return ok("Your language is changed.", null);
    }

    /**
     * Signs a store in to the pay server: finds it by lamah_id or makes it, new and unverified.
     * An existing store keeps its language. A refer_code that invited this number marks that
     * invitation joined.
     */
    private JsonObject registerStore(Request request) {
        String lamahId = request.get("lamah_id");
        if (lamahId.isEmpty()) {
            return refuse("The account is missing.");
        }
        JsonObject user = State.find(state.users, "lamah_id", lamahId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", state.newId());
            user.addProperty("lamah_id", lamahId);
            user.addProperty("role", "2");
            user.addProperty("area", "");
            user.addProperty("lat", "");
            user.addProperty("lng", "");
            user.addProperty("is_verified", "0");
            user.addProperty("refer_code", "R" + user.get("id").getAsString() + Long.toString(System.nanoTime() % 46656, 36).toUpperCase(Locale.ROOT));
            user.addProperty("language", request.get("language").isEmpty() ? "en" : request.get("language"));
            user.addProperty("store_name", "");
            user.addProperty("store_name_arb", "");
            user.addProperty("category_id", "");
            user.addProperty("current_balance", 0);
            user.add("doc_path", new JsonArray());
            user.add("banner_path", new JsonArray());
            state.users.add(user);
            state.joinInvitation(request.get("refer_code"), request.get("mobile_no"));
        }
        for (String key : new String[]{"fname", "lname", "fname_arb", "lname_arb", "dob", "gender", "mobile_no"}) {
            user.addProperty(key, request.get(key));
        }
        user.addProperty("pic_path", request.get("profile_pic"));
        user.addProperty("device_token", request.get("device_token"));
        return ok("Welcome.", array(user.deepCopy()));
    }
}
