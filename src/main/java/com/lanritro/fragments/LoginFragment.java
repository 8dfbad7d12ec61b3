/*
 * Shows the sign-in form and signs the user in with a mobile number and password. onCreateView
 * calls init, which sets the window background and finds the views, and then initAction, which
 * registers with UserActivity and wires the links to registration, forgot password and the login
 * button. The button validates both fields, then callLoginApi posts them and tags the request with
 * the login resource string. apiCallback matches that tag. On success it stores the returned user
 * data in the activity's shared preferences and hands control to callToLamahApp; on failure it
 * shows a toast.
 */
package com.lanritro.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class LoginFragment extends Fragment implements APICallback {

    private EditText mobileEditText,loginPassEditText;
    private Button loginBtn;
    private TextView forgotPassword,signupTxt;

    private UserActivity userActivity;
    private RestAPI restAPI;
    private APICalling apiCalling;
    /**
     * Hold the values read when login is tapped; callLoginApi sends these fields, not the live
     * edit-text contents.
     */
    String mobile_no = "", password = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        init(view);
        initAction();
        return view;
    }

    public void init(View view){
        if (getActivity() != null) {
            // Sets the window background, which stays in place after this fragment is replaced.
            getActivity().getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg));
        }
        // Shared static screen marker.
        UserActivity.CURRENT_SCREEN = UserActivity.LOGIN_SCREEN;
        mobileEditText = view.findViewById(R.id.mobile_no_edt);
        loginPassEditText = view.findViewById(R.id.password_edt);
        loginBtn = view.findViewById(R.id.login_btn);
        forgotPassword = view.findViewById(R.id.forgot_password);
        signupTxt = view.findViewById(R.id.signup_txt);
    }

    public void initAction(){
        userActivity = (UserActivity) getActivity();
        restAPI = APICalling.webServiceInterface();
        apiCalling = new APICalling(getActivity());
        // Makes this fragment the activity's API callback, so the login reply reaches apiCallback
        // below.
        userActivity.setApiCallback(this);

        signupTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RegisterFragment fragment = new RegisterFragment();
                    final FragmentTransaction fragmentTransaction = UserActivity.fragmentManager.beginTransaction();
                    // Each link opens its screen in frame_container and adds it to the back stack,
                    // so back returns to login.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ForgotPasswordFragment fragment = new ForgotPasswordFragment();
                    final FragmentTransaction fragmentTransaction = UserActivity.fragmentManager.beginTransaction();
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are copied before validation, so callLoginApi sends exactly what was
                // checked.
                mobile_no = mobileEditText.getText().toString();
                password = loginPassEditText.getText().toString();

                if (WValidationLib.isValidNumeric(mobileEditText,getString(R.string.enter_phone),getString(R.string.enter_phone_valid), true)){
                    // The password must pass isPassword's empty and format checks, and these run
                    // only after the number check succeeds.
                    if (WValidationLib.isPassword(loginPassEditText, getString(R.string.empty_password), getString(R.string.password_msg), true)) {
                        callLoginApi();
                    }
                }
            }
        });
    }

    private void callLoginApi() {
        try {
            userActivity.setApiCallback(this);
            HashMap<String, Object> map = apiCalling.getHashMapObject("mobile_no", mobile_no, "password", password);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.auth_api_login), map);
            if (apiCalling != null) {
                apiCalling.callAPI(userActivity, call, getString(R.string.auth_api_login));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String url) {
        // Only the login tag is handled; a reply tagged with any other url is ignored here.
        if (url.equals(getString(R.string.auth_api_login))) {
            int status = jsonObject.get("status").getAsInt();
            String msg = jsonObject.get("message").getAsString();

            if (status == 200) {
                try {
                    // The data object and its lamah_id and mobile_no keys are read inside the try;
                    // if any is missing, the exception is printed and the user stays on this
                    // screen with no message.
                    JsonObject dataObj = jsonObject.get("data").getAsJsonObject();
                    String lamah_id = dataObj.get("lamah_id").getAsString();
                    String mobile_no = dataObj.get("mobile_no").getAsString();

                    // Saves the id, the number returned by the server under the key "mobileno",
                    // and the whole data object as JSON text; apply writes to disk in the
                    // background.
                    SharedPreferences.Editor editor = userActivity.sharedPreferences.edit();
                    editor.putString("lamah_id", lamah_id);
                    editor.putString("mobileno", mobile_no);
                    editor.putString("userdata", dataObj.toString());
                    editor.apply();

                    // Called after apply, so the values just put are already visible to readers of
                    // the same preferences in memory.
                    userActivity.callToLamahApp(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (status == 201) {
                // Status 201 shows the server's message, such as a rejected login; any other
                // status shows the generic server error string.
                Toast.makeText(userActivity, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(userActivity, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
