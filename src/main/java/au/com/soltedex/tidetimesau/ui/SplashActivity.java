/*
 * Launch screen that logs every lifecycle step to Crashlytics and keeps a static handle to the
 * live instance. Once its window is attached it runs Application.doCreate, starts MainActivity and
 * finishes itself, so it never stays on the back stack.
 */
package au.com.soltedex.tidetimesau.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import au.com.soltedex.tidetimesau.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashActivity extends AppCompatActivity {

    /**
     * Static reference to the most recently created instance, cleared when it is destroyed.
     */
    private static SplashActivity mInstance;

    /**
     * Returns null once the last instance has been destroyed.
     */
    public static SplashActivity getInstance() {

        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate, so code reached during the rest of creation can already
        // find this instance.
        mInstance = this;

        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onCreate");
    }

    @Override
    protected void onStart() {

        super.onStart();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onStart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        FirebaseCrashlytics.getInstance().log("SplashActivity.onSaveInstanceState");
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onRestart");
    }

    @Override
    protected void onResume() {

        super.onResume();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onResume");
    }

    @Override
    protected void onPause() {

        super.onPause();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onPause");
    }

    @Override
    protected void onStop() {

        super.onStop();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onStop");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cleared only if it still points here, so an older instance being destroyed cannot erase
        // a newer one.
        if (mInstance == this)
            mInstance = null;

        FirebaseCrashlytics.getInstance().log("SplashActivity.onDestroy");
    }

    @Override
    public void onAttachedToWindow() {

        super.onAttachedToWindow();

        FirebaseCrashlytics.getInstance().log("SplashActivity.onAttachedToWindow");

        // Launching here, rather than in onCreate, lets the splash window appear before the work
        // below runs.
        final Intent i = new Intent(SplashActivity.this, MainActivity.class);
        // Runs before MainActivity is started, so it completes before that activity begins.
        Application.doCreate();

        startActivity(i);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return to it.
        finish();
    }
}
