/*
 * Shows one pending payment, passed in as a serialized PendingModel under the sender extra, and
 * lets the user accept or deny it. onCreate finds the views first, then fills them from the extra,
 * then wires the accept button and deny text, so setSenderData always has views to write to. Both
 * actions post the same id, from_user_id, to_user_id, amount and lang fields to different
 * endpoints. apiCallback closes the screen on status 200 and shows a toast otherwise.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WVDateLib;
import com.daltalor.R;
import com.daltalor.models.PendingModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import retrofit2.Call;

public class SenderDetail extends BaseActivity implements APICallback {
    private ImageView senderImage;
    private TextView senderTextName, senderTextDateTime, senderTextPrice, senderTextDeny;
    private EditText senderEditMsg;
    private Button senderBtnAcceptPay;
    /**
     * Null when the activity was started without a sender extra; the click handlers pass it on as
     * is.
     */
    private PendingModel sender;
    private Intent intent;
    private RestAPI restAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sender_detail);
        init();
        getIntentValues();
        initAction();
    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        senderImage = findViewById(R.id.senderImage);
        senderTextName = findViewById(R.id.senderTextName);
        senderTextDateTime = findViewById(R.id.senderTextDateTime);
        senderTextPrice = findViewById(R.id.senderTextPrice);
        senderTextDeny = findViewById(R.id.senderTextDeny);
        senderEditMsg = findViewById(R.id.senderEditMsg);
        // The message field is hidden, and its text is not part of the accept or reject request.
        senderEditMsg.setVisibility(View.GONE);
        senderBtnAcceptPay = findViewById(R.id.senderBtnAcceptPay);
    }

    private void getIntentValues() {
        intent = getIntent();
        if (intent  != null) {
            // Without the extra, no fields are filled and the views keep their layout content.
            if(intent.getSerializableExtra("sender") != null){
                sender =(PendingModel)intent.getSerializableExtra("sender");
                setSenderData(sender);
            }
        }
    }

    private void setSenderData(PendingModel user) {
        // All fields share one try, so an exception from any step, such as the date conversion,
        // leaves the later image and price unset.
        try {
            // The name is set only when both first and last names are non-empty, joined with one
            // space.
            if (user.getFname() != null && user.getFname().length() > 0 && user.getLname() != null && user.getLname().length() > 0){
                String name = user.getFname()+" "+user.getLname();
                senderTextName.setText(name);
            }
            if (user.getTransactionDate() != null && user.getTransactionDate().length() > 0) {
                String dateTime = user.getTransactionDate();
                // WVDateLib converts the stored transaction date to local time, and the result is
                // shown after the localized on string.
                String localDateTime = WVDateLib.localDateTime(dateTime);
                senderTextDateTime.setText(getString(R.string.on) + " " + localDateTime);
            }
            if (user.getPicPath() != null && user.getPicPath().length() > 0) {
                // user_default shows while the image loads and stays if loading fails.
                Picasso.get().load(user.getPicPath()).placeholder(R.drawable.user_default).error(R.drawable.user_default).into(senderImage);
            }
            if (user.getAmount() != null && user.getAmount().length() > 0) {
                String price = user.getAmount();
                // Shown as the price_unit string, a space, then the amount text unchanged.
                senderTextPrice.setText(getString(R.string.price_unit) +" "+price);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAction() {
        senderBtnAcceptPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acceptPayment(sender);
            }
        });
        senderTextDeny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rejectPayment(sender);
            }
        });
    }
    public void acceptPayment(PendingModel user) {
        app.setApiCallback(this);
        try {
            // If sender is null, this call throws inside the try, so only a stack trace is printed
            // and no request goes out.
            String id = user.getId();
            String fromUserId = user.getFromUserId();
            String toUserId = user.getToUserId();
            String amount = user.getAmount();
            HashMap<String, Object> params = apiCalling.getHashMapObject("id", id, "from_user_id", fromUserId, "to_user_id", toUserId, "amount", amount, "lang", language);
            Call<JsonElement> request = restAPI.postApi(getString(R.string.accept_pending_payment), params);
            if (apiCalling != null) {
                apiCalling.callAPI(app, request, getString(R.string.accept_pending_payment));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void rejectPayment(PendingModel user) {
        app.setApiCallback(this);
        try {
            String id = user.getId();
            String fromUserId = user.getFromUserId();
            String toUserId = user.getToUserId();
            String amount = user.getAmount();
            // Sends the same fields as acceptPayment; only the endpoint and the tag differ.
            HashMap<String, Object> params = apiCalling.getHashMapObject("id", id, "from_user_id", fromUserId, "to_user_id", toUserId, "amount", amount, "lang", language);
            Call<JsonElement> request = restAPI.postApi(getString(R.string.reject_pending_payment), params);
            if (apiCalling != null) {
                apiCalling.callAPI(app, request, getString(R.string.reject_pending_payment));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject response, String tag) {
        if (tag.equals(getString(R.string.accept_pending_payment))) {
            int status = response.get("status").getAsInt();
            String msg = response.get("message").getAsString();

            // Success closes the screen without a toast; the server's message is shown only for
            // status 201.
            if (status == 200) {
                    try {
                        finish();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
            } else if (status == 201) {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }
        else if (tag.equals(getString(R.string.reject_pending_payment))) {
            int status = response.get("status").getAsInt();
            String msg = response.get("message").getAsString();

            if (status == 200) {
                    try {
                        finish();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
            } else if (status == 201) {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected boolean getMenuNext() {
        return false;
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuNext) {

        } else if (item.getItemId() == android.R.id.home) {
            // Home goes through onBackPressed, so the keyboard is closed first.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.sender_details));
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }
}
