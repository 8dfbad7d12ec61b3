/*
 * Changes the signed-in user's password from a three-field form. The toolbar check item runs
 * callResetPasswordApi, which validates the old password and then checks that the new and
 * confirmation fields match before posting to change_password. apiCallback closes the screen on
 * status 200 and otherwise shows a toast.
 */
package com.daltalor.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WValidationLib;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class ResetPassword extends BaseActivity implements APICallback {
    private EditText password, newPassword, confPassword;
    private RestAPI restAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        init();
        initAction();
    }

    private void init() {
        password = findViewById(R.id.password_edt);
        newPassword = findViewById(R.id.new_password_edt);
        confPassword = findViewById(R.id.conf_password_edt);
    }

    private void initAction() {
        // Uses the auth web service interface, not webServiceInterface as the other screens do. It
        // must be set before callResetPasswordApi can post.
        restAPI = APICalling.webServiceAuthInterface();
    }

    private void callResetPasswordApi() {
        if (WValidationLib.isPassword(password, getString(R.string.empty_password),
                getString(R.string.password_msg), true)) {
            // The new password must pass the password rule and equal the confirmation. If either
            // check fails, or the old password check above fails, no request is sent.
            if (WValidationLib.isConfirmPasswordValidation(newPassword, confPassword,
                    getString(R.string.empty_password), getString(R.string.empty_confirm_password),
                    getString(R.string.password_msg), getString(R.string.password_not_match), true)) {
                app.setApiCallback(ResetPassword.this);
                try {
                    // Both passwords are trimmed before sending, so " abc " is posted as "abc",
                    // while validation ran on the untrimmed text.
                    String newPassWord = newPassword.getText().toString().trim();
                    String oldPassword = password.getText().toString().trim();

                    // These keys are the ones the request sends: old_pas for the old password,
                    // new_pass for the new one, plus the inherited lamah_id and language.
                    HashMap<String, Object> params = apiCalling.getHashMapObject("lamah_id", lamah_id, "new_pass", newPassWord, "old_pas", oldPassword, "lang", language);
                    Call<JsonElement> request = restAPI.postApi(getString(R.string.change_password), params);
                    if (apiCalling != null) {
                        apiCalling.callAPI(app, request, getString(R.string.change_password));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void apiCallback(JsonObject response, String tag) {
        if (tag.equals(getString(R.string.change_password))) {
            try {
                int status = response.get("status").getAsInt();
                String msg = response.get("message").getAsString();

                // A 200 reply shows the server's message and closes the screen. 201 shows the
                // message and keeps the form open for another try.
                if (status == 200) {
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (status == 201) {
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }

    @Override
    protected boolean getMenuCorrect() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuCorrect) {
            callResetPasswordApi();
        } else if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, so the keyboard is closed before leaving.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.reset_password));
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }
}
