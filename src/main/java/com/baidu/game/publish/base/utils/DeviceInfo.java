/*
 * Collects device identifiers, SIM and carrier details, the Wi-Fi MAC address and screen metrics
 * for the rest of the SDK. Getters that read telephony values fall back to getCuid when the
 * platform returns nothing or refuses, so callers usually receive a non-empty ID. getCuid itself
 * chooses between two DeviceId sources and a legacy one. The MAC lookup asks the Wi-Fi service
 * first and reads the wlan0 interface only when the service reports 02:00:00:00:00:00. Every
 * method is static and keeps no state, so each call queries the system again.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.gamesdk.cid.DeviceId;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {

    /**
     * Returns the first non-empty of three IDs: the trust-chain CUID, then the self CUID, then the
     * legacy DeviceId CUID. Both newer IDs are fetched up front even when the first one wins. The
     * legacy value is returned as is, so it can still be empty.
     */
    public static String getCuid(Context context) {
        String trustChainCUID = DeviceId.getTrustChainCUID(context);
        String cuid = DeviceId.getSelfCUID(context);

        // A non-empty trust-chain value always replaces the self CUID, even when the self CUID is
        // set too.
        if (!TextUtils.isEmpty(trustChainCUID)) {
            cuid = trustChainCUID;
        } else if (TextUtils.isEmpty(cuid)) {
            cuid = com.baidu.android.common.util.DeviceId.getCUID(context);
        }
        return cuid;
    }

    /**
     * The device id the SDK reports (the CUID).
     */
    public static String getDeviceId(Context context) {
        return getCuid(context);
    }

    /**
     * The device's maker and model, e.g. "Google Pixel 7".
     */
    public static String getDeviceName(Context context) {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * Skips the trust-chain and self lookups in getCuid and always asks the legacy DeviceId
     * utility.
     */
    public static String getLegacyCuid(Context context) {
        return com.baidu.android.common.util.DeviceId.getCUID(context);
    }

    /**
     * 获取IMSI，取不到时返回CUID
     */
    public static String getSubscriberId(Context context) {
        String subscriberId = "";
        // Any exception, including a denied permission or a null TelephonyManager, also ends in
        // the CUID fallback.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = tm.getSubscriberId();

            if (TextUtils.isEmpty(subscriberId)) {
                subscriberId = getCuid(context);
            }
        } catch (Exception e) {
            subscriberId = getCuid(context);
        }
        return subscriberId;
    }

    /**
     * Has the same fallback shape as getSubscriberId, but only SecurityException is caught, so
     * any other exception reaches the caller.
     */
    public static String getImei(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getCuid(context);
            }
        } catch (SecurityException e) {
            deviceId = getCuid(context);
        }
        return deviceId;
    }

    /**
     * Returns the raw Settings.Secure value with no fallback, so it can be null.
     */
    public static String getAndroidId(Context context) {
        return Secure.getString(
                context.getContentResolver(), Secure.ANDROID_ID);
    }

    @Deprecated
    public static String getMacAddress(Context context) {
        // Returns "" when the Wi-Fi service or its connection info is missing. Otherwise it passes
        // through whatever getMacAddress reports, without the wlan0 retry that getWifiMacAddress
        // adds.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null) {
            return "";
        }
        return info.getMacAddress();
    }
    /**
     * 获取WiFi 的mac 地址
     */
    public static String getWifiMacAddress(Context context){
        String mac;

        // Any exception, including a null manager or a null MAC, makes the method return null
        // rather than "".
        try{
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            mac = info.getMacAddress();
            // Only this exact string triggers the wlan0 read. Any other reported value is returned
            // unchanged.
            if(mac.equals("02:00:00:00:00:00")){
                mac = getWlanMacAddress();
            }
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }
        return mac;
    }

    /**
     * WiFi接口返回02:00:00:00:00:00时，尝试读取wlan0这个网卡的MAC
     */
    private static String getWlanMacAddress(){
        String mac = "";
        StringBuilder strMac = new StringBuilder();
        byte[] macArray;
        try{
            List<NetworkInterface> networkInterfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface networkInterface : networkInterfaceList){

                // The interface name is matched case-insensitively, and only the first wlan0 found
                // is used.
                if(networkInterface.getName().equalsIgnoreCase("wlan0")){

                    macArray = networkInterface.getHardwareAddress();
                    // The interface exists but exposes no hardware address, so "" is returned, not
                    // the placeholder.
                    if(macArray == null){
                        return "";
                    }
                    for(byte bt : macArray){
                        // Each byte becomes two uppercase hex digits and a colon. Negative bytes
                        // print as unsigned, so the bytes 0x0A and 0xFF give "0A:FF:" before
                        // trimming.
                        strMac.append(String.format("%02X:",bt));
                    }

                    // Removes the trailing colon. The length check keeps an empty address array
                    // from deleting at index -1, so that case yields "".
                    if(strMac.length()>0){
                        strMac.deleteCharAt(strMac.length()- 1);
                    }
                    mac = strMac.toString();
                    return mac;
                }
            }
        } catch (Exception e){
            return "02:00:00:00:00:00";
        }
        // With no wlan0 interface, or after any error, the placeholder comes back, so
        // getWifiMacAddress can still return it.
        return "02:00:00:00:00:00";
    }

    /**
     * 获得sim卡序列号，取不到时返回CUID
     */
    public static String getSimSerialNumber(Context context) {
        String serialNumber = "";
        // Any exception, like an empty value, falls back to getCuid.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            serialNumber = tm.getSimSerialNumber();

            if (TextUtils.isEmpty(serialNumber)) {
                serialNumber = getCuid(context);
            }
        } catch (Exception e) {
            serialNumber = getCuid(context);
        }
        return serialNumber;
    }

    /**
     * 竖屏返回0，否则返回1
     */
    public static int getScreenOrientation(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Only a strictly taller screen returns 0, so a square screen counts as 1.
        if (height > width) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Uses pixels from the Resources display metrics, so the value follows the current
     * orientation. getScreenHeight works the same way.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public static int dipToPx(Context context, float dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where a plain cast of 4.5 would give 4.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * 获取sim卡的移动国家码(MCC)
     */
    public static String getMccCode(Context context) {

        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String mccCode = "";

        // getSimOperator is called outside the try, so only the parsing steps below have their
        // errors turned into "".
        String operator = manager.getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            try {
                // The first three characters are parsed as the MCC. Going through int drops
                // leading zeros, so "46001" gives "460". An operator string shorter than three
                // characters throws here and yields "".
                int mcc = Integer.parseInt(operator.substring(0, 3));
                mccCode = String.valueOf(mcc);
            } catch (Exception e) {
                mccCode = "";
            }
        }
        return mccCode;

    }

    /**
     * 获取sim卡运营商代码
     */
    public static String getMncCode(Context context) {

        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        String mncCode = "";
        String operator = manager.getSimOperator();
        if (!TextUtils.isEmpty(operator)) {
            try {
                // Everything after the MCC is the MNC, so "46001" gives "01", then 1, then "1",
                // losing the leading zero. Results longer than three digits are discarded as "".
                int mnc = Integer.parseInt(operator.substring(3));
                String mncText = String.valueOf(mnc);
                if (mncText.length() > 3) {
                    mncCode = "";
                } else {

                    mncCode = String.valueOf(mnc);
                }
            } catch (Exception e) {
                mncCode = "";
            }
        }

        return mncCode;

    }

    /**
     * 获取SIM卡供应商名称
     */
    public static String getCarrierName(Context context) {
        // A null context returns "" before any system service is touched.
        if (context == null) {
            return "";
        }
        String simOperator = "";
        String result = "";
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A failure here leaves simOperator as "", and the method then returns "".
            simOperator = telManager.getSimOperator();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(simOperator)) {
            return result;
        }
        // Matching is by prefix of the whole operator string, and each group of prefixes maps to
        // one of three fixed names.
        if (simOperator.startsWith("46000") || simOperator.startsWith("46002")
                || simOperator.startsWith("46004") || simOperator.startsWith("46007")
                || simOperator.startsWith("46008")) {
            // 中国移动
            result = "中国移动";
        } else if (simOperator.startsWith("46001") || simOperator.startsWith("46006")
                || simOperator.startsWith("46009")) {
            // 中国联通
            result = "中国联通";
        } else if (simOperator.startsWith("46003") || simOperator.startsWith("46005")
                || simOperator.startsWith("46011")) {
            // 中国电信
            result = "中国电信";
        } else {
            // Operators that match no prefix use the name the SIM itself reports.
            result = telManager.getSimOperatorName();
        }
        return result;
    }
}
