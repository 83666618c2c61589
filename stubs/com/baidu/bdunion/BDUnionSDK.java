/*
 * Stand-in for the maker's union reporting library (com.baidu.bdunion). The SDK hands its reporter
 * each login result and each settled order; with no union service here, the reporter only logs
 * what it was handed.
 */
package com.baidu.bdunion;

import android.util.Log;

public class BDUnionSDK {

    private static final String TAG = "BDUnionSDK";

    private static final Reporter REPORTER = new Reporter();

    public static Reporter getReporter() {
        return REPORTER;
    }

    public static class Reporter {

        public void onLogin(String method, boolean success, String uid) {
            Log.d(TAG, "onLogin method=" + method + " success=" + success + " uid=" + uid);
        }

        public void onPurchase(String productType, String name, String orderSerial, int num,
                               String payChannel, String currency, int amountCent, boolean success) {
            Log.d(TAG, "onPurchase productType=" + productType + " name=" + name + " orderSerial="
                    + orderSerial + " num=" + num + " payChannel=" + payChannel + " currency="
                    + currency + " amountCent=" + amountCent + " success=" + success);
        }
    }
}
