/*
 * Stand-in for Google Play's in-app billing service interface (normally made from its AIDL), which
 * the served billing library (anjlab iab) binds to. There is no Play Store here: the service that
 * Stub.asInterface hands back answers every call with "billing unavailable" (3), so nothing is
 * ever bought.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import java.util.List;

public interface IInAppBillingService {

    int BILLING_UNAVAILABLE = 3;

    /**
     * Neither this method nor the others declare RemoteException, which the AIDL-generated
     * interface throws.
     */
    int isBillingSupported(int apiVersion, String packageName, String type);

    int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams);

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    abstract class Stub {
        /**
         * The binder is ignored and a service comes back even for a null binder. The generated
         * asInterface returns null when given null.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {
                Bundle unavailable() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                    return bundle;
                }
                public int isBillingSupported(int v, String p, String t) { return BILLING_UNAVAILABLE; }
                public int isBillingSupportedExtraParams(int v, String p, String t, Bundle e) { return BILLING_UNAVAILABLE; }
                public Bundle getSkuDetails(int v, String p, String t, Bundle s) { return unavailable(); }
                public Bundle getBuyIntent(int v, String p, String s, String t, String d) { return unavailable(); }
                public Bundle getBuyIntentExtraParams(int v, String p, String s, String t, String d, Bundle e) { return unavailable(); }
                public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String n, String t, String d) { return unavailable(); }
                public Bundle getPurchases(int v, String p, String t, String c) { return unavailable(); }
                public Bundle getPurchaseHistory(int v, String p, String t, String c, Bundle e) { return unavailable(); }
                public int consumePurchase(int v, String p, String t) { return BILLING_UNAVAILABLE; }
            };
        }
    }
}
