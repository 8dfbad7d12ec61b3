/*
 * Account menu that opens the sub-screens for profile information, notification settings, password
 * reset, linked social accounts, subscription and language. It also sends the logout request when
 * the base class reports a confirmed logout, and on each resume it fetches the unread notification
 * count and stores it. Both replies arrive in apiCallback, told apart by the endpoint string.
 * restAPI is created in initAction during onCreate, which runs before onResume uses it.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class ProfileActivity extends BaseActivity implements APICallback {

    private RelativeLayout rlMyInformation;
    private RelativeLayout rlNotificationSetting;
    private RelativeLayout rlResetPassword;
    private RelativeLayout rlSocialAccount;
    private RelativeLayout rlMySubscription;
    private RelativeLayout rlChangeLanguage;
    private ImageView ivMyInformation;
    private ImageView ivNotificationSetting;
    private ImageView ivResetPassword;
    private ImageView ivSocialAccount;
    private ImageView ivMySubscription;
    private ImageView ivChangeLanguage;
    private RestAPI restAPI;
    /**
     * Shared by all row click listeners; each click overwrites it with a new intent.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        init();
        initAction();
    }

    private void init() {

        rlMyInformation = findViewById(R.id.rlMyInformation);
        rlNotificationSetting = findViewById(R.id.rlNotificationSetting);
        rlResetPassword = findViewById(R.id.rlResetPassword);
        rlSocialAccount = findViewById(R.id.rlSocialAccount);
        rlMySubscription = findViewById(R.id.rlMySubscription);
        rlChangeLanguage = findViewById(R.id.rlChangeLanguage);
        ivMyInformation = findViewById(R.id.ivMyInformation);
        ivNotificationSetting = findViewById(R.id.ivNotificationSetting);
        ivResetPassword = findViewById(R.id.ivResetPassword);
        ivSocialAccount = findViewById(R.id.ivSocialAccount);
        ivMySubscription = findViewById(R.id.ivMySubscription);
        ivChangeLanguage = findViewById(R.id.ivChangeLanguage);

    }

    private void initAction() {

        // Set here during onCreate because onResume, which runs afterwards, passes it to
        // callApiGetNotificationCount.
        restAPI = APICalling.webServiceInterface();

        // When the stored language is Arabic, each row's arrow icon is passed to
        // CommonMethods.setViewRotation. Other languages leave the icons as laid out.
        if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC)) {
            CommonMethods.setViewRotation(ivMyInformation);
            CommonMethods.setViewRotation(ivNotificationSetting);
            CommonMethods.setViewRotation(ivResetPassword);
            CommonMethods.setViewRotation(ivSocialAccount);
            CommonMethods.setViewRotation(ivMySubscription);
            CommonMethods.setViewRotation(ivChangeLanguage);
        }

        rlMyInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(ProfileActivity.this, UpdateProfileActivity.class);
                startActivity(intent);

            }
        });

        rlNotificationSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(ProfileActivity.this, NotificationSettings.class);
                startActivity(intent);

            }
        });

        rlResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(ProfileActivity.this, ResetPassword.class);
                startActivity(intent);

            }
        });

        rlSocialAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(ProfileActivity.this, LinkedSocialAccount.class);
                startActivity(intent);

            }
        });

        rlMySubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(ProfileActivity.this, MySubscription.class);
                startActivity(intent);

            }
        });

        rlChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other rows, this one also finishes the screen, so it is not left in
                // the back stack behind the language screen.
                intent = new Intent(ProfileActivity.this, ChangeLanguage.class);
                startActivity(intent);
                finish();

            }
        });

    }

    /**
     * Called from getLogoutCallback when the base class passes true.
     */
    public void callLogoutApi() {

        app.setApiCallback(this);
        try {

            String device_token = FirebaseInstanceId.getInstance().getToken();
            // Stays empty if reading ANDROID_ID throws, so the request is still sent with an empty
            // device_id.
            String android_id = "";
            try {
                android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                CommonMethods.showLogs("Android", "Android ID : " + android_id);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sends user_id, device_id, device_token, device_type fixed to "android", and lang.
            HashMap<String, Object> inputMap = apiCalling.getHashMapObject("user_id", userId, "device_id", android_id,
                    "device_token", device_token, "device_type", "android", "lang", language);
            Call<JsonElement> callLogout = restAPI.postApi(getString(R.string.logout), inputMap);
            if (apiCalling != null) {
                apiCalling.callAPI(app, callLogout, getString(R.string.logout));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String apiName) {

        if (apiName.equals(getString(R.string.logout))) {

            try {
                int status = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();


                // Only a 200 reply ends the local session through clearUserSession. On 201 the
                // server's message is shown and the session is kept.
                if (status == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    clearUserSession();
                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (apiName.equals(getString(R.string.get_unread_notification_count))) {

            try {
                CommonMethods.showLogs(getString(R.string.get_unread_notification_count), jsonObject.toString());

                int status = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();

                if (status == 200) {
                    // The count arrives as a string. Integer.valueOf throws NumberFormatException
                    // for a non-numeric value, the catch below swallows it, and the stored counter
                    // stays unchanged.
                    String countString = jsonObject.get("data").getAsString();
                    int count = Integer.valueOf(countString);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stored under "counter" in the inherited shared preferences before setCounter
                    // is called.
                    editor.putInt("counter", count);
                    editor.apply();
                    setCounter();
                } else if (status != 201) {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    protected void getLogoutCallback(boolean logout) {
        super.getLogoutCallback(logout);
        if (logout) {
            callLogoutApi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentScreen(PROFILE);
        setHeaderText(getString(R.string.menu_my_account));
        showFooter(true);
        setUpFooter(PROFILE);
        // Fetches the unread count on every resume; the get_unread_notification_count branch of
        // apiCallback above handles the reply.
        callApiGetNotificationCount(this, restAPI);
    }

    @Override
    protected boolean useDrawerToggle() {
        return true;
    }
}
