/*
 * Shows the user's current subscription. On creation it asks the server for the user's plan, and
 * apiCallback either fills the plan panel from the first returned entry or hides the panel and
 * shows the server's message. setSubscriptionData copies the plan name, price, start and end dates
 * and renewal price into text views, skipping any field whose value is absent or empty. The
 * toolbar home item goes back through onBackPressed, which closes the keyboard first.
 */
package com.daltalor.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lanritro.utils.WVDateLib;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class MySubscription extends BaseActivity implements APICallback{

    private RestAPI restAPI;
    /**
     * Shown after a 200 response and hidden on 201; its fields are filled by setSubscriptionData.
     */
    private LinearLayout linearSubscriptionPlan;
    private TextView subsTextMsg,subsTextDate,subsTextType,subsTextPrice,subsTextRenewalDate,subsTextRenewalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_subscription);
        init();
        // initAction sends the plan check right away, so init must first assign restAPI and the
        // views the response fills.
        initAction();
    }

    private void init() {

        restAPI = APICalling.webServiceInterface();

        linearSubscriptionPlan = findViewById(R.id.linearSubscriptionPlan);

        subsTextMsg = findViewById(R.id.subsTextMsg);
        subsTextDate = findViewById(R.id.subsTextDate);
        subsTextType = findViewById(R.id.subsTextType);
        subsTextPrice = findViewById(R.id.subsTextPrice);
        subsTextRenewalDate = findViewById(R.id.subsTextRenewalDate);
        subsTextRenewalPrice = findViewById(R.id.subsTextRenewalPrice);
    }

    private void initAction() {
        callAPICheckSubPlan();
    }

    //set subscription data
    private void setSubscriptionData(JsonObject data) {
        // data.get gives null for an absent key and JsonNull for a JSON null; neither is a
        // JsonPrimitive, so the first test stops before getAsString runs. A numeric primitive also
        // passes and is shown as its text, e.g. 250 becomes "250".
        try {
            // Each field is set only when its key holds a non-empty string. Otherwise the view
            // keeps its layout text.
            if (data.get("name") instanceof JsonPrimitive && data.get("name").getAsString() != null && data.get("name").getAsString().length()>0) {
                subsTextType.setText(data.get("name").getAsString());
            }
            if (data.get("plan_amount") instanceof JsonPrimitive && data.get("plan_amount").getAsString() != null && data.get("plan_amount").getAsString().length()>0) {
                subsTextPrice.setText(getString(R.string.price_unit)+" "+data.get("plan_amount").getAsString());
            }
            if (data.get("starts_from") instanceof JsonPrimitive && data.get("starts_from").getAsString() != null && data.get("starts_from").getAsString().length()>0) {
                // Dates are passed through WVDateLib.localDate before display; any exception here
                // ends the method, and the fields after it are not set.
                subsTextDate.setText(WVDateLib.localDate(data.get("starts_from").getAsString()));
            }
            if (data.get("end_on") instanceof JsonPrimitive && data.get("end_on").getAsString() != null && data.get("end_on").getAsString().length()>0) {
                subsTextRenewalDate.setText(WVDateLib.localDate(data.get("end_on").getAsString()));
            }
            // plan_amount is read again for the renewal price, so the renewal price shown always
            // equals the current plan amount.
            if (data.get("plan_amount") instanceof JsonPrimitive && data.get("plan_amount").getAsString() != null && data.get("plan_amount").getAsString().length()>0) {
                subsTextRenewalPrice.setText(getString(R.string.price_unit)+" "+data.get("plan_amount").getAsString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //call check subscription plan
    public void callAPICheckSubPlan() {

        // Registers this activity before sending so the answer is routed to apiCallback.
        app.setApiCallback(this);

        try {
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

    @Override
    public void apiCallback(JsonObject response, String apiName) {
        if (apiName.equals(getString(R.string.check_my_subscription_plan))) {

            try {
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                if (status == 200) {
                    // The panel and the active_wallet text are shown even when data is empty; only
                    // a non-empty array fills the fields, from its first entry.
                    linearSubscriptionPlan.setVisibility(View.VISIBLE);
                    subsTextMsg.setText(getString(R.string.active_wallet));

                    JsonArray dataArray = response.get("data").getAsJsonArray();
                    if (dataArray.size()>0) {
                        JsonObject jsonData = dataArray.get(0).getAsJsonObject();
                        setSubscriptionData(jsonData);
                    }
                } else if (status==201) {
                    // On 201 the server's message replaces the text and the panel is hidden.
                    subsTextMsg.setText(message);
                    linearSubscriptionPlan.setVisibility(View.GONE);
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home item behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.my_subscription));
        // The footer is hidden on this screen, unlike on the QR screens.
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        // Closes the soft keyboard before leaving so it does not stay open over the previous
        // screen.
        CommonMethods.closeKeyboard(MySubscription.this);
        super.onBackPressed();
    }

}
