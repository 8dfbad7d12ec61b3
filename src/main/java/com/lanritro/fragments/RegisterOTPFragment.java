/*
 * Handles the second sign-up step: it shows the number the code went to and lets the user submit
 * the code, ask for a new one, or go back to change the number. The number arrives in the
 * "mobileNo" argument set by RegisterFragment.gotoRegisterOTP and is sent with both requests. init
 * binds the views and reads the argument, and then initAction registers this fragment as the
 * activity's API callback. Replies arrive in apiCallback and are told apart by the endpoint string
 * used as the tag.
 */
package com.lanritro.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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

public class RegisterOTPFragment extends Fragment implements APICallback {

    private UserActivity userActivity;
    private EditText otpEditText;
    private TextView resendOtpTxt,changeMobileTxt,otpSendToNumberTxt;
    private Button submitBtn;
    private RestAPI restAPI;
    private APICalling apiCalling;

    /**
     * Stays null if the fragment is created without arguments, and is then passed as-is to both
     * requests.
     */
    private String mobileNo;

    public RegisterOTPFragment(){

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_otp,container,false);

        init(view);
        initAction();
        return view;
    }


    public void init(View view){

        // Static screen marker; RegisterFragment sets its own, so the value follows the last view
        // created.
        UserActivity.CURRENT_SCREEN = UserActivity.REGISTER_OTP_SCREEN;
        otpEditText = view.findViewById(R.id.otp_edt);
        submitBtn = view.findViewById(R.id.submit_btn);
        resendOtpTxt = view.findViewById(R.id.resend_otp_txt);
        changeMobileTxt = view.findViewById(R.id.change_mobile_txt);
        otpSendToNumberTxt = view.findViewById(R.id.otp_send_to_number);
        try {
            Bundle bundle = getArguments();
            if (bundle!=null){
                mobileNo = bundle.getString("mobileNo");
                // append keeps the layout's own text and adds the number after a space.
                otpSendToNumberTxt.append(" "+mobileNo);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public void initAction(){
         userActivity = (UserActivity)getActivity();
        restAPI = APICalling.webServiceInterface();
        apiCalling = new APICalling(getActivity());
        // Takes over from RegisterFragment as the activity's API callback while this screen is
        // shown.
        userActivity.setApiCallback(this);


        resendOtpTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    callApiResendOtp();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        changeMobileTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Pops the entry added by gotoRegisterOTP, which returns to the register form.
                    UserActivity.fragmentManager.popBackStack();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is only checked for being filled in; whether it is correct is decided
                // by the server's reply.
                if (WValidationLib.isEmpty(otpEditText,getString(R.string.enter_otp),true)){
                    callCheckOtpApi();
                }
            }
        });

    }

    public void callCheckOtpApi(){
        try {
            // Registers again before each call so the reply reaches this fragment.
            userActivity.setApiCallback(this);
            String otp = otpEditText.getText().toString();
        // Sends the typed code together with the number it was sent to, as otp and mobile_no.
        HashMap<String,Object> param = apiCalling.getHashMapObject("otp",otp,"mobile_no",mobileNo);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.auth_verify_otp), param);

            if (apiCalling!=null){
                apiCalling.callAPI(userActivity,call,getString(R.string.auth_verify_otp));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void callApiResendOtp(){

        try {
            userActivity.setApiCallback(this);

            // A resend request carries only the number.
            HashMap<String,Object> param = apiCalling.getHashMapObject("mobile_no",mobileNo);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.auth_request_new_otp), param);

            if (apiCalling!=null){
                apiCalling.callAPI(userActivity,call,getString(R.string.auth_request_new_otp));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void apiCallback(JsonObject apiResponse, String api_name) {

        // For a resend, both 200 and 201 show the server's message, and any other status shows a
        // generic error.
        if (api_name.equals(getString(R.string.auth_request_new_otp))){
            int status = apiResponse.get("status").getAsInt();
            String message = apiResponse.get("message").getAsString();

            if (status == 200){

                Toast.makeText(userActivity,message,Toast.LENGTH_SHORT).show();

            }else if(status == 201){
                Toast.makeText(userActivity,message,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(userActivity,getString(R.string.server_not_response),Toast.LENGTH_SHORT).show();
            }
        }else if (api_name.equals(getString(R.string.auth_verify_otp))){
            int status = apiResponse.get("status").getAsInt();
            String message = apiResponse.get("message").getAsString();
            // Only status 200 moves on; 201 shows the server's message and the user stays on this
            // screen.
            if (status == 200){

              gotoSubscription();

            }else if(status == 201){
                Toast.makeText(userActivity,message,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(userActivity,getString(R.string.server_not_response),Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void gotoSubscription(){
        try {
            // Hands control to the activity with true; exceptions are only logged.
            userActivity.callToLamahApp(true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
