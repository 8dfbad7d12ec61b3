/*
 * Registers the locally stored user with the backend and routes them to the next screen. onCreate
 * forces an English locale and builds the REST helpers. init then listens for a Firebase Dynamic
 * Link whose invitedby value becomes the referral code. When callToLamahApp or onLanguageCallback
 * fires, the JSON stored under "userdata" in SharedPreferences is sent to the register endpoint
 * with a language key and the referral code. The reply arrives in apiCallback, which saves the
 * returned record back under "userdata". checkUserProfile then sets the locale and opens home,
 * subscription or profile creation, clearing the current task.
 */
package com.daltalor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritro.UserActivity;
import com.daltalor.MyApplication;
import com.daltalor.R;
import com.daltalor.activities.HomeActivity;
import com.daltalor.popup.AlertLanguageFragment;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Serves as the APICallback for register replies and as the AlertLanguage listener for the
 * language popup.
 */
public class MainActivity extends UserActivity implements APICallback, AlertLanguageFragment.AlertLanguage {

    private APICalling apiCalling;
    private RestAPI restAPI;
    private MyApplication app;
    private Intent intent;
    /**
     * Stays "" unless a dynamic link with invitedby resolves. It is read when the register map is
     * built, so a link that resolves after that call is not sent.
     */
    private String referralCode = "";
    /**
     * Set by callToLamahApp and read later by checkUserProfile, when the register reply arrives,
     * to choose subscription over profile creation.
     */
    private boolean isNewUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set English as default language
        LocaleManager.setNewLocale(this, LocaleManager.LANGUAGE_ENGLISH, LocaleManager.COUNTRY_US);

        // restAPI builds the request and apiCalling sends it; both are assigned here so that a
        // later callToLamahApp or onLanguageCallback can register.
        restAPI = APICalling.webServiceInterface();
        app = (MyApplication) getApplicationContext();
        //initialize API calling class
        apiCalling = new APICalling(this);

        init();
    }

    private void init() {
        // The listener is scoped to this activity, so it is removed if the activity stops before
        // the link resolves.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        if (deepLink != null
                                && deepLink.getBooleanQueryParameter("invitedby", false)) {
                            String referrerUid = deepLink.getQueryParameter("invitedby");
                            referralCode = referrerUid;
                            CommonMethods.showLogs("get referral code ", referrerUid);
                        }
                    }
                });
    }

    @Override
    public void callToLamahApp(boolean isNewUser) {
        super.callToLamahApp(isNewUser);
        this.isNewUser = isNewUser;
        // Assigns the inherited sharedPreferences field, which onLanguageCallback and apiCallback
        // also read.
        sharedPreferences = getSharedPreferences(getString(R.string.app_folder), Context.MODE_PRIVATE);
        String userData = sharedPreferences.getString("userdata", "");
        // Expects "userdata" to hold a JSON object. This first registration always sends the
        // English key, whatever the active locale.
        JsonObject jsonObject = new JsonParser().parse(userData).getAsJsonObject();
        callRegisterLamahApi(jsonObject, getString(R.string.key_english));

    }


    //show popup to select language
    private void selectLanguagePopup() {

        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("msg", getResources().getString(R.string.select_language));
        // Both flags are passed as false along with the prompt text; the dialog is shown with an
        // empty tag.
        bundle.putBoolean("continue", false);
        bundle.putBoolean("isLogout", false);
        AlertLanguageFragment alertLanguageFragment = new AlertLanguageFragment();
        alertLanguageFragment.setArguments(bundle);
        alertLanguageFragment.show(fm, "");
    }

//handle the language chosen in the popup
    @Override
    public void onLanguageCallback(boolean isSubmitted, String selectedLanguage) {
        // A popup closed without submitting sends nothing. Any label other than the English one
        // sends the Arabic key. sharedPreferences must already be assigned, as callToLamahApp
        // does.
        if (isSubmitted) {

            String userData = sharedPreferences.getString("userdata", "");
            JsonObject jsonObject = new JsonParser().parse(userData).getAsJsonObject();
            if (selectedLanguage.equals(getString(R.string.english))) {
                callRegisterLamahApi(jsonObject, getString(R.string.key_english));
            } else {
                callRegisterLamahApi(jsonObject, getString(R.string.key_arabic));
            }
        }
    }


    /**
     * Only the name fields fall back to "", also when null. A missing lamah_id, dob, gender,
     * mobile_no or pic_path throws, is caught below, and no request is sent; a toast says so.
     */
    private void callRegisterLamahApi(JsonObject result, String language) {
        try {
            // Sets this activity as the application's API callback before the call, so the
            // register reply is delivered to apiCallback here.
            app.setApiCallback(this);
            String lamahId = result.get("lamah_id").getAsString();
            String fName = CommonMethods.jsonText(result, "fname");
            String lName = CommonMethods.jsonText(result, "lname");
            String arbfName = CommonMethods.jsonText(result, "fname_arb");
            String arblName = CommonMethods.jsonText(result, "lname_arb");
            String dob = result.get("dob").getAsString();
            String gender = result.get("gender").getAsString();
            String mobileNo = result.get("mobile_no").getAsString();

            String picPath = result.get("pic_path").getAsString();
            // FirebaseInstanceId.getToken can return null when no token has been generated yet;
            // device_token is then null in the map.
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            String deviceId = "";
            // The ANDROID_ID lookup has its own try, so its failure leaves deviceId as "" instead
            // of aborting the registration.
            try {
                deviceId = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Arguments alternate key and value. role 2 is the same role that apiCallback accepts
            // in the reply.
            HashMap<String, Object> lamahauth = apiCalling.getHashMapObject("lamah_id", lamahId, "fname", fName, "lname", lName, "fname_arb", arbfName
                    , "lname_arb", arblName, "dob", dob, "gender", gender
                    , "mobile_no", mobileNo, "profile_pic", picPath, "role", 2
                    , "device_id", deviceId, "device_token", deviceToken, "device_type", "android", "language", language
                    , "refer_code", referralCode);

            // The same resource string serves as the endpoint, as the tag passed to callAPI, and
            // as the name that apiCallback matches.
            Call<JsonElement> post = restAPI.postApi(getString(R.string.auth_api_register), lamahauth);

            if (apiCalling != null) {
                apiCalling.callAPI(app, post, getString(R.string.auth_api_register));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(app, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void apiCallback(JsonObject result, String apiName) {
        if (apiName.equals(getString(R.string.auth_api_register))) {
            try {
                // A missing status, message, data or role, or an empty data array, throws here; it
                // is only logged and no toast is shown.
                int status = result.get("status").getAsInt();
                String message = result.get("message").getAsString();

                if (status == 200) {
                    JsonArray data_array = result.get("data").getAsJsonArray();
                    JsonObject data_object = data_array.get(0).getAsJsonObject();
                    String role = data_object.get("role").getAsString();

                    // Only role "2" is accepted. The server's record replaces the local
                    // "userdata", so later reads and checkUserProfile use the server's values.
                    if (role.equals("2")) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("userdata", data_object.toString());
                        editor.apply();
                        checkUserProfile(data_object);
                    } else {
                        Toast.makeText(app, getString(R.string.invalid_credentials), Toast.LENGTH_SHORT).show();
                    }
                } else if (status == 201) {
                    // Status 201 shows the server's own message; any other status shows a generic
                    // one.
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "en" maps to en-US and "ar" to ar-LY. Other values keep the current locale. A non-empty area
     * goes home; otherwise a new user goes to subscription and an existing one to profile
     * creation. A missing or null language or area counts as "".
     */
    private void checkUserProfile(JsonObject answerObj) {
        try {
            String language = CommonMethods.jsonText(answerObj, "language");

            // Setting the locale before navigating makes the next activity start with it.
            if (language != null && language.length() > 0) {
                if (language.equals(this.getString(R.string.key_english))) {
                    LocaleManager.setNewLocale(this, LocaleManager.LANGUAGE_ENGLISH, LocaleManager.COUNTRY_US);

                } else if (language.equals(this.getString(R.string.key_arabic))) {
                    LocaleManager.setNewLocale(this, LocaleManager.LANGUAGE_ARABIC, LocaleManager.COUNTRY_LIBYA);
                }
            }

            String area = CommonMethods.jsonText(answerObj, "area");
            if (area.length() > 0) {
                moveToHome();
            } else if (isNewUser) {
                moveToSubscribe();
            } else {
                moveToCreateProfile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void moveToHome() {
        // NEW_TASK together with CLEAR_TASK empties the current task, and finish ends this
        // activity, so Back cannot return to the login screen.
        intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void moveToCreateProfile() {
        // Uses the same task-clearing start and finish as moveToHome.
        intent = new Intent(this, CreateProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    public void moveToSubscribe() {
        // Uses the same task-clearing start as moveToHome. It is public while the other two routes
        // are private.
        intent = new Intent(this, SubscriptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

    }

}
