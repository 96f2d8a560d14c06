// Stand-in for Firebase Crashlytics: there is no Firebase project or crash-reporting service here,
// so log messages go to android.util.Log (tag "FirebaseCrashlytics") instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
