// Part of the server stand-in (see StubServer.java), which replaces the app's servers here.
package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import static server.StubServer.ok;
import static server.StubServer.refuse;

/**
 * The auth server's endpoints: accounts, codes sent by SMS, passwords and personal details.
 */
final class AuthApi {
    private static final String[] DETAILS = {"lamah_id", "mobile_no", "fname", "lname", "fname_arb", "lname_arb", "dob", "gender", "pic_path"};
    private final StubServer server;
    private final State state;
    /** Numbers whose code was just verified, which may set a new password once. */
    private final Set<String> mayResetPassword = new HashSet<>();

    AuthApi(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    void register(Map<String, Function<Request, JsonObject>> api) {
        api.put("auth_api_register", this::register);
        api.put("auth_verify_otp", this::verifyOtp);
        api.put("auth_request_new_otp", this::requestNewOtp);
        api.put("auth_api_forget_password", this::forgetPassword);
        api.put("auth_update_new_password", this::updateNewPassword);
        api.put("auth_api_login", this::login);
        api.put("change_password", this::changePassword);
        api.put("update_user_profile", this::updateProfile);
    }

    /** The account's details as the app keeps them, without the password. */
    static JsonObject details(JsonObject account) {
        JsonObject details = new JsonObject();
        for (String key : DETAILS) {
            details.addProperty(key, account.get(key).getAsString());
        }
        return details;
    }

    private JsonObject register(Request request) {
        String mobile = request.get("mobile_no");
        if (mobile.isEmpty() || request.get("password").isEmpty()) {
            return refuse("Mobile number and password are required.");
        }
        if (state.account(mobile) != null) {
            return refuse("This mobile number is already registered.");
        }
        JsonObject account = new JsonObject();
        account.addProperty("lamah_id", "9" + state.newId());
        for (String key : new String[]{"mobile_no", "fname", "lname", "fname_arb", "lname_arb", "dob", "gender", "password"}) {
            account.addProperty(key, request.get(key));
        }
        account.addProperty("pic_path", picture(request));
        account.addProperty("verified", "0");
        state.accounts.add(account);
        state.sendOtp(mobile);
        return ok("We sent a code to " + mobile + ".", details(account));
    }

    /** The uploaded profile picture's address, or "" when none was sent. */
    String picture(Request request) {
        Request.Upload upload = request.files.get("profile_pic");
        if (upload == null) {
            return "";
        }
        try {
            return request.origin + StubServer.FILES + server.keep(upload, "profile");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private JsonObject verifyOtp(Request request) {
        String mobile = request.get("mobile_no");
        JsonObject account = state.account(mobile);
        if (account == null || !state.checkOtp(mobile, request.get("otp"))) {
            return refuse("The code is not correct.");
        }
        account.addProperty("verified", "1");
        mayResetPassword.add(mobile);
        return ok("Your number is verified.", details(account));
    }

    private JsonObject requestNewOtp(Request request) {
        String mobile = request.get("mobile_no");
        if (state.account(mobile) == null) {
            return refuse("No account has this mobile number.");
        }
        state.sendOtp(mobile);
        return ok("We sent a new code to " + mobile + ".", null);
    }

    private JsonObject forgetPassword(Request request) {
        String mobile = request.get("mobile_no");
        if (state.account(mobile) == null) {
            return refuse("No account has this mobile number.");
        }
        state.sendOtp(mobile);
        return ok("We sent a code to " + mobile + ".", null);
    }

    private JsonObject updateNewPassword(Request request) {
        String mobile = request.get("mobile_no");
        JsonObject account = state.account(mobile);
        if (account == null || !mayResetPassword.remove(mobile)) {
            return refuse("Please verify your number first.");
        }
        if (request.get("password").isEmpty()) {
            return refuse("Please enter the new password.");
        }
        account.addProperty("password", request.get("password"));
        return ok("Your password is changed. Please log in.", null);
    }

    private JsonObject login(Request request) {
        JsonObject account = state.account(request.get("mobile_no"));
        if (account == null || !account.get("password").getAsString().equals(request.get("password"))) {
            return refuse("The mobile number or the password is not correct.");
        }
        return ok("Welcome.", details(account));
    }

    private JsonObject changePassword(Request request) {
        JsonObject account = State.find(state.accounts, "lamah_id", request.get("lamah_id"));
        if (account == null || !account.get("password").getAsString().equals(request.get("old_pas"))) {
            return refuse("The current password is not correct.");
        }
        if (request.get("new_pass").isEmpty()) {
            return refuse("Please enter the new password.");
        }
        account.addProperty("password", request.get("new_pass"));
        return ok("Your password is changed.", null);
    }

    /**
     * New personal details and, when one is sent, a new picture. The pay server's record of the
     * same person follows.
     */
    private JsonObject updateProfile(Request request) {
        JsonObject account = State.find(state.accounts, "lamah_id", request.get("lamah_id"));
        if (account == null) {
            return refuse("No account has this id.");
        }
        if ((request.get("fname").isEmpty() || request.get("lname").isEmpty())
                && (request.get("fname_arb").isEmpty() || request.get("lname_arb").isEmpty())) {
            return refuse("Please enter the first and last name.");
        }
        for (String key : new String[]{"fname", "lname", "fname_arb", "lname_arb", "dob", "gender"}) {
            account.addProperty(key, request.get(key));
        }
        String picture = picture(request);
        if (!picture.isEmpty()) {
            account.addProperty("pic_path", picture);
        }
        JsonObject user = State.find(state.users, "lamah_id", request.get("lamah_id"));
        if (user != null) {
            for (String key : DETAILS) {
                if (!key.equals("lamah_id") && !key.equals("mobile_no")) {
                    user.addProperty(key, account.get(key).getAsString());
                }
            }
        }
        return ok("Your information is saved.", details(account));
    }
}
