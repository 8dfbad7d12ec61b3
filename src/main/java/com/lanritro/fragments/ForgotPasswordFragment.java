/*
 * Collects a mobile number for password recovery and posts it to the auth_api_forget_password
 * endpoint. On status 200 it opens ForgotPasswordOtpFragment with the number in its "mobileNo"
 * argument. The login text and the back arrow both call the host's onBackPressed. Because init
 * sets CURRENT_SCREEN to the forgot-password value, that call shows the login fragment again. The
 * server reply arrives because the fragment registers itself as the host UserActivity's API
 * callback.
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
import android.widget.ImageView;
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

public class ForgotPasswordFragment extends Fragment implements APICallback {

    private EditText mobileEditText;
    private Button submitBtn;
    private TextView loginTxt;
    private ImageView loginBack;

    private UserActivity userActivity;
    private String mobileNo;
    private APICalling apiCalling;
    private RestAPI restAPI;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        init(view);
        initAction();
        return view;
    }

    public void init(View view) {
        // Set when the view is built, so a back press from here returns to login.
        UserActivity.CURRENT_SCREEN = UserActivity.FORGOT_PASSWORD_SCREEN;
        mobileEditText = view.findViewById(R.id.mobile_no_edt);
        submitBtn = view.findViewById(R.id.submit_btn);
        loginTxt = view.findViewById(R.id.login_txt);
        loginBack = view.findViewById(R.id.login_back);

    }


    public void initAction() {
        // Assumes the host is UserActivity. Any other activity throws ClassCastException here.
        userActivity = (UserActivity) getActivity();
        restAPI = APICalling.webServiceInterface();
        apiCalling = new APICalling(getActivity());
        userActivity.setApiCallback(this);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captured on click for the validation step. callForgotPassApi reads the field
                // again, so the value sent is the text at call time.
                mobileNo = mobileEditText.getText().toString();
                if (WValidationLib.isValidNumeric(mobileEditText, getString(R.string.enter_phone), getString(R.string.enter_phone_valid), true)) {
                    callForgotPassApi();
                }
            }
        });

        loginTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // getActivity returns null once the fragment is detached, and the click is
                    // then ignored.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Puts the number under "mobileNo", the same key ForgotPasswordChangeFragment reads, and adds
     * this transaction to the back stack.
     */
    public void gotoForgotOTP(String mobileNo) {
        try {
            ForgotPasswordOtpFragment fragment = new ForgotPasswordOtpFragment();
            FragmentTransaction transaction = UserActivity.fragmentManager.beginTransaction();
            transaction.addToBackStack(null);
            Bundle bundle = new Bundle();
            bundle.putString("mobileNo", mobileNo);
            fragment.setArguments(bundle);
            transaction.replace(R.id.frame_container, fragment).commit();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    public void callForgotPassApi() {
        // Re-registers before each request because the host holds only one callback at a time.
        userActivity.setApiCallback(this);
        mobileNo = mobileEditText.getText().toString();
        try {
            HashMap<String,Object> stringHashMap=apiCalling.getHashMapObject("mobile_no", mobileNo);
            // The resource string serves as both the endpoint and the reply tag.
            Call<JsonElement> call = restAPI.postApi(getString(R.string.auth_api_forget_password),
                    stringHashMap);
            if (apiCalling != null) {
                apiCalling.callAPI(userActivity, call, getString(R.string.auth_api_forget_password));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void apiCallback(JsonObject jsonObject, String tag) {
        // Replies for other tags are ignored. Only status 200 moves on, passing the number stored
        // at submit to the OTP screen. Status 201 and every other status toast the server's own
        // message, so this screen never shows the generic error text used by the change-password
        // screen.
        if (tag.equals(getString(R.string.auth_api_forget_password))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (status == 200) {
                gotoForgotOTP(mobileNo);
            }
            else if (status == 201) {
                Toast.makeText(userActivity, message, Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(userActivity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
