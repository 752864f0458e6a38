// Stand-in for the retired Firebase Crash Reporting SDK: log lines and reported exceptions go to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }
}
