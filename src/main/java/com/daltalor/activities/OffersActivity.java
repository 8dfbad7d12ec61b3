/*
 * Shows a paged, endlessly scrolling list of offers filtered by a search keyword and a location.
 * The location starts as the lat/lng values from BaseActivity and can be replaced by a place
 * chosen in the full-screen Places autocomplete, which opens when the locality field is tapped.
 * Every request built by callAPIGetOffers sends the current page, coordinates and keyword.
 * apiCallback replaces the list for page 0 and appends for later pages, using the shared pageNo.
 */
package com.daltalor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.daltalor.R;
import com.daltalor.adapters.OfferAdapter;
import com.daltalor.helper.EndlessRecyclerViewScrollListener;
import com.daltalor.models.OfferModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class OffersActivity extends BaseActivity implements APICallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private String TAG = "OffersActivity";
    private RecyclerView mRecyclerView;
    private ArrayList<OfferModel> offersList;
    private RestAPI restAPI;
    private OfferAdapter adapter;
    private RadioGroup radioGroup;
    private RadioButton radioAll, radioLocality;
    private EditText editSearch;
    private AutoCompleteTextView mAutocompleteTextView;
    private TextView textEmpty;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Coordinates sent with every offer request: first the base location, then the picked place,
     * and back to the base location when "All" is chosen.
     */
    private double latitude, longitude;
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));
    private static final int GOOGLE_API_CLIENT_ID = 0;
    /**
     * The last requested page; apiCallback reads it to choose between replacing and appending.
     */
    private int pageNo = 0;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        init();
        initAction();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void init() {
        restAPI = APICalling.webServiceInterface();
        mRecyclerView = findViewById(R.id.rvOffers);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(OffersActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        offersList = new ArrayList<>();
        textEmpty = findViewById(R.id.textEmpty);
        textEmpty.setText(getString(R.string.no_offers_found));
        radioGroup = findViewById(R.id.offerRadioGrp);
        radioAll = findViewById(R.id.offerRadioAll);
        radioLocality = findViewById(R.id.offerRadioLocality);
        editSearch = findViewById(R.id.editTextSearch);

        mAutocompleteTextView = findViewById(R.id.offerEditSearchLocality);
        // Suggestions would start after three typed characters, but a tap opens the place picker
        // instead.
        mAutocompleteTextView.setThreshold(3);

        mAutocompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is matched again in onActivityResult.
                openPlacePicker(1);
            }
        });

        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                customLoadMoreDataFromApi(page, totalItemsCount);
            }
        });

    }

    private void openPlacePicker(int requestCode) {
        // LAT_LNG must stay in this field list, because onActivityResult reads the coordinates
        // from the returned Place.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, requestCode);
    }


    private void initAction() {

        // The search starts from the base location until a place is picked.
        latitude = lat;
        longitude = lng;

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "All" restores the base coordinates and reloads from page 0. "Locality" only
                // clears and focuses the place field, and the coordinates change once a place is
                // returned.
                if (checkedId == R.id.offerRadioAll) {
                    latitude = lat;
                    longitude = lng;
                    pageNo = 0;
                    callAPIGetOffers(pageNo);
                } else if (checkedId == R.id.offerRadioLocality) {
                    mAutocompleteTextView.setText("");
                    mAutocompleteTextView.getParent().requestChildFocus(mAutocompleteTextView, mAutocompleteTextView);
                    mAutocompleteTextView.requestFocus();
                }
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // A search runs on any key event or on the Done action. Returning false leaves
                // default editor handling in place.
                if ((keyEvent != null) || (id == EditorInfo.IME_ACTION_DONE)) {
                    keyword = editSearch.getText().toString().trim();
                    pageNo = 0;
                    callAPIGetOffers(pageNo);
                }
                return false;
            }
        });

        // This is the first load, and pageNo is still 0.
        callAPIGetOffers(pageNo);
    }

    private void customLoadMoreDataFromApi(int page, int totalItemsCount) {

        try {
            pageNo = page;
            callAPIGetOffers(pageNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOfferAdapter() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new OfferAdapter(OffersActivity.this, offersList);
            mRecyclerView.setAdapter(adapter);
        }
    }

    //API Calling
    private void callAPIGetOffers(int page) {
        // The keyword is re-read on every request, including scroll pages, so later pages use the
        // text currently in the field.
        keyword = editSearch.getText().toString().trim();
        app.setApiCallback(this);
        try {
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject(
                    "page", page,
                    "lat", latitude,
                    "lng", longitude,
                    "keyword", keyword,
                    "lang", language
            );
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_offers), hashMap);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.get_offers));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String apiName) {

        if (apiName.equals(getString(R.string.get_offers))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();

            if (status == 200) {
                List<OfferModel> data = apiCalling.getDataList(jsonObject, "data", OfferModel.class);
                // Page 0 starts a new result set, so earlier offers are dropped before adding.
                if (pageNo == 0) {
                    offersList.clear();
                }
                offersList.addAll(data);
                textEmpty.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                setOfferAdapter();
            } else {
                // Failures on later pages keep the current list. On page 0, status 201 empties the
                // list and shows the empty view, and any other status shows a toast.
                if (pageNo == 0) {
                    if (status == 201) {
                        offersList.clear();
                        setOfferAdapter();
                        textEmpty.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else
                        CommonMethods.showToast(app, getString(R.string.server_not_response));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.offers));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the place-picker result is handled. The new coordinates are used by the next offer
        // request, such as a keyword search or a scroll page.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);

                CommonMethods.showLogs(TAG, "  " + place.getLatLng());
                mAutocompleteTextView.setText(place.getName());
                // LAT_LNG was requested in openPlacePicker, so the returned Place carries
                // coordinates.
                LatLng latLng = place.getLatLng();
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("TAG", status.getStatusMessage());
            }
        }
    }
}
