/*
 * Gathers app and device details for an Android Context. Version code and name are read from the
 * package manager at construction, while the API level and the telephony device id are looked up
 * on first request and cached. getDeviceUtil keeps one shared instance, and getUniqueSign combines
 * the device id and the ANDROID_ID setting into one identifier.
 */
package com.obvovik.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Locale;

public class DeviceUtil {

    private int currentApi;

    private int versionCode = 0;

    private String versionName = null;

    private String channel = null;

    private Context mContext = null;

    private static DeviceUtil device = null;

    private String mDeviceId = null;

    /**
     * If the package lookup fails, the trace is printed and versionCode stays 0 and versionName
     * stays null.
     */
    public DeviceUtil(Context context) {
        this.mContext = context;
        PackageManager packageManager = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static DeviceUtil getDeviceUtil(Context context) {
        if (device == null)
            device = new DeviceUtil(context);
        return device;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * A cached value of 0 means not yet known, so a failed reflective read is attempted again on
     * the next call. The string SDK field is checked for "3" before SDK_INT is read through
     * reflection.
     */
    public int getApiLevel() {
        if (currentApi > 0)
            return currentApi;
        if (Build.VERSION.SDK.equalsIgnoreCase("3"))
            currentApi = 3;
        else
            try {
                Field mField = Build.VERSION.class.getDeclaredField("SDK_INT");
                currentApi = (Integer) (mField.get(null));
            } catch (Exception e) {
            }
        return currentApi;
    }

    public String getAndroidId() {
        return Settings.System.getString(mContext.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * Only a non-null id is cached; a null from TelephonyManager leads to a fresh query on each
     * call.
     */
    public String getDeviceId() {
        if (mDeviceId == null) {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            mDeviceId = tm.getDeviceId();
        }

        return mDeviceId;
    }

    public String GetModel() {
        return Build.MODEL;
    }

    public String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    public String getLang() {
        return Locale.getDefault().getLanguage();
    }

    public String getBRAND() {
        return Build.BRAND;
    }

    /**
     * Falls back to ANDROID_ID when the device id is null or empty, since TextUtils.isEmpty treats
     * both alike.
     */
    public String getUniqueSign() {
        String sign = getDeviceId();
        if (TextUtils.isEmpty(sign))
            sign = getAndroidId();
        return sign;
    }
}
