package com.academy.keystone.pushnoti;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

import me.pushy.sdk.Pushy;

/**
 * The result is Object so that doInBackground can hand either the token String or the caught
 * Exception to onPostExecute.
 */
public class RegisterForPushNotificationsAsync extends AsyncTask<Void, Void, Object> {
    Activity mActivity;

    public RegisterForPushNotificationsAsync(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Object doInBackground(Void... params)
    {
        // Pushy.register blocks on network I/O, which is why it runs off the main thread.
        try {
            // Assign a unique token to this device
            String deviceToken = Pushy.register(mActivity);

            // Log it for debugging purposes
            Log.d("Pushy", "Pushy device token: " + deviceToken);

            // Return the device token
            return deviceToken;
        }
        catch (Exception exc) {
            // Return exc to onPostExecute
            return exc;
        }
    }

    @Override
    protected void onPostExecute(Object ret) {
        // Log error to the console
        if (ret instanceof Exception) {
            Log.e("Pushy", ret.toString());

            // Display error in alert
            ret = ((Exception) ret).getMessage();
        }
        else {
            // The token is shown so it can be copied manually for test sends.
            ret = "Pushy device token: " + ret.toString() + "\n\n(copy from logcat)";
        }

        // Display dialog, unless the activity has been left in the meantime
        if (mActivity.isFinishing() || mActivity.isDestroyed()) return;
        new AlertDialog.Builder(mActivity).setTitle("Pushy")
                .setMessage((String) ret).setPositiveButton(android.R.string.ok, null).show();
    }
}
