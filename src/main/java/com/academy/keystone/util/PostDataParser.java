/*
 * The constructor is the whole API. It builds a form POST, queues it on GlobalClass's queue with a
 * long retry policy, and sends both outcomes to the listener's single onGetResponse. The
 * sub-interfaces only rename that callback: each one's default onGetResponse forwards to its own
 * method, so a caller may implement whichever name suits it.
 */
package com.academy.keystone.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a form to the portal as soon as it is built and hands the reply, parsed, to its listener
 * on the main thread; the listener gets null on any failure.
 */
public class PostDataParser {
    private static final String TAG = "PostDataParser";

    public interface OnGetResponseListner {
        void onGetResponse(JSONObject response);
    }

    /**
     * Adds nothing, so implementers supply onGetResponse directly.
     */
    public interface DataListener extends OnGetResponseListner {
    }

    public interface AsyncResponse extends OnGetResponseListner {
        void processFinish(JSONObject output);

        default void onGetResponse(JSONObject response) {
            processFinish(response);
        }
    }

    public interface VolleyCallback extends OnGetResponseListner {
        void onSuccess(JSONObject result);

        default void onGetResponse(JSONObject response) {
            onSuccess(response);
        }
    }

    public interface OnVolleyViewClickListener extends OnGetResponseListner {
        void onVolleyViewClick(JSONObject response);

        default void onGetResponse(JSONObject response) {
            onVolleyViewClick(response);
        }
    }

    public interface TestArrayInterface extends OnGetResponseListner {
        void dataObject(JSONObject response);

        default void onGetResponse(JSONObject response) {
            dataObject(response);
        }
    }

    public PostDataParser(Context context, String url, HashMap<String, String> params, boolean flag,
                          OnGetResponseListner listner) {
        Log.d(TAG, url + " params: " + params);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            // Stays null when the body is not a JSON object, so a malformed reply reaches the
            // listener exactly as a network failure would.
            JSONObject object = null;
            try {
                object = new JSONObject(response);
            } catch (Exception e) {
                Log.e(TAG, url + ": " + e.getMessage());
            }
            listner.onGetResponse(object);
        }, error -> {
            Log.e(TAG, url + ": " + error);
            listner.onGetResponse(null);
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // The first timeout is 20 s, with up to 10 retries. With the default multiplier of 1, each
        // retry doubles the timeout (20 s, 40 s, 80 s and so on), so a request that keeps timing
        // out can leave the listener waiting a long time before it gets null.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged with this class's TAG, so all of its requests can be cancelled together through
        // the queue.
        GlobalClass.getInstance().addToRequestQueue(request, TAG);
    }
}
