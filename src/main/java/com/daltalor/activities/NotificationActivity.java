/*
 * Shows the user's notifications as a paged, endlessly scrolling list grouped under date headers.
 * The scroll listener requests page numbers, apiCallback merges each reply into notificationList
 * and removes duplicates, and the adapter and the section decoration both read that same list
 * instance. pageNo is the state shared by these parts: a reply for page 0 replaces the list and
 * may show the empty view, while later pages only append. The same callback also handles the
 * logout reply and the unread-count reply, and the latter resets the stored "counter" value to 0.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WVDateLib;
import com.daltalor.R;
import com.daltalor.adapters.NotificationAdapter;
import com.daltalor.helper.EndlessRecyclerViewScrollListener;
import com.daltalor.helper.RecyclerSectionItemDecoration;
import com.daltalor.models.NotificationModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class NotificationActivity extends BaseActivity implements APICallback {

    private List<NotificationModel> notificationList;
    private RecyclerView notificationRecycle;
    private RestAPI restAPI;
    private NotificationAdapter adapter;
    private TextView textEmpty;
    private Intent intent;
    /**
     * The page most recently requested; apiCallback reads it to decide between replacing and
     * appending, and whether a failure affects the empty view.
     */
    private int pageNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
    }

    @Override
    protected boolean useDrawerToggle() {
        return true;
    }

    private void init() {
        restAPI = APICalling.webServiceInterface();

        notificationRecycle = findViewById(R.id.notificationRecycle);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        notificationRecycle.setLayoutManager(mLayoutManager);

        textEmpty = findViewById(R.id.textEmpty);
        textEmpty.setText(getString(R.string.no_notification_found));

        notificationList = new ArrayList<>();

        // The listener calls onLoadMore with the next page number as the user scrolls toward the
        // end of the list.
        notificationRecycle.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                customLoadMoreDataFromApi(page, totalItemsCount);
            }
        });

        // The decoration is given notificationList itself. The list is only cleared and refilled,
        // never reassigned, so headers stay in step with the adapter.
        RecyclerSectionItemDecoration sectionItemDecoration =
                new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(R.dimen._40sdp),
                        true,
                        getSectionCallback(notificationList));
        notificationRecycle.addItemDecoration(sectionItemDecoration);
    }

    private RecyclerSectionItemDecoration.SectionCallback getSectionCallback(final List<NotificationModel> notifications) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                // A header starts at position 0 and at every item whose local send date differs
                // from the item before it. For example, dates d1, d1, d2 put headers at positions
                // 0 and 2.
                return position == 0
                        || !WVDateLib.localDate(notifications.get(position).getSendOn()).equals(
                        WVDateLib.localDate(notifications.get(position - 1).getSendOn()));
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                return WVDateLib.localDate(notifications.get(position).getSendOn());
            }
        };
    }

    private void customLoadMoreDataFromApi(int page, int totalItemsCount) {
        try {
            // pageNo is set before the request so the reply is interpreted against the page that
            // was asked for.
            pageNo = page;
            callAPIGetNotifications(pageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAction() {
        pageNo = 0;
        callAPIGetNotifications(pageNo);
    }

    private void setNotificationAdapter() {
        // The adapter is created once, bound to notificationList; after that, only a refresh is
        // needed because the list is changed in place.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NotificationAdapter(this, notificationList);
            notificationRecycle.setAdapter(adapter);
        }
    }

    public void checkPendingPayment() {
        intent = new Intent(this, PendingPayment.class);
        startActivity(intent);
    }

    //API Calling
    private void callAPIGetNotifications(int page) {
        app.setApiCallback(this);
        try {
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject(
                    "page", page,
                    "user_id", userId,
                    "lang", language
            );
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_notifications), hashMap);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.get_notifications));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callLogoutApi() {
        app.setApiCallback(this);
        try {
            // The logout request carries the push token and the device's ANDROID_ID. If reading
            // the ID throws, deviceId keeps its initial value and the request is still sent.
            String deviceToken = FirebaseInstanceId.getInstance().getToken();
            String deviceId = "";
            try {
                deviceId = Settings.Secure.getString(
                        getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                CommonMethods.showLogs("Android", "Android ID : " + deviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject(
                    "user_id", userId,
                    "device_id", deviceId,
                    "device_token", deviceToken,
                    "device_type", "android",
                    "lang", language
            );
            Call<JsonElement> call = restAPI.postApi(getString(R.string.logout), hashMap);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.logout));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first occurrence of each item and preserves order, using NotificationModel's
     * equals through contains. For example, [a, b, a] becomes [a, b]. Each contains check scans
     * temp, so the cost grows quadratically with list size.
     */
    public List<NotificationModel> removeDuplicates(List<NotificationModel> list) {

        List<NotificationModel> temp = new ArrayList<>();
        for (NotificationModel notificationModel : list) {
            if (!temp.contains(notificationModel)) {
                temp.add(notificationModel);
            }
        }
        return temp;
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String apiName) {

        if (apiName.equals(getString(R.string.get_notifications))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();

            if (status == 200) {
                List<NotificationModel> data = apiCalling.getDataList(jsonObject, "data", NotificationModel.class);
                // Page 0 is a fresh load, so earlier items are dropped before the new ones are
                // added.
                if (pageNo == 0) {
                    notificationList.clear();
                }

                textEmpty.setVisibility(View.GONE);
                notificationRecycle.setVisibility(View.VISIBLE);
                notificationList.addAll(data);
                // Deduplication runs over the whole merged list, so an item returned on two pages
                // appears only once. The result is copied back into the same list rather than
                // assigned, keeping the adapter and decoration references valid.
                List<NotificationModel> listData = removeDuplicates(notificationList);
                notificationList.clear();
                notificationList.addAll(listData);
                setNotificationAdapter();
            } else {
                // Failures on later pages are ignored and the list keeps its items. On page 0,
                // status 201 switches to the empty view, and any other status shows a toast.
                if (pageNo == 0) {
                    if (status == 201) {
                        textEmpty.setVisibility(View.VISIBLE);
                        notificationRecycle.setVisibility(View.GONE);
                        notificationList.clear();
                        setNotificationAdapter();
                    } else
                        CommonMethods.showToast(app, getString(R.string.server_not_response));
                }
            }
        } else if (apiName.equals(getString(R.string.logout))) {
            try {
                int status = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();
                if (status == 200) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                    // Only a 200 reply clears the local session; other replies just show a
                    // message.
                    clearUserSession();
                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiName.equals(getString(R.string.get_unread_notification_count))) {
            try {
                CommonMethods.showLogs(getString(R.string.get_unread_notification_count), jsonObject.toString());
                int status = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();
                if (status == 200) {
                    int count = Integer.valueOf(jsonObject.get("data").getAsString());
                    // Opening this screen treats notifications as seen, so the stored counter is
                    // set to 0 and the badge is refreshed.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("counter", 0);
                    editor.apply();
                    setCounter();
                } else if (status == 201) {
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void getLogoutCallback(boolean isLogout) {
        super.getLogoutCallback(isLogout);
        // BaseActivity reports the outcome of its logout prompt here, and the server logout is
        // requested only when the user confirmed.
        if (isLogout)
            callLogoutApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentScreen(NOTIFICATION);
        setUpFooter(NOTIFICATION);
        showFooter(true);
        setHeaderText(getString(R.string.notifications));

        // The count reply arrives in apiCallback under get_unread_notification_count, because this
        // activity is passed as the receiver.
        callApiGetNotificationCount(this, restAPI);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("counter", 0);
        editor.apply();
        setCounter();
    }

    @Override
    protected void reloadNotificationList() {
        super.reloadNotificationList();
        // Resetting to page 0 makes the reply replace the list instead of appending to it.
        pageNo = 0;
        callAPIGetNotifications(pageNo);
    }
}
