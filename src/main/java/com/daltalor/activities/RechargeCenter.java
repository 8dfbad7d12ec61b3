/*
 * Shows recharge centres near a chosen location, fetched page by page from a web service, in a
 * scrolling list and optionally as markers on a map. On creation the views are set up and page 0
 * is requested with the coordinates inherited from the base activity. The endless scroll listener
 * asks for each further page. Every response arrives in apiCallback, which resets or extends the
 * shared centerList, refreshes the adapter and, once the map exists, redraws all markers. Tapping
 * the search field opens the Places autocomplete screen, whose result replaces the latitude and
 * longitude sent with later requests, and the toolbar menu switches between list and map, building
 * the map fragment only on first use.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanritro.utils.WValidationLib;
import com.daltalor.R;
import com.daltalor.adapters.RechargeStoreAdapter;
import com.daltalor.helper.CustomInfoWindowGoogleMap;
import com.daltalor.helper.EndlessRecyclerViewScrollListener;
import com.daltalor.models.RechargeModel;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

/**
 * Hands itself to app.setApiCallback before each request, and apiCallback then picks out its own
 * responses by comparing the endpoint name string.
 */
public class RechargeCenter extends BaseActivity implements OnMapReadyCallback, APICallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    private RecyclerView rechargeRecycle;
    private EditText rechargeEditSearch;
    private ImageView imageSearchCenter;
    private LinearLayout linearListView, linearMapView;
    private RechargeStoreAdapter adapter;
    /**
     * Single list behind both the adapter and the markers; it is cleared and refilled in place,
     * never reassigned, because the adapter is built once around this instance.
     */
    private List<RechargeModel> centerList;
    /**
     * Page index of the latest request; apiCallback reads it to decide whether a successful
     * response replaces the list (0) or appends to it, and whether an error is shown at all.
     */
    private int pageNo = 0;
    private TextView textEmpty;
    private RestAPI restAPI;
    /**
     * Search coordinates sent with every page request; they start from the inherited lat and lng
     * and change only when a place is picked.
     */
    private double latitude;
    private double longitude;
    /**
     * Set once the map fragment has been created; it stops a second fragment from being built and
     * decides whether a response redraws the markers.
     */
    private boolean isMapLoad;
    /**
     * Null until onMapReady, so setMapMarker does nothing before then; onMapReady draws whatever
     * centres are already loaded.
     */
    private GoogleMap mMap;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private AutoCompleteTextView mAutocompleteTextView;
    private String TAG = "RechargeCenter";
    private GoogleApiClient mGoogleApiClient;
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(new LatLng(0, 0), new LatLng(0, 0));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_center);
        init();
        initAction();
    }

    /**
     * initialize views
     */
    private void init() {
        restAPI = APICalling.webServiceInterface();
        imageSearchCenter = findViewById(R.id.imageSearchCenter);
        linearListView = findViewById(R.id.linearListView);
        linearMapView = findViewById(R.id.linearMapView);
        rechargeRecycle = findViewById(R.id.rechargeRecycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rechargeRecycle.setLayoutManager(layoutManager);
        textEmpty = findViewById(R.id.textEmpty);
        textEmpty.setText(getString(R.string.no_center_found));
        // Each onLoadMore passes the listener's own page number straight to
        // customLoadMoreDataFromApi, which makes it the current pageNo.
        rechargeRecycle.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int pageNumber, int totalItemsCount) {
                customLoadMoreDataFromApi(pageNumber, totalItemsCount);
            }
        });
        mAutocompleteTextView = findViewById(R.id.rechargeEditSearch);
        mAutocompleteTextView.setThreshold(3);
        // A click on the field launches the full-screen Places picker with request code 1, the
        // only code onActivityResult handles.
        mAutocompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlacePicker(1);
            }
        });
        // Created here, before initAction sends the first request, so apiCallback always has a
        // list to clear or append to.
        centerList = new ArrayList<>();
    }

    /**
     * perform initial action
     */
    private void initAction() {
        // lat and lng are inherited fields; copying them makes them the default search point until
        // a place is chosen.
        latitude = lat;
        longitude = lng;
        imageSearchCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new search starts again at page 0, so its response replaces the list instead
                // of appending to it. The old rows go at once, so no scroll asks for their next page.
                if (WValidationLib.isEmpty(mAutocompleteTextView, getString(R.string.locality_msg), true)) {
                    pageNo = 0;
                    centerList.clear();
                    setRechargeAdapter();
                    callAPIGetRechargeCenters(pageNo);
                }
            }
        });
        // First request, page 0 with the default coordinates, sent as soon as the screen opens.
        callAPIGetRechargeCenters(pageNo);
    }
    /**
     * Builds the Autocomplete intent asking only for ID, name, coordinates and address;
     * onActivityResult depends on the coordinates to update latitude and longitude.
     */
    private void openPlacePicker(int requestCode){
        //initialize place field list
        List<Place.Field> fieldList = Arrays.asList(Place.Field.ID,Place.Field.NAME,
                Place.Field.LAT_LNG,
                Place.Field.ADDRESS);
        //Create Intent for AutoComplete activity
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN,fieldList
        ).build(this);
        startActivityForResult(intent,requestCode);
    }

    /**
     * Puts a new map fragment into linearMapView and asks for the map asynchronously; isMapLoad is
     * set first, so another map tap while waiting does not add a second fragment.
     */
    private void loadMap() {
        isMapLoad = true;
        FragmentManager fm = getSupportFragmentManager();
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        fm.beginTransaction().replace(R.id.linearMapView, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    /**
     * set adapter to set data into recycler view
     */
    private void setRechargeAdapter() {
        // The first call creates the adapter around centerList and attaches it; every later call
        // only notifies it that the data changed.
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            } else {
                adapter = new RechargeStoreAdapter(this, centerList);
                rechargeRecycle.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set more data on endless scroller
     *
     * @param pageNumber      incrementing page number
     * @param totalItemsCount total item count
     */
    private void customLoadMoreDataFromApi(int pageNumber, int totalItemsCount) {
        try {
            // The page number is stored before the request goes out, so apiCallback reads the same
            // page when the response comes back.
            pageNo = pageNumber;
            callAPIGetRechargeCenters(pageNo);
            CommonMethods.showLogs("get total counts", " get total counts  " + pageNumber + "  " + totalItemsCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the map and at once draws markers for centres loaded before the map existed; later
        // pages are redrawn from apiCallback.
        mMap = googleMap;
        try {
            setMapMarker();
        } catch (Resources.NotFoundException e) {
            CommonMethods.showLogs("", "Can't find style. Error: " + e);
        }
    }

    /**
     * show marker based on data from the API
     */
    private void setMapMarker() {
        try {
            if (mMap != null) {
                mMap.clear();
                CameraPosition cameraPosition = null;
                String name = "";
                // The old markers are cleared, then markers are added for the whole centerList.
                // The camera moves to each valid centre in turn at zoom 12, so it ends on the last
                // one that has coordinates.
                for (int i = 0; i < centerList.size(); i++) {
                    RechargeModel model = centerList.get(i);
                    // name is not reset per centre, so a centre with no first name takes the title
                    // of the centre before it; for example rows "A B" then one with an empty first
                    // name both show "A B".
                    if (model.getFname() != null && model.getFname().length() > 0 && model.getLname() != null && model.getLname().length() > 0) {
                        name = model.getFname() + " " + model.getLname();
                    } else if (model.getFname() != null && model.getFname().length() > 0) {
                        name = model.getFname();
                    }
                    if (model.getLat() != null && model.getLat().length() > 0 && model.getLng() != null && model.getLng().length() > 0) {
                        // Coordinates arrive as strings; Double.valueOf throws on non-numeric
                        // text, and the outer catch then ends the loop, so later centres get no
                        // marker and the info window adapter is not set.
                        LatLng latLng = new LatLng(Double.valueOf(model.getLat()), Double.valueOf(model.getLng()));
                        MarkerOptions options = new MarkerOptions().position(latLng).title(name).snippet(model.getArea());
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker));
                        mMap.addMarker(options);
                        cameraPosition = new CameraPosition.Builder().target(latLng).zoom(12).build();
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                }
                // A new info window adapter is installed after every redraw.
                CustomInfoWindowGoogleMap customInfoWindowGoogleMap = new CustomInfoWindowGoogleMap(this);
                mMap.setInfoWindowAdapter(customInfoWindowGoogleMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * call api to get recharge centers
     */
    public void callAPIGetRechargeCenters(int pageNumber) {
        // Registers this activity as the receiver first; the same endpoint string names both the
        // request and the filter in apiCallback.
        app.setApiCallback(RechargeCenter.this);
        try {
            // Request body holds the page, the current coordinates and the language, e.g. page 2
            // with the latitude and longitude of the last picked place.
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject("page", pageNumber, "lat", latitude, "lng", longitude, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_recharge_centers), hashMap);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.get_recharge_centers));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String api) {
        if (api.equals(getString(R.string.get_recharge_centers))) {
            int statusCode = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (statusCode == 200) {
                List<RechargeModel> dataList = apiCalling.getDataList(jsonObject, "data", RechargeModel.class);
                //clear old centre list on first call
                if (pageNo == 0) {
                    centerList.clear();
                }
                centerList.addAll(dataList);
                setRechargeAdapter();
                // Any successful page hides the empty text and shows the list, even when its data
                // list is empty.
                textEmpty.setVisibility(View.GONE);
                rechargeRecycle.setVisibility(View.VISIBLE);
                //set marker on map to recharge center location
                if (isMapLoad) {
                    setMapMarker();
                }
            } else if (pageNo == 0) {
                if (statusCode == 201) {
                    try {
                        centerList.clear();
                        setRechargeAdapter();
                        textEmpty.setVisibility(View.VISIBLE);
                        rechargeRecycle.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        /*
         * Successfully connected to the API client.
         */
        CommonMethods.showLogs(TAG,
                "Google Places API connected.");
    }

    @Override
    public void onConnectionSuspended(int i) {
        /*
         * Disconnected from the API client.
         */
        CommonMethods.showLogs(TAG,
                "Google Places API connection suspended.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        CommonMethods.showLogs(TAG,
                "Google Places API connection failed with error code: " + connectionResult.getErrorCode());
    }

    /**
     * menu click listener, switches between list and map view
     *
     * @param item
     * @return result of the super implementation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // isMenuList is set to 1 for the list and 2 for the map before the menu is invalidated and
        // rebuilt.
        if (item.getItemId() == R.id.menuList) {
            isMenuList = 1;
            invalidateOptionsMenu();
            linearListView.setVisibility(View.VISIBLE);
            linearMapView.setVisibility(View.GONE);
        } else if (item.getItemId() == R.id.menuMap) {
            isMenuList = 2;
            invalidateOptionsMenu();
            // The map fragment is built only on the first switch; after that the hidden view is
            // shown again with its markers.
            if (!isMapLoad) {
                loadMap();
            }
            CommonMethods.closeKeyboard(this);
            linearListView.setVisibility(View.GONE);
            linearMapView.setVisibility(View.VISIBLE);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every branch still falls through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * set header text and current screen on resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Header text, current screen and hidden footer are applied on every resume, not just once
        // at creation.
        setHeaderText(getString(R.string.locate_recharge_centers));
        setCurrentScreen(RECHARGE_CENTER);
        showFooter(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects the Places client only when one exists and is connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * on back press of the activity
     */
    @Override
    public void onBackPressed() {
        // Hides the keyboard before the activity is left, since the search field may have focus.
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }

    @Override
    protected boolean getMenuMap() {
        return true;
    }

    @Override
    protected boolean useToolbarMenu() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        //check condition
        if (requestCode==1){
            //when success
            if (resultCode==RESULT_OK){
                //initialize place
                Place place=Autocomplete.getPlaceFromIntent(data);
                CommonMethods.showLogs(TAG,"  "+place.getLatLng());
                //set place name to text view
                mAutocompleteTextView.setText(place.getName());
                LatLng latLng=place.getLatLng();
                latitude=latLng.latitude;
                longitude=latLng.longitude;

            }else if (resultCode==AutocompleteActivity.RESULT_ERROR) {
                //when error
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("TAG", status.getStatusMessage());
            }
        }
    }
}
