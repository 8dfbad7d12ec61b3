/*
 * Shows the store's subscription plans and lets the user continue to profile creation or open the
 * recharge center. onCreate inflates the layout, init binds the views, and initAction wires the
 * buttons and immediately requests the plans. The reply comes back through apiCallback. For a 200
 * status it passes the data array to setSubscriptionData, which fills up to three fixed plan rows
 * with price and duration text. The app, apiCalling and language members are inherited from the
 * BaseActivity chain.
 */
package com.daltalor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltalor.R;
import com.daltalor.activities.BaseActivity;
import com.daltalor.activities.RechargeCenter;
import com.daltalor.popup.AlertCallbackFragment;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class SubscriptionActivity extends BaseActivity implements APICallback, AlertCallbackFragment.AlertCallback {

    private Intent intent;
    private LinearLayout linearPlan1, linearPlan2, linearPlan3;
    private TextView textSubPlanAmt1, textSubPlanAmt2, textSubPlanAmt3, textSubPlanDuration1, textSubPlanDuration2, textSubPlanDuration3;
    private ImageView imageNext;
    private Button createProfileBtn;
    private Button locate_btn;
    private TextView tvCancelReg;
    private RestAPI restAPI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initAction, which dereferences imageNext and the buttons bound in
        // init.
        setContentView(R.layout.fragment_subscription);
        init();
        initAction();
    }

    @Override
    protected boolean useToolbar() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from RechargeCenter, not only after creation.
        showFooter(false);
    }

    public void init() {
        createProfileBtn = findViewById(R.id.createProfile_btn);
        locate_btn = findViewById(R.id.locate_btn);
        tvCancelReg = findViewById(R.id.tvCancelReg);
        imageNext = findViewById(R.id.imgNextHeader);
        linearPlan1 = findViewById(R.id.linearPlan1);
        linearPlan2 = findViewById(R.id.linearPlan2);
        linearPlan3 = findViewById(R.id.linearPlan3);
        textSubPlanAmt1 = findViewById(R.id.textSubPlanAmt1);
        textSubPlanAmt2 = findViewById(R.id.textSubPlanAmt2);
        textSubPlanAmt3 = findViewById(R.id.textSubPlanAmt3);
        textSubPlanDuration1 = findViewById(R.id.textSubPlanDuration1);
        textSubPlanDuration2 = findViewById(R.id.textSubPlanDuration2);
        textSubPlanDuration3 = findViewById(R.id.textSubPlanDuration3);
    }

    public void initAction() {
        restAPI = APICalling.webServiceInterface();
        // Also set again in callGetSubscriptionApi, so a later call to that method reclaims the
        // application's callback too.
        app.setApiCallback(this);
        // The rotation is applied only when the current language is Arabic.
        if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC))
            CommonMethods.setViewRotation(imageNext);
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCreateProfile();
            }
        });
        locate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // RechargeCenter opens on top without finishing this activity, so Back returns
                    // to the plan list. moveToCreateProfile, by contrast, clears the task.
                    intent = new Intent(SubscriptionActivity.this, RechargeCenter.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        createProfileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCreateProfile();
            }
        });

        // Fires on every onCreate, so a recreated activity requests the plans again.
        callGetSubscriptionApi();
    }

    public void callGetSubscriptionApi() {
        try {
            app.setApiCallback(this);
            // mobile_no is sent as the fixed value 0 and lang as the inherited language. The plans
            // resource string doubles as the endpoint and the callback tag.
            HashMap<String, Object> queryMap = apiCalling.getHashMapObject("mobile_no", 0, "lang", language);
            Call<JsonElement> post = restAPI.postApi(getString(R.string.get_store_subscriptions_plans), queryMap);
            if (apiCalling != null) {
                apiCalling.callAPI(app, post, getString(R.string.get_store_subscriptions_plans));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSubscriptionData(JsonArray data_array) {

        try {
            // Only sizes 1 to 3 are handled. An empty array, or one with more than three plans,
            // changes no row and leaves each one as the layout or an earlier reply set it.
            if (data_array.size() == 3) {
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.VISIBLE);
                linearPlan3.setVisibility(View.VISIBLE);

                JsonObject data_object1 = data_array.get(0).getAsJsonObject();
                // Example: {duration:6, amount:"50"} gives price_unit + " 50" and for_text + " 6 "
                // + month. A missing key throws and is caught at the end, so rows filled before it
                // keep their new text.
                int duration1 = data_object1.get("duration").getAsInt();
                String amount1 = data_object1.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount1);
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration1 + " " + getString(R.string.month));

                JsonObject data_object2 = data_array.get(1).getAsJsonObject();
                int duration2 = data_object2.get("duration").getAsInt();
                String amount2 = data_object2.get("amount").getAsString();
                textSubPlanAmt2.setText(getString(R.string.price_unit) + " " + amount2);
                textSubPlanDuration2.setText(getString(R.string.for_text) + " " + duration2 + " " + getString(R.string.month));

                JsonObject data_object3 = data_array.get(2).getAsJsonObject();
                int duration3 = data_object3.get("duration").getAsInt();
                String amount3 = data_object3.get("amount").getAsString();
                textSubPlanAmt3.setText(getString(R.string.price_unit) + " " + amount3);
                textSubPlanDuration3.setText(getString(R.string.for_text) + " " + duration3 + " " + getString(R.string.month));

            } else if (data_array.size() == 2) {
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.VISIBLE);
                linearPlan3.setVisibility(View.GONE);

                JsonObject data_object1 = data_array.get(0).getAsJsonObject();
                int duration1 = data_object1.get("duration").getAsInt();
                String amount1 = data_object1.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount1);
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration1 + " " + getString(R.string.month));

                JsonObject data_object2 = data_array.get(1).getAsJsonObject();
                int duration2 = data_object2.get("duration").getAsInt();
                String amount2 = data_object2.get("amount").getAsString();
                textSubPlanAmt2.setText(getString(R.string.price_unit) + " " + amount2);
                textSubPlanDuration2.setText(getString(R.string.for_text) + " " + duration2 + " " + getString(R.string.month));

            } else if (data_array.size() == 1) {
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.GONE);
                linearPlan3.setVisibility(View.GONE);

                JsonObject data_object1 = data_array.get(0).getAsJsonObject();
                int duration1 = data_object1.get("duration").getAsInt();
                String amount1 = data_object1.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount1);
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration1 + " " + getString(R.string.month));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void apiCallback(JsonObject result, String url) {

        // Replies tagged with any other name are ignored here.
        if (url.equals(getString(R.string.get_store_subscriptions_plans))) {
            int status = result.get("status").getAsInt();
            String message = result.get("message").getAsString();

            // Status 200 fills the rows, 201 shows the server's message, and any other status
            // shows a generic one.
            if (status == 200) {
                JsonArray data_array = result.get("data").getAsJsonArray();
                setSubscriptionData(data_array);
            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void moveToCreateProfile() {
        intent = new Intent(this, CreateProfileActivity.class);
        // Clearing the task and finishing means Back cannot return to this plan screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Logout notifications from the base class do nothing on this screen.
     */
    @Override
    protected void getLogoutCallback(boolean isLogout) {
    }

}
