package server;

import com.google.gson.JsonObject;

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
    private final StubServer server;
    private final State state;

    PayApi(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register(Map<String, Function<Request, JsonObject>> api) {
        api.put("auth_api_register", this::registerStore);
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
