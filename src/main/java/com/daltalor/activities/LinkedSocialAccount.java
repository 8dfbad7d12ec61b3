/*
 * Shows the linked social account sections and an add-password panel that either remove link
 * opens. Tapping a remove link changes the header to the set-password title and makes
 * linearAddPassword visible. Save and cancel both hide the panel, restore the linked-accounts
 * title and close the keyboard. No request is made from this class, and apiCallback has an empty
 * body.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

public class LinkedSocialAccount  extends BaseActivity implements APICallback {

    private LinearLayout gmailLinear,fbLinear;
    private Button fb_btn, gmail_btn,saveBtn;
    private ImageView fbUserImage, gmailUserImage;
    private TextView fbUserName, gmailUserName, gmailUserRemove, fbUserRemove;
    private Intent intent;
    private RestAPI restAPI;
    private LinearLayout linearAddPassword;
    private ImageView socialCancel;
    private EditText newPassword;
    private EditText confPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linked_social_account);
        // init fills the view fields before initAction attaches listeners to them, so this order
        // is needed.
        init();
        initAction();
    }

    private void init() {
        restAPI= APICalling.webServiceInterface();
        gmailLinear=findViewById(R.id.gmailLinear);
        fbLinear=findViewById(R.id.fbLinear);
        fb_btn=findViewById(R.id.fb_btn);
        gmail_btn=findViewById(R.id.gmail_btn);

        fbUserImage=findViewById(R.id.fbUserImage);
        gmailUserImage=findViewById(R.id.gmailUserImage);
        fbUserName=findViewById(R.id.fbUserName);
        gmailUserName=findViewById(R.id.gmailUserName);
        fbUserRemove=findViewById(R.id.fbUserRemove);
        gmailUserRemove=findViewById(R.id.gmailUserRemove);

        linearAddPassword=findViewById(R.id.linearAddPassword);
        socialCancel=findViewById(R.id.socialCancel);
        newPassword=findViewById(R.id.new_password_edt);
        confPassword=findViewById(R.id.conf_password_edt);
        saveBtn=findViewById(R.id.save_btn);
    }
    private void initAction(){
        // Both remove links behave the same way: only the header text and the visibility of the
        // password panel change.
        fbUserRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHeaderText(getString(R.string.set_password));
                linearAddPassword.setVisibility(View.VISIBLE);
            }
        });
        gmailUserRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHeaderText(getString(R.string.set_password));
                linearAddPassword.setVisibility(View.VISIBLE);
            }
        });
        // Save does exactly what cancel does below: it restores the header, hides the panel and
        // closes the keyboard, using this activity as the context.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 setHeaderText(getString(R.string.linked_social_accounts));
                linearAddPassword.setVisibility(View.GONE);
                CommonMethods.closeKeyboard(LinkedSocialAccount.this);
            }
        });

        socialCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setHeaderText(getString(R.string.linked_social_accounts));
                linearAddPassword.setVisibility(View.GONE);
                CommonMethods.closeKeyboard(LinkedSocialAccount.this);
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is reset on every resume, so it shows the linked-accounts title even if the
        // password panel is still visible.
        setHeaderText(getString(R.string.linked_social_accounts));
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        // Closes the soft keyboard before the default back handling finishes the activity.
        CommonMethods.closeKeyboard(LinkedSocialAccount.this);
        super.onBackPressed();
    }

    @Override
    public void apiCallback(JsonObject response, String tag) {

    }


}
