/*
 * Entry screen that starts push messaging and crash reporting, applies the saved language, then
 * opens ContainerMain when the stored login flag is set and LoginOptions otherwise. On a device
 * that already has a push registration, the choice is made immediately. Otherwise a background
 * task registers the device, stores the token under "push_token" for later login requests, and
 * opens the next screen two seconds after it ends, whether it succeeded or failed. Splash finishes
 * itself after routing, so Back does not return to it.
 */
package com.academy.keystone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.LocaleHelper;
import com.academy.keystone.util.Preferences;
import com.splunk.mint.Mint;

import java.util.Locale;

import me.pushy.sdk.Pushy;

public class Splash extends AppCompatActivity {
    String TAG = "Splash";

    ProgressDialog pd;
    GlobalClass globalClass;
    Preferences prefrence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Start the Pushy service
        Pushy.listen(this);
        Mint.initAndStartSession(Splash.this.getApplication(), "YOUR_MINT_API_KEY");

        // The same saved language is applied through LocaleHelper, Commons and the local setLocale
        // before any next screen is started.
        globalClass = (GlobalClass) getApplicationContext();
        prefrence = new Preferences(this);
        prefrence.loadPrefrence();
        LocaleHelper.setLocale(this, prefrence.getLanguage());
        Commons.setLanguage(this, prefrence.getLanguage());
        setLocale(prefrence.getLanguage());
        Log.d(TAG, "Locale: " + globalClass.getAppLanguage());
        Log.d(TAG, "onCreate: " + prefrence.isLogin());
        LocaleList currentLocales = getResources().getConfiguration().getLocales();
        Log.d(TAG, "currentLocales: " + currentLocales);

        // Register for push notifications first if this device is not registered yet
        if (Pushy.isRegistered(this)) {
            if (prefrence.isLogin()) {
                startActivity(new Intent(Splash.this, ContainerMain.class));
            } else {
                startActivity(new Intent(Splash.this, LoginOptions.class));
            }
            finish();
        } else {
            new RegisterForPushNotificationsAsync(this).execute();
        }
    }

    /**
     * The login flag is read when the 2000 ms timer fires, not when it is scheduled, and the
     * activity finishes right after starting the chosen screen.
     */
    private void openNextScreenAfterDelay() {
        new android.os.Handler().postDelayed(() -> {
            if (prefrence.isLogin()) {
                startActivity(new Intent(Splash.this, ContainerMain.class));
            } else {
                startActivity(new Intent(Splash.this, LoginOptions.class));
            }
            finish();
        }, 2000);
    }

    /**
     * new Locale(lang) takes a bare language code such as "fr", and the configuration is rewritten
     * only when it differs from the current locale.
     */
    private void setLocale(String lang) {
        Resources res = Splash.this.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        Locale locale = new Locale(lang);

        if (!conf.locale.equals(locale)) {
            conf.setLocale(locale);
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Async task to register device in background
     *
     * @see Pushy#register
     */
    private class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Object> {
        Activity mActivity;

        public RegisterForPushNotificationsAsync(Activity activity) {
            // Init mActivity
            mActivity = activity;
        }

        /**
         * Pushy.register is a blocking call, so it runs on the background thread; returning the
         * exception rather than throwing it lets onPostExecute handle both outcomes.
         */
        protected Object doInBackground(Void... params) {
            try {
                // Assign a unique token to this device
                String deviceToken = Pushy.register(getApplicationContext());

                // Log it for debugging purposes
                Log.d("Pushy", "Pushy device token: " + deviceToken);

                // The token is stored before returning so that SocialLogin can later send it as
                // device_id.
                prefrence.saveString("push_token", deviceToken);
                // Return the token
                return deviceToken;
            } catch (Exception exc) {
                // Return exc to onPostExecute
                return exc;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            String message;
            if (result instanceof Exception) {
                // Log
                Log.e("Pushy", result.toString());

                message = ((Exception) result).getMessage();
            } else {
                // Get token
                String token = result.toString();

                message = "Pushy device token: " + token + "\n\n(copy from logcat)";
            }

            Log.e("Pushy", "message = " + message);

            openNextScreenAfterDelay();
        }
    }
}
