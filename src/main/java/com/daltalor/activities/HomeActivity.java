/*
 * Runs the home screen. onCreate binds the views, fills the greeting from the cached name with a
 * zero balance, and requests announcements, subscription state and balance. onResume requests the
 * profile and the unread-notification count each time the screen comes back to the front. Every
 * request makes this activity the callback on app and tags the call with a string resource name,
 * which apiCallback compares to pick a handler. Handlers act on the response status: 200 updates
 * views and preferences, 201 usually shows the server message, and other codes show a generic
 * error. The announcements response builds a pager that a Timer advances every three seconds until
 * onDestroy.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltalor.R;
import com.daltalor.adapters.AnnouncementPagerAdapter;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/**
 * Home screen: greeting, wallet balance, subscription banner and an auto-scrolling announcement
 * pager. Every request here registers this activity as the callback, and each response is routed
 * in apiCallback by its apiName.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, APICallback {

    /**
     * Retrofit interface that builds every POST call here; init sets it before any request is
     * made.
     */
    private RestAPI restAPI;
    private SharedPreferences sharedPreferences;
    /**
     * Reused by onClick for whichever screen is opened.
     */
    private Intent intent;
    private Button btnSubscribe, btnWithdraw;
    private TextView usernameTxt, walletAmountTxt, subscribeText, textNoAnnouncement, textSubscribeAmt;
    /**
     * Read from preferences in init and sent as mobile_no with the announcements request; it is an
     * empty string if nothing was stored.
     */
    private String mobileno;
    private LinearLayout llSubscribe;
    /**
     * Tinted with the button colour only when the subscription handler finds an active plan on a
     * verified account.
     */
    private ImageView downArrow;


    private ViewPager mViewPager2;
    /**
     * Index of the next page the auto-scroll shows, not the page currently on screen.
     */
    private int currentPageAnnounce = 0;
    private Timer swipeTimer;
    /**
     * Set from the size of the announcements data array each time the pager is rebuilt.
     */
    private int NUM_PAGES_ANNOUNCE = 0;
    private CirclePageIndicator mCircleIndicator;
    /**
     * Data array from the announcements response, handed to the pager adapter.
     */
    private JsonArray sliderImageList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // init must run first because initAction writes to the views and uses restAPI and
        // mobileno, which init sets.
        init();
        initAction();
    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        textSubscribeAmt = findViewById(R.id.homeTextSubscribeAmt);
        btnSubscribe = findViewById(R.id.subscribe_btn);
        btnSubscribe.setOnClickListener(this);
        btnWithdraw = findViewById(R.id.withdraw_btn);
        btnWithdraw.setOnClickListener(this);
        llSubscribe = findViewById(R.id.llSubcriptionBg);
        llSubscribe.setOnClickListener(this);

        downArrow = findViewById(R.id.imageDownwordArrow);

        usernameTxt = findViewById(R.id.username);
        subscribeText = findViewById(R.id.subscribeText);
        walletAmountTxt = findViewById(R.id.wallet_amount);
        textNoAnnouncement = findViewById(R.id.homeTextNoAnnouncement);
        // The same private preferences instance later receives userdata, isSubScribe and counter.
        sharedPreferences = getSharedPreferences(getString(R.string.app_folder), MODE_PRIVATE);
        mobileno = sharedPreferences.getString("mobileno", "");
        mViewPager2 = findViewById(R.id.viewpager2);


    }

    private void initAction() {
        try {
            // Strips literal double quotes, so a stored name like "Sam" with quotes becomes Sam.
            firstname = firstname.replace("\"", "");
            lastname = lastname.replace("\"", "");
            usernameTxt.setText(getString(R.string.hello) + " " + firstname + " " + lastname);
            walletAmountTxt.setText(getString(R.string.price_unit) + " " + getString(R.string.zero));
            // For an unverified account the banner shows the not_verified text without a subscribe
            // button; the subscription response may still change the banner later.
            if (isVerified.equals("0")) {
                llSubscribe.setVisibility(View.VISIBLE);
                subscribeText.setText(getString(R.string.not_verified));
                btnSubscribe.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // An exception while filling the greeting is only printed, so the three requests below
            // are still sent.
            e.printStackTrace();
        }
        // The three requests go out back to back on the same callback, and their responses may
        // arrive in any order; each is routed by its tag, not by arrival.
        callAPIGetAnnounceMent();
        callAPICheckSubPlan();
        callAPIGetMyBalance();

    }



    @Override
    public void onClick(View v) {
        // Clicks on llSubscribe reach this listener too, but no case matches its id, so they do
        // nothing.
        switch (v.getId()) {
            case R.id.subscribe_btn:
                intent = new Intent(HomeActivity.this, RechargeCenter.class);
                startActivity(intent);
                break;
            case R.id.withdraw_btn:
                // Withdraw opens RechargeCenter only after the subscription handler has set
                // isSubscriptionActive to true; otherwise the tap is ignored.
                if (isSubscriptionActive) {
                    intent = new Intent(HomeActivity.this, RechargeCenter.class);
                    startActivity(intent);
                }
                break;
        }
    }

    // ******* API Fetch User Details  *******
    public void callAPIGetUser() {
        // Re-registers this activity as the callback before each request, because the shared app
        // object holds one callback at a time.
        app.setApiCallback(this);
        try {
            // getHashMapObject is called with alternating key and value arguments that become the
            // POST body.
            HashMap<String, Object> mapObject = apiCalling.getHashMapObject(
                    "user_id", userId,
                    "lang", language);
            // The same resource string names the endpoint and is also the tag that apiCallback
            // matches.
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_store_profile), mapObject);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_store_profile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // ****************  API Call to Get Announcements **************

    public void callAPIGetAnnounceMent() {
        app.setApiCallback(this);
        try {
            // Unlike the other requests, announcements are keyed by mobile number rather than user
            // id.
            HashMap<String, Object> mapObject = apiCalling.getHashMapObject(
                    "mobile_no", mobileno,
                    "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_announcements), mapObject);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_announcements));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //****************  API:: Get My Balance **************

    public void callAPIGetMyBalance() {
        app.setApiCallback(this);
        try {
            HashMap<String, Object> mapObject = apiCalling.getHashMapObject(
                    "user_id", userId,
                    "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_my_balance), mapObject);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_my_balance));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //>*************** API:: Check Subscription Plan *************************************

    public void callAPICheckSubPlan() {
        app.setApiCallback(this);
        try {
            HashMap<String, Object> mapObject = apiCalling.getHashMapObject(
                    "user_id", userId,
                    "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.check_my_subscription_plan), mapObject);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.check_my_subscription_plan));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //>************** API:: Logout *************************************

    public void callLogoutApi() {
        app.setApiCallback(this);
        try {
            // The push token is sent so the server can tie the logout to this device.
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            // Defaults to an empty string, so the logout request is still sent if the ANDROID_ID
            // lookup throws.
            String android_id = "";
            try {
                android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            HashMap<String, Object> mapObject = apiCalling.getHashMapObject(
                    "user_id", userId,
                    "device_id", android_id,
                    "device_token", deviceToken,
                    "device_type", "android",
                    "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.logout), mapObject);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.logout));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // *********************************************************************
    @Override
    public void apiCallback(JsonObject response, String apiName) {
        // *******  API::  Fetch User Details   *******
        if (apiName.equals(getString(R.string.get_store_profile))) {
            try {
                // A missing status or message field throws and is caught at the bottom, leaving
                // the screen unchanged.
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                if (status == 200) {
                    JsonArray dataArray = response.get("data").getAsJsonArray();
                    // An empty data array leaves the greeting and balance unchanged.
                    if (dataArray.size() > 0) {
                        JsonObject dataObject = dataArray.get(0).getAsJsonObject();
                        String fname = dataObject.get("fname").getAsString();
                        String lname = dataObject.get("lname").getAsString();
                        String fname_arb = dataObject.get("fname_arb").getAsString();
                        String lname_arb = dataObject.get("lname_arb").getAsString();
                        long current_balance = dataObject.get("current_balance").getAsLong();
                        // Overwrites the verification flag that initAction and the subscription
                        // handler read.
                        isVerified = dataObject.get("is_verified").getAsString();

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The whole first data object is cached as JSON text under the userdata
                        // key.
                        editor.putString("userdata", dataObject.toString());
                        editor.apply();

                        //********** Set user Name and Amount ****************
                        try {
                            // English prefers the fname and lname pair and falls back to the
                            // Arabic pair; other languages reverse the order. For example, English
                            // with fname "Ali" and lname empty uses fname_arb and lname_arb if
                            // both are non-empty, and otherwise leaves the greeting as it was.
                            if (language.equals(getString(R.string.key_english))) {
                                if (fname != null && fname.length() > 0 && lname != null && lname.length() > 0) {
                                    usernameTxt.setText(getString(R.string.hello) + " " + fname + " " + lname);
                                } else if (fname_arb != null && fname_arb.length() > 0 && lname_arb != null && lname_arb.length() > 0) {
                                    usernameTxt.setText(getString(R.string.hello) + " " + fname_arb + " " + lname_arb);
                                }
                            } else {
                                if (fname_arb != null && fname_arb.length() > 0 && lname_arb != null && lname_arb.length() > 0) {
                                    usernameTxt.setText(getString(R.string.hello) + " " + fname_arb + " " + lname_arb);
                                } else if (fname != null && fname.length() > 0 && lname != null && lname.length() > 0) {
                                    usernameTxt.setText(getString(R.string.hello) + " " + fname + " " + lname);
                                }
                            }
                            // The profile balance and the separate balance request both write this
                            // label, so whichever response is handled last is shown.
                            walletAmountTxt.setText(getString(R.string.price_unit) + " " + current_balance);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(getString(R.string.get_announcements))) {
            try {
                CommonMethods.showLogs(getString(R.string.announcement), response.toString());
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                if (status == 200) {
                    // Any 200 response replaces the list and rebuilds the pager, and the
                    // no-announcements text is hidden even if the array is empty.
                    sliderImageList = response.get("data").getAsJsonArray();
                    textNoAnnouncement.setVisibility(View.GONE);
                    setPagerAdapter();
                } else if (status != 201)
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(getString(R.string.get_my_balance))) {
            try {
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                if (status == 200) {
                    JsonArray dataArray = response.get("data").getAsJsonArray();
                    if (dataArray.size() > 0) {
                        try {
                            // Both fields are read before either label is set, so a missing
                            // monthly_earn leaves both labels unchanged.
                            JsonObject dataObject = dataArray.get(0).getAsJsonObject();
                            long current_balance = dataObject.get("current_balance").getAsLong();
                            long monthly_earn = dataObject.get("monthly_earn").getAsLong();

                            walletAmountTxt.setText(getString(R.string.price_unit) + " " + current_balance);
                            // Shows the monthly earning after the total_payment_rec_amt prefix,
                            // for example the prefix followed by 1500.
                            textSubscribeAmt.setText(getResources().getString(R.string.total_payment_rec_amt) + " " + monthly_earn);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(getString(R.string.logout))) {
            try {
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                if (status == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    // The session is cleared only on a 200 response; 201 just shows the server
                    // message.
                    clearUserSession();
                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(getString(R.string.check_my_subscription_plan))) {
            try {
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                if (status == 200) {
                    JsonArray dataArray = response.get("data").getAsJsonArray();
                    if (dataArray.size() > 0) {
                        JsonObject dataObject = dataArray.get(0).getAsJsonObject();
                        String isActivePlan = dataObject.get("is_active").getAsString();
                        // Both flags are compared as strings. "1" and "1" means active, so the
                        // banner is hidden, the arrow is tinted and the withdraw button gets the
                        // normal background.
                        if (isActivePlan.equals("1") && isVerified.equals("1")) {
                            isSubscriptionActive = true;
                            llSubscribe.setVisibility(View.GONE);
                            downArrow.setColorFilter(ContextCompat.getColor(this, R.color.btn_bg));
                            btnWithdraw.setBackground(CommonMethods.getDrawableWrapper(this, R.drawable.rounded_btn));

                        } else if (isActivePlan.equals("0") && isVerified.equals("1")) {
                            isSubscriptionActive = false;
                            llSubscribe.setVisibility(View.VISIBLE);
                            btnSubscribe.setVisibility(View.VISIBLE);
                            subscribeText.setText(getString(R.string.you_need_subscription));
                            btnWithdraw.setBackground(CommonMethods.getDrawableWrapper(this, R.drawable.disable_button_round));
                        } else {
                            isSubscriptionActive = false;
                            btnSubscribe.setVisibility(View.GONE);
                            llSubscribe.setVisibility(View.VISIBLE);
                            btnWithdraw.setBackground(CommonMethods.getDrawableWrapper(this, R.drawable.disable_button_round));
                        }
                        // Stored under isSubScribe only when the data array is non-empty; an empty
                        // array keeps the earlier value of isSubscriptionActive.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isSubScribe", isSubscriptionActive);
                        editor.apply();
                    }
                } else if (status == 201) {
                    // Status 201 is treated as having no plan, and the stored flag is cleared the
                    // same way.
                    isSubscriptionActive = false;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("isSubScribe", isSubscriptionActive);
                    editor.apply();
                    llSubscribe.setVisibility(View.VISIBLE);
                    btnWithdraw.setBackground(CommonMethods.getDrawableWrapper(this, R.drawable.disable_button_round));
                } else
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(getString(R.string.get_unread_notification_count))) {
            try {
                CommonMethods.showLogs(getString(R.string.get_unread_notification_count), response.toString());
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                if (status == 200) {
                    // The count arrives as a string; a non-numeric value throws
                    // NumberFormatException, which the catch below prints.
                    int counter = Integer.valueOf(response.get("data").getAsString());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("counter", counter);
                    editor.apply();
                    // Called after the count is stored under counter.
                    setCounter();
                } else if (status != 201)
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void setPagerAdapter() {
        try {
            // A new adapter replaces the old one each time announcements load.
            mViewPager2.setAdapter(new AnnouncementPagerAdapter(this, sliderImageList));

            mCircleIndicator = findViewById(R.id.indicator2);
            mCircleIndicator.setViewPager(mViewPager2);
            final float density = getResources().getDisplayMetrics().density;
            // The indicator radius is 4 dp converted to pixels; at density 2.0 that is 8 px.
            mCircleIndicator.setRadius(4 * density);
            NUM_PAGES_ANNOUNCE = sliderImageList.size();

            // Auto start animation for Announcements
            final Handler handler = new Handler();
            // Shows currentPageAnnounce, then increments it, and wraps to 0 when it reaches the
            // page count. With 3 pages the ticks show 0, 1 and 2, then the next tick sees 3 and
            // shows page 0.
            final Runnable update = new Runnable() {
                public void run() {
                    if (currentPageAnnounce == NUM_PAGES_ANNOUNCE) {
                        currentPageAnnounce = 0;
                    }
                    mViewPager2.setCurrentItem(currentPageAnnounce++, true);
                }
            };
            // The TimerTask runs on the Timer's own thread. The page change is therefore posted
            // through the handler, which runs it on the looper of the thread that created it. A
            // timer from an earlier load is stopped first, and onDestroy stops the last one.
            if (swipeTimer != null) {
                swipeTimer.cancel();
            }
            swipeTimer = new Timer();
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(update);

                }
            }, 3000L, 3000L);
            // Page-change events are received through the indicator, which was bound to the pager
            // above.
            mCircleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                    // Keeps the counter on the page after the one shown, including after a manual
                    // swipe, so auto-scroll continues from there.
                    currentPageAnnounce = pos + 1;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    @Override
    protected void getLogoutCallback(boolean isLogout) {
        super.getLogoutCallback(isLogout);
        if (isLogout) {
            callLogoutApi(); // call API
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the home tab in the header and footer each time the screen returns to the front.
        setCurrentScreen(HOME);
        setHeaderText(getResources().getString(R.string.home));
        setUpFooter(HOME);
        showFooter(true);
        // Re-requested on every resume, so the greeting, verification flag and balance refresh
        // after returning from other screens.
        callAPIGetUser();
        callApiGetNotificationCount(this, restAPI);
    }

    @Override
    protected boolean useDrawerToggle() {
        // Returns true to the base class hook for the drawer toggle.
        return true;
    }
}
