/*
 * Hosts the sign-in screens in one container view and gives them shared services. It swaps the
 * login, forgot-password and register fragments into R.id.frame_container. It routes back presses
 * by the static CURRENT_SCREEN value, which fragments such as the forgot-password ones set when
 * they build their views. Fragments register for network replies through setApiCallback, and they
 * pass a FragmentCallbackManager to showDatePicker or openCamera. The activity keeps that manager
 * and later hands it the picked date or image path. Picking an image runs permission checks, then
 * ImageDialog, then a camera capture or a gallery picker, and onActivityResult turns the returned
 * URI into a file path.
 */
package com.lanritro;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.Toast;

import com.lanritro.fragments.ForgotPasswordFragment;
import com.lanritro.fragments.ForgotPasswordOtpFragment;
import com.lanritro.fragments.LoginFragment;
import com.lanritro.fragments.RegisterFragment;
import com.lanritro.helper.FragmentCallbackManager;
import com.lanritro.utils.CommonMethods;
import com.lanritro.utils.DatePickerFragmentDialogue;
import com.lanritro.utils.ImageDialog;
import com.lanritro.utils.WFileUtils;
import com.lanritro.utils.WImageCompress;
import com.lanritro.utils.WRuntimePermissions;
import com.lanritro.webservices.APICallback;

import java.io.File;
import java.security.MessageDigest;

public class UserActivity extends AppCompatActivity implements DatePickerFragmentDialogue.DatePickerCallback, ImageDialog.ImageCallback {

    /**
     * Static, so it is shared by every instance and written by fragments. It starts at 0, the
     * login value, so a back press before any fragment sets it finishes the activity.
     */
    public static int CURRENT_SCREEN;
    /**
     * Screen identifiers compared against CURRENT_SCREEN in onBackPressed. They only need to be
     * distinct from each other.
     */
    public static final int LOGIN_SCREEN = 0;
    public static final int FORGOT_PASSWORD_SCREEN = 1;
    public static final int FORGOT_PASSWORD_OTP_SCREEN = 2;
    public static final int FORGOT_PASSWORD_CHANGE_SCREEN = 3;
    public static final int REGISTER_SCREEN = 4;
    public static final int REGISTER_OTP_SCREEN = 5;


    public SharedPreferences sharedPreferences;
    private LoginFragment loginFragment;
    /**
     * Static so that fragments can start transactions through UserActivity.fragmentManager. It is
     * assigned in initAction, so it is null until this activity's onCreate has reached that point.
     */
    public static FragmentManager fragmentManager;
    private ForgotPasswordFragment forgotPasswordFragment;
    private ForgotPasswordOtpFragment forgotPasswordOtpFragment;
    private RegisterFragment registerFragment;

    /**
     * Holds the fragment most recently passed to setApiCallback. Each call replaces the previous
     * one, which is why the fragments set it again right before each request.
     */
    private APICallback apiCallback;
    /**
     * One slot shared by the date picker and the image flows. The last fragment to start either
     * flow receives the result.
     */
    private FragmentCallbackManager fragmentCallbackManager;


    /**
     * Request codes for startActivityForResult. SELECT_CAMERA and SELECT_MEDIA are also compared
     * with the position that onCallback receives from ImageDialog, so the two meanings must stay
     * in step.
     */
    private static final int SELECT_CAMERA = 0;
    private static final int SELECT_MEDIA = 1;
    private static final int SELECT_MEDIA_OLD = 2;
    /**
     * The content URI the camera writes into. It is set in captureImage and read when the
     * SELECT_CAMERA result arrives.
     */
    private Uri fileUri;
    private Intent intent;
    private WRuntimePermissions runtimePermissions;
    private String TAG = UserActivity.class.getSimpleName();
    /**
     * Caller-supplied tag stored by openCamera and passed back unchanged with every delivered
     * image path.
     */
    private int imageType = 0;

    public APICallback getApiCallback() {
        return apiCallback;
    }



    public void setApiCallback(APICallback apiCallback) {
        this.apiCallback = apiCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        checkUser();
        initAction();
    }


    /**
     * Creates the permission helper and the reusable fragment instances, then shows the login
     * screen. The two try blocks are separate, so a failure while building the permission helper
     * still lets the login screen appear. A failure in the second block leaves the container
     * empty.
     */
    private void initAction() {
        try {
            runtimePermissions = new WRuntimePermissions(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            loginFragment = new LoginFragment();
            forgotPasswordFragment = new ForgotPasswordFragment();
            forgotPasswordOtpFragment = new ForgotPasswordOtpFragment();
            registerFragment = new RegisterFragment();
            printHashKey();
            fragmentManager = getSupportFragmentManager();
            // Not added to the back stack, so the login fragment is the base of the container.
            fragmentManager.beginTransaction().replace(R.id.frame_container, loginFragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void callToLamahApp(boolean isNewUser) {}


    /**
     * Only opens the private preferences file named by the app_folder string and keeps it in
     * sharedPreferences.
     */
    private void checkUser() {
        sharedPreferences = getSharedPreferences(getString(R.string.app_folder), Context.MODE_PRIVATE);
    }

    /**
     * Stores the caller's manager, then shows DatePickerFragmentDialogue with one argument whose
     * key and value both come from string resources. The chosen date comes back through
     * datePickerCallback, which forwards it to that stored manager.
     */
    public void showDatePicker(FragmentCallbackManager fragmentCallbackManager) {
        try {
            this.fragmentCallbackManager = fragmentCallbackManager;
            DialogFragment newFragment = new DatePickerFragmentDialogue();
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.show), getString(R.string.max_current));
            newFragment.setArguments(bundle);
            newFragment.show(getSupportFragmentManager(), getString(R.string.date_picker));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs one Base64 SHA-1 digest per signing certificate. The 20-byte digest encodes to 28
     * characters ending in one "=", and Base64.DEFAULT adds a trailing newline. Failures are only logged.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest is created for each signature, so each hash covers only its own
                // certificate bytes.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                CommonMethods.showLogs(TAG, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (Exception e) {
            CommonMethods.showLogs(TAG, "printHashKey()" + e);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            switch (CURRENT_SCREEN) {
                case LOGIN_SCREEN:
                    finish();
                    break;

                case FORGOT_PASSWORD_CHANGE_SCREEN:
                    fragmentManager.beginTransaction().replace(R.id.frame_container, forgotPasswordOtpFragment).commit();
                    break;

                case FORGOT_PASSWORD_OTP_SCREEN:
                    fragmentManager.beginTransaction().replace(R.id.frame_container, forgotPasswordFragment).commit();
                    break;

                case FORGOT_PASSWORD_SCREEN:
                    fragmentManager.beginTransaction().replace(R.id.frame_container, loginFragment).commit();
                    break;

                case REGISTER_SCREEN:
                    fragmentManager.beginTransaction().replace(R.id.frame_container, loginFragment).commit();
                    break;

                case REGISTER_OTP_SCREEN:
                    fragmentManager.beginTransaction().replace(R.id.frame_container, registerFragment).commit();
                    break;


                // Any value outside the six screen constants ignores the press entirely.
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Acts only on RESULT_OK, and on three request codes. SELECT_MEDIA_OLD resolves the picked URI
     * through the media DATA column. SELECT_MEDIA resolves one or several document URIs through
     * WFileUtils.getFilePath. SELECT_CAMERA resolves the captured file and compresses it. Every
     * resulting path goes to the stored manager's onCallbackMainImage together with imageType.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == SELECT_MEDIA_OLD && resultCode == Activity.RESULT_OK){
            try {
                Uri selectedImage = intent.getData();
                if (selectedImage != null) {
                    // Asks the provider for the file-path column only.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        // An empty cursor makes getString throw. The cursor is closed, the outer
                        // catch logs it and no path is delivered.
                        String picturePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        // This inner try keeps a callback failure apart from a lookup failure.
                        // Both only print a stack trace.
                        try {
                            CommonMethods.showLogs(TAG, picturePath);
                            fragmentCallbackManager.onCallbackMainImage(picturePath, imageType);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (requestCode == SELECT_MEDIA && resultCode == Activity.RESULT_OK) {
                // The picker allows multiple selection. Several images come back as ClipData with
                // getData() null, and each is delivered.
                if (intent != null) {
                    try {
                        Uri selectedImage = intent.getData();
                        if (selectedImage != null) {
                            // A URI whose path is null is dropped without a callback.
                            if(selectedImage.getPath() != null) {
                                try {
                                    String selectImagePath = WFileUtils.getFilePath(UserActivity.this, selectedImage);
                                    CommonMethods.showLogs(TAG, selectImagePath);
                                    fragmentCallbackManager.onCallbackMainImage(selectImagePath, imageType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else if (intent.getClipData() != null) {
                            // For example, with three images selected getItemCount is 3, and the
                            // callback fires three times in item order with the same imageType.
                            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                                String selectImagePath = WFileUtils.getFilePath(UserActivity.this, intent.getClipData().getItemAt(i).getUri());
                                fragmentCallbackManager.onCallbackMainImage(selectImagePath, imageType);
                            }
                        }
                        else {
                            CommonMethods.showLogs(TAG, " get file uri is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        else {
            try {
                // fileUri is null if captureImage never ran in this instance, and then the result
                // is ignored.
                if (requestCode == SELECT_CAMERA && resultCode == Activity.RESULT_OK && fileUri != null) {
                    if(fileUri.getPath() != null) {
                        String originalImagePath = WFileUtils.getFilePath(this, fileUri);
                        // The compressed file's path replaces the original before it is logged and
                        // delivered.
                        originalImagePath = WImageCompress.compressImage(originalImagePath);
                        CommonMethods.showLogs(TAG, "get rotate angle  ---- " + originalImagePath + "    ");
                        fragmentCallbackManager.onCallbackMainImage(originalImagePath, imageType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }






    @Override
    public void datePickerCallback(String fullDate, int year, int month, int day, String displayDate) {
        try {
            // Only the full date string is forwarded. The year, month, day and displayDate are
            // dropped.
            fragmentCallbackManager.onCallbackMain(fullDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores imageType and the manager first, so both are in place whichever path follows. From
     * API 23 on, it checks storage and then camera, requesting whichever is missing first, and
     * onRequestPermissionsResult continues the chain. Below API 23 permissions are granted at
     * install time, so the dialog opens directly.
     */
    public void openCamera(FragmentCallbackManager fragmentCallbackManager, int imageType) {
        this.imageType =imageType;
        try {
            this.fragmentCallbackManager = fragmentCallbackManager;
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
     * Shows ImageDialog with the app_folder string as its "msg" argument. The user's choice
     * returns through onCallback.
     */
    private void selectImage() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("msg", getResources().getString(R.string.app_folder));
            ImageDialog imageDialog = new ImageDialog();
            imageDialog.setArguments(bundle);
            imageDialog.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallback(int position) {
        if (!WFileUtils.directoryExist(getResources().getString(R.string.app_folder))) {
            WFileUtils.createApplicationFolder(getResources().getString(R.string.app_folder));
        }
        if (position == SELECT_CAMERA) {
            captureImage();
        } else if (position == SELECT_MEDIA) {
            selectGallery();
        }
    }

    private void captureImage() {
        // The millisecond timestamp gives each capture its own name, for example
        // image_<millis>.jpg.
        String fileName = String.valueOf(System.currentTimeMillis());
        File file = new File(WFileUtils.DIR_IMAGE, "image_" + fileName + ".jpg");
        fileUri = FileProvider.getUriForFile(UserActivity.this, getApplicationContext().getPackageName() + ".fileprovider", file);

        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // resolveActivity returns null when no app can handle the capture intent. In that case
        // only a toast is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            // The camera writes into a new MediaStore image row, and this URI is the one the
            // SELECT_CAMERA result reads back.
            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,fileUri);
            // The grant flags let the camera app read and write the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, SELECT_CAMERA);
        } else {
            Toast.makeText(this, getString(R.string.no_sdcard), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * From KitKat on, ACTION_OPEN_DOCUMENT with multiple selection returns under SELECT_MEDIA.
     * Older versions use ACTION_PICK on external images and return under SELECT_MEDIA_OLD, and
     * only when WFileUtils reports an SD card.
     */
    private void selectGallery() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                // hide video, audio, and other types of documents and only display photos.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                // EXTRA_MIME_TYPES repeats the image filter for pickers that read this list rather
                // than the type set above.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, SELECT_MEDIA);
            } else {
                if (WFileUtils.isSdPresent()) {
                    intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_MEDIA_OLD);
                } else {
                    CommonMethods.showToast(UserActivity.this, getResources().getString(R.string.no_sdcard));
                }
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
        // Only the first grant result is read for either request code.
        switch (requestCode) {
            // The camera messages. Storage was already granted on the way here, so a grant opens
            // the dialog.
            case WRuntimePermissions.REQUEST_CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (runtimePermissions.requestPermissionForCameraDenied()) {
                        runtimePermissions.showAlertDialog("Please allow permission to access camera.", WRuntimePermissions.REQUEST_CAMERA, this);
                    } else {
                        runtimePermissions.openSettingsDialog("Please allow permission to access camera to upload video and images.", this);
                    }
                }
                break;
            case WRuntimePermissions.REQUEST_STORAGE:
                // The storage messages. A storage grant still has to pass the camera check, matching
                // the order in openCamera.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (runtimePermissions.checkPermissionForCamera()) {
                        selectImage();
                    } else {
                        runtimePermissions.requestPermissionForCamera();
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (runtimePermissions.requestPermissionForStorageDenied()) {
                        runtimePermissions.showAlertDialog("Please allow permission to access storage.", WRuntimePermissions.REQUEST_STORAGE, this);
                    } else {
                        runtimePermissions.openSettingsDialog("Please allow permission to access external storage to save video and images.", this);
                    }
                }
                break;
            default:
                // Unknown request codes are passed on to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
