/*
 * Builds a store profile screen where the user enters store names, picks an area through Places
 * autocomplete, picks a category loaded from the server and attaches document images, then uploads
 * everything as one multipart request. onCreate runs init to bind views and initAction to set up
 * adapters and request the category list. The upload button goes through openCamera, the
 * permission checks, the image source dialog and onCallback to either the camera or the gallery,
 * and onActivityResult turns each result into a compressed file path added to docList. The submit
 * button validates the form and calls callCreateProfileApi. Both server replies come back through
 * apiCallback, which tells them apart by endpoint name. docList, category, latitude, longitude,
 * imageType and fileUri are the state shared across these callbacks.
 */
package com.daltalor.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lanritro.utils.ImageDialog;
import com.lanritro.utils.WFileUtils;
import com.lanritro.utils.WImageCompress;
import com.lanritro.utils.WRuntimePermissions;
import com.lanritro.utils.WValidationLib;
import com.daltalor.R;
import com.daltalor.activities.BaseActivity;
import com.daltalor.activities.HomeActivity;
import com.daltalor.adapters.DocImageAdapter;
import com.daltalor.adapters.SpinnerAdapter;
import com.daltalor.models.ImageModel;
import com.daltalor.popup.AlertConfirmFragment;
import com.daltalor.utils.CommonMethods;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Serves as its own listener for API replies, clicks, the image source dialog, the confirm dialog
 * and Google API client events, so every result this screen waits for lands in one of its methods.
 */
public class CreateProfileActivity extends BaseActivity implements APICallback, View.OnClickListener, ImageDialog.ImageCallback, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, AlertConfirmFragment.AlertConfirm {
    private String TAG = CreateProfileActivity.class.getSimpleName();
    private TextView edDOB, edUpload;
    private EditText edFName, edLName, edStoreName, edSelectCategory,
            arStoreNameEdt, edPostalZip;
    private AutoCompleteTextView edArea;
    private RestAPI restAPI;
    private JsonArray categoryList;
    private SpinnerAdapter spinnerAdapter;
    private Spinner genderSpinner, spinnerCategory, edGender;
    private Button updateBtnProfileInfo;
    private String category = "";
    private ImageView profilePic;
    private Button btnUpload;
    private RecyclerView docListRecyclerView;
    /**
     * Ordered list of attached documents; positions here are the indexes used for removal and for
     * the doc_path[i] parts of the upload.
     */
    private List<ImageModel> docList;
    private DocImageAdapter docImageAdapter;
    /**
     * Refreshes the "files uploaded" count and the grid after docList changes. The adapter is
     * created once around the same docList instance, so later adds and removes only need a notify
     * to appear.
     */
    private void setDocAdapter() {
        try {
            edUpload.setText(docList.size()+" "+getString(R.string.files_uploaded));
            // After the first call the adapter already wraps docList, and rebuilding it would only
            // reset the grid.
            if (docImageAdapter != null) {
                docImageAdapter.notifyDataSetChanged();
            } else {
                docImageAdapter = new DocImageAdapter(this, docList,true);
                docListRecyclerView.setAdapter(docImageAdapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));
    private GoogleApiClient mGoogleApiClient;
    /**
     * Stay at 0.0 until something assigns them, such as a Places autocomplete result; they are
     * sent as lat and lng in the profile request.
     */
    private double latitude, longitude;
    private static final int GOOGLE_API_CLIENT_ID = 0;
    private ImageView imNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, fileUri and imageType come back from onSaveInstanceState so that a camera
        // result arriving after the activity was killed can still be read and routed.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
            imageType = savedInstanceState.getInt("imageType");
        }
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.fragment_create_profile);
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


    /**
     * Binds the views and click listeners; initAction relies on these fields being non-null, so
     * this must run first.
     */
    public void init() {
        runtimePermissions = new WRuntimePermissions(this);
        profilePic = findViewById(R.id.profile_pic);
        edFName = findViewById(R.id.first_name_edt);
        edLName = findViewById(R.id.last_name_edt);
        edDOB = findViewById(R.id.dob_edt);
        arStoreNameEdt = findViewById(R.id.arStoreName_edt);
        edStoreName = findViewById(R.id.storeName_edt);
        edUpload = findViewById(R.id.upload_edt);
        edSelectCategory = findViewById(R.id.category_edt);
        edArea = findViewById(R.id.area_edt);
        edArea.setThreshold(3);
        // A tap on the area field opens the full-screen Places picker with request code 5, which
        // onActivityResult matches to fill the field and the coordinates.
        edArea.setOnClickListener(v -> {
            openPlacePicker(5);
        });
        edPostalZip = findViewById(R.id.postalZip_edt);
        genderSpinner = findViewById(R.id.gender_spinner);
        spinnerCategory = findViewById(R.id.category_spinner);
        updateBtnProfileInfo = findViewById(R.id.updateBtnProfileInfo);
        updateBtnProfileInfo.setOnClickListener(this);
        btnUpload = findViewById(R.id.upload_btn);
        btnUpload.setOnClickListener(this);
        imNext = findViewById(R.id.imageNext);
        imNext.setOnClickListener(this);
        docListRecyclerView = findViewById(R.id.recycleView);

    }
    /**
     * Asks only for ID, name, coordinates and address, so onActivityResult can read both the
     * address text and the LatLng from the returned Place.
     */
    private void openPlacePicker(int requestCode) {
        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);

        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, requestCode);
    }
    /**
     * Sets up the API client, the adapters and the document grid, then starts the category
     * request. docList is created here, so image results and setDocAdapter depend on this having
     * run.
     */
    public void initAction() {
        restAPI = APICalling.webServiceInterface();
        apiCalling = new APICalling(this);
        app.setApiCallback(this);
        categoryList = new JsonArray();
        try {
            ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(this, R.array.gender_arr, android.R.layout.simple_spinner_item);
            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            genderSpinner.setAdapter(genderAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Maps the selected row back to the category JSON array and keeps its "id" as a string;
        // category stays "" until a selection happens.
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes categoryList directly, so the spinner's rows must come from
                // the same array that categoryList points to.
                JsonObject jsonObject = categoryList.get(i).getAsJsonObject();
                category = jsonObject.get("id").getAsString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This replaces the listener that init set on the same button, so tapping upload opens the
        // image flow rather than reaching onClick. SELECT_MEDIA_OLD is passed as the target type,
        // which is the only type onCallbackMainImage accepts.
        btnUpload.setOnClickListener(v -> {
            openCamera(SELECT_MEDIA_OLD);
        });
        // Shows the attached documents as a grid with four columns.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        docListRecyclerView.setLayoutManager(mLayoutManager);
        docList = new ArrayList<>();
        getLocation();
        // Sends the category request; the reply fills the spinner in apiCallback.
        getAllCategoriesApi();
    }

    //set adapter
    private void setCategoryAdapter() {
        // The first successful reply creates the adapter around the current categoryList; later
        // calls only notify the adapter that already exists.
        if (spinnerAdapter != null) {
            spinnerAdapter.notifyDataSetChanged();
        } else {
            spinnerAdapter = new SpinnerAdapter(this, categoryList);
            spinnerCategory.setAdapter(spinnerAdapter);
        }
    }

    /**
     * Records where the picked image should go, then asks for storage permission and after that
     * camera permission. The image source dialog opens only once both are granted; otherwise
     * onRequestPermissionsResult continues the chain.
     */
    public void openCamera(int imageType) {
        this.imageType = imageType;
        try {
            // Runtime permissions exist only from API 23, so older devices go straight to the
            // dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (runtimePermissions.checkPermissionForStorage()) {
                    if (runtimePermissions.checkPermissionForCamera()) {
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

    /**
     * Shows the dialog that lets the user choose camera or gallery; the choice comes back as a
     * position in onCallback.
     */
    private void selectImage() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("msg", getResources().getString(R.string.app_folder));
            ImageDialog imageDialog = new ImageDialog();
            imageDialog.setArguments(bundle);
            imageDialog.show(fm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These values serve both as the dialog positions (0 camera, 1 gallery) and as request codes
     * for onActivityResult. SELECT_MEDIA_OLD (2) is also the imageType that marks a picked image
     * as a document.
     */
    private static final int SELECT_CAMERA = 0;
    private static final int SELECT_MEDIA = 1;
    private static final int SELECT_MEDIA_OLD = 2;
    /**
     * Target of the last camera capture, read back when the camera result arrives.
     */
    private Uri fileUri;
    private WRuntimePermissions runtimePermissions;
    /**
     * Where the next picked image belongs; onCallbackMainImage receives it and adds only type 2 to
     * the document list.
     */
    private int imageType = 0;

    @Override
    public void onCallback(int pos) {
        // Makes sure the app folder exists before either the camera or the gallery path runs.
        if (!WFileUtils.directoryExist(getResources().getString(R.string.app_folder))) {
            WFileUtils.createApplicationFolder(getResources().getString(R.string.app_folder));
        }
        // Any other position starts neither path, so nothing happens.
        if (pos == SELECT_CAMERA) {
            captureImage();
        } else if (pos == SELECT_MEDIA) {
            selectGallery();
        }
    }


    /**
     * Prepares a new target for the camera app and starts it with request code SELECT_CAMERA.
     */
    private void captureImage() {

        // Millisecond time in the name, as in image_<millis>.jpg, keeps successive captures from
        // sharing a file name.
        String timestamp = String.valueOf(System.currentTimeMillis());
        File file = new File(WFileUtils.DIR_IMAGE, "image_" + timestamp + ".jpg");
        fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            // When a camera app exists, the FileProvider Uri is replaced by a new MediaStore image
            // row, and the camera writes the photo into that row; the result handler converts this
            // Uri back into a file path.
            fileUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // The read and write grants let the camera app open the Uri passed as EXTRA_OUTPUT.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, SELECT_CAMERA);
        } else {
            Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the gallery route by platform level; each route uses a different request code, so
     * onActivityResult reads the results differently.
     */
    private void selectGallery() {
        try {
            // From API 19 the document picker is used and may return several images at once,
            // either as a single Uri or as clip data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, SELECT_MEDIA);
            } else if (WFileUtils.isSdPresent()) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, SELECT_MEDIA_OLD);
            } else {
                CommonMethods.showToast(this, getResources().getString(R.string.no_sdcard));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request has no results and changes nothing.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {

            // Each case retries
            // selectImage on grant, or shows a rationale or settings dialog on denial.
            case WRuntimePermissions.REQUEST_CAMERA: {
                // camera permission
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (runtimePermissions.requestPermissionForCameraDenied()) {
                        runtimePermissions.showAlertDialog("Please allow permission to access camera.",
                                WRuntimePermissions.REQUEST_CAMERA, this);
                    } else {
                        runtimePermissions.openSettingsDialog("Please allow permission to access camera to upload video and images.", this);
                    }
                }
                break;
            }
            case WRuntimePermissions.REQUEST_STORAGE: {
                // storage permission
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage is asked for first, so once it is granted the camera permission is
                    // still checked before the dialog opens, in the same order as openCamera.
                    if (runtimePermissions.checkPermissionForCamera()) {
                        selectImage();
                    } else {
                        runtimePermissions.requestPermissionForCamera();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (runtimePermissions.requestPermissionForStorageDenied()) {
                        runtimePermissions.showAlertDialog("Please allow permission to access storage.", WRuntimePermissions.REQUEST_STORAGE,
                                this);
                    } else {
                        runtimePermissions.openSettingsDialog("Please allow permission to access external storage to save video and images.", this);
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Turns each returned image into a compressed file path and passes it to onCallbackMainImage
     * with the imageType saved earlier; the Places result fills the area text and the coordinates.
     * Results that are not RESULT_OK add nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Single image from the pre-API 19 picker: the file path is read from the DATA column of
        // the returned content row.
        if (requestCode == SELECT_MEDIA_OLD) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Uri imageUri = intent.getData();
                    if (imageUri != null) {
                        String filePath = null;
                        String[] proj = {MediaStore.Images.Media.DATA};
                        ContentResolver contentResolver = getContentResolver();
                        Cursor cursor = contentResolver.query(imageUri, proj, null, null, null);
                        if (cursor != null) {
                            try {
                                // Only the first row is read, since a single picked image gives
                                // one row.
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(proj[0]);
                                filePath = cursor.getString(columnIndex);
                            } finally {
                                cursor.close();
                            }
                            try {
                                CommonMethods.showLogs(TAG, filePath);
                                // The compressed copy's path, not the original, is what ends up in
                                // docList and in the upload.
                                onCallbackMainImage(WImageCompress.compressImage(filePath), imageType);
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
            // Document picker result: getData is set for a single choice, and clip data holds
            // several choices.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    try {
                        Uri imageUri = intent.getData();
                        if (imageUri != null) {
                            if (imageUri.getPath() != null) {
                                try {
                                    String filePath = WFileUtils.getFilePath(this, imageUri);
                                    String path = WImageCompress.compressImage(filePath);
                                    CommonMethods.showLogs(TAG, filePath);
                                    onCallbackMainImage(path, imageType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (intent.getClipData() != null) {
                            // Several picked files come as clip data, one item each.
                            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                                // The try surrounds the whole loop, so an exception on one item
                                // also skips every item after it.
                                String filePath = WFileUtils.getFilePath(this, intent.getClipData().getItemAt(i).getUri());
                                onCallbackMainImage(WImageCompress.compressImage(filePath), imageType);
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
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // fileUri is the row that captureImage created, or the one restored after
                    // recreation; without it the capture cannot be located.
                    if (fileUri != null && fileUri.getPath() != null) {
                        onCallbackMainImage(WImageCompress.compressImage(WFileUtils.getFilePath(this, fileUri)), imageType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 5) {//PLACES AUTOCOMPLETE
            // Request code 5 is the one passed by the area field's click handler.
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(intent);
                CommonMethods.showLogs(TAG,"  "+place.getLatLng());
                edArea.setText(place.getAddress());
                LatLng latLng = place.getLatLng();
                latitude = latLng.latitude;
                longitude = latLng.longitude;
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(intent);
                Log.i("TAG", status.getStatusMessage());
            }
        }
    }

    /**
     * Only images tagged as documents (type 2) are kept; any other type is dropped.
     */
    public void onCallbackMainImage(String path, int imageType) {
        if (imageType == SELECT_MEDIA_OLD) {
            addDocImage(path);
        }
    }
    /**
     * Wraps the path in an ImageModel, appends it to docList and refreshes the count and grid.
     */
    private void addDocImage(String path) {
        try {
            ImageModel model = new ImageModel();
            model.setDocPath(path);
            docList.add(model);
            setDocAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Position kept between the removal request and the confirm dialog's answer.
     */
    private int selectPosition;
    /**
     * Public so that code outside this class can ask to remove the item at a grid position; the
     * item is removed only after the user confirms.
     */
    public void removeDocImage(int position) {
        selectPosition = position;
        removeDocument();
    }
    /**
     * Opens a confirmation dialog whose answer comes back in onConfirmCallback.
     */
    private void removeDocument() {
        fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("msg", getResources().getString(R.string.remove_document));
        bundle.putBoolean("continue", false);
        AlertConfirmFragment alertDialogFragment = new AlertConfirmFragment();
        alertDialogFragment.setArguments(bundle);
        alertDialogFragment.show(fm, "");
    }

    @Override
    public void onConfirmCallback(boolean isConfirm, boolean isDoc) {
        // On confirm, the item at the stored position is removed and the grid and count are
        // refreshed; isDoc is not read.
        if (isConfirm) {
            docList.remove(selectPosition);
            setDocAdapter();
        }
    }

    /**
     * Posts the language to the categories endpoint. The endpoint string doubles as the name that
     * apiCallback matches the reply against.
     */
    private void getAllCategoriesApi() {
        try {
            app.setApiCallback(this);
            HashMap<String, Object> hashMap = apiCalling.getHashMapObject("lang", language);
            Call<JsonElement> allCategoryCall = restAPI.postApi(getString(R.string.get_all_categories), hashMap);
            if (apiCalling != null)
                apiCalling.callAPI(app, allCategoryCall, getString(R.string.get_all_categories));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the multipart request: one file part per document, one empty banner part, and the
     * text fields as request bodies.
     */
    private void callCreateProfileApi() {
        MultipartBody.Part[] bodyDocument;
        // Each document becomes a part named by its index, so two documents give doc_path[0] and
        // doc_path[1].
        if (docList.size() > 0) {
            bodyDocument = new MultipartBody.Part[docList.size()];
            for (int i = 0; i < docList.size(); i++) {
                File document = new File(docList.get(i).getDocPath());
                CommonMethods.showLogs(TAG, TAG + "    " + document.getAbsolutePath() + "   " + document.getName());
                RequestBody documentBody = RequestBody.create(MediaType.parse("image/*"), document);
                bodyDocument[i] = MultipartBody.Part.createFormData("doc_path[" + i + "]", document.getName(), documentBody);
            }
        } else {
            // With no documents, one empty doc_path[0] part with an empty file name is sent
            // instead.
            bodyDocument = new MultipartBody.Part[1];
            RequestBody emptyBody = RequestBody.create(MediaType.parse("image/*"), "");
            bodyDocument[0] = MultipartBody.Part.createFormData("doc_path[0]", "", emptyBody);
        }
        // The banner is always sent as one empty banner_path[0] part.
        MultipartBody.Part[] bodyBanner;
        RequestBody emptyBanner = RequestBody.create(MediaType.parse("image/*"), "");
        bodyBanner = new MultipartBody.Part[1];
        bodyBanner[0] = MultipartBody.Part.createFormData("banner_path[0]", "", emptyBanner);
       try {
           String area = edArea.getText().toString();
            // Keys and values alternate in this call; category is the id chosen in the spinner,
            // and latitude and longitude come from the place result.
            HashMap<String, RequestBody> hashMap = apiCalling.getHashMapObjectPart(
                    "user_id", userId,
                    "area", area,
                    "lng", longitude,
                    "lat", latitude,
                    "category_id", category,
                    "store_name", edStoreName.getText().toString().trim(),
                    "store_name_arb", arStoreNameEdt.getText().toString().trim(),
                    "lang", language);
            Call<JsonElement> storeCreateCall = restAPI.postMultiPartImagesApi(getString(R.string.update_store_profile),
                    hashMap, bodyDocument, bodyBanner);
            // The reply is routed through apiCallback under the update_store_profile name.
            if (apiCalling != null)
                apiCalling.callAPI(app, storeCreateCall, getString(R.string.update_store_profile));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject jsonObject, String apiName) {
        // Responses are routed by comparing apiName with the endpoint string used in the request.
        // Status 200 means success, 201 shows the server's message, and anything else shows a
        // generic error. A missing "status" or "message" member throws here.
        if (apiName.equals(getString(R.string.update_store_profile))) {
            CommonMethods.showLogs(TAG, jsonObject.toString());
            final int status = jsonObject.get("status").getAsInt();
            final String msg = jsonObject.get("message").getAsString();
            switch (status) {
                case 200:
                    // These flags clear the task, so Home becomes the only screen and back does
                    // not return here; finish also closes this activity.
                    Intent home = new Intent(this, HomeActivity.class);
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(home);
                    finish();
                    break;
                case 201:
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                    break;
            }
        } else if (apiName.equals(getString(R.string.get_all_categories))) {
            final int status = jsonObject.get("status").getAsInt();
            final String msg = jsonObject.get("message").getAsString();
            switch (status) {
                case 200:
                    // The reply's "data" array replaces categoryList, and the spinner and the
                    // selection listener both read from it afterwards.
                    categoryList = jsonObject.get("data").getAsJsonArray();
                    setCategoryAdapter();
                    break;
                case 201:
                    Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Handles only the submit button; the upload button's later lambda listener replaces this one
     * for that button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.updateBtnProfileInfo:
                boolean flag;
                // Both store name checks run, then run again in swapped order. flag ends false
                // only when every one of these calls returns false, and both fields' errors are
                // cleared on every path.
                if (!WValidationLib.isEmpty(edStoreName, getString(R.string.enter_store), true) && !WValidationLib
                        .isEmpty(arStoreNameEdt, getString(R.string.enter_store), true)) {
                    edStoreName.setError(null);
                    arStoreNameEdt.setError(null);
                    if (!WValidationLib.isEmpty(arStoreNameEdt, getString(R.string.enter_store), true) && !WValidationLib
                            .isEmpty(edStoreName, getString(R.string.enter_store), true)) {
                        flag = false;
                    } else {
                        edStoreName.setError(null);
                        arStoreNameEdt.setError(null);
                        flag = true;
                    }
                } else {
                    edStoreName.setError(null);
                    arStoreNameEdt.setError(null);
                    flag = true;
                }
                // The request is sent only when flag is true, the area check returns true and at
                // least one document is attached; otherwise the user is asked to upload a
                // document.
                if (flag && WValidationLib.isEmpty(edArea, getString(R.string.please_enter_area), true)) {
                    if (docList.size() >0)
                        callCreateProfileApi();
                    else
                        Toast.makeText(app, getString(R.string.upload_one_document),Toast.LENGTH_SHORT).show();
                }
                break;
        }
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
    protected boolean useToolbar() {
        return false;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Disconnects only a client that exists and is connected, so a null client is skipped.
        if (mGoogleApiClient  != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header text and hidden footer are set on every resume, so they are restored whenever
        // the screen returns to the front.
        setHeaderText(getString(R.string.create_profile));
        showFooter(false);
    }
}
