/*
 * Lets the user pick contacts and send them a referral invitation. Tapping the contact counter
 * checks the contacts permission on API 23 and above, then opens ContactListActivity for a result
 * with request code 100. The comma-separated string it returns is kept in strContact, and the
 * number of entries is shown. The toolbar check item requires a selection and a passing
 * WValidationLib check on the message, then posts the recipients, the composed message and the
 * referral code. apiCallback closes the screen on status 200.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WRuntimePermissions;
import com.lanritro.utils.WValidationLib;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class InviteContactsActivity extends BaseActivity implements APICallback {

    private WRuntimePermissions runtimePermissions;
    private TextView tvContactsInvited;
    private EditText editTextMessage;
    private RestAPI restAPI;
    /**
     * The raw selectedList string, sent unchanged as recipients; it stays null until a result
     * arrives.
     */
    private String strContact;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_contacts);
        init();
        initAction();
    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        runtimePermissions = new WRuntimePermissions(this);
        tvContactsInvited = findViewById(R.id.textViewContactInvited);
        // Starts as the zero string followed by contact_selected until a selection returns.
        tvContactsInvited.setText(getString(R.string.zero) + " " + getString(R.string.contact_selected));
        editTextMessage = findViewById(R.id.editTextInviteMessge);
        editTextMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Sets sentence capitalisation for the typed message while the IME action stays Done.
        editTextMessage.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // In Arabic the prev drawable is placed at the start of the counter text.
        if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC)) {
            Drawable drawableLeft = getResources().getDrawable(R.drawable.m_prev);
            tvContactsInvited.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }
    }


    private void initAction() {
        tvContactsInvited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 permissions are granted at install, so the list is opened directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (runtimePermissions.checkPermissionForContacts()) {
                        fetchAllContact();
                    } else
                        runtimePermissions.requestPermissionForContacts();
                } else
                    fetchAllContact();

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request has no results and changes nothing.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // contacts permission request
            case WRuntimePermissions.REQUEST_CONTACTS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchAllContact();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // When the base helper returns true, a dialog asks again with the same code.
                    // Otherwise the user is sent to the app settings.
                    if (runtimePermissions.requestPermissionForContactsDenied()) {
                        runtimePermissions.showAlertDialog("Please allow permission to access contact.", WRuntimePermissions.REQUEST_CONTACTS, InviteContactsActivity.this);
                    } else {
                        runtimePermissions.openSettingsDialog("Please allow permission to access contact to read and write contacts.", InviteContactsActivity.this);
                    }
                }
                break;
            default:
                // Other request codes are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void fetchAllContact() {
        // The request code 100 must match the check in onActivityResult.
        startActivityForResult(new Intent(InviteContactsActivity.this, ContactListActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // "selectedList" is one comma-separated string of contacts.
        if (resultCode == RESULT_OK && requestCode == 100) {
            // If the extras or the string are missing, the counter keeps its previous text.
            if (data.getExtras() != null && data.getExtras().getString("selectedList") != null) {
                strContact = data.getExtras().getString("selectedList");
                if (strContact != null && strContact.length() > 0) {
                    // The pattern trims spaces around commas, and Java's split drops trailing
                    // empty entries. "a , b,c" counts 3, "a,b," counts 2, and "a,,b" counts 3
                    // because the middle empty entry is kept.
                    List<String> contactsList = Arrays.asList(strContact.split("\\s*,\\s*"));

                    tvContactsInvited.setText(contactsList.size() + " " + getString(R.string.contact_selected));
                } else
                    tvContactsInvited.setText(getString(R.string.zero) + " " + getString(R.string.contact_selected));
            }
        }
    }

    private String getInvitationMessage() {
        // The typed text is trimmed and then joined with a space to a fixed sentence and a
        // download link, both carrying referCode. An empty message leaves a leading space.
        String typeMsg = editTextMessage.getText().toString().trim();
        String inviteLine = "Register on Example Store with " + referCode + ". Download on ";
        String link = "https://store.example/?link=https://www.store.example/?invitedby=" + referCode + "&apn=com.example.store";
        return typeMsg + " " + inviteLine + link;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so the keyboard is closed first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // send invitations
        if (item.getItemId() == R.id.menuCorrect) {
            if (strContact != null && strContact.length() > 0) {
                // The request is sent only when WValidationLib.isEmpty returns true for the
                // message field with the enter_referral_message text.
                if (WValidationLib.isEmpty(editTextMessage, getString(R.string.enter_referral_message), true))
                    callAPIInviteFriends(); // call API
            } else
                CommonMethods.showToast(this, getString(R.string.please_select_contact));
        }
        // The base class handles both items after this.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the activity closes.
        CommonMethods.closeKeyboard(InviteContactsActivity.this);
        super.onBackPressed();
    }

    // header text, footer hidden
    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.title_invite_contacts));
        showFooter(false);
    }

    @Override
    protected boolean useToolbarMenu() {
        // Tells the base class to show a toolbar menu, and getMenuCorrect below adds the check
        // item handled above.
        return true;
    }

    @Override
    protected boolean getMenuCorrect() {
        return true;
    }


    // retrofit API call for invite_contact
    public void callAPIInviteFriends() {
        // Makes this activity the shared callback before sending, so the response reaches
        // apiCallback below.
        app.setApiCallback(this);
        try {
            // Recipients go as the original comma-separated string, not the parsed list.
            HashMap<String, Object> jsStringHashMap = apiCalling.getHashMapObject(
                    "recipients", strContact,
                    "message_content", getInvitationMessage(),
                    "referal_code", referCode,
                    "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.send_referal_messages), jsStringHashMap);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.send_referal_messages));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // INVITE Callback API
    @Override
    public void apiCallback(JsonObject response, String apiName) {
        if (apiName.equals(getString(R.string.send_referal_messages))) {
            try {
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                // On 200 the server message is shown and the screen closes; on 201 it stays open,
                // so the user can edit and resend.
                if (status == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    finish();
                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
