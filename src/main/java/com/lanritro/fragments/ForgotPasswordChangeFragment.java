/*
 * Lets the user set a new password after the forgot-password OTP step. The mobile number arrives
 * in the "mobileNo" argument. On submit, the two password fields are validated together, and the
 * first one is posted with the number to the auth_update_new_password endpoint. The reply comes
 * back through apiCallback because the fragment registers itself with the host UserActivity.
 * Status 200 shows the server message and opens a new login screen.
 */
package com.lanritro.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class ForgotPasswordChangeFragment extends Fragment implements APICallback {

    private EditText newPasswordEditText, confirmPasswordEditText;
    private Button submitBtn;
    private UserActivity userActivity;
    /**
     * These empty defaults mean a missing argument sends an empty mobile number.
     */
    String mobileNo ="", password = "";
    private APICalling apiCalling;
    private RestAPI restAPI;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password_change, container, false);
        init(view);
        initAction();
        return view;
    }

    public void init(View view) {
        // Recorded when the view is built, so the host's back handling returns to the OTP screen.
        UserActivity.CURRENT_SCREEN = UserActivity.FORGOT_PASSWORD_CHANGE_SCREEN;
        newPasswordEditText = view.findViewById(R.id.new_password_edt);
        confirmPasswordEditText = view.findViewById(R.id.conf_password_edt);
        submitBtn = view.findViewById(R.id.submit_btn);

    }


    public void initAction() {
        // Assumes the host is UserActivity. Any other activity throws ClassCastException here.
        userActivity = (UserActivity) getActivity();
        restAPI = APICalling.webServiceInterface();
        apiCalling = new APICalling(getActivity());
        // Registered here and again in callChangePasswordApi, because another fragment may have
        // taken the host's single callback slot in between.
        userActivity.setApiCallback(this);

        try {
            Bundle bundle = getArguments();
            if (bundle != null){
                mobileNo = bundle.getString("mobileNo");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read before validation, so password holds the typed text even when the check
                // fails. Only a passing check sends it.
                password = newPasswordEditText.getText().toString();
                if (WValidationLib.isConfirmPasswordValidation(newPasswordEditText, confirmPasswordEditText,
                        getString(R.string.empty_password), getString(R.string.empty_confirm_password), getString(R.string.password_msg),
                        getString(R.string.password_not_match), true)) {
                    callChangePasswordApi();
                }
            }
        });
    }

    public void callChangePasswordApi() {
        try {
            userActivity.setApiCallback(this);
            // Builds the request body from the key/value pairs mobile_no and password.
            HashMap<String, Object> stringObjectHashMap = apiCalling.getHashMapObject("mobile_no", mobileNo,
                    "password", password);
            // The same string resource serves as the endpoint path and as the tag, so apiCallback
            // can match the reply.
            Call<JsonElement> call = restAPI.postApi(getString(R.string.auth_update_new_password), stringObjectHashMap);
            if (apiCalling != null) {
                apiCalling.callAPI(userActivity, call, getString(R.string.auth_update_new_password));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses a fresh LoginFragment, not the activity's stored instance, and adds the transaction to
     * the back stack.
     */
    public void gotoLogin() {
        try {
            LoginFragment fragment = new LoginFragment();
            FragmentTransaction transaction = UserActivity.fragmentManager.beginTransaction();
            transaction.addToBackStack(null);
            transaction.replace(R.id.frame_container, fragment).commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void apiCallback(JsonObject jsonObject, String tag) {
        // Replies for other tags are ignored. Status 200 shows the message and goes to login, 201
        // shows the message and stays here, and any other status shows a generic server error. A
        // reply without a status or message field makes get() return null, and the call then
        // throws here.
        if (tag.equals(getString(R.string.auth_update_new_password))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (status == 200) {
                Toast.makeText(userActivity, message, Toast.LENGTH_SHORT).show();
                gotoLogin();
            }
            else if (status == 201){
                Toast.makeText(userActivity, message, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(userActivity, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
