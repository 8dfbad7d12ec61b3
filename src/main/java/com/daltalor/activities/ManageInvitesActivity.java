/*
 * Loads the user's referral invites page by page into a RecyclerView and switches to an
 * empty-state text when there are none. initAction requests page 0, and the endless scroll
 * listener asks for later pages through customLoadMoreDataFromApi, which stores the page in pageNo
 * before sending. apiCallback reads pageNo to decide whether a reply replaces the list (page 0) or
 * is appended to it. So pageNo must still hold the page of the reply being handled. The screen
 * reuses the notification layout with its own empty message.
 */
package com.daltalor.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltalor.R;
import com.daltalor.adapters.ManageInvitesAdapter;
import com.daltalor.helper.EndlessRecyclerViewScrollListener;
import com.daltalor.models.InviteModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class ManageInvitesActivity extends BaseActivity implements APICallback {
    private RecyclerView mRecyclerView;
    private TextView textEmpty;
    private ManageInvitesAdapter adapter;
    private List<InviteModel> invitesList;
    private RestAPI restAPI;
    /**
     * Page number of the latest request. Its default of 0 makes the first load replace the list.
     */
    private int pageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        init();
        initAction();
    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        mRecyclerView = findViewById(R.id.notificationRecycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        textEmpty = findViewById(R.id.textEmpty);
        textEmpty.setText(getString(R.string.no_invites_found));
        // The listener calls onLoadMore as scrolling nears the end of the list and passes its own
        // page number and item count.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                customLoadMoreDataFromApi(page, totalItemsCount);
            }
        });
        invitesList = new ArrayList<>();
    }

    private void initAction() {
        callAPIManageInvite(pageNo);
    }

    /**
     * offset is the listener's page number. It is stored before the request so that apiCallback
     * sees the right page.
     */
    private void customLoadMoreDataFromApi(int offset, int totalItemsCount) {
        try {
            pageNo = offset;
            callAPIManageInvite(pageNo);
            CommonMethods.showLogs("get total counts", " get total counts  " + offset + "  " + totalItemsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setInviteAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ManageInvitesAdapter(this, invitesList);
            mRecyclerView.setAdapter(adapter);
        }
    }

    public void callAPIManageInvite(int currentPage) {
        app.setApiCallback(this);
        try {
            // The request body holds the inherited userId and language fields plus the requested
            // page.
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject("user_id", userId, "page", currentPage, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_my_referal_list), hashMap);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_my_referal_list));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject response, String tag) {
        // The callback is shared, so only replies tagged with this endpoint are handled here.
        if (tag.equals(getString(R.string.get_my_referal_list))) {
            try {
                int status = response.get("status").getAsInt();
                String msg = response.get("message").getAsString();
                if (status == 200) {
                    List<InviteModel> dataList = apiCalling.getDataList(response, "data", InviteModel.class);
                    // Clearing only on page 0 lets a fresh load replace old rows while later pages
                    // append. For example, page 0 with 10 items gives 10 rows, and page 1 with 10
                    // more gives 20.
                    if (pageNo == 0) {
                        invitesList.clear();
                    }
                    // Any 200 reply shows the list and hides the empty text, even if its data
                    // array is empty.
                    textEmpty.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    invitesList.addAll(dataList);
                    setInviteAdapter();
                } else if (status == 201) {
                    if (pageNo == 0) {
                        invitesList.clear();
                        setInviteAdapter();
                        textEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // Any other status gets a generic toast, and parse errors are caught and only
                    // logged.
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showFooter(false);
        setHeaderText(getString(R.string.manage_invites));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the default back handling closes the screen.
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }
}
