package com.lanritro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Runtime permission checks and requests for one activity. The answers come back to the
 * activity's onRequestPermissionsResult under the request codes below.
 */
public class WRuntimePermissions {
    public static final int REQUEST_CAMERA = 20;
    public static final int REQUEST_STORAGE = 30;
    public static final int REQUEST_LOCATION = 40;
    public static final int REQUEST_CONTACTS = 70;

    private final Activity activity;

    public WRuntimePermissions(Activity activity) {
        this.activity = activity;
    }

    /** From Android 13 pictures are read with READ_MEDIA_IMAGES; before, with external storage. */
    private static String storagePermission() {
        return Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void request(String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    private boolean rationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public boolean checkPermissionForCamera() {
        return granted(Manifest.permission.CAMERA);
    }

    public boolean checkPermissionForStorage() {
        return granted(storagePermission());
    }

    public boolean checkPermissionForContacts() {
        return granted(Manifest.permission.READ_CONTACTS);
    }

    public boolean checkPermissionForLocation() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestPermissionForCamera() {
        request(Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    public void requestPermissionForStorage() {
        request(storagePermission(), REQUEST_STORAGE);
    }

    public void requestPermissionForContacts() {
        request(Manifest.permission.READ_CONTACTS, REQUEST_CONTACTS);
    }

    public void requestPermissionForLocation() {
        request(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION);
    }

    /**
     * Whether the user denied the permission without "don't ask again", so asking again may help.
     */
    public boolean requestPermissionForCameraDenied() {
        return rationale(Manifest.permission.CAMERA);
    }

    public boolean requestPermissionForStorageDenied() {
        return rationale(storagePermission());
    }

    public boolean requestPermissionForContactsDenied() {
        return rationale(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Explains why the permission is needed; OK asks for it again under the same request code.
     */
    public void showAlertDialog(String message, final int requestCode, Activity context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (requestCode == REQUEST_CAMERA) {
                        requestPermissionForCamera();
                    } else if (requestCode == REQUEST_STORAGE) {
                        requestPermissionForStorage();
                    } else if (requestCode == REQUEST_CONTACTS) {
                        requestPermissionForContacts();
                    } else if (requestCode == REQUEST_LOCATION) {
                        requestPermissionForLocation();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * For a permission denied for good: OK opens the app's system settings page.
     */
    public void openSettingsDialog(String message, final Activity context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
