/*
 * Collects sign-up details, validates them and posts them with an optional profile picture as a
 * multipart request, then opens the OTP screen when the server accepts them. onCreateView inflates
 * the layout, init binds the views, and initAction wires the click handlers, registers this
 * fragment as the activity's API callback and fills the gender spinner. The register button copies
 * the form into the String fields, runs the checks and calls callRegisterApi, whose reply comes
 * back through apiCallback. The date and picture pickers run in the activity and report back
 * through onCallbackMain and onCallbackMainImage.
 */
package com.lanritro.fragments;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.R;
import com.lanritro.UserActivity;
import com.lanritro.helper.FragmentCallbackManager;
import com.lanritro.utils.WValidationLib;
import com.lanritro.webservices.APICallback;
import com.lanritro.webservices.APICalling;
import com.lanritro.webservices.RestAPI;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Implements APICallback to receive network replies and FragmentCallbackManager to receive the
 * picked date and picture from the activity.
 */
public class RegisterFragment extends Fragment implements APICallback, FragmentCallbackManager {

    private UserActivity userActivity;
    private EditText mobileEditText,passwordEditText,confirmPassEditText, firstNameEdt,lastNameEdt,arFirstNameEdt,arLastNameEdt;
    private TextView dobEdt,loginTxt;
    private Spinner genderSpinner;
    private Button registerBtn;
    private RestAPI restAPI;
    private APICalling apiCalling;
    private ImageView profilePic;
    /**
     * Local path of the chosen picture; while it is null or empty, callRegisterApi sends an empty
     * profile_pic part instead of a file.
     */
    private String profileImagePath;

    /**
     * Snapshot of the form taken on each register click; callRegisterApi sends these values, and
     * mobileNo is passed on to the OTP screen. They live on the fragment rather than the view, so
     * they survive when the view is rebuilt after returning from the back stack.
     */
    private String mobileNo = "",password="",firstname="",
            lastname="",dob="",gender="",arFirstname="",arLastname="";

    public RegisterFragment(){

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register,container,false);

        // init must run before initAction, which attaches listeners to the views bound there.
        init(view);
        initAction();
        return view;
    }


    public void init(View view){
        if (getActivity()!=null) {
            getActivity().getWindow().setBackgroundDrawable(getActivity().getResources()
                    .getDrawable(R.drawable.bg));


        }


        // Static screen marker, overwritten each time this view is inflated; the OTP screen sets
        // its own, so the value follows whichever view was created last.
        UserActivity.CURRENT_SCREEN = UserActivity.REGISTER_SCREEN;
        mobileEditText = view.findViewById(R.id.mobile_no_edt);
        passwordEditText = view.findViewById(R.id.password_edt);
        confirmPassEditText = view.findViewById(R.id.conf_password_edt);
        registerBtn = view.findViewById(R.id.register_btn);
        profilePic = view.findViewById(R.id.profile_pic);
        firstNameEdt = view.findViewById(R.id.first_name_edt);
        lastNameEdt = view.findViewById(R.id.last_name_edt);
        arFirstNameEdt = view.findViewById(R.id.arFirst_name_edt);
        arLastNameEdt = view.findViewById(R.id.arLast_name_edt);
        dobEdt = view.findViewById(R.id.dob_edt);
        genderSpinner = view.findViewById(R.id.gender_spinner);
        loginTxt = view.findViewById(R.id.login_txt);



    }


    public void initAction(){
         // The host activity supplies the date picker, camera, shared preferences and callback
         // registration used throughout this class.
         userActivity = (UserActivity)getActivity();
        restAPI = APICalling.webServiceInterface();
        apiCalling = new APICalling(getActivity());
        // Registers this fragment so that replies to requests started here are delivered to
        // apiCallback.
        userActivity.setApiCallback(this);

        loginTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getActivity()!=null){
                        // The login link only goes back to the previous screen; any exception is
                        // logged and ignored.
                        getActivity().onBackPressed();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirmPassEditText is not copied here: it is only compared by the password
                // check and is never sent.
                mobileNo = mobileEditText.getText().toString();
                password = passwordEditText.getText().toString();
                firstname = firstNameEdt.getText().toString();
                lastname = lastNameEdt.getText().toString();
                dob = dobEdt.getText().toString();
                gender = genderSpinner.getSelectedItem().toString();
                arFirstname = arFirstNameEdt.getText().toString();
                arLastname = arLastNameEdt.getText().toString();
                boolean flag = true;

                // Because && binds tighter than ||, the first check reads (English pair) ||
                // (Arabic pair). If the English first name fails, its last name is skipped and the
                // Arabic pair is tried instead.
                firstNameEdt.setError(null);
                lastNameEdt.setError(null);
                arFirstNameEdt.setError(null);
                arLastNameEdt.setError(null);
                // Either the English or the Arabic name pair has to be filled in
                if (WValidationLib.isEmpty(firstNameEdt,getString(R.string.first_name_msg),true) &&
                        WValidationLib.isEmpty(lastNameEdt,getString(R.string.last_name_msg),true)||
                        WValidationLib.isEmpty(arFirstNameEdt,getString(R.string.first_name_msg),true) &&
                                WValidationLib.isEmpty(arLastNameEdt,getString(R.string.last_name_msg),true)
                        ){

                    // One pair passed, so the markers the checks just set on the other pair are
                    // wiped and no name field shows an error.
                    firstNameEdt.setError(null);
                    lastNameEdt.setError(null);
                    arFirstNameEdt.setError(null);
                    arLastNameEdt.setError(null);
                }else {
                    firstNameEdt.setError(null);
                    lastNameEdt.setError(null);
                    arFirstNameEdt.setError(null);
                    arLastNameEdt.setError(null);
                    // Neither pair passed, so the checks run again with the Arabic pair first.
                    // This time the markers they set stay visible and flag becomes false.
                    if (WValidationLib.isEmpty(arFirstNameEdt,getString(R.string.first_name_msg),true) &&
                            WValidationLib.isEmpty(arLastNameEdt,getString(R.string.last_name_msg),true) || WValidationLib.isEmpty(firstNameEdt,getString(R.string.first_name_msg),true) &&
                            WValidationLib.isEmpty(lastNameEdt,getString(R.string.last_name_msg),true)
                            ){
                        firstNameEdt.setError(null);
                        lastNameEdt.setError(null);
                        arFirstNameEdt.setError(null);
                        arLastNameEdt.setError(null);

                    }else{
                        flag = false;
                    }
                }

                // The remaining checks run in order: phone number, password with its confirmation,
                // then date of birth. The first failure stops the chain, so mismatched passwords
                // never reach the date check or the request.
                if(flag){
                    if (WValidationLib.isValidNumeric(mobileEditText,getString(R.string.enter_phone),
                            getString(R.string.enter_phone_valid),true)){
                        if (WValidationLib.isConfirmPasswordValidation(passwordEditText,confirmPassEditText,
                                getString(R.string.empty_password),getString(R.string.empty_confirm_password),
                                getString(R.string.password_msg),getString(R.string.password_not_match),true)){
                            if (WValidationLib.isEmpty(dobEdt,getString(R.string.dob_msg),true)){
                                callRegisterApi();
                            }
                        }
                    }
                }
            }
        });

        dobEdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 // The activity shows the picker and returns the chosen text through
                 // onCallbackMain.
                 userActivity.showDatePicker(RegisterFragment.this);
            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Image type 1 must match the check in onCallbackMainImage, or the picture is
                // ignored.
                userActivity.openCamera(RegisterFragment.this,1);
            }
        });
        try {

            // Entries come from R.array.auth_gender_arr, and the text of the selected entry is
            // what gets sent as gender.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.auth_gender_arr, android.R.layout.simple_spinner_item);

            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner
            genderSpinner.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }

        // dob holds the value from the last register click, so a rebuilt view shows it again.
        // Before any click it is empty and the date view keeps its layout text.
        if (dob!=null && dob.length()>0){
            dobEdt.setText(dob);
        }
    }

    /**
     * Replaces the content frame with the OTP screen and passes the number under the "mobileNo"
     * key that RegisterOTPFragment reads. Adding the transaction to the back stack lets back, or
     * the OTP screen's change-number link, return to this form.
     */
    public void  gotoRegisterOTP(String mobileNo){
        try {
            RegisterOTPFragment registerOTPFragment = new RegisterOTPFragment();
            FragmentTransaction fragmentTransaction = UserActivity.fragmentManager.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            Bundle bundle = new Bundle();
            bundle.putString("mobileNo",mobileNo);
            registerOTPFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.frame_container, registerOTPFragment).commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void callRegisterApi(){

        try {
            // Registers again before each request, so the reply comes here even if another screen
            // registered itself after initAction ran.
            userActivity.setApiCallback(this);
            MultipartBody.Part body = null;
            if (profileImagePath!=null && profileImagePath.length()>0){
                File imgFile = new File(profileImagePath);
                RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
                body = MultipartBody.Part.createFormData("profile_pic", imgFile.getName(), reqFile);
            }else{
                // With no picture, an empty profile_pic part is still built, so body is never null
                // when passed to postMultiPartApi.
                body = MultipartBody.Part.createFormData("profile_pic", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""));
            }


            // Arguments alternate between key and value; the Arabic names go as fname_arb and
            // lname_arb.
            HashMap<String,RequestBody> param = apiCalling.getHashMapObjectPart("fname",
                    firstname,"lname",lastname,"fname_arb",arFirstname,"lname_arb",arLastname,"dob",dob,"gender",gender,
                    "mobile_no",mobileNo,"password",password);

            // The same resource string serves as the endpoint path and as the tag given to
            // callAPI, which is what apiCallback compares against.
            Call<JsonElement> call = restAPI.postMultiPartApi(getString(R.string.auth_api_register), param, body);

            if (apiCalling!=null){
                apiCalling.callAPI(userActivity,call,getString(R.string.auth_api_register));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void apiCallback(JsonObject apiResponse, String api_name) {

        // Replies for other endpoints are ignored. Status 200 stores the user data and opens the
        // OTP screen, 201 shows the server's message, and any other status shows a generic error.
        if (api_name.equals(getString(R.string.auth_api_register))){
            int status = apiResponse.get("status").getAsInt();
            String message = apiResponse.get("message").getAsString();

            if (status == 200){
                try {
                    JsonObject jsonObject = apiResponse.get("data").getAsJsonObject();

                    SharedPreferences.Editor edt = userActivity.sharedPreferences.edit();
                    // The data object is stored as a JSON string under "userdata" in the
                    // activity's preferences; apply writes it asynchronously.
                    edt.putString("userdata",jsonObject.toString());
                    edt.apply();

                    // Passes the number captured at the register click, which the OTP screen sends
                    // back for verification.
                    gotoRegisterOTP(mobileNo);
                }catch (Exception e){
                    e.printStackTrace();
                }


                // The server message is shown on 200 even when storing the data or navigating
                // threw.
                Toast.makeText(userActivity,message,Toast.LENGTH_SHORT).show();

            }else if(status == 201){
                Toast.makeText(userActivity,message,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(userActivity,getString(R.string.server_not_response),Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onCallbackMain(String date) {

        // Clears any error left on the date by the check before registration.
        dobEdt.setError(null);
        dobEdt.setText(date);
    }

    @Override
    public void onCallbackMainImage(String path, int imageType) {
        // Only image type 1, the one sent by the picture click, updates the profile picture.
        if (imageType == 1){
            setProfileImage(path);
        }
    }

    /**
     * Records the path for the next upload and previews the picture. A null path changes nothing;
     * an empty path is recorded but not loaded, so the upload then sends an empty part.
     */
    private void setProfileImage(String path){
        if (path!=null){
            profileImagePath = path;
            File imgFile = new  File(profileImagePath);
            try {
                if (profileImagePath!=null && profileImagePath.length()>0){
                    // user_default is shown while the file loads and again if it cannot be loaded.
                    Picasso.get().load(imgFile)
                            .error(R.drawable.user_default)
                            .placeholder(R.drawable.user_default)
                            .into(profilePic);}
            }catch (Resources.NotFoundException e){
                e.printStackTrace();
            }
        }
    }

}
