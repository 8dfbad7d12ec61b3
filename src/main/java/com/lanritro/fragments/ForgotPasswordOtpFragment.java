/*
 * Runs the step of password recovery where the user enters the one-time code sent to their mobile
 * number, and can also ask for a new code or correct the number first. onCreateView calls init,
 * which finds the views and fills and locks the number from the arguments, and then initAction,
 * which wires the click handlers. Resend and submit both go through APICalling, passing a string
 * resource as the tag. apiCallback branches on that same tag to show a toast and, after a good
 * verify, opens ForgotPasswordChangeFragment with the number. The number is kept in the mobileNo
 * field, which resend and submit refresh and the verify response reads.
 */
package com.lanritro.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.R;
import com.lanritro.UserActivity;
import com.lanritro.utils.WValidationLib;
import com.lanritro.webservices.APICallback;
import com.lanritro.webservices.APICalling;
import com.lanritro.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

/**
 * Receives both server replies through the APICallback interface, so one apiCallback method
 * handles resend and verify results for this screen.
 */
public class ForgotPasswordOtpFragment extends Fragment implements APICallback {

    private UserActivity userActivity;

    private EditText mobileEditText,otpEditText;
    private Button submitBtn;
    private TextView loginTxt,resendOtpTxt,changeMobileTxt,otpSendNumberTxt;

    private RestAPI restAPI;
    private APICalling apiCalling;
    /**
     * Starts empty and is reassigned from the arguments, then from the edit text on each resend or
     * submit; gotoChangePassword gets whatever value it holds when the verify reply arrives.
     */
    private String mobileNo = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password_otp, container, false);
        // init must run before initAction, because the listeners that initAction attaches use the
        // views that init looks up.
        init(view);
        initAction();
        return view;
    }

    public void init(View view){
        // Shared static screen marker; each screen sets its own.
        UserActivity.CURRENT_SCREEN = UserActivity.FORGOT_PASSWORD_OTP_SCREEN;
        mobileEditText = view.findViewById(R.id.mobile_no_edt);
        otpEditText = view.findViewById(R.id.otp_edt);
        submitBtn = view.findViewById(R.id.submit_btn);
        loginTxt = view.findViewById(R.id.login_txt);
        resendOtpTxt = view.findViewById(R.id.resend_otp_txt);
        changeMobileTxt = view.findViewById(R.id.change_mobile_txt);
        otpSendNumberTxt = view.findViewById(R.id.otp_send_to_number);

        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // With arguments holding mobileNo "9876543210", the edit text shows 9876543210 and
                // the label gets " 9876543210" added after its layout text.
                mobileNo = bundle.getString("mobileNo");
                mobileEditText.append(mobileNo);
                otpSendNumberTxt.append(" "+mobileNo);
            }
            // A number given in the arguments is locked against editing, so the code is checked
            // against the number it was sent to, unless the user taps change mobile.
            if (mobileEditText.getText().toString().length() > 0)  {
                mobileEditText.setEnabled(false);
                mobileEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                mobileEditText.setFocusable(false);
                mobileEditText.setFocusableInTouchMode(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAction(){

        // This fragment registers itself with the hosting UserActivity, and LoginFragment does the
        // same, so the activity holds whichever screen set its callback last.
        userActivity = (UserActivity) getActivity();
        restAPI = APICalling.webServiceInterface();
        apiCalling = new APICalling(getActivity());
        userActivity.setApiCallback(this);

        resendOtpTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Locks the field again after a change-mobile edit, so the number stays fixed
                    // while the new code is on its way.
                    if (mobileEditText.getText().toString().length() > 0)  {
                        mobileEditText.setEnabled(false);
                        mobileEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        mobileEditText.setFocusable(false);
                        mobileEditText.setFocusableInTouchMode(false);
                    }
                    // Resend uses the mobileNo field, which takes the number shown, edited or not.
                    mobileNo = mobileEditText.getText().toString();
                    callApiResendOtp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        changeMobileTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the lock from init and resend so the user can type another number, then
                // moves the cursor into the field.
                mobileEditText.setEnabled(true);
                mobileEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                mobileEditText.setFocusable(true);
                mobileEditText.setFocusableInTouchMode(true);
                mobileEditText.requestFocus();
            }
        });

        loginTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LoginFragment fragment = new LoginFragment();
                    final FragmentTransaction fragmentTransaction = UserActivity.fragmentManager.beginTransaction();
                    // Adding to the back stack lets the back button return from login to this code
                    // screen.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mobileNo is taken from the field before validation runs, so a failed check still
                // leaves the typed text in mobileNo.
                mobileNo = mobileEditText.getText().toString();
                // The number must pass the numeric check and the code must be non-empty; the
                // verify request is sent only if both checks return true.
                if (WValidationLib.isValidNumeric(mobileEditText,getString(R.string.enter_phone),getString(R.string.enter_phone_valid), true)){
                    if (WValidationLib.isEmpty(otpEditText,getString(R.string.enter_otp),true)) {
                        callOtpVerifyApi();
                    }
                }
            }
        });
    }

    public void gotoChangePassword(String mobileNo) {
        try {
            ForgotPasswordChangeFragment fragment = new ForgotPasswordChangeFragment();
            final FragmentTransaction fragmentTransaction = UserActivity.fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            // The number travels to the change-password screen under the key "mobileNo", the same
            // key this screen reads from its own arguments.
            Bundle bundle = new Bundle();
            bundle.putString("mobileNo", mobileNo);
            fragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frame_container, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callApiResendOtp() {
        try {
            // Registers again right before the request, so the reply comes here even if another
            // screen set its own callback in between.
            userActivity.setApiCallback(this);
            HashMap<String, Object> map = apiCalling.getHashMapObject("mobile_no", mobileNo);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.auth_request_new_otp), map);
            if (apiCalling != null)
                apiCalling.callAPI(userActivity, call, getString(R.string.auth_request_new_otp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callOtpVerifyApi() {
        try {
            userActivity.setApiCallback(this);
            // Reads the field directly instead of mobileNo, but the submit handler has just copied
            // the same text into mobileNo.
            String mobile_no = mobileEditText.getText().toString();
            String otp = otpEditText.getText().toString();
            HashMap<String, Object> map = apiCalling.getHashMapObject("mobile_no",mobile_no, "otp", otp);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.auth_verify_otp), map);
            if (apiCalling != null)
                apiCalling.callAPI(userActivity, call, getString(R.string.auth_verify_otp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String url) {
        // The url is the resource string passed as the tag to callAPI, so each request's reply is
        // told apart by comparing with that string again.
        if (url.equals(getString(R.string.auth_verify_otp))) {
            int status = jsonObject.get("status").getAsInt();
            String msg = jsonObject.get("message").getAsString();
            // Status 200 means the code was accepted, so the user moves on to set a new password;
            // 201 shows the server's own message and stays here; any other status shows a generic
            // error.
            if (status == 200) {
                Toast.makeText(userActivity, msg, Toast.LENGTH_SHORT).show();
                gotoChangePassword(mobileNo);
            } else if (status == 201) {
                Toast.makeText(userActivity, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(userActivity, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (url.equals(getString(R.string.auth_request_new_otp))) {
            int status = jsonObject.get("status").getAsInt();
            String msg = jsonObject.get("message").getAsString();
            // For resend, 200 and 201 both just show the server's message; neither one navigates.
            if (status == 200) {
                Toast.makeText(userActivity, msg, Toast.LENGTH_SHORT).show();
            } else if (status == 201) {
                Toast.makeText(userActivity, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(userActivity, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
