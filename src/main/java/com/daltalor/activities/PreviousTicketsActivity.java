/*
 * Shows the user's past support tickets in pages, grouped under date headers, and opens the
 * details screen for a tapped ticket. Page 0 is requested from onCreate, and the endless scroll
 * listener asks for later pages as the user nears the end, storing the page in pageNo. apiCallback
 * reads pageNo to decide between replacing the list (page 0) and appending to it. The section
 * decoration and the adapter hold the same previousList instance, so the list is only ever cleared
 * or extended.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WVDateLib;
import com.daltalor.R;
import com.daltalor.adapters.PreviousTicketAdapter;
import com.daltalor.helper.EndlessRecyclerViewScrollListener;
import com.daltalor.helper.RecyclerSectionItemDecoration;
import com.daltalor.models.TicketModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class PreviousTicketsActivity extends BaseActivity implements APICallback {

    private RecyclerView previousRecycle;
    private List<TicketModel> previousList;
    private PreviousTicketAdapter adapter;
    private TextView textEmpty;
    private RestAPI restAPI;
    /**
     * Page of the most recent request; as an int field it starts at 0. The reply handler uses it
     * to choose between replacing and appending.
     */
    private int pageNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the notification screen layout; its list and empty-text views are found by their
        // ids below.
        setContentView(R.layout.activity_notification);
        init();
        initAction();
    }

    private void init() {

        restAPI = APICalling.webServiceInterface();
        previousRecycle = findViewById(R.id.notificationRecycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        previousRecycle.setLayoutManager(layoutManager);

        textEmpty = findViewById(R.id.textEmpty);
        textEmpty.setText(getString(R.string.no_previous_tickets));

        // onLoadMore supplies the next page number, and customLoadMoreDataFromApi records it in
        // pageNo before sending the request.
        previousRecycle.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                customLoadMoreDataFromApi(page, totalItemsCount);
            }
        });

        // Must exist before the decoration below is built, because getSectionCallback keeps this
        // reference. If the field were reassigned later, the headers would still read the old
        // list.
        previousList = new ArrayList<>();

        RecyclerSectionItemDecoration sectionItemDecoration =
                new RecyclerSectionItemDecoration(getResources().getDimensionPixelSize(R.dimen._40sdp),
                        true, getSectionCallback(previousList));
        previousRecycle.addItemDecoration(sectionItemDecoration);

    }

    private void initAction() {
        callAPITickets(pageNo);
    }

    /**
     * Row 0 always starts a section, and any other row starts one when its local creation date
     * differs from the row above. Example: dates day1, day1, day2 give headers above rows 0 and 2.
     */
    private RecyclerSectionItemDecoration.SectionCallback getSectionCallback(List<TicketModel> tickets) {
        return new RecyclerSectionItemDecoration.SectionCallback() {

            @Override
            public boolean isSection(int position) {
                return position == 0
                        || !WVDateLib.localDate(tickets.get(position).getDateOfCreation())
                        .equals(WVDateLib.localDate(tickets.get(position - 1)
                                .getDateOfCreation()));
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                return WVDateLib.localDate(tickets.get(position).getDateOfCreation());
            }
        };
    }

    private void customLoadMoreDataFromApi(int page, int totalItemsCount) {

        try {
            // pageNo is set before the request because the reply handler reads it to know whether
            // this was page 0.
            pageNo = page;
            callAPITickets(pageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setTicketsAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PreviousTicketAdapter(this, previousList);
            previousRecycle.setAdapter(adapter);
        }
    }


    /**
     * The page is sent as given, together with the inherited userId and language.
     */
    public void callAPITickets(int page) {

        app.setApiCallback(this);
        try {

            HashMap<String, Object> inputMap = apiCalling.getHashMapObject("user_id", userId, "page", page, "lang", language);

            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_tickets), inputMap);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_tickets));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void apiCallback(JsonObject jsonObject, String apiName) {

        if (apiName.equals(getString(R.string.get_tickets))) {
            try {

                int status = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();

                if (status == 200) {

                    List<TicketModel> ticketModels = apiCalling.getDataList(jsonObject, "data", TicketModel.class);

                    // Page 0 replaces the list, and any later page is added after the rows already
                    // shown.
                    if (pageNo == 0) {
                        previousList.clear();
                    }
                    textEmpty.setVisibility(View.GONE);
                    previousRecycle.setVisibility(View.VISIBLE);
                    previousList.addAll(ticketModels);
                    setTicketsAdapter();


                } else if (pageNo == 0) {

                    // A non-200 reply only changes the screen for page 0. For a later page the
                    // rows already loaded stay and nothing is shown.
                    textEmpty.setVisibility(View.VISIBLE);
                    previousRecycle.setVisibility(View.GONE);

                    if (status == 201) {
                        textEmpty.setVisibility(View.VISIBLE);
                        previousRecycle.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception e) {
                // A missing status or message field, or a failure while parsing the data, ends up
                // here and leaves the screen as it was.
                e.printStackTrace();
            }


        }

    }


    /**
     * The ticket model goes in the "detail" extra, which PreviousTicketDetailsActivity reads in
     * getIntentValues.
     */
    public void moveToDetail(TicketModel ticketModel) {
        Intent intent = new Intent(this, PreviousTicketDetailsActivity.class);
        intent.putExtra("detail", ticketModel);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only sets the title and hides the footer. Unlike the pending payments list, nothing is
        // reloaded on resume.
        setHeaderText(getString(R.string.previous_tickets));
        showFooter(false);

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
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }
}
