/*
 * Lets a store ask a customer, identified by mobile number, to pay an amount, in two server steps
 * confirmed by an OTP. The toolbar check item, or the resend text, validates the mobile and amount
 * and posts the request. A status 200 reply stores request_payment_id, shows the OTP panel and
 * locks both fields. With the panel visible, the same item posts the OTP against that id, and
 * success opens MyQRCode; the cancel text asks for confirmation and then posts a delete for the
 * id. Every call registers this activity with app.setApiCallback first, and apiCallback routes
 * each reply by the string resource used as both endpoint and tag.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WValidationLib;
import com.daltalor.R;
import com.daltalor.popup.AlertConfirmFragment;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class RequestPayment extends BaseActivity implements APICallback, AlertConfirmFragment.AlertConfirm {
    private LinearLayout linearOtpView;
    private EditText mobile_no_edt, amount_edt,otp_edt;
    private TextView change_mobile_txt, resend_otp_txt, cancel_txt;
    private RestAPI restAPI;
    /**
     * Set only from a successful request reply, and the verify, cancel and delete paths all
     * require it to be non-null and non-empty. change_mobile_txt does not clear it, so cancel
     * stays possible for the last request until a new successful request replaces it.
     */
    private String requestPaymentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_payment);
        init();
        initAction();
    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        linearOtpView = findViewById(R.id.linearOtpView);
        mobile_no_edt = findViewById(R.id.mobile_no_edt);
        amount_edt = findViewById(R.id.amount_edt);
        otp_edt = findViewById(R.id.otp_edt);
        resend_otp_txt = findViewById(R.id.resend_otp_txt);
        change_mobile_txt = findViewById(R.id.change_mobile_txt);
        cancel_txt = findViewById(R.id.cancel_txt);
    }

    private void initAction() {
        resend_otp_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the same validation and request as the toolbar step. After a first success
                // the fields are disabled but keep their text, so a resend posts the same amount
                // and mobile, and a successful reply overwrites requestPaymentId.
                if (WValidationLib.isValidNumeric(mobile_no_edt, getString(R.string.enter_phone), getString(R.string.enter_phone_valid), true)) {
                    if (WValidationLib.isEmpty(amount_edt, getString(R.string.please_enter_amount), true)) {
                        callAPIGetRequestPayment(amount_edt.getText().toString() , mobile_no_edt.getText().toString());
                    }
                }
            }
        });

        change_mobile_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns the form to its first step: with the OTP panel hidden, the next toolbar
                // press takes the request branch of onOptionsItemSelected again.
                otp_edt.setText("");
                linearOtpView.setVisibility(View.GONE);
                amount_edt.setEnabled(true);
                mobile_no_edt.setEnabled(true);
            }
        });
        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before any successful request there is no id, so a tap does nothing.
                if (requestPaymentId != null && requestPaymentId.length() > 0) {
                    cancelTransaction();
                }
            }
        });
    }

    private void cancelTransaction() {
        // The dialog reads the msg and continue arguments, and the user's answer comes back
        // through onConfirmCallback.
        fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("msg", getResources().getString(R.string.confirm_cancel_transaction));
        bundle.putBoolean("continue", false);
        AlertConfirmFragment confirmFragment = new AlertConfirmFragment();
        confirmFragment.setArguments(bundle);
        confirmFragment.show(fm, "");
    }

    /**
     * Only a confirmed cancel with a known id sends the delete request. isDoc is not used here.
     */
    @Override
    public void onConfirmCallback(boolean isCancel, boolean isDoc) {
        if (isCancel) {
            if (requestPaymentId != null && requestPaymentId.length() > 0) {
                callAPICancelPayment();
            }
        }
    }

    private void callAPIGetRequestPayment(String amount, String mobileno) {
        app.setApiCallback(RequestPayment.this);
        try {
            // getHashMapObject takes alternating keys and values; userId, language, app and
            // apiCalling are inherited, since this class does not declare them.
            HashMap<String, Object> params = apiCalling.getHashMapObject("amount", amount, "store_id", userId, "to_user_mobile_no", mobileno, "lang", language);
            // The endpoint string resource is also passed to callAPI as the tag, which is how
            // apiCallback tells this reply from the others. Any exception here is only printed, so
            // the user sees nothing.
            Call<JsonElement> request = restAPI.postApi(getString(R.string.request_payment_mobile_no), params);
            if (apiCalling != null) {
                apiCalling.callAPI(app, request, getString(R.string.request_payment_mobile_no));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callAPIGetVerifyOtp(String otp) {
        app.setApiCallback(RequestPayment.this);
        try {
            // Sends the OTP with the id from the request reply. onOptionsItemSelected calls this
            // only after checking that the id exists and the OTP field is not empty.
            HashMap<String, Object> params = apiCalling.getHashMapObject("request_payment_id", requestPaymentId, "otp", otp, "lang", language);
            Call<JsonElement> request = restAPI.postApi(getString(R.string.verify_mobile_payment_request_otp), params);
            if (apiCalling != null) {
                apiCalling.callAPI(app, request, getString(R.string.verify_mobile_payment_request_otp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callAPICancelPayment() {
        app.setApiCallback(RequestPayment.this);
        try {
            // Reached only from onConfirmCallback after the user confirms; a 200 reply closes the
            // screen.
            HashMap<String, Object> params = apiCalling.getHashMapObject("request_payment_id", requestPaymentId, "lang", language);
            Call<JsonElement> request = restAPI.postApi(getString(R.string.delete_request_payment_mobile_no), params);
            if (apiCalling != null) {
                apiCalling.callAPI(app, request, getString(R.string.delete_request_payment_mobile_no));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void callLogoutApi() {
        app.setApiCallback(this);
        try {
            // The logout request carries the Firebase token and the ANDROID_ID. If reading
            // ANDROID_ID throws, it stays empty and the logout is still sent.
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            String android_id = "";
            try {
                android_id = Settings.Secure.getString(getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                CommonMethods.showLogs("Android", "Android ID : " + android_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, Object> params = apiCalling.getHashMapObject("user_id", userId, "device_id", android_id, "device_token", deviceToken,
                    "device_type", "android", "lang", language);
            Call<JsonElement> request = restAPI.postApi(getString(R.string.logout), params);
            if (apiCalling != null) {
                apiCalling.callAPI(app, request, getString(R.string.logout));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void apiCallback(JsonObject response, String tag) {
        // Each branch reads status and message. 200 counts as success, 201 shows the server's
        // message as is, and any other status shows a generic no-response toast.
        if (tag.equals(getString(R.string.request_payment_mobile_no))) {
            int status = response.get("status").getAsInt();
            String msg = response.get("message").getAsString();

            if (status == 200) {
                JsonArray dataArray = response.get("data").getAsJsonArray();
                // A 200 reply with an empty data array changes nothing and shows no message.
                // Otherwise only the first element's request_payment_id is kept.
                if (dataArray.size() > 0) {
                    requestPaymentId = dataArray.get(0).getAsJsonObject().get("request_payment_id").getAsString();
                    linearOtpView.setVisibility(View.VISIBLE);
                    amount_edt.setEnabled(false);
                    mobile_no_edt.setEnabled(false);
                }
            } else if (status == 201) {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (tag.equals(getString(R.string.verify_mobile_payment_request_otp))) {
            int status = response.get("status").getAsInt();
            String msg = response.get("message").getAsString();

            if (status == 200) {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(RequestPayment.this, MyQRCode.class);
                // With CLEAR_TOP, if MyQRCode is already in the back stack, the activities above
                // it, this one included, are closed and it comes to the front; otherwise a new
                // instance starts on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (status == 201) {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (tag.equals(getString(R.string.delete_request_payment_mobile_no))) {
            int status = response.get("status").getAsInt();
            String msg = response.get("message").getAsString();

            if (status == 200) {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                finish();
            } else if (status == 201) {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (tag.equals(getString(R.string.logout))) {
            try {
                int status = response.get("status").getAsInt();
                String msg = response.get("message").getAsString();
                if (status == 200) {
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                    // Only a 200 reply runs the inherited clearUserSession; other statuses just
                    // show a toast.
                    clearUserSession();
                } else if (status == 201) {
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (tag.equals(getString(R.string.get_unread_notification_count))) {
            try {
                CommonMethods.showLogs(getString(R.string.get_unread_notification_count), response.toString());
                int status = response.get("status").getAsInt();
                response.get("message").getAsString();

                if (status == 200) {
                    // data holds the count as a string, so "3" becomes 3, which is saved under
                    // counter before setCounter runs. A non-numeric value throws and is caught,
                    // leaving the stored count unchanged. Status 201 is ignored without a toast.
                    int counter = Integer.valueOf(response.get("data").getAsString());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("counter", counter);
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
    protected boolean useDrawerToggle() {
        return true;
    }

    @Override
    protected boolean getMenuCorrect() {
        return true;
    }

    @Override
    protected void getLogoutCallback(boolean isLogout) {
        super.getLogoutCallback(isLogout);
        // The parent handles its part first, and only a confirmed logout sends the logout request.
        if (isLogout)
            callLogoutApi();
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuCorrect) {
            // Panel visibility decides the step. When the panel is hidden, as at start or after
            // change_mobile_txt, the request is sent; when it is visible, the OTP is verified.
            if (linearOtpView.getVisibility() == View.GONE) {
                if (WValidationLib.isValidNumeric(mobile_no_edt, getString(R.string.enter_phone), getString(R.string.enter_phone_valid), true)) {
                    if (WValidationLib.isEmpty(amount_edt, getString(R.string.please_enter_amount), true)) {
                        callAPIGetRequestPayment(amount_edt.getText().toString() , mobile_no_edt.getText().toString());
                    }
                }
            } else {
                if (requestPaymentId!= null && requestPaymentId.length() > 0) {
                    if (WValidationLib.isEmpty(otp_edt, getString(R.string.enter_otp), true)) {
                        callAPIGetVerifyOtp(otp_edt.getText().toString());
                    }
                }
            }
        }
        // The item is always passed on to the parent, whichever branch ran.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.request_payment));
        setCurrentScreen(SCAN);
        showFooter(true);
        // Runs on every resume, so the count is fetched again after returning from another screen.
        // This activity is passed in, and apiCallback has a branch for the
        // get_unread_notification_count tag.
        callApiGetNotificationCount(this, restAPI);
    }

    @Override
    protected void removeFocusFromViews() {
        super.removeFocusFromViews();
        // Clears the validation error markers left on all three fields after the parent's own
        // cleanup.
        mobile_no_edt.setError(null);
        amount_edt.setError(null);
        otp_edt.setError(null);
    }
}
