/*
 * Builds a form of contact rows in a RecyclerView, lets the user add rows up to ten, and sends the
 * filled-in phones with an invitation message when the toolbar check item is tapped. The rows live
 * in contactList, which the adapter receives by reference and shows after each notify. Submitting
 * runs onOptionsItemSelected, then checkChildInfo, then getAddedContacts into strContact, then
 * callAPIInviteFriends. The reply arrives in apiCallback, matched by the endpoint string, and a
 * 200 status shows the server message and closes the screen.
 */
package com.daltalor.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WValidationLib;
import com.daltalor.R;
import com.daltalor.adapters.InviteFriendAdapter;
import com.daltalor.models.ContactsModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class InviteFriendsActivity extends BaseActivity implements APICallback {
    private RecyclerView mRecyclerView;
    private InviteFriendAdapter adapter;
    /**
     * The adapter holds this same list object, so rows added or removed here are what it shows
     * once notified. The add button keeps its size at ten or less.
     */
    private List<ContactsModel> contactList;
    private String TAG = InviteFriendsActivity.class.getSimpleName();
    private ImageView imvAddMore;
    private RestAPI restAPI;
    /**
     * Comma-joined phones, set just before callAPIInviteFriends and sent as the recipients value.
     */
    private String strContact;
    private EditText editTextInviteMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        // init must run first, because initAction reads imvAddMore and contactList, which init
        // creates.
        init();
        initAction();
    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        mRecyclerView = findViewById(R.id.recyclerViewInvite);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        imvAddMore = findViewById(R.id.imageViewAddMore);
        contactList = new ArrayList<>();
        editTextInviteMessage = findViewById(R.id.editTextInviteMessage);
        editTextInviteMessage.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextInviteMessage.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }

    private void initAction() {
        // The Arabic locale gets a separate drawable for the add button, and every other language
        // uses the default one.
        if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC)) {
            imvAddMore.setImageResource(R.drawable.ar_add_more_red);
        } else {
            imvAddMore.setImageResource(R.drawable.add_more);
        }

        imvAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is checked before adding, so the list can grow from 9 to 10, but a tap
                // at 10 only shows the limit toast.
                if (contactList.size() < 10)
                    addMoreItem();
                else
                    Toast.makeText(app, getString(R.string.max_contact_share), Toast.LENGTH_SHORT).show();
            }
        });
        // Starts the form with one blank row, and this first call also creates and attaches the
        // adapter.
        addMoreItem();
    }

    /**
     * The first call builds the adapter on contactList. Later calls only notify it, because the
     * list object never changes.
     */
    private void setInviteAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new InviteFriendAdapter(this, contactList);
            mRecyclerView.setAdapter(adapter);
        }
    }

    private void addMoreItem() {
        ContactsModel addFriendsModel = new ContactsModel();
        // A new row starts with empty strings, so checkChildInfo and getAddedContacts skip it
        // until the user fills in both fields.
        addFriendsModel.setName("");
        addFriendsModel.setPhone("");
        contactList.add(addFriendsModel);
        setInviteAdapter();
    }

    /**
     * Removes the row at pos and refreshes the adapter. The guard only skips removal when the list
     * is empty, and the refresh runs either way.
     */
    public void deleteContact(int pos) {
        if (contactList != null && contactList.size() > 0) {
            contactList.remove(pos);
        }
        setInviteAdapter();
    }

    public void callAPIInviteFriends() {
        // Registers this activity as the receiver of the shared API callback before sending, so
        // the reply reaches apiCallback here.
        app.setApiCallback(this);
        try {
            // The request body holds recipients from strContact, the built message, and the
            // referCode and language fields inherited by this activity.
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject("recipients", strContact, "message_content", getInvitationMessage()
                    , "referal_code", referCode, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.send_referal_messages), hashMap);
            if (apiCalling != null) {
                // The endpoint string is passed again as the tag, which apiCallback compares
                // against to pick out this reply.
                apiCalling.callAPI(app, call, getString(R.string.send_referal_messages));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject response, String tag) {
        // The callback is shared, so replies are filtered by tag and replies for any other request
        // are ignored.
        if (tag.equals(getString(R.string.send_referal_messages))) {
            try {
                int status = response.get("status").getAsInt();
                String msg = response.get("message").getAsString();
                // A 200 status shows the server message and closes the screen, and a 201 status
                // shows the message but keeps the form open. Any other status gets a generic error
                // toast. Parse failures, such as a missing status field, are caught and only
                // logged.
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

    /**
     * Joins the trimmed user text, a space, a fixed sentence naming referCode and a store link
     * that carries referCode as a query value. If the box is empty, the result starts with a
     * space.
     */
    private String getInvitationMessage() {
        String message = editTextInviteMessage.getText().toString().trim();
        String firstLineMsg = "Register on Example Store with " + referCode + ". Download on ";
        String storeLink = "https://storeinvite.example/?link=https://www.storeinvite.example/?invitedby="
                + referCode + "&apn=com.examplestore";
        message = message + " " + firstLineMsg + storeLink;
        return message;
    }

    /**
     * Joins the phone of every row that checkChildInfo counts with commas and drops the trailing
     * one. For example, "5551234" and "5559876" give "5551234,5559876". No such row gives "".
     */
    private String getAddedContacts() {
        StringBuilder builder = new StringBuilder();
        for (ContactsModel contact : contactList) {
            if (contact.getName() != null && contact.getName().length() > 0
                    && contact.getPhone() != null && contact.getPhone().length() > 6) {
                builder.append(contact.getPhone());
                builder.append(',');
            }
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Counts rows that have a non-empty name and a phone longer than six characters, so the length
     * > 0 test adds nothing. For example, name "Sam" with phone "5551234" (7 characters) counts,
     * but "555123" (6 characters) does not.
     */
    private int checkChildInfo() {
        int count = 0;
        for (int a = 0; a < contactList.size(); a++) {
            if (contactList.get(a).getName() != null && contactList.get(a).getName().length() > 0 &&
                    contactList.get(a).getPhone() != null && contactList.get(a).getPhone().length() > 0 &&
                    contactList.get(a).getPhone().length() > 6) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.title_invite_friends));
        showFooter(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.menuCorrect) {
            if (contactList.size() > 0) {
                // One complete row is enough to send. Incomplete rows are left out by
                // getAddedContacts instead of blocking the send.
                if (checkChildInfo() > 0) {
                    strContact = getAddedContacts();
                    // The request is sent only when this check on the message field returns true.
                    if (WValidationLib.isEmpty(editTextInviteMessage, getString(R.string.enter_referral_message), true))
                        callAPIInviteFriends();
                } else {
                    CommonMethods.showToast(this, getString(R.string.please_add_all_info));
                }
            } else {
                CommonMethods.showToast(this, getString(R.string.please_add_contact));
            }
        }
        // Every item still reaches the base handler, including home after onBackPressed has run.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the normal back handling closes the screen.
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected boolean getMenuCorrect() {
        return true;
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }
}
