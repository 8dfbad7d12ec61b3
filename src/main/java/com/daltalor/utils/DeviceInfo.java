/*
 * Captures the running device's build properties as strings once, in the constructor, and hands
 * them out through plain getters. Nothing is re-read from Build after construction, so every
 * getter returns the value seen when the object was created.
 */
package com.daltalor.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private String SERIAL_NUMBER;
    private String MODEL;
    private String ID;
    private String MANUFACTURER;
    private String BRAND;
    private String TYPE;
    private String USER;
    private String VERSION_CODES_BASE;
    private String VERSION_INCREMENTAL;
    private String VERSION_SDK;
    private String BOARD;
    private String HOST;
    private String FINGERPRINT;
    private String VERSION_RELEASE;
    private String DEVICE_ID;
    private String PHONE_TYPE;
    private Activity activity;

    public DeviceInfo(Activity activity) {
        this.activity = activity;
        try {
            // Prefixing with "" turns each value into text: a null field becomes the string
            // "null", and the int constant BASE becomes its decimal digits. The fields assigned
            // without the prefix keep null if the Build value is null.
            SERIAL_NUMBER = "" + Build.SERIAL;
            MODEL = "" + Build.MODEL;
            ID = "" + Build.ID;
            MANUFACTURER = "" + Build.MANUFACTURER;
            BRAND = "" + Build.BRAND;
            TYPE = "" + Build.TYPE;
            USER = "" + Build.USER;
            VERSION_CODES_BASE = "" + Build.VERSION_CODES.BASE;
            VERSION_INCREMENTAL = Build.VERSION.INCREMENTAL;
            VERSION_SDK = Build.VERSION.SDK;
            BOARD = Build.BOARD;
            HOST = Build.HOST;
            FINGERPRINT = Build.FINGERPRINT;
            VERSION_RELEASE = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The system service is looked up on the given activity, so a null activity throws a
            // NullPointerException, which this catch does not handle.
            TelephonyManager mTelephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public String getSERIAL_NUMBER() {
        return SERIAL_NUMBER;
    }

    public String getMODEL() {
        return MODEL;
    }

    public String getID() {
        return ID;
    }

    public String getMANUFACTURER() {
        return MANUFACTURER;
    }

    public String getBRAND() {
        return BRAND;
    }

    public String getTYPE() {
        return TYPE;
    }

    public String getUSER() {
        return USER;
    }

    public String getVERSION_CODES_BASE() {
        return VERSION_CODES_BASE;
    }

    public String getVERSION_INCREMENTAL() {
        return VERSION_INCREMENTAL;
    }

    public String getVERSION_SDK() {
        return VERSION_SDK;
    }

    public String getBOARD() {
        return BOARD;
    }

    public String getHOST() {
        return HOST;
    }

    public String getFINGERPRINT() {
        return FINGERPRINT;
    }

    public String getVERSION_RELEASE() {
        return VERSION_RELEASE;
    }

    public String getDEVICE_ID() {
        return DEVICE_ID;
    }

    public String getPHONE_TYPE() {
        return PHONE_TYPE;
    }
}
