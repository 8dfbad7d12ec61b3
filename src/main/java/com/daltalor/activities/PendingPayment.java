/*
 * Lists the user's pending payment requests, lets the user search them by keyword, and sends an
 * accept or reject for a tapped row. Each request goes through apiCalling with the endpoint's
 * string resource as its tag, and apiCallback branches on that same tag to handle the reply. After
 * a successful accept or reject the whole list is fetched again instead of being edited in place.
 * pendingList is the one list instance the adapter shows; it is cleared and refilled but never
 * replaced. Loading starts from onResume, so each return to this screen reloads the list.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltalor.R;
import com.daltalor.adapters.PendingPaymentAdapter;
import com.daltalor.models.PendingModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PendingPayment extends BaseActivity implements APICallback {

    private EditText pendingEditSearch;
    private ImageView imageSearchCenter;
    private Intent intent;
    private RecyclerView pendingRecycle;
    private List<PendingModel> pendingList;
    private PendingPaymentAdapter adapter;
    private TextView textEmpty;
    private RestAPI restAPI;
    /**
     * Last submitted search text, sent with every load; stays "" until the user runs a search.
     */
    private String keywords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_payment);
        init();
    }

    /**
     * Looks up the views and creates the empty list but sends no request; the first load comes
     * later from onResume through initAction.
     */
    private void init() {

        restAPI = APICalling.webServiceInterface();
        pendingEditSearch = findViewById(R.id.pendingEditSearch);
        imageSearchCenter = findViewById(R.id.imageSearchCenter);
        pendingRecycle = findViewById(R.id.pendingRecycle);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        pendingRecycle.setLayoutManager(layoutManager);

        textEmpty = findViewById(R.id.textEmpty);
        textEmpty.setText(getString(R.string.no_pending_found));

        // Created once here; setAdapter hands this same instance to the adapter, so later clear
        // and addAll calls appear after notifyDataSetChanged.
        pendingList = new ArrayList<>();

    }

    /**
     * Runs on every onResume, so the click listener is set again and the list is fetched again
     * each time the screen comes back to the front.
     */
    private void initAction() {

        imageSearchCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or empty field is ignored: the previous keywords stay, and the next load
                // still filters by them. Only non-blank text replaces them.
                if (pendingEditSearch.getText().toString().trim().length() > 0) {
                    keywords = pendingEditSearch.getText().toString().trim();
                    getPendingPayments();
                }
            }
        });

        // Loads with whatever keywords are current, which is "" until a search has been made.
        getPendingPayments();

    }

    /**
     * Shows the empty text when the list has no rows, then refreshes the existing adapter or
     * creates it on the first call. It never hides the empty text itself; callers do that before
     * calling it.
     */
    private void setAdapter() {
        if (pendingList.size() == 0) {
            textEmpty.setVisibility(View.VISIBLE);
            pendingRecycle.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PendingPaymentAdapter(this, pendingList);
            pendingRecycle.setAdapter(adapter);
        }
    }


    /**
     * Sends id, both user ids, amount and lang for the tapped row. The list is reloaded only after
     * the response comes back with status 200.
     */
    public void acceptPayment(PendingModel model, int position) {

        // Registers this activity on app as the receiver of the reply before the request goes out.
        app.setApiCallback(this);
        try {

            String id = model.getId();
            String fromUserId = model.getFromUserId();
            String toUserId = model.getToUserId();
            String amount = model.getAmount();

            // Keys and values alternate in the argument list: id, from_user_id, to_user_id, amount
            // and lang.
            HashMap<String, Object> inputMap = apiCalling.getHashMapObject("id", id, "from_user_id", fromUserId, "to_user_id", toUserId, "amount", amount, "lang", language);

            Call<JsonElement> call = restAPI.postApi(getString(R.string.accept_pending_payment), inputMap);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.accept_pending_payment));
            }

        } catch (Exception e) {
            // Any exception while reading the model or building the call is printed and dropped,
            // and the user sees no message.
            e.printStackTrace();
        }

    }

    /**
     * Sends the same fields as acceptPayment, but to the reject endpoint. On status 200 the list is
     * reloaded the same way.
     */
    public void rejectPayment(PendingModel model, int position) {

        app.setApiCallback(this);
        try {

            String id = model.getId();
            String fromUserId = model.getFromUserId();
            String toUserId = model.getToUserId();
            String amount = model.getAmount();

            HashMap<String, Object> inputMap = apiCalling.getHashMapObject("id", id, "from_user_id", fromUserId, "to_user_id", toUserId, "amount", amount, "lang", language);

            Call<JsonElement> call = restAPI.postApi(getString(R.string.reject_pending_payment), inputMap);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.reject_pending_payment));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void senderDetail(PendingModel model) {

        // Hands the tapped row's model to SenderDetail as the "sender" extra.
        intent = new Intent(this, SenderDetail.class);
        intent.putExtra("sender", model);
        startActivity(intent);

    }

    private void getPendingPayments() {

        app.setApiCallback(this);
        try {

            // Sends the current keywords with every load, so a reload after an accept or reject
            // keeps the active search.
            HashMap<String, Object> inputMap = apiCalling.getHashMapObject("user_id", userId, "keywords", keywords, "lang", language);

            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_pending_payment_requests), inputMap);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_pending_payment_requests));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void apiCallback(JsonObject jsonObject, String apiName) {

        // The tag passed to callAPI is compared with each endpoint string to pick a branch; a
        // reply with any other tag is ignored.
        if (apiName.equals(getString(R.string.get_pending_payment_requests))) {

            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();

            if (status == 200) {

                List<PendingModel> pendingModels = apiCalling.getDataList(jsonObject, "data", PendingModel.class);

                pendingList.clear();
                if (pendingModels.size() > 0) {
                    pendingList.addAll(pendingModels);
                }
                // Visibility is set for the non-empty case first, and setAdapter then switches
                // back to the empty text if nothing was added. For example, a 200 reply with zero
                // rows ends with textEmpty visible.
                textEmpty.setVisibility(View.GONE);
                pendingRecycle.setVisibility(View.VISIBLE);
                setAdapter();

            } else if (status == 201) {

                // Status 201 means no pending requests here. The list is emptied so old rows
                // disappear, then the empty text is shown.
                pendingList.clear();
                setAdapter();

                textEmpty.setVisibility(View.VISIBLE);
                pendingRecycle.setVisibility(View.GONE);

            } else {
                // Any other status leaves the current list as it was and only shows a generic
                // error.
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }

        } else if (apiName.equals(getString(R.string.accept_pending_payment))) {

            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();

            if (status == 200) {
                // The list is reloaded, since another answer or a reload may have moved the
                // rows since this one was tapped.
                getPendingPayments();

            } else if (status == 201) {
                // On 201 the server's own message is shown and the list is not reloaded.
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }

        } else if (apiName.equals(getString(R.string.reject_pending_payment))) {

            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();

            if (status == 200) {
                getPendingPayments();

            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it also closes the keyboard.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the notification section for the footer, hides the footer and sets
        // the title before loading.
        setCurrentScreen(NOTIFICATION);
        setUpFooter(NOTIFICATION);
        showFooter(false);
        setHeaderText(getString(R.string.pending_payment_request));
        initAction();
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard, which the search field may have opened, before leaving.
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }
}
