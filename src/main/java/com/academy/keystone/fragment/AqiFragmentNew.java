/*
 * Shows the current air-quality reading from a third-party feed, together with a health note
 * fetched from the app's own server for that reading. On view creation the fragment sets up the
 * host activity's toolbar, hides the content behind a loading panel and calls AQI().
 * Swipe-to-refresh and taps on the coloured circle call AQI() again. A successful AQI() reply
 * fills the index and the PM2.5 and PM10 values, colours them by band, reformats the reading time
 * through convertUtc2Local and then calls getAQIDetails with the index string. That second reply
 * fills the concern and description text in English or in the other language, depending on the
 * stored preference.
 */
package com.academy.keystone.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.academy.keystone.R;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AqiFragmentNew extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swipe_refresh;
    AppBarLayout appbarLayout;
    Toolbar toolbar;
    RelativeLayout loadingPanel, rel_main;
    TextView tool_title, tv_rate_value, tv_rate2, tv_description;
    ImageView img_profile, back;
    Preferences preference;
    GlobalClass globalClass;
    TextView pm_25_value, pm_10_value, provider_name;
    TextView txt_address, txt_day_date, txt_update_time;
    RelativeLayout rel_circle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_aqi_new, container, false);

        txt_address = v.findViewById(R.id.txt_address);
        // The app bar, toolbar, title, profile and back views are looked up on the host activity,
        // not in this layout, so these calls change the host's shared chrome.
        appbarLayout = requireActivity().findViewById(R.id.appbarLayout);
        appbarLayout.setVisibility(View.VISIBLE);

        rel_main = v.findViewById(R.id.rel_main);
        loadingPanel = v.findViewById(R.id.loadingPanel);
        // Content stays hidden until a successful feed reply shows it; the error listener only
        // hides the loading panel, so a failed first load leaves both hidden.
        rel_main.setVisibility(View.GONE);


        globalClass = (GlobalClass) requireActivity().getApplicationContext();
        preference = new Preferences(requireActivity());
        // Loaded here because convertUtc2Local and getAQIDetails read the locale and language from
        // these preferences.
        preference.loadPrefrence();


        toolbar = requireActivity().findViewById(R.id.toolbar);
        tool_title = requireActivity().findViewById(R.id.tool_title);
        img_profile = requireActivity().findViewById(R.id.img_profile);
        back = requireActivity().findViewById(R.id.back);


        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        tool_title.setText(R.string.aqi_report);

        swipe_refresh = v.findViewById(R.id.swipe_refresh);
        txt_day_date = v.findViewById(R.id.txt_day_date);
        txt_update_time = v.findViewById(R.id.txt_update_time);
        tv_rate_value = v.findViewById(R.id.tv_rate_value);
        tv_rate2 = v.findViewById(R.id.tv_rate2);
        tv_description = v.findViewById(R.id.tv_description);
        pm_25_value = v.findViewById(R.id.pm_25_value);
        pm_10_value = v.findViewById(R.id.pm_10_value);
        provider_name = v.findViewById(R.id.provider_name);
        rel_circle = v.findViewById(R.id.rel_circle);

        // Pull-to-refresh reaches onRefresh, which reruns AQI(); both of AQI()'s reply listeners
        // stop the spinner.
        swipe_refresh.setOnRefreshListener(this);

        // The first load shows the loading panel instead of the swipe spinner.
        loadingPanel.setVisibility(View.VISIBLE);
        AQI();

        rel_circle.setOnClickListener(view -> {

            // The spinner is turned on by hand because a tap is not a swipe; the reply listeners
            // turn it off.
            swipe_refresh.setRefreshing(true);
            AQI();
        });
        provider_name.setOnClickListener(view -> {
            // Opens the data provider's site in whichever app handles ACTION_VIEW for this URI.
            Uri uri = Uri.parse("https://waqi.info/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });
        back.setOnClickListener(view -> {
            FragmentManager fm = getFragmentManager();
            // Pops only when a back-stack entry exists; with none it only logs and the fragment
            // stays.
            if (fm.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                fm.popBackStack();
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");

            }

        });


        return v;
    }


    @Override
    public void onResume() {
        // Re-applies the toolbar state from onCreateView when the fragment returns to the front,
        // since those views belong to the host activity.
        super.onResume();

        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);

        tool_title.setText(R.string.aqi_report);
    }

    @Override
    public void onRefresh() {
        AQI();
    }

    /**
     * Fetches the feed. On success the loading panel and spinner are cleared before parsing
     * starts, so they clear even if parsing then fails. The error listener clears them too.
     */
    private void AQI() {

        // A GET with no parameters; everything the screen shows comes from this reply and the
        // follow-up request it triggers.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppConfig.aqi_third_party,
                response -> {
                    Log.d("ContentValues", "aqi Response: " + response.toString());

                    try {


                        loadingPanel.setVisibility(View.GONE);
                        rel_main.setVisibility(View.VISIBLE);
                        if (swipe_refresh.isRefreshing()) {
                            swipe_refresh.setRefreshing(false);
                        }

                        JSONObject jsonObject = new JSONObject(response);

                        // "data" and, further down, "iaqi", "pm10", "pm25" and "time" are read
                        // with getJSONObject, which throws when a key is missing; the catch then
                        // ends parsing with the earlier text and colours already applied.
                        JSONObject json = jsonObject.getJSONObject("data");
                        tv_rate_value.setText(json.optString("aqi"));

                        // Colour the indicator by AQI band
                        int aqi = json.optInt("aqi");
                        // optInt yields 0 when "aqi" is missing or not numeric, so that case lands
                        // in the green band. Each band includes its upper bound: 135 fails the 50
                        // and 100 checks and passes 150, giving orange; 300 is purple and 301
                        // falls through to maroon.
                        if (aqi <= 50) {
                            rel_circle.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.aqi_gradiant_green));
                            pm_25_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_aqi));
                            pm_10_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.green_aqi));

                        } else if (aqi <= 100) {
                            rel_circle.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.aqi_gradiant_yellow));
                            pm_25_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.yellow_aqi));
                            pm_10_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.yellow_aqi));

                        } else if (aqi <= 150) {
                            rel_circle.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.aqi_gradiant_orange));
                            pm_25_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.orange_aqi));
                            pm_10_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.orange_aqi));

                        } else if (aqi <= 200) {
                            rel_circle.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.aqi_gradiant_red));
                            pm_25_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red_aqi));
                            pm_10_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.red_aqi));

                        } else if (aqi <= 300) {
                            rel_circle.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.aqi_gradiant_purple));
                            pm_25_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.purple_aqi));
                            pm_10_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.purple_aqi));

                        } else {
                            rel_circle.setBackground(ContextCompat.getDrawable(requireActivity(), R.drawable.aqi_gradiant_maroon));
                            pm_25_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.maron_aqi));
                            pm_10_value.setTextColor(ContextCompat.getColor(requireActivity(), R.color.maron_aqi));

                        }

                        JSONObject iaqi = json.getJSONObject("iaqi");
                        JSONObject pm10 = iaqi.getJSONObject("pm10");
                        JSONObject pm2_5 = iaqi.getJSONObject("pm25");
                        // The "v" values are shown as strings, so the text comes through
                        // unrounded; their colours were already set by the band check above.
                        pm_25_value.setText(pm2_5.getString("v"));
                        pm_10_value.setText(pm10.getString("v"));
                        JSONObject time_obj = json.getJSONObject("time");
                        String s = time_obj.optString("s");
                        // The feed's "s" string must match the yyyy-MM-dd HH:mm:ss pattern that
                        // convertUtc2Local parses.
                        convertUtc2Local(s);


                        // The details request starts only when every step above succeeded, and it
                        // carries the raw "aqi" string.
                        getAQIDetails(json.optString("aqi"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Only logs and clears the loading indicators; any values from an earlier load
                    // stay on screen.
                    Log.e("ContentValues", "DATA NOT FOUND: " + error.getMessage());
                    loadingPanel.setVisibility(View.GONE);
                    swipe_refresh.setRefreshing(false);
                }) {};


        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // 20 second timeout with up to 10 retries
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1.0f));
    }

    /**
     * Parses the timestamp and fills the day-date and update-time labels. Parsing and formatting
     * both use the app locale and SimpleDateFormat's default time zone, so the shown clock time
     * keeps the input's hours and minutes: an input ending in 14:05:30 gives "14:05".
     */
    public void convertUtc2Local(String fromTime) {
        // A null input leaves both labels unchanged.
        if (fromTime != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", preference.getAppLocale());

            Date date = null;
            try {
                date = df.parse(fromTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String day_date = null;
            // Language "en" gets "EEEE, MMM d". Any other language gets the pattern with 日 after
            // the day number and no space between month and day.
            if (preference.getLanguage().equals("en")) {
                day_date = new SimpleDateFormat("EEEE, MMM d", preference.getAppLocale()).format(date.getTime());

            } else {
                day_date = new SimpleDateFormat("EEEE, MMMd日", preference.getAppLocale()).format(date.getTime());
            }

            String update_time = new SimpleDateFormat("HH:mm", preference.getAppLocale()).format(date.getTime());
            Log.d("ContentValues", "date: " + day_date);
            Log.d("ContentValues", "time: " + update_time);

            txt_day_date.setText(day_date);
            // The time label is the updated_on string, a space, then the HH:mm time.
            txt_update_time.setText(getResources().getString(R.string.updated_on) + " " + update_time);
        }

    }

    private void getAQIDetails(String aqi_val) {


        // A POST whose only form parameter is "aqi", supplied by getParams below; its reply fills
        // the two text views that the feed reply leaves alone.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.get_aqi_details, response -> {
            Log.d("Constraints", "Response: " + response.toString());

            try {

                JSONObject jObj = new JSONObject(response);

                String status = jObj.optString("status");
                String message = jObj.optString("message");

                // Only status "1" updates the text; any other status leaves the previous
                // description and concern in place.
                if (status.equals("1")) {

                    JSONObject resObj = jObj.getJSONObject("data");
                    String health_concern = resObj.optString("health_concern");
                    String health_concern_cn = resObj.optString("health_concern_cn");
                    String recommended_actions = resObj.optString("recommended_actions");
                    String recommended_actions_cn = resObj.optString("recommended_actions_cn");


                    // Any stored language other than "en" gets the _cn fields.
                    if (preference.getLanguage().equals("en")) {
                        tv_description.setText(recommended_actions);
                        tv_rate2.setText(health_concern);
                    } else {

                        tv_description.setText(recommended_actions_cn);
                        tv_rate2.setText(health_concern_cn);
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage())) {
            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> params = new HashMap<String, String>();
                // aqi_val is the feed's "aqi" field as text, which optString makes empty when that
                // field is missing.
                params.put("aqi", aqi_val);

                Log.d("ContentValues", "param: " + params);

                return params;
            }

        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // 20 second timeout with up to 10 retries
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1.0f));
    }


}
