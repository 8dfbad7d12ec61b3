/*
 * Lets the user raise a support ticket: the subject and issue fields are checked when the toolbar
 * confirm item is tapped, then sent with the user id and language to the create-ticket endpoint.
 * The reply comes back asynchronously through apiCallback. On success it shows the server message
 * and closes the screen. The app, apiCalling, userId and language values it uses come from
 * BaseActivity.
 */
package com.daltalor.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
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

public class NewTicketsActivity extends BaseActivity implements APICallback {

    private EditText edtSubject, edtIssueDescription;
    private RestAPI restAPI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_tickets);
        init();
    }

    @Override
    protected boolean getMenuCorrect() {
        return true;
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        edtSubject = findViewById(R.id.editTextSubject);
        edtIssueDescription = findViewById(R.id.editTextIssue);

        // The Done action plus a raw input type without the multi-line flag makes the keyboard
        // show Done instead of a newline key, while sentences are still auto-capitalised.
        edtIssueDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtIssueDescription.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    public void callAPICreateTicket(String subject, String message) {
        // The app holds one callback target, so this activity must register itself before each
        // request or the reply is delivered to whichever screen registered last.
        app.setApiCallback(this);
        try {
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject(
                    "user_id", userId,
                    "subject", subject,
                    "message", message,
                    "lang", language
            );
            Call<JsonElement> call = restAPI.postApi(getString(R.string.create_ticket), hashMap);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.create_ticket));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String apiName) {

        // The callback receives replies for every request, so the api name is matched against the
        // same string resource used when the call was made.
        if (apiName.equals(getString(R.string.create_ticket))) {
            try {
                int status = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();
                // A status of 200 closes the screen after the toast. A status of 201 shows the
                // server message but keeps the screen open with the fields intact. Any other
                // status shows a generic error.
                if (status == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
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

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // The request is only sent when both isEmpty calls return true; each one receives its
        // field and the message to show for it.
        if (item.getItemId() == R.id.menuCorrect)
            if (WValidationLib.isEmpty(edtSubject, getString(R.string.enter_subject), true) &&
                    WValidationLib.isEmpty(edtIssueDescription, getString(R.string.enter_message), true)) {
                callAPICreateTicket(edtSubject.getText().toString(), edtIssueDescription.getText().toString());
            }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.new_ticket));
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity finishes.
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }
}
