/*
 * Lets a store enter an amount, asks the server for a payment QR code for that amount, and shows
 * the returned image in place of the entry form. Requests are built with restAPI.postApi and sent
 * with apiCalling.callAPI. Every response comes back to apiCallback, which picks a branch by the
 * endpoint string sent with the request. The visibility of linearSetView is the screen's mode: it
 * is visible while a price is being entered and gone once a QR code has arrived, and
 * onOptionsItemSelected reads it to decide whether the confirm item submits the price or goes
 * home. Resuming also refreshes the unread notification count, and a confirmed logout posts device
 * details to the logout endpoint.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WValidationLib;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import retrofit2.Call;

public class MyQR extends BaseActivity implements APICallback{
    private Intent intent;
    /**
     * Assigned in init and used by every request built here, so no request can be made before
     * onCreate has run init.
     */
    private RestAPI restAPI;


    /**
     * textRequestMobile opens RequestPayment when tapped, and after a successful QR response it
     * also shows the requested price.
     */
    private TextView textRequestMobile, textReadyScan;
    /**
     * Holds the price entry form; its visibility is the mode flag that apiCallback sets and
     * onOptionsItemSelected reads.
     */
    private LinearLayout linearSetView;
    private ImageView imageQrScan;
    private EditText qrEditPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qr_code);
        // init must run before initAction, because the click listener is set on a view that init
        // looks up.
        init();
        initAction();
    }

    private void init() {

        restAPI = APICalling.webServiceInterface();

        textRequestMobile= findViewById(R.id.textRequestMobile);
        textReadyScan= findViewById(R.id.textReadyScan);
        linearSetView = findViewById(R.id.linearSetView);
        imageQrScan = findViewById(R.id.imageQrScan);
        qrEditPrice = findViewById(R.id.qrEditPrice);
    }

    private void initAction() {
        textRequestMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens RequestPayment on top of this screen; this activity is not finished, so
                // back returns here.
                intent =new Intent(MyQR.this,RequestPayment.class);
                startActivity(intent);
            }
        });
    }

    //call webservice get payment qr code
    public void callGetPaymentQrCode(String qrPrice) {
        try {

            // Registers this activity before sending so the answer is routed to apiCallback, which
            // matches it by the endpoint string.
            app.setApiCallback(this);

            // amount is the raw text of qrEditPrice, so "150" is sent as the string "150";
            // store_id takes the user id.
            HashMap<String, Object> map = apiCalling.getHashMapObject(
                    "store_id", userId,
                    "amount", qrPrice,
                    "lang", language
            );

            // The same string resource is used both as the endpoint path and as the tag given to
            // callAPI, which is what apiCallback compares against.
            Call<JsonElement>
                    call = restAPI.postApi(getString(R.string.request_payment_qr_code), map);

            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.request_payment_qr_code));
            }

        } catch (Exception e) {
            // Any exception while building or sending the request is only printed; the form stays
            // visible and no message is shown.
            e.printStackTrace();
        }
    }

    public void callLogoutApi() {

        app.setApiCallback(this);

        try {

            // The current Firebase instance token is sent as device_token.
            String device_token = FirebaseInstanceId.getInstance().getToken();

            // Stays empty if the Settings lookup below throws, so the logout request is still
            // sent, with an empty device_id.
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
        // Each branch is chosen by the endpoint string the request was sent with; responses for
        // other names are ignored.
        if (apiName.equals(getString(R.string.request_payment_qr_code))) {
            int status = response.get("status").getAsInt();
            String message = response.get("message").getAsString();
            // 200 means success, 201 carries a server message that is shown as is, and any other
            // status shows the generic server_not_response text.
            if (status == 200) {
                JsonArray data = response.get("data").getAsJsonArray();
                // An empty data array leaves the form visible, so the confirm item keeps
                // submitting the price.
                if (data.size() > 0) {
                    // Only the first entry is used; its qr_code_path is made into a full URL by
                    // APICalling.getImageUrl, and the qr_code drawable is shown while loading and
                    // if loading fails.
                    JsonObject jsonObject = data.get(0).getAsJsonObject();

                    // Hiding the form switches the mode: from now on the confirm item goes home
                    // instead of requesting another code.
                    linearSetView.setVisibility(View.GONE);
                    textReadyScan.setVisibility(View.VISIBLE);

                    //qr code image
                    Picasso.get()
                            .load(APICalling.getImageUrl(jsonObject.get("qr_code_path").getAsString())).placeholder(R.drawable.qr_code)
                            .error(R.drawable.qr_code)
                            .into(imageQrScan);

                    //price
                    textRequestMobile.setText(getResources().getString(R.string.price_unit) + " " + qrEditPrice.getText().toString());
                }

            } else if (status==201){
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }else if (apiName.equals(getString(R.string.logout))) {

            try {

                // A missing or non-numeric status makes get or getAsInt throw, and the catch below
                // only prints it.
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();

                if (status == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    // Only a 200 clears the session; a 201 just shows the server's message and the
                    // user stays signed in.
                    clearUserSession();
                } else if (status==201){
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(getString(R.string.get_unread_notification_count))) {

            try {
                CommonMethods.showLogs(getString(R.string.get_unread_notification_count), response.toString());
                int status = response.get("status").getAsInt();
                response.get("message").getAsString();

                if (status == 200) {

                    // data holds the count as a string, e.g. "3", which Integer.valueOf turns into
                    // 3; a non-numeric value throws NumberFormatException and the stored count is
                    // left unchanged.
                    String counter = response.get("data").getAsString();

                    int count = Integer.valueOf(counter);

                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so setCounter below reads the new value.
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
        // The base handling always runs first; the logout request is sent only when the user
        // confirmed.
        super.getLogoutCallback(isConfirm);
        if (isConfirm) {

            callLogoutApi();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menuCorrect) {
            // A visible form means no QR code has been received yet, so the price is submitted;
            // once the form is hidden the item goes home.
            if (linearSetView.getVisibility()==View.VISIBLE) {
                // The request is sent only when WValidationLib.isEmpty returns true for the price
                // field, which is given the price_msg text.
                if (WValidationLib.isEmpty(qrEditPrice, getString(R.string.price_msg), true)) {
                    callGetPaymentQrCode(qrEditPrice.getText().toString());
                }
            }else {
                intent = new Intent(MyQR.this, HomeActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing HomeActivity in
                // the task, so back from Home does not return here when Home was already below.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }

        // The base class still receives every item, including menuCorrect after it has been
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the header, footer and notification count are
        // refreshed each time and not just once.
        setHeaderText(getString(R.string.my_qr));
        setCurrentScreen(SCAN);
        showFooter(true);
        // The answer is handled by the get_unread_notification_count branch of apiCallback.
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
    protected boolean getMenuCorrect() {
        return true;
    }

    @Override
    protected void removeFocusFromViews() {
        super.removeFocusFromViews();

        // Clears any error indicator shown on the price field.
        qrEditPrice.setError(null);

    }



}
