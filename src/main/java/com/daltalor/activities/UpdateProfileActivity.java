/*
 * Lets a signed-in user edit a personal profile (English and Arabic names, birth date, gender,
 * photo) and a store profile (English and Arabic store names, category, area with coordinates,
 * banner images, documents), and send each to a web service. Loading is chained: initAction
 * requests the category list, and its reply builds the category spinner and only then requests the
 * stored profile, whose reply fills the form. Photos and files come from a camera or picker after
 * storage and camera permissions are checked in turn, and imageType decides whether a result
 * becomes the profile picture, a banner slot or a document. Every request registers this activity
 * with app.setApiCallback and is answered in apiCallback, which picks the handler by the same
 * string resource that named the endpoint. The two submit buttons each validate their own fields
 * and post a multipart request, and a successful reply closes the screen.
 */
package com.daltalor.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lanritro.utils.DatePickerFragmentDialogue;
import com.lanritro.utils.ImageDialog;
import com.lanritro.utils.WFileUtils;
import com.lanritro.utils.WImageCompress;
import com.lanritro.utils.WRuntimePermissions;
import com.lanritro.utils.WValidationLib;
import com.daltalor.R;
import com.daltalor.adapters.DocImageAdapter;
import com.daltalor.adapters.ImageAdapter;
import com.daltalor.adapters.SpinnerAdapter;
import com.daltalor.models.ImageModel;
import com.daltalor.popup.AlertConfirmFragment;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class UpdateProfileActivity extends BaseActivity implements APICallback
        , DatePickerFragmentDialogue.DatePickerCallback
        , ImageDialog.ImageCallback
        , GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks, AlertConfirmFragment.AlertConfirm {

    private String TAG = "";
    private ImageView profilePic;
    private EditText edFName, edLName;
    private EditText edStoreName, arStoreNameEdt;
    private EditText edSelectCategory;
    private EditText arFirstNameEdt;
    private EditText arLastNameEdt;
    private TextView edDOB;
    private Button btnBasicInfo, btnUpload, btnProfileInfo;
    /**
     * selectedGender indexes both gender_arr and auth_gender_arr, which are used as parallel
     * arrays; selectedCategory indexes categoryList and so also the category spinner built from
     * it.
     */
    private int selectedGender = 0, selectedCategory = 0;
    private Spinner genderSpinner;

    /**
     * Local path of the compressed profile picture; it stays null until one is picked, and
     * callUpdateBasicProfileApi then sends an empty file part instead.
     */
    private String profileImagePath;
    private WRuntimePermissions runtimePermissions;
    private String[] gender_arr;
    private String[] auth_gender_arr;
    /**
     * Request codes for startActivityForResult; SELECT_CAMERA and SELECT_MEDIA are also the choice
     * values that ImageDialog passes to onCallback, and SELECT_MEDIA doubles as the imageType for
     * the profile picture.
     */
    private static final int SELECT_CAMERA = 0;
    private static final int SELECT_MEDIA = 1;
    private static final int SELECT_MEDIA_OLD = 2;
    /**
     * Output location handed to the camera app and read back in onActivityResult; it is saved with
     * the instance state so a recreated activity can still find the photo.
     */
    private Uri fileUri;
    /**
     * Where the next picked or captured image goes: 1 (SELECT_MEDIA) for the profile picture, 2
     * for a banner slot, 3 for a document; setProfileImage ignores other values.
     */
    private int imageType = 0;
    /**
     * Category objects from the server; each is read for its "id" field, and list order is spinner
     * order.
     */
    private JsonArray categoryList;
    private RestAPI restAPI;
    private Spinner spinnerCategory;
    private SpinnerAdapter spinnerAdapter;
    /**
     * Id of the selected category, set by the category spinner listener and sent as category_id
     * with the store profile.
     */
    private String category = "";
    private AutoCompleteTextView edArea;
    private RelativeLayout uploadFileLayout;
    private DocImageAdapter docAdapter;
    private ImageAdapter imageAdapter;
    /**
     * Passed to DocImageAdapter when it is created; set to false for verified users before any
     * adapter exists.
     */
    private boolean isRemove = true;
    private TextView uploadEdt, uploadFileText;
    private RecyclerView docRecycle;
    /**
     * docList holds shown documents and storeImageList shown banners; entries from the server
     * carry an id, while local picks have only a path and no id.
     */
    private List<ImageModel> docList;
    private List<ImageModel> storeImageList;
    /**
     * Rebuilt just before each store profile upload from the shown lists, keeping only entries
     * whose path WFileUtils.isFilePath accepts, so images already on the server are not sent
     * again.
     */
    private List<ImageModel> uploadList;
    private List<ImageModel> uploadImageList;
    private RecyclerView imageRecycle;
    /**
     * Row chosen for removal, kept here because the confirm dialog answers later through
     * onConfirmCallback.
     */
    private int selectPosition;
    /**
     * Store coordinates, taken from the stored profile or from the place picker, and sent with the
     * store profile.
     */
    private double latitude, longitude;
    private GoogleApiClient mGoogleApiClient;

    private static final int GOOGLE_API_CLIENT_ID = 0;
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved camera state is restored before init and initAction run, so a photo taken
        // while the activity was destroyed still reaches onActivityResult with its target type.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            imageType = savedInstanceState.getInt("imageType");
        }
        setContentView(R.layout.activity_edit_profile);
        init();
        initAction();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run while this activity is killed, so its photo's place and target
        // are kept for the recreated one.
        outState.putParcelable("fileUri", fileUri);
        outState.putInt("imageType", imageType);
    }

    public void init() {
        runtimePermissions = new WRuntimePermissions(this);
        profilePic = findViewById(R.id.profile_pic);
        edFName = findViewById(R.id.first_name_edt);
        edLName = findViewById(R.id.last_name_edt);
        arFirstNameEdt = findViewById(R.id.arFirst_name_edt);
        arLastNameEdt = findViewById(R.id.arLast_name_edt);
        edDOB = findViewById(R.id.dob_edt);
        edStoreName = findViewById(R.id.storeName_edt);
        arStoreNameEdt = findViewById(R.id.arStoreName_edt);
        edSelectCategory = findViewById(R.id.category_edt);
        edArea = findViewById(R.id.area_edt);
        // Suggestions from the area field's own adapter would start after three typed characters,
        // but a tap opens the place picker instead.
        edArea.setThreshold(3);
        edArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 5 is matched in onActivityResult, which writes the place name and
                // its coordinates back.
                openPlacePicker(5);
            }
        });
        genderSpinner = findViewById(R.id.gender_spinner);
        spinnerCategory = findViewById(R.id.category_spinner);
        uploadFileLayout = findViewById(R.id.upload_file_layout);
        uploadFileText = findViewById(R.id.upload_file_text);
        uploadEdt = findViewById(R.id.upload_edt);
        btnBasicInfo = findViewById(R.id.updateBtnBasicInfo);
        btnUpload = findViewById(R.id.upload_btn);
        btnProfileInfo = findViewById(R.id.updateBtnProfileInfo);

        // For a verified user, document upload controls are hidden and isRemove turns false before
        // setDocAdapter first builds DocImageAdapter, so the flag reaches the adapter.
        if (isVerified.equals("1")) {
            isRemove = false;
            uploadFileLayout.setVisibility(View.GONE);
            uploadEdt.setVisibility(View.GONE);
            uploadFileText.setText(getResources().getString(R.string.uploaded_file));
        }
        docRecycle = findViewById(R.id.doc_list);
        // Both lists show three items per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        docRecycle.setLayoutManager(gridLayoutManager);
        imageRecycle = findViewById(R.id.recycleView);
        GridLayoutManager imageGridLayout = new GridLayoutManager(this, 3);
        imageRecycle.setLayoutManager(imageGridLayout);
        storeImageList = new ArrayList<>();
        docList = new ArrayList<>();
        uploadList = new ArrayList<>();
        uploadImageList = new ArrayList<>();

    }

    private void openPlacePicker(int requestCode) {
        // Only these fields are requested; onActivityResult reads the name and LAT_LNG from the
        // returned place.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                Place.Field.ADDRESS);
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, requestCode);
    }

    public void initAction() {
        // Starts with the plain interface; callUpdateBasicProfileApi swaps in the auth interface
        // and callCreateProfileApi swaps back, so restAPI depends on which submit ran last.
        restAPI = APICalling.webServiceInterface();
        categoryList = new JsonArray();
        try {
            // Any failure loading the arrays or setting the adapter is caught and only printed,
            // leaving the spinner without items.
            gender_arr = getResources().getStringArray(R.array.gender_arr);
            auth_gender_arr = getResources().getStringArray(R.array.auth_gender_arr);
            ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, gender_arr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderSpinner.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedGender = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCategory = i;
                // The position maps straight into categoryList because the spinner adapter is
                // built from that same list; the chosen object's id becomes the category sent on
                // save.
                JsonObject jsonObject = categoryList.get(i).getAsJsonObject();
                category = jsonObject.get("id").getAsString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        edDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });
        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing SELECT_MEDIA sets imageType to 1, so whatever image comes back is shown
                // as the profile picture.
                openCamera(SELECT_MEDIA);
            }
        });
        btnBasicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // valid when either the English or the Arabic name pair is filled
                boolean isValid = false;
                // && binds tighter than ||, so this reads as (English first and last) or (Arabic
                // first and last), and if the English pair passes the Arabic pair is not checked.
                if (WValidationLib.isEmpty(edFName, getString(R.string.first_name_msg), true) && WValidationLib.isEmpty(edLName,
                        getString(R.string.last_name_msg), true) || WValidationLib.isEmpty(arFirstNameEdt, getString(R.string.first_name_msg), true)
                        && WValidationLib.isEmpty(arLastNameEdt, getString(R.string.last_name_msg), true)) {
                    edFName.setError(null);
                    edLName.setError(null);
                    arFirstNameEdt.setError(null);
                    arLastNameEdt.setError(null);
                    isValid = true;
                } else {
                    edFName.setError(null);
                    edLName.setError(null);
                    arFirstNameEdt.setError(null);
                    arLastNameEdt.setError(null);
                    // The same two pairs are checked again with the Arabic pair first, and all
                    // four errors are reset afterwards whichever pair passed.
                    if ((WValidationLib.isEmpty(arFirstNameEdt, getString(R.string.first_name_msg), true) && WValidationLib.isEmpty(arLastNameEdt,
                            getString(R.string.last_name_msg), true)) || (WValidationLib.isEmpty(edFName, getString(R.string.first_name_msg), true)
                            && WValidationLib.isEmpty(edLName, getString(R.string.last_name_msg), true))) {
                        edFName.setError(null);
                        edLName.setError(null);
                        arFirstNameEdt.setError(null);
                        arLastNameEdt.setError(null);
                        isValid = true;
                    }
                }

                // The birth date is checked only once a name pair has passed, and the request goes
                // out only when both checks pass.
                if (isValid)
                    if (WValidationLib.isEmpty(edDOB, getString(R.string.dob_msg), true))
                        callUpdateBasicProfileApi();
            }
        });
        btnProfileInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isValid = false;
                // Either store name alone is enough; with ||, a passing English name skips the
                // Arabic check.
                if (WValidationLib.isEmpty(edStoreName, getString(R.string.enter_store), true) ||
                        WValidationLib.isEmpty(arStoreNameEdt, getString(R.string.enter_store), true)) {
                    edStoreName.setError(null);
                    arStoreNameEdt.setError(null);
                    isValid = true;
                } else {
                    edStoreName.setError(null);
                    arStoreNameEdt.setError(null);
                    if ((WValidationLib.isEmpty(arStoreNameEdt, getString(R.string.enter_store), true)) ||
                            (WValidationLib.isEmpty(edStoreName, getString(R.string.enter_store), true))) {
                        edStoreName.setError(null);
                        arStoreNameEdt.setError(null);
                        isValid = true;
                    }
                }
                // After a store name passes, the area must pass too, and at least one document
                // must be listed, whether from the server or picked locally.
                if (isValid)
                    if (WValidationLib.isEmpty(edArea, getString(R.string.please_enter_area), true)) {
                        if (docList.size() > 0) {
                            // Both upload lists must be rebuilt before callCreateProfileApi, which
                            // reads only uploadList and uploadImageList.
                            getFinalDocUploadList();
                            getFinalUploadList();
                            callCreateProfileApi();
                        } else {
                            Toast.makeText(app, getString(R.string.upload_one_document), Toast.LENGTH_SHORT).show();
                        }
                    }
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 3 routes the chosen file into the document list through setProfileImage.
                openCamera(3);
            }
        });
        getAllCategoriesApi();
    }

    /**
     * The first call creates the adapter over storeImageList; later calls only notify it of
     * changes.
     */
    private void setImageAdapter() {
        try {
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            } else {
                imageAdapter = new ImageAdapter(this, storeImageList);
                imageRecycle.setAdapter(imageAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDocAdapter() {
        try {
            // The counter counts every listed document, including ones already on the server.
            uploadEdt.setText(docList.size() + " " + getString(R.string.files_uploaded));
            if (docAdapter != null) {
                docAdapter.notifyDataSetChanged();
            } else {
                docAdapter = new DocImageAdapter(this, docList, isRemove);
                docRecycle.setAdapter(docAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean useToolbarMenu() {
        return false;
    }

    @Override
    protected boolean getMenuCorrect() {
        return false;
    }


    public void showDatePicker() {
        try {
            DialogFragment newFragment = new DatePickerFragmentDialogue();
            Bundle bundle = new Bundle();
            // The argument pair tells the date picker which range to allow; the chosen date comes
            // back through datePickerCallback.
            bundle.putString(getString(R.string.show), getString(R.string.max_current));
            newFragment.setArguments(bundle);
            newFragment.show(getSupportFragmentManager(), getString(R.string.date_picker));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void datePickerCallback(String fullDate, int year, int month, int day, String displayDate) {
        edDOB.setError(null);
        // fullDate is written as is and later sent as "dob"; displayDate is not used.
        edDOB.setText(fullDate);
    }

    /**
     * Runs after the category reply, and its call to callGetUserProfile is what starts the profile
     * request, so stored categories can be matched against a filled list.
     */
    private void setCategoryAdapter() {
        if (spinnerAdapter != null) {
            spinnerAdapter.notifyDataSetChanged();
        } else {
            spinnerAdapter = new SpinnerAdapter(this, categoryList);
            spinnerCategory.setAdapter(spinnerAdapter);
        }
        callGetUserProfile();
    }

    private void setProfileData(JsonObject item) {
        // Each field is copied only when its value is a JSON primitive with a non-empty string; a
        // missing key gives null and a JSON null is a JsonNull, so both fail instanceof and the
        // field is left as it was.
        if (item.get("fname") instanceof JsonPrimitive && item.get("fname").getAsString() != null
                && item.get("fname").getAsString().length() > 0) {
            edFName.setText(item.get("fname").getAsString());
        }

        if (item.get("lname") instanceof JsonPrimitive && item.get("lname").getAsString() != null
                && item.get("lname").getAsString().length() > 0) {
            edLName.setText(item.get("lname").getAsString());
        }

        if (item.get("fname_arb") instanceof JsonPrimitive && item.get("fname_arb").getAsString() != null
                && item.get("fname_arb").getAsString().length() > 0) {
            arFirstNameEdt.setText(item.get("fname_arb").getAsString());
        }

        if (item.get("lname_arb") instanceof JsonPrimitive && item.get("lname_arb").getAsString() != null
                && item.get("lname_arb").getAsString().length() > 0) {
            arLastNameEdt.setText(item.get("lname_arb").getAsString());
        }

        if (item.get("gender") instanceof JsonPrimitive && item.get("gender").getAsString() != null
                && item.get("gender").getAsString().length() > 0) {
            // Both gender arrays are scanned at the same index with contains, and a later match
            // overwrites an earlier one, so if the stored value occurs in entries 0 and 2, entry 2
            // is selected.
            for (int i = 0; i < gender_arr.length; i++) {
                if (gender_arr[i].contains(item.get("gender").getAsString())) {
                    selectedGender = i;
                } else if (auth_gender_arr[i].contains(item.get("gender").getAsString())) {
                    selectedGender = i;
                }
            }
            genderSpinner.setSelection(selectedGender);
        }

        if (item.get("category_id") instanceof JsonPrimitive && item.get("category_id").getAsString() != null
                && item.get("category_id").getAsString().length() > 0) {
            // The category whose id equals the stored one is selected.
            for (int categoryItem = 0; categoryItem < categoryList.size(); categoryItem++) {
                if (categoryList.get(categoryItem).getAsJsonObject().get("id").getAsString()
                        .equals(item.get("category_id").getAsString())) {
                    selectedCategory = categoryItem;
                }
            }
            spinnerCategory.setSelection(selectedCategory);
        }

        if (item.get("dob") instanceof JsonPrimitive && item.get("dob").getAsString() != null
                && item.get("dob").getAsString().length() > 0) {
            edDOB.setText(item.get("dob").getAsString());
        }

        if (item.get("area") instanceof JsonPrimitive && item.get("area").getAsString() != null
                && item.get("area").getAsString().length() > 0) {
            edArea.setText(item.get("area").getAsString());
        }

        if (item.get("store_name") instanceof JsonPrimitive && item.get("store_name").getAsString() != null
                && item.get("store_name").getAsString().length() > 0) {
            edStoreName.setText(item.get("store_name").getAsString());
        }

        if (item.get("store_name_arb") instanceof JsonPrimitive && item.get("store_name_arb").getAsString() != null
                && item.get("store_name_arb").getAsString().length() > 0) {
            arStoreNameEdt.setText(item.get("store_name_arb").getAsString());
        }

        if (item.get("lat") instanceof JsonPrimitive && item.get("lat").getAsString() != null
                && item.get("lat").getAsString().length() > 0) {
            // The value must parse as a number, because getAsDouble is called on the string
            // content.
            latitude = item.get("lat").getAsDouble();
        }

        if (item.get("lng") instanceof JsonPrimitive && item.get("lng").getAsString() != null
                && item.get("lng").getAsString().length() > 0) {
            longitude = item.get("lng").getAsDouble();
        }

        if (item.get("pic_path") instanceof JsonPrimitive && item.get("pic_path").getAsString() != null
                && item.get("pic_path").getAsString().length() > 0) {
            Picasso.get().load(item.get("pic_path").getAsString()).error(R.drawable.user_default)
                    .placeholder(R.drawable.user_default).into(profilePic);
        }

        // Both lists are replaced with the server's lists, after which the document adapter is
        // refreshed and the banner list gets its empty add slot from addSliderImage with an empty
        // path.
        docList = apiCalling.getDataList(item, "doc_path", ImageModel.class);
        setDocAdapter();
        storeImageList = apiCalling.getDataList(item, "banner_path", ImageModel.class);
        addSliderImage("");
    }

    /**
     * The row is remembered first, because the confirm dialog answers later through
     * onConfirmCallback, which removes the row at selectPosition.
     */
    public void removeDocImage(int position) {
        this.selectPosition = position;
        removeDocument(true);
    }

    private void removeDocument(boolean isDoc) {
        fm = getSupportFragmentManager();
        Bundle b = new Bundle();
        // The same confirm dialog serves documents and banners; isDoc picks the message and is
        // also put in the dialog's arguments.
        if (isDoc) {
            b.putString("msg", getResources().getString(R.string.remove_document));
        } else {
            b.putString("msg", getResources().getString(R.string.remove_image));
        }
        b.putBoolean("continue", false);
        b.putBoolean("isDoc", isDoc);
        AlertConfirmFragment confirmFragment = new AlertConfirmFragment();
        confirmFragment.setArguments(b);
        confirmFragment.show(fm, "");
    }

    @Override
    public void onConfirmCallback(boolean isConfirm, boolean isDoc) {
        if (isConfirm) {
            // Entries with a server id are deleted locally at once and also sent as a delete
            // request; entries without an id exist only on the device and are simply dropped.
            if (isDoc) {
                if (docList.get(selectPosition).getId() != null && docList.get(selectPosition).getId().length() > 0) {
                    removeDocImageApi(docList.get(selectPosition).getId());
                    docList.remove(selectPosition);
                    setDocAdapter();
                } else {
                    docList.remove(selectPosition);
                    setDocAdapter();
                }
            } else {
                if (storeImageList.get(selectPosition).getId() != null && storeImageList.get(selectPosition).getId().length() > 0) {
                    removeBannerImageApi(storeImageList.get(selectPosition).getId());
                    // After a server-side banner removal, the empty add slot is restored only when
                    // the delete reply reports status 200.
                    storeImageList.remove(selectPosition);
                    setImageAdapter();
                } else {
                    storeImageList.remove(selectPosition);
                    // A local banner is removed and the add slot is restored at once, since no
                    // request is involved.
                    addNewImage();
                    setImageAdapter();
                }
            }
        }
    }

    public void removeImage(int position) {
        this.selectPosition = position;
        removeDocument(false);
    }

    /**
     * Adds an empty slot, a model with banner path "", only when the list has fewer than 5 entries
     * and no empty slot yet, so at most one empty slot exists. Example: 3 images with no empty
     * slot gives 4 entries with the last one empty, while 5 entries stays at 5.
     */
    private void addNewImage() {
        if (storeImageList.size() < 5) {
            boolean isEmpty = false;
            for (int i = 0; i < storeImageList.size(); i++) {
                if (storeImageList.get(i).getBannerPath() == null || storeImageList.get(i).getBannerPath().length() == 0) {
                    isEmpty = true;
                    break;
                }
            }
            if (!isEmpty && storeImageList.size() < 5) {
                ImageModel model = new ImageModel();
                model.setBannerPath("");
                storeImageList.add(model);
            }
        }
    }

    public void openCamera(int type) {
        imageType = type;
        try {
            // From Android M on, storage is checked first and camera second, each requested on its
            // own; onRequestPermissionsResult continues the same chain once a grant arrives. Older
            // versions grant both at install and go straight to the chooser.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean storagePermission = runtimePermissions.checkPermissionForStorage();
                if (storagePermission) {
                    boolean cameraPermission = runtimePermissions.checkPermissionForCamera();
                    if (cameraPermission) {
                        selectImage();
                    } else {
                        runtimePermissions.requestPermissionForCamera();
                    }
                } else {
                    runtimePermissions.requestPermissionForStorage();
                }
            } else {
                selectImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void selectImage() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Bundle b = new Bundle();
            b.putString("msg", getResources().getString(R.string.app_name));
            ImageDialog imageDialog = new ImageDialog();
            imageDialog.setArguments(b);
            imageDialog.show(fm, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type is the source chosen in the dialog, not the target; the target is still whatever
     * imageType openCamera set. Values other than camera and gallery do nothing.
     */
    @Override
    public void onCallback(int type) {
        // The app folder is created first because captureImage builds its file inside
        // WFileUtils.DIR_IMAGE.
        if (!WFileUtils.directoryExist(getResources().getString(R.string.app_folder))) {
            WFileUtils.createApplicationFolder(getResources().getString(R.string.app_folder));
        }

        if (type == SELECT_CAMERA) {
            captureImage();
        } else if (type == SELECT_MEDIA) {
            selectGallery();
        }
    }

    private void captureImage() {
        // The millisecond timestamp gives each capture its own file name.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        File mediaFile = new File(WFileUtils.DIR_IMAGE, "image_" + timeStamp + ".jpg");

        fileUri = FileProvider.getUriForFile(this,
                getApplicationContext().getPackageName() + ".fileprovider", mediaFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            // When a camera app resolves, fileUri is replaced by a new MediaStore entry, and that
            // entry is where the camera writes and what onActivityResult reads back.
            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // The grant flags let the camera app write to the uri it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, SELECT_CAMERA);
        } else {
            Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
        }
    }

    private void selectGallery() {
        try {
            // KitKat and later use the document picker with multiple selection under SELECT_MEDIA;
            // older versions use the single-image gallery under SELECT_MEDIA_OLD, which needs
            // external storage present.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, SELECT_MEDIA);
            } else {
                if (WFileUtils.isSdPresent()) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_MEDIA_OLD);
                } else {
                    CommonMethods.showToast(UpdateProfileActivity.this,
                            getResources().getString(R.string.no_sdcard));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_MEDIA_OLD) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The old gallery returns a MediaStore uri, so the file path is read from
                        // its DATA column.
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver()
                                .query(uri, projection, null, null, null);
                        if (cursor != null) {
                            String imagePath;
                            try {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(projection[0]);
                                imagePath = cursor.getString(columnIndex);
                            } finally {
                                // The cursor is closed in finally, so it is released even when
                                // reading the path throws, and the path is used only after that.
                                cursor.close();
                            }
                            try {
                                CommonMethods.showLogs(TAG, imagePath);
                                setProfileImage(WImageCompress.compressImage(imagePath), imageType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == SELECT_MEDIA) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        // A single pick arrives in getData; with several picks getData is null and
                        // the items come as clip data, so each branch compresses its images and
                        // routes them by imageType.
                        Uri imageUrl = data.getData();
                        if (imageUrl != null) {
                            if (imageUrl.getPath() != null) {
                                try {
                                    String imagePath = WFileUtils.getFilePath(this, imageUrl);
                                    CommonMethods.showLogs(TAG, imagePath);
                                    setProfileImage(WImageCompress.compressImage(imagePath), imageType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (data.getClipData() != null) {
                            // Several picked files come as clip data, one item each.
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                String imagePath = WFileUtils.getFilePath(this, data.getClipData().getItemAt(i).getUri());
                                setProfileImage(WImageCompress.compressImage(imagePath), imageType);
                            }
                        } else {
                            CommonMethods.showLogs(TAG, " get file uri is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == SELECT_CAMERA) {
            if (resultCode == RESULT_OK) {
                try {
                    // fileUri was set in captureImage or restored in onCreate; without it the
                    // photo cannot be found and the result is dropped.
                    if (fileUri != null && fileUri.getPath() != null) {
                        String path = WImageCompress.compressImage(WFileUtils.getFilePath(this, fileUri));
                        CommonMethods.showLogs(TAG, "get rotate angle  ---- " + path + "    ");
                        setProfileImage(path, imageType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 5) {
            // On success the place name fills the area field and its coordinates replace latitude
            // and longitude; an error only logs the status, and a cancel changes nothing.
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                CommonMethods.showLogs(TAG, "  " + place.getLatLng());
                edArea.setText(place.getName());
                LatLng latLng = place.getLatLng();
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.i("TAG", status.getStatusMessage());
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The camera and storage grants are handled apart. A storage grant goes on
        // to check the camera permission, matching the order used in openCamera. An interrupted
        // request has no results and changes nothing.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case WRuntimePermissions.REQUEST_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // The return value decides between a dialog that asks again for the same
                    // request code and a dialog that points to the app settings.
                    boolean showRationale = runtimePermissions.requestPermissionForCameraDenied();

                    if (showRationale) {
                        runtimePermissions.showAlertDialog("Please allow permission to access camera."
                                , WRuntimePermissions.REQUEST_CAMERA, UpdateProfileActivity.this);
                    } else {
                        runtimePermissions.openSettingsDialog("Please allow permission to access camera to upload video and images."
                                , UpdateProfileActivity.this);
                    }
                }
                break;
            case WRuntimePermissions.REQUEST_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant alone is not enough; the camera permission is checked or
                    // requested next, just as openCamera does.
                    boolean cameraPermission = runtimePermissions.checkPermissionForCamera();
                    if (cameraPermission) {
                        selectImage();
                    } else {
                        runtimePermissions.requestPermissionForCamera();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = runtimePermissions.requestPermissionForStorageDenied();

                    if (showRationale) {
                        runtimePermissions.showAlertDialog("Please allow permission to access storage."
                                , WRuntimePermissions.REQUEST_STORAGE, UpdateProfileActivity.this);
                    } else {
                        runtimePermissions.openSettingsDialog("Please allow permission to access external storage to save video and images."
                                , UpdateProfileActivity.this);
                    }
                }
                break;
            default:
                // Request codes this activity does not own go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void setProfileImage(String path, int type) {
        // A null path is ignored for the profile picture; profileImagePath keeps the last
        // compressed path for callUpdateBasicProfileApi.
        if (type == SELECT_MEDIA) {
            if (path != null) {
                profileImagePath = path;
                File imgFile = new File(path);
                try {
                    if (profileImagePath != null && profileImagePath.length() > 0) {
                        Picasso.get().load(imgFile).error(R.drawable.user_default)
                                .placeholder(R.drawable.user_default).into(profilePic);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else if (type == 2) {
            // Type 2 fills a banner slot and type 3 adds a document; other types are ignored.
            addSliderImage(path);
        } else if (type == 3) {
            addDocImage(path);
        }
    }

    /**
     * Expects the last entry to be the empty add slot and replaces it with the new image, then
     * addNewImage appends a fresh slot if there is room. Example: [A, empty] with path B becomes
     * [A, B], then [A, B, empty].
     */
    private void addSliderImage(String path) {
        try {
            if (storeImageList.size() < 6) {
                // An empty path only ensures the add slot exists; setProfileData uses this after
                // loading banners.
                if (path.length() > 0) {
                    ImageModel imageModel = new ImageModel();
                    imageModel.setBannerPath(path);
                    storeImageList.set(storeImageList.size() - 1, imageModel);
                }
                addNewImage();
            }
            setImageAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addDocImage(String path) {
        try {
            // The new model has a path but no id, so removing it later stays local, and
            // getFinalDocUploadList includes it in the upload.
            ImageModel imageModel = new ImageModel();
            imageModel.setDocPath(path);
            docList.add(imageModel);
            setDocAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeBannerImageApi(String id) {
        // Registering this activity first routes the reply to apiCallback, where the
        // delete_banner_images branch restores the add slot.
        app.setApiCallback(this);
        try {
            HashMap map = apiCalling.getHashMapObject("image_id", id, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.delete_banner_images), map);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call,
                        getString(R.string.delete_banner_images));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeDocImageApi(String id) {
        // The reply is handled in apiCallback under the delete_docs name; the row was already
        // removed in onConfirmCallback.
        app.setApiCallback(this);
        try {
            HashMap map = apiCalling.getHashMapObject("doc_id", id, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.delete_docs), map);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call,
                        getString(R.string.delete_docs));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callGetUserProfile() {
        // Reached only from setCategoryAdapter, so the profile is fetched after the category list
        // exists; the reply fills the form through setProfileData.
        app.setApiCallback(this);
        try {
            HashMap map = apiCalling.getHashMapObject("user_id", userId, "lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_store_profile), map);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.get_store_profile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getAllCategoriesApi() {
        try {
            app.setApiCallback(this);
            // Starts the loading chain; its reply replaces categoryList and calls
            // setCategoryAdapter.
            HashMap map = apiCalling.getHashMapObject("lang", language);
            Call<JsonElement> call = restAPI.postApi(getString(R.string.get_all_categories), map);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.get_all_categories));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callUpdateBasicProfileApi() {
        try {
            app.setApiCallback(this);
            // This update goes through the auth interface, and restAPI keeps it until
            // callCreateProfileApi switches back.
            restAPI = APICalling.webServiceAuthInterface();
            MultipartBody.Part imagePart;
            // Without a picked photo an empty part with an empty file name is sent, so the
            // profile_pic field is still in the request.
            if (profileImagePath != null && profileImagePath.length() > 0) {
                File file = new File(profileImagePath);
                RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                imagePart = MultipartBody.Part.createFormData("profile_pic", file.getName(), requestBody);
            } else {
                RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), "");
                imagePart = MultipartBody.Part.createFormData("profile_pic", "", requestFile);
            }
            String firstName = edFName.getText().toString();
            String lastName = edLName.getText().toString();
            String arFirstName = arFirstNameEdt.getText().toString();
            String arLastName = arLastNameEdt.getText().toString();
            String dob = edDOB.getText().toString();
            // The spinner shows gender_arr, but the value sent comes from auth_gender_arr at the
            // same index.
            String gender = auth_gender_arr[selectedGender];
            HashMap map = apiCalling.getHashMapObjectPart(
                    "lamah_id", lamah_id,
                    "fname", firstName,
                    "lname", lastName,
                    "fname_arb", arFirstName,
                    "lname_arb", arLastName,
                    "dob", dob,
                    "gender", gender,
                    "lang", language,
                    "pic_path", userImage
            );
            Call<JsonElement> call = restAPI.postMultiPartApi(getString(R.string.update_user_profile), map, imagePart);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.update_user_profile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callCreateProfileApi() {
        try {
            app.setApiCallback(this);
            restAPI = APICalling.webServiceInterface();
            MultipartBody.Part[] filePart;
            // Documents are sent as indexed fields; two local files become doc_path[0] and
            // doc_path[1], and with none a single empty doc_path[0] part keeps the field present.
            if (uploadList.size() > 0) {
                filePart = new MultipartBody.Part[uploadList.size()];
                for (int i = 0; i < uploadList.size(); i++) {
                    File file = new File(uploadList.get(i).getDocPath());
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                    filePart[i] = MultipartBody.Part.createFormData("doc_path[" + i + "]", file.getName(), requestBody);
                }
            } else {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), "");
                filePart = new MultipartBody.Part[1];
                filePart[0] = MultipartBody.Part.createFormData("doc_path[" + 0 + "]", "", requestFile);
            }

            MultipartBody.Part[] imagePart;
            // Banners follow the same rule with banner_path[i]; only images picked on this device
            // are in uploadImageList, so server images are not resent.
            if (uploadImageList.size() > 0) {
                imagePart = new MultipartBody.Part[uploadImageList.size()];
                for (int i = 0; i < uploadImageList.size(); i++) {
                    File file = new File(uploadImageList.get(i).getBannerPath());
                    CommonMethods.showLogs(TAG, TAG + "    "
                            + file.getAbsolutePath() + "   " + file.getName());
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                    imagePart[i] = MultipartBody.Part.createFormData("banner_path[" + i + "]", file.getName(), requestBody);
                }
            } else {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), "");
                imagePart = new MultipartBody.Part[1];
                imagePart[0] = MultipartBody.Part.createFormData("banner_path[" + 0 + "]", "", requestFile);
            }
            String area = edArea.getText().toString().trim();
            String storeName = edStoreName.getText().toString().trim();
            String arStoreName = arStoreNameEdt.getText().toString().trim();
            // Coordinates and category id come from state set earlier by the place picker, the
            // stored profile or the category spinner.
            HashMap map = apiCalling.getHashMapObjectPart("user_id", userId, "area", area, "lng", longitude,
                    "lat", latitude, "category_id", category, "store_name", storeName, "store_name_arb", arStoreName, "lang", language);
            Call<JsonElement> call = restAPI.postMultiPartImagesApi(getString(R.string.update_store_profile), map, filePart, imagePart);
            if (apiCalling != null)
                apiCalling.callAPI(app, call, getString(R.string.update_store_profile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String methodName) {
        // Each reply is matched by the same string resource used to name its endpoint; status 200
        // is success, 201 shows the server's message and any other status shows a generic error.
        if (methodName.equals(getString(R.string.get_store_profile))) {
            try {
                int status = jsonObject.get("status").getAsInt();
                String message = jsonObject.get("message").getAsString();
                if (status == 200) {
                    // Only the first object of the data array is used as the profile.
                    JsonObject jsonObject1 = jsonObject.get("data").getAsJsonArray().get(0).getAsJsonObject();
                    setProfileData(jsonObject1);
                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else if (methodName.equals(getString(R.string.update_store_profile))) {
            CommonMethods.showLogs(TAG, jsonObject.toString());
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (status == 200) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                // A successful store update closes the screen.
                finish();
            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (methodName.equals(getString(R.string.update_user_profile))) {
            CommonMethods.showLogs(TAG, jsonObject.toString());
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (status == 200) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                // A successful personal update also closes the screen.
                finish();
            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (methodName.equals(getString(R.string.get_all_categories))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (status == 200) {
                // The list is replaced before setCategoryAdapter, which then builds the spinner
                // and requests the profile.
                categoryList = jsonObject.get("data").getAsJsonArray();
                setCategoryAdapter();
            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (methodName.equals(getString(R.string.delete_banner_images))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (status == 200) {
                // The banner row was removed when the delete was confirmed; after a successful
                // reply an empty add slot is restored.
                addNewImage();
                setImageAdapter();
            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        } else if (methodName.equals(getString(R.string.delete_docs))) {
            int status = jsonObject.get("status").getAsInt();
            String message = jsonObject.get("message").getAsString();
            if (status == 200) {
                setDocAdapter();
            } else if (status == 201) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getFinalDocUploadList() {
        // The list is cleared first so repeated taps on the save button do not add duplicates;
        // only entries whose path WFileUtils.isFilePath accepts are copied.
        uploadList.clear();
        for (int i = 0; i < docList.size(); i++) {
            if (WFileUtils.isFilePath(docList.get(i).getDocPath())) {
                ImageModel model = new ImageModel();
                model.setDocPath(docList.get(i).getDocPath());
                uploadList.add(model);
            }
        }
    }

    private void getFinalUploadList() {
        // Same rebuild for banners: cleared first, then filled with local file paths only.
        uploadImageList.clear();
        for (int i = 0; i < storeImageList.size(); i++) {
            if (WFileUtils.isFilePath(storeImageList.get(i).getBannerPath())) {
                ImageModel model = new ImageModel();
                model.setBannerPath(storeImageList.get(i).getBannerPath());
                uploadImageList.add(model);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item triggers onBackPressed; every item still goes to the base class
        // afterwards.
        if (item.getItemId() != R.id.menuCorrect && item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        CommonMethods.showLogs(TAG, "Google Places API connected.");
    }

    @Override
    public void onConnectionSuspended(int i) {
        CommonMethods.showLogs(TAG, "Google Places API connection suspended.");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        CommonMethods.showLogs(TAG, "Google Places API connection failed with error code: " + connectionResult.getErrorCode());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects only a client that exists and is connected.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The footer is hidden and the header text set on every resume.
        showFooter(false);
        setHeaderText(getResources().getString(R.string.edit_information));
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed before the screen goes back.
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }
}
