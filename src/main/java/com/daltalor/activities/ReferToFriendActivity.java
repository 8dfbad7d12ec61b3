/*
 * Shows the refer-a-friend menu, whose three entries each open a separate invite screen, and sends
 * the logout request for this screen. init binds the views and, for Arabic, puts a previous-arrow
 * drawable at the left of each entry; initAction then creates the REST interface and sets the
 * click listeners. When the base activity reports a confirmed logout through getLogoutCallback,
 * callLogoutApi posts the user and device identifiers, and apiCallback clears the session only on
 * status 200.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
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

public class ReferToFriendActivity extends BaseActivity implements APICallback {

    /**
     * One Intent field reused by all three click handlers; each click overwrites it before
     * starting its screen.
     */
    private Intent intent;
    private TextView tvInviteContacts;
    private RestAPI restAPI;
    private TextView tvInviteMobileNumber, tvManageInvites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_to_friend);
        init();
        initAction();
    }

    /**
     * perform start action
     */
    private void initAction() {
        // Created during onCreate, before any logout callback can reach callLogoutApi, which needs
        // it.
        restAPI = APICalling.webServiceInterface();
        tvInviteContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(ReferToFriendActivity.this, InviteContactsActivity.class);
                startActivity(intent);
            }
        });
        tvInviteMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(ReferToFriendActivity.this, InviteFriendsActivity.class);
                startActivity(intent);
            }
        });
        tvManageInvites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(ReferToFriendActivity.this, ManageInvitesActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * initialize views
     */
    private void init() {
        tvInviteContacts = findViewById(R.id.textViewInviteContact);
        tvInviteMobileNumber = findViewById(R.id.textViewInviteMobile);
        tvManageInvites = findViewById(R.id.textViewManageInvites);
        // Only for Arabic is each entry given the previous-arrow drawable on its left; other
        // languages keep what the layout sets.
        if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC)) {
            Drawable prevArrow = getResources().getDrawable(R.drawable.m_prev);
            tvInviteContacts.setCompoundDrawablesWithIntrinsicBounds(prevArrow, null, null, null);
            tvInviteMobileNumber.setCompoundDrawablesWithIntrinsicBounds(prevArrow, null, null, null);
            tvManageInvites.setCompoundDrawablesWithIntrinsicBounds(prevArrow, null, null, null);
        }
    }

    /**
     * call logout api to logout from app
     */
    public void callLogoutApi() {
        app.setApiCallback(ReferToFriendActivity.this);
        try {
            // getToken may return null when no token has been generated yet.
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            // Stays empty if reading ANDROID_ID throws, so the logout request is still sent.
            String deviceId = "";
            try {
                deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                CommonMethods.showLogs("Android", "Android ID : " + deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sends user id, device id and token, a fixed "android" device type and the language,
            // so the server can tell which device is signing out.
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject("user_id", userId, "device_id", deviceId, "device_token",
                    deviceToken, "device_type", "android", "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.logout), hashMap);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.logout));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String api) {
        if (api.equals(getString(R.string.logout))) {
            try {
                int statusCode = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();
                // Only status 200 clears the local session; 201 shows the server message and
                // leaves the session in place; any other code shows a generic error.
                if (statusCode == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    clearUserSession();
                } else if (statusCode == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void getLogoutCallback(boolean isLogout) {
        super.getLogoutCallback(isLogout);
        // The superclass runs first, and the logout request is sent only when isLogout is true.
        if (isLogout) {
            callLogoutApi();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Footer, current screen and header are set again on every resume.
        showFooter(false);
        setCurrentScreen(REFER_TO_FRIEND);
        setHeaderText(getString(R.string.title_refer_to_friend));
    }

    @Override
    protected boolean useDrawerToggle() {
        return true;
    }
}
