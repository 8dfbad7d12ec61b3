/*
 * Acts as a gate in front of the QR screen. As soon as it is created it asks the server whether
 * the user has a subscription plan. On status 200 it opens MyQR and closes itself; on 201 it
 * fetches the store's available plans and shows up to three of them. Every request registers this
 * activity on app, and all responses arrive in apiCallback, which branches on the endpoint string,
 * so the plan check, the plan list, the notification count and logout can all be in flight and
 * still be told apart. The locate button leaves for RechargeCenter, and resuming refreshes the
 * header, footer and unread notification count.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class MyQRCode extends BaseActivity implements APICallback{
    private Intent intent;
    /**
     * Assigned in init; the plan check sent from initAction needs it, which is why initAction runs
     * after init.
     */
    private RestAPI restAPI;

    /**
     * Amount and duration views for plan slots 1 to 3, filled in array order by
     * setSubscriptionData.
     */
    private TextView textSubPlanAmt1, textSubPlanDuration1, textSubPlanAmt2, textSubPlanDuration2, textSubPlanAmt3, textSubPlanDuration3;
    /**
     * Containers for the three plan slots; setSubscriptionData hides the slots that have no plan.
     */
    private LinearLayout linearPlan1,linearPlan2,linearPlan3;
    private Button locate_btn;
    private TextView tvNeedHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the layout_wallet_pending layout; the QR screen is only reached after the plan
        // check answers 200.
        setContentView(R.layout.layout_wallet_pending);
        init();
        // initAction sends the plan check, so it must follow init, which assigns restAPI and the
        // views the listeners are set on.
        initAction();

    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        locate_btn = findViewById(R.id.locate_btn);
        linearPlan1 = findViewById(R.id.linearPlan1);
        linearPlan2 = findViewById(R.id.linearPlan2);
        linearPlan3 = findViewById(R.id.linearPlan3);
        textSubPlanAmt1 = findViewById(R.id.textSubPlanAmt1);
        textSubPlanAmt2 = findViewById(R.id.textSubPlanAmt2);
        textSubPlanAmt3 = findViewById(R.id.textSubPlanAmt3);
        textSubPlanDuration1 = findViewById(R.id.textSubPlanDuration1);
        textSubPlanDuration2 = findViewById(R.id.textSubPlanDuration2);
        textSubPlanDuration3 = findViewById(R.id.textSubPlanDuration3);
        tvNeedHelp = findViewById(R.id.tvNeedHelp);

    }

    private void initAction() {
        locate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens RechargeCenter and finishes this screen, so back from there does not
                // return here.
                intent =new Intent(MyQRCode.this,RechargeCenter.class);
                startActivity(intent);
                finish();
            }
        });

        tvNeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The plan check is sent during onCreate, before onResume sends the notification count
        // request; the two answers can arrive in either order and are told apart in apiCallback.
        callAPICheckSubPlan();
    }

    /**
     * Fills plan slots by position: index 0 goes to slot 1, 1 to slot 2 and 2 to slot 3. Only
     * sizes 1, 2 and 3 are handled. For an empty array or more than three entries no branch runs
     * and the slots keep their layout state. Each slot shows price_unit and the amount joined by a
     * space, and for_text, the duration and month joined by spaces; for a duration of 6 the middle
     * part is 6.
     */
    private void setSubscriptionData(JsonArray subscriptionArray) {
        try {
            // With three plans every slot is made visible; the smaller cases below also hide the
            // unused slots.
            if (subscriptionArray.size() == 3) {
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.VISIBLE);
                linearPlan3.setVisibility(View.VISIBLE);
                //plan 1
                JsonObject jsonObject0 = subscriptionArray.get(0).getAsJsonObject();
                // duration must be an integer-valued JSON element, while amount is read as a
                // string so it is shown as sent, e.g. "99.50" stays "99.50".
                int duration0 = jsonObject0.get("duration").getAsInt();
                String amount0 = jsonObject0.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount0);
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration0 + " " + getString(R.string.month));

                //plan 2
                JsonObject jsonObject1 = subscriptionArray.get(1).getAsJsonObject();
                int duration1 = jsonObject1.get("duration").getAsInt();
                String amount1 = jsonObject1.get("amount").getAsString();
                textSubPlanAmt2.setText(getString(R.string.price_unit) + " " + amount1);
                textSubPlanDuration2.setText(getString(R.string.for_text) + " " + duration1 + " " + getString(R.string.month));

                //plan 3
                JsonObject jsonObject2 = subscriptionArray.get(2).getAsJsonObject();
                int duration2 = jsonObject2.get("duration").getAsInt();
                String amount2 = jsonObject2.get("amount").getAsString();
                textSubPlanAmt3.setText(getString(R.string.price_unit) + " " + amount2);
                textSubPlanDuration3.setText(getString(R.string.for_text) + " " + duration2 + " " + getString(R.string.month));

            }else if (subscriptionArray.size() == 2){
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.VISIBLE);
                linearPlan3.setVisibility(View.GONE);

                //plan 1
                JsonObject jsonObject0 = subscriptionArray.get(0).getAsJsonObject();
                int duration0 = jsonObject0.get("duration").getAsInt();
                String amount0 = jsonObject0.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount0);
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration0 + " " + getString(R.string.month));

                //plan 2
                JsonObject jsonObject1 = subscriptionArray.get(1).getAsJsonObject();
                int duration1 = jsonObject1.get("duration").getAsInt();
                String amount1 = jsonObject1.get("amount").getAsString();
                textSubPlanAmt2.setText(getString(R.string.price_unit) + " " + amount1);
                textSubPlanDuration2.setText(getString(R.string.for_text) + " " + duration1 + " " + getString(R.string.month));
            }else if (subscriptionArray.size() == 1){
                // One plan: only slot 1 stays visible.
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.GONE);
                linearPlan3.setVisibility(View.GONE);

                //plan 1
                JsonObject jsonObject0 = subscriptionArray.get(0).getAsJsonObject();
                int duration0 = jsonObject0.get("duration").getAsInt();
                String amount0 = jsonObject0.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount0);
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration0 + " " + getString(R.string.month));
            }
        } catch (Exception e) {
            // A missing or non-integer duration, or an entry that is not an object, throws part
            // way through; slots set before the failure keep their new text and the rest stay as
            // they were.
            e.printStackTrace();
        }
    }

    //call check subscription plan
    public void callAPICheckSubPlan() {

        // Registers this activity before sending so the answer is routed to apiCallback.
        app.setApiCallback(this);

        try {
            // Only the user id and language are sent; the returned status decides the next step in
            // apiCallback.
            HashMap<String, Object> map = apiCalling.getHashMapObject(
                    "user_id",userId,
                    "lang", language);

            Call<JsonElement>
                    call = restAPI.postApi(getString(R.string.check_my_subscription_plan), map);

            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.check_my_subscription_plan));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //call get subscription
    public void callGetSubscriptionApi() {

        try {
            // Within this class it is called from the 201 branch of the plan check; the plans are
            // looked up by mobile_no rather than by user id.
            app.setApiCallback(this);
            HashMap<String, Object> map = apiCalling.getHashMapObject(
                    "mobile_no", mobile_no,
                    "lang", language);

            Call<JsonElement>
                    call = restAPI.postApi(getString(R.string.get_store_subscriptions_plans), map);

            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_store_subscriptions_plans));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callLogoutApi() {

        app.setApiCallback(this);

        try {

            // The current Firebase instance token is sent as device_token.
            String device_token = FirebaseInstanceId.getInstance().getToken();

            // Stays empty if the Settings lookup below throws, so logout is still sent, with an
            // empty device_id.
            String android_id = "";

            try {
                android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                CommonMethods.showLogs("Android", "Android ID : " + android_id);

            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, Object> map = apiCalling.getHashMapObject(
                    "user_id", userId,
                    "device_id", android_id,
                    "device_token", device_token,
                    "device_type", "android",
                    "lang", language
            );

            Call<JsonElement>
                    call = restAPI.postApi(getString(R.string.logout), map);

            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.logout));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject response, String apiName) {
        // Branches are chosen by the endpoint string passed to callAPI; responses for other names
        // are ignored.
        if (apiName.equals(getString(R.string.logout))) {

            try {

                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();

                if (status == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    // Only a 200 clears the session; a 201 just shows the server's message.
                    clearUserSession();
                } else if (status==201){
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (apiName.equals(getString(R.string.check_my_subscription_plan))) {

            try {
                int status = response.get("status").getAsInt();
                response.get("message").getAsString();
                // 200 means the user has a plan: MyQR is opened and this screen is finished, so
                // back from MyQR does not come back here.
                if (status == 200) {
                    startActivity(new Intent(this, MyQR.class));
                    finish();
                } else if (status==201) {
                    // 201 leads to a second request for the available plans, whose answer arrives
                    // in the get_store_subscriptions_plans branch below.
                    callGetSubscriptionApi();

                } else {
                    // Any other status shows the generic message and leaves the screen unchanged.
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if (apiName.equals(getString(R.string.get_store_subscriptions_plans))) {
            int status = response.get("status").getAsInt();
            String message = response.get("message").getAsString();

            // On 200 the whole data array goes to setSubscriptionData, which decides how many
            // slots to show; on 201 the server's message is shown.
            if (status == 200) {

                JsonArray data = response.get("data").getAsJsonArray();
                setSubscriptionData(data);
            } else if (status==201){
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }else if (apiName.equals(getString(R.string.get_unread_notification_count))) {

            try {
                CommonMethods.showLogs(getString(R.string.get_unread_notification_count), response.toString());
                int status = response.get("status").getAsInt();
                response.get("message").getAsString();

                if (status == 200) {

                    // The count arrives as a string, e.g. "4" becomes 4; a non-numeric value
                    // throws NumberFormatException and the stored count is left unchanged.
                    String counter = response.get("data").getAsString();

                    int count = Integer.valueOf(counter);

                    // Saved under "counter" with apply, which updates the in-memory preferences at
                    // once, so setCounter below reads the new value.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("counter", count);
                    editor.apply();

                    // Set existing count
                    setCounter();

                } else if (status==201) {

                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void getLogoutCallback(boolean isConfirm) {
        // The base handling always runs first; logout is requested only on confirmation.
        super.getLogoutCallback(isConfirm);
        if (isConfirm) {

            callLogoutApi();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header uses my_qr_code, while MyQR uses my_qr; both mark SCAN as the current screen.
        setHeaderText(getString(R.string.my_qr_code));
        setCurrentScreen(SCAN);
        showFooter(true);
        // Sent on every resume; the answer is handled by the get_unread_notification_count branch.
        callApiGetNotificationCount(this,restAPI);
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }

    @Override
    protected boolean useDrawerToggle() {
        return true;
    }

    @Override
    protected boolean getMenuNext() {
        return true;
    }


}
