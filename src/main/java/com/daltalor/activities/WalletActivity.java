/*
 * Shows a wallet screen with the user's current balance, the available subscription plans and a
 * paged transaction history grouped under date headers, filterable by type from a bottom sheet.
 * onCreate binds views in init, then initAction wires the click handlers and fires three requests:
 * plans, balance and the first transaction page. Every request makes this activity the app's API
 * callback, and apiCallback routes each response by comparing its API name string. walletList is
 * the one list that both the adapter and the date-header decoration read. pageNo and transValue
 * carry the current page and filter between the scroll listener, the filter dialog and the
 * response handler.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WVDateLib;
import com.daltalor.R;
import com.daltalor.adapters.FilterAdapter;
import com.daltalor.adapters.WalletAdapter;
import com.daltalor.helper.EndlessRecyclerViewScrollListener;
import com.daltalor.helper.RecyclerSectionItemDecoration;
import com.daltalor.models.TransactionModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class WalletActivity extends BaseActivity implements APICallback {
    private RecyclerView walletRecycle;
    private ImageView imageFilter;
    /**
     * Both WalletAdapter and the section callback keep this exact reference, so it must only be
     * changed in place with clear and addAll; reassigning it would leave both showing a stale
     * list.
     */
    private List<TransactionModel> walletList;
    private Intent intent;
    private RestAPI restAPI;
    /**
     * Page number sent in the last transaction request. apiCallback reads it to choose between
     * replacing the list (0) and appending to it (any other value). It starts at 0 by Java's
     * default for int fields.
     */
    private int pageNo;
    private TextView walletTextPrice, textSubPlanAmt1, textSubPlanAmt2, textSubPlanAmt3,
            textSubPlanDuration1, textSubPlanDuration2, textSubPlanDuration3, textEmpty, textNeedHelp, tvNeedHelp,walletMsg;
    private WalletAdapter walletAdapter;
    private Button walletBtnLocate, locate_btn;
    private LinearLayout linearPlan1, linearPlan2, linearPlan3;
    /**
     * Sent as "type" with every transaction request; starts as "all" and is replaced by an entry
     * of the filterListValues array when the user picks a filter.
     */
    private String transValue = "all";
    /**
     * Index of the chosen filter row, so the dialog reopens with the same row highlighted;
     * defaults to 0, the first row.
     */
    private int selectedPosition;
    private ScrollView linearWalletPending ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        init();
        initAction();
    }

    private void init() {
        walletRecycle = findViewById(R.id.walletList);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        walletRecycle.setLayoutManager(llm);
        textEmpty = findViewById(R.id.textEmpty);
        textEmpty.setText(getString(R.string.no_record_found));

        linearWalletPending =  findViewById(R.id.linearWalletPending);

        // isSubscriptionActive comes from BaseActivity. The pending panel is shown only when it is
        // false, and this is decided once per creation, so a later change in subscription state
        // shows only after the activity is recreated.
        if (isSubscriptionActive) {

            linearWalletPending.setVisibility(View.GONE);
        } else {

            linearWalletPending.setVisibility(View.VISIBLE);
        }
        textNeedHelp = findViewById(R.id.textNeedHelp);

        walletTextPrice = findViewById(R.id.walletTextPrice);

        walletMsg = findViewById(R.id.walletMsg);

        walletMsg.setText(getString(R.string.sorry_no_wallet));

        imageFilter = findViewById(R.id.walletImageFilter);

        walletList = new ArrayList<>();
        walletBtnLocate = findViewById(R.id.walletBtnLocate);
        locate_btn = findViewById(R.id.locate_btn);

        linearPlan1 = findViewById(R.id.linearPlan1);
        linearPlan2 = findViewById(R.id.linearPlan2);
        linearPlan3 = findViewById(R.id.linearPlan3);
        textSubPlanAmt1 = findViewById(R.id.textSubPlanAmt1);
        textSubPlanAmt2 = findViewById(R.id.textSubPlanAmt2);
        textSubPlanAmt3 = findViewById(R.id.textSubPlanAmt3);
        textSubPlanDuration1 = findViewById(R.id.textSubPlanDuration1);
        textSubPlanDuration2 = findViewById(R.id.textSubPlanDuration2);
        textSubPlanDuration3 = findViewById(R.id.textSubPlanDuration3);
        tvNeedHelp = findViewById(R.id.tvNeedHelp);

        // The listener passes its own page counter. customLoadMoreDataFromApi stores it in pageNo
        // before requesting, so every page other than 0 is appended to walletList.
        walletRecycle.addOnScrollListener(new EndlessRecyclerViewScrollListener(llm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                customLoadMoreDataFromApi(page, totalItemsCount);
            }
        });
    }

    private void initAction() {
        locate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(WalletActivity.this, RechargeCenter.class);
                startActivity(intent);
            }
        });

        walletBtnLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(WalletActivity.this, RechargeCenter.class);
                startActivity(intent);
            }
        });

        tvNeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        textNeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Every request method and onResume need restAPI, so it is assigned here, before the three
        // requests at the end of this method.
        restAPI = APICalling.webServiceInterface();

        imageFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterDialog();
            }
        });

        // getSectionCallback receives walletList itself, the same list later given to
        // WalletAdapter, so the headers always follow the rows the adapter shows. Header height
        // comes from the _40sdp dimension.
        RecyclerSectionItemDecoration sectionItemDecoration =
                new RecyclerSectionItemDecoration(getResources()
                        .getDimensionPixelSize(R.dimen._40sdp),
                        true, getSectionCallback(walletList));
        walletRecycle.addItemDecoration(sectionItemDecoration);

        // The three requests go out back to back. Each response comes back through apiCallback
        // tagged with its API name, so the order in which they arrive doesn't matter.
        callGetSubscriptionApi();

        callAPIGetMyBalance();

        callGetAllTransactionsApi(pageNo, transValue);

    }

    /**
     * A row starts a section when it is the first row or when its local date string differs from
     * the previous row's. Example: rows 0-2 on one day and row 3 on the next give sections at
     * positions 0 and 3. The position == 0 test short-circuits, so index -1 is never read.
     */
    private RecyclerSectionItemDecoration.SectionCallback getSectionCallback(final List<TransactionModel> transactions) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {

                return position == 0
                        || !WVDateLib.localDate(transactions.get(position).getTransactionDate()).equals(WVDateLib.localDate(transactions.get(position - 1).getTransactionDate()));
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                // The header shows the same local date string that isSection compares, so every
                // row in one section shares one label.
                return WVDateLib.localDate(transactions.get(position).getTransactionDate());
            }
        };
    }

    /**
     * The adapter is created on the first response that reaches here. Later calls only notify it,
     * which works because it holds walletList by reference.
     */
    private void setTransactionAdapter() {
        if (walletAdapter != null) {
            walletAdapter.notifyDataSetChanged();
        } else {
            walletAdapter = new WalletAdapter(this, walletList, userId);
            walletRecycle.setAdapter(walletAdapter);
        }
    }

    /**
     * Called while scrolling. Any exception from the request is caught and printed, so a failure
     * here does not crash the screen.
     */
    private void customLoadMoreDataFromApi(int page, int totalItemsCount) {
        try {
            pageNo=page;
            callGetAllTransactionsApi(pageNo, transValue);
            CommonMethods.showLogs("get total counts", " get total counts  " + page + "  " + totalItemsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills up to three fixed plan rows from the array's entries in order, showing as many rows as
     * there are entries and hiding the rest. Example: size 2 shows plan 1 and plan 2 and hides
     * plan 3. For size 0 or more than 3, no branch runs and the rows keep their previous
     * visibility and text. A missing "duration" or "amount" key throws, is caught below, and
     * leaves the rows partly filled.
     */
    private void setSubscriptionData(JsonArray data) {
        try {

            if (data.size() == 3) {
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.VISIBLE);
                linearPlan3.setVisibility(View.VISIBLE);
                JsonObject jo = data.get(0).getAsJsonObject();
                int duration = jo.get("duration").getAsInt();
                String amount = jo.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount);
                // The label joins for_text, the number and the month string. For duration 6 that
                // is for_text + " 6 " + month, with the same month string whatever the count.
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration + " " + getString(R.string.month));

                JsonObject jo1 = data.get(1).getAsJsonObject();
                int duration2 = jo1.get("duration").getAsInt();
                String amount2 = jo1.get("amount").getAsString();
                textSubPlanAmt2.setText(getString(R.string.price_unit) + " " + amount2);
                textSubPlanDuration2.setText(getString(R.string.for_text) + " " + duration2 + " " + getString(R.string.month));

                JsonObject jo2 = data.get(2).getAsJsonObject();
                int duration3 = jo2.get("duration").getAsInt();
                String amount3 = jo2.get("amount").getAsString();
                textSubPlanAmt3.setText(getString(R.string.price_unit) + " " + amount3);
                textSubPlanDuration3.setText(getString(R.string.for_text) + " " + duration3 + " " + getString(R.string.month));

            } else if (data.size() == 2) {
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.VISIBLE);
                linearPlan3.setVisibility(View.GONE);
                JsonObject jo = data.get(0).getAsJsonObject();
                int duration = jo.get("duration").getAsInt();
                String amount = jo.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount);
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration + " " + getString(R.string.month));

                JsonObject jo1 = data.get(1).getAsJsonObject();
                int duration2 = jo1.get("duration").getAsInt();
                String amount2 = jo1.get("amount").getAsString();
                textSubPlanAmt2.setText(getString(R.string.price_unit) + " " + amount2);
                textSubPlanDuration2.setText(getString(R.string.for_text) + " " + duration2 + " " + getString(R.string.month));

            } else if (data.size() == 1) {
                linearPlan1.setVisibility(View.VISIBLE);
                linearPlan2.setVisibility(View.GONE);
                linearPlan3.setVisibility(View.GONE);
                JsonObject jo = data.get(0).getAsJsonObject();
                int duration = jo.get("duration").getAsInt();
                String amount = jo.get("amount").getAsString();
                textSubPlanAmt1.setText(getString(R.string.price_unit) + " " + amount);
                textSubPlanDuration1.setText(getString(R.string.for_text) + " " + duration + " " + getString(R.string.month));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request name string is passed both to postApi and to callAPI; apiCallback matches
     * responses against that same string. The "page" and "type" values decide which slice and
     * which kind of transactions come back.
     */
    public void callGetAllTransactionsApi(int page, String transValue) {
        try {
            app.setApiCallback( this);
            HashMap<String, Object> hm = apiCalling.getHashMapObject("user_id", userId, "page", page, "type", transValue, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_all_transactions), hm);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_all_transactions));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void callAPIGetMyBalance() {
        app.setApiCallback(this);
        try {
            // Only the user id and language are sent; the result is handled in apiCallback's
            // get_my_balance branch.
            HashMap<String, Object> hm = apiCalling.getHashMapObject("user_id", userId, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_my_balance), hm);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_my_balance));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callGetSubscriptionApi() {
        try {
            app.setApiCallback( this);
            HashMap<String, Object> hm = apiCalling.getHashMapObject("mobile_no", 0, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_store_subscriptions_plans), hm);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_store_subscriptions_plans));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Identifies the device to the logout request by its Firebase token and ANDROID_ID. If reading
     * ANDROID_ID fails, the inner catch keeps it as an empty string and the request still goes
     * out.
     */
    public void callLogoutApi() {
        app.setApiCallback(this);
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            String androidId = "";
            try {
                androidId = Settings.Secure.getString(this.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                CommonMethods.showLogs("Android", "Android ID : " + androidId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, Object> hm = apiCalling.getHashMapObject("user_id", userId, "device_id", androidId, "device_token", token, "device_type", "android", "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.logout), hm);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.logout));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch reads "status". 200 is handled as success, 201 shows the server's message (or,
     * for transactions, the empty state), and other values show a generic toast. Only the logout
     * and notification branches catch exceptions, so a missing key in the other branches throws
     * out of this method.
     */
    @Override
    public void apiCallback(JsonObject jsonObject, String apiName) {
        if (apiName.equals(getString(R.string.logout))) {
            try {
                int status = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();
                if (status == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    // The session is cleared only after a 200 reply. A failed logout request
                    // leaves the user signed in.
                    clearUserSession();
                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(getString(R.string.get_store_subscriptions_plans))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (status == 200) {
                JsonArray data = jsonObject.get("data").getAsJsonArray();
                setSubscriptionData(data);
            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (apiName.equals(getString(R.string.get_all_transactions))) {

            int status = jsonObject.get("status").getAsInt();
            // The value is discarded, but the call still throws if "message" is absent.
            jsonObject.get("message").getAsString();
            // pageNo says which request this response belongs to. Example: with pageNo 0 the new
            // rows replace walletList, and with pageNo 2 they are appended after the rows already
            // shown.
            if (status == 200) {
                List<TransactionModel> tempList = apiCalling.getDataList(jsonObject, "data", TransactionModel.class);
                if (pageNo == 0) {
                    walletList.clear();
                }
                textEmpty.setVisibility(View.GONE);
                walletRecycle.setVisibility(View.VISIBLE);
                walletList.addAll(tempList);
                setTransactionAdapter();
            } else if (pageNo == 0) {
                if (status == 201) {
                    walletList.clear();
                    setTransactionAdapter();
                    textEmpty.setVisibility(View.VISIBLE);
                    walletRecycle.setVisibility(View.GONE);

                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (apiName.equals(getString(R.string.get_my_balance))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();

            if (status == 200) {
                JsonArray data = jsonObject.get("data").getAsJsonArray();
                if (data.size() > 0) {
                    JsonObject jo = data.get(0).getAsJsonObject();
                    // The balance is taken from the first element of "data" and read as a long.
                    // For example, 150 displays as price_unit + " 150". An empty array leaves the
                    // previous text in place.
                    long current_balance = jo.get("current_balance").getAsLong();
                    walletTextPrice.setText(getString(R.string.price_unit) + " " + current_balance);
                }
            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (apiName.equals(getString(R.string.get_unread_notification_count))) {
            try {
                CommonMethods.showLogs(getString(R.string.get_unread_notification_count), jsonObject.toString());
                int status = jsonObject.get("status").getAsInt();
                jsonObject.get("message").getAsString();
                if (status == 200) {
                    // The count arrives as a string and is parsed with Integer.valueOf. A
                    // non-numeric value throws NumberFormatException, which the catch below
                    // absorbs. The value is then stored under "counter" and setCounter is called.
                    int count = Integer.valueOf(jsonObject.get("data").getAsString());
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putInt("counter", count);
                    edit.apply();
                    setCounter();
                } else if (status != 201) {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens TransactionDetail, passing the transaction id as the "transId" extra.
     */
    public void moveToDetail(String id) {
        intent = new Intent(this, TransactionDetail.class);
        intent.putExtra("transId", id);
        startActivity(intent);
    }

    /**
     * Display names come from the filterList array and request values from filterListValues,
     * matched by index, so the two arrays must keep the same length and order.
     */
    public void openFilterDialog() {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(WalletActivity.this);
        View sheetView = getLayoutInflater().inflate(R.layout.popup_filter_transaction, null);
        ImageView filterImageCancel = sheetView.findViewById(R.id.filterImageCancel);
        filterImageCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });
        ListView filterList = sheetView.findViewById(R.id.filterList);

        String[] filterListString = getResources().getStringArray(R.array.filterList);

        final String[] filterListValues = getResources().getStringArray(R.array.filterListValues);

        ArrayList<String> filterNames = new ArrayList<String>(Arrays.asList(filterListString));
        final FilterAdapter adapter = new FilterAdapter(this, filterNames);
        filterList.setAdapter(adapter);
        // Highlights the row chosen last time, or row 0 on first open.
        adapter.setSelectedItem(selectedPosition);
        filterList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBottomSheetDialog.dismiss();
                String queryKey = filterListValues[position];
                // Resetting to 0 makes the response replace the list instead of appending rows
                // from the new filter to the old ones. The old rows go at once, so no scroll asks
                // for their next page meanwhile.
                pageNo = 0;
                walletList.clear();
                setTransactionAdapter();
                // transValue must be set before the call below, which sends it. selectedPosition
                // only affects how the dialog looks the next time it opens.
                transValue = queryKey;
                selectedPosition = position;
                callGetAllTransactionsApi(pageNo, transValue);
            }
        });

        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
    }

    @Override
    protected void getLogoutCallback(boolean isLogout) {
        super.getLogoutCallback(isLogout);
        if (isLogout) {
            callLogoutApi();
        }
    }


    @Override
    protected void onResume() {
        // Runs on every return to the foreground, so the notification count is fetched each time,
        // while balance, plans and transactions load only once in initAction. Passing this sends
        // the count reply to apiCallback's notification branch.
        super.onResume();
        setCurrentScreen(WALLET);
        setUpFooter(WALLET);
        setHeaderText(getString(R.string.wallet));
        showFooter(true);
        callApiGetNotificationCount(this,restAPI);
    }

    @Override
    protected boolean useDrawerToggle() {
        return true;
    }
}
