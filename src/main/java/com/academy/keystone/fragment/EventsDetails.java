/*
 * Shows one event's details in a fragment, fetched by POST each time the fragment resumes, and
 * lets the user like, comment on, share and register for it. onCreateView reads event_id from the
 * arguments, binds the views, sets up the description WebView and wires the tap listeners.
 * onResume then calls event_details, whose response fills the views and sets link,
 * registration_link and islike. The like, share and register listeners read those fields, so share
 * and register only show a toast until a response with non-empty links has arrived. Likes and
 * shares are posted through event_like and event_shares, which only refresh their counters.
 */
package com.academy.keystone.fragment;

import static android.content.ContentValues.TAG;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.AllCommentEvent;
import com.academy.keystone.activity.PageLink;
import com.academy.keystone.adapter.SingleEventAdapter;
import com.academy.keystone.model.EventDetails;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps references to every view it fills, plus the event state that the response writes and the
 * tap listeners read.
 */
public class EventsDetails extends Fragment {

    ImageView back, img_banner, img_heart;
    TextView txt_like, txt_comment, txt_share, txt_location, available, txttitle, price, tv_price, tv_register, tv_sold_out, tv_date, tv_start_date, tv_end_date;
    LinearLayout ll_like, ll_comment, ll_share;
    RelativeLayout rel_main;
    // start, end, link and registration_link stay empty until event_details has answered.
    String event_id, start = "", end = "", link = "";
    RelativeLayout loadingPanel, rel_main_top, rel_tool;
    String registration_link = "";
    /**
     * 1 means liked and 0 means not liked. It is set from is_liked and flipped by the like tap;
     * any other value makes the like tap do nothing.
     */
    int islike;
    /**
     * Application object that supplies the user id, the app language and the request queue.
     */
    GlobalClass globalClass;
    Preferences preference;
    WebView txt_descri;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The application context is cast, so the app's Application class must be GlobalClass or
        // this line throws.
        globalClass = (GlobalClass) requireActivity().getApplicationContext();
        preference = new Preferences(requireActivity());
        preference.loadPrefrence();
        Commons.setLocale(requireActivity(), preference.getLanguage());
        final View view = inflater.inflate(R.layout.events_details, container, false);
        Log.d(TAG, "onCreateView: ");

        // Requires the fragment to be created with an arguments Bundle; without one,
        // getArguments() returns null and this throws.
        event_id = getArguments().getString("event_id");

        loadingPanel = view.findViewById(R.id.loadingPanel);
        rel_main_top = view.findViewById(R.id.rel_main_top);
        // The panel stays hidden until event_details starts a request.
        loadingPanel.setVisibility(View.GONE);
        rel_tool = requireActivity().findViewById(R.id.rel_tool);
        // rel_tool belongs to the hosting activity and is hidden while this screen shows; nothing
        // here makes it visible again.
        rel_tool.setVisibility(View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.recycerl_gallery);

        txttitle = view.findViewById(R.id.tv_title);
        txt_descri = view.findViewById(R.id.webview);
        tv_start_date = view.findViewById(R.id.txt_start_date);
        tv_end_date = view.findViewById(R.id.tv_end_date);
        available = view.findViewById(R.id.available);
        tv_register = view.findViewById(R.id.register1);
        tv_price = view.findViewById(R.id.txt_price);
        tv_sold_out = view.findViewById(R.id.sold_out);
        img_heart = view.findViewById(R.id.img_heart);
        price = view.findViewById(R.id.price);
        img_banner = view.findViewById(R.id.img_banner);
        ll_like = view.findViewById(R.id.ll_like);
        ll_comment = view.findViewById(R.id.ll_comment);
        ll_share = view.findViewById(R.id.ll_share);
        tv_date = view.findViewById(R.id.tv_date);
        rel_main = view.findViewById(R.id.rel_main);
        back = view.findViewById(R.id.back);
        txt_like = view.findViewById(R.id.tv_likes);
        txt_comment = view.findViewById(R.id.tv_comments);
        txt_share = view.findViewById(R.id.tv_share);
        txt_location = view.findViewById(R.id.txt_location);

        // Descriptions are rendered as HTML with JavaScript on, a 14 default font size and no
        // cache, so each load reads fresh content.
        WebSettings webSettings = txt_descri.getSettings();
        txt_descri.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        txt_descri.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultFontSize(14);
        webSettings.setFantasyFontFamily("lato_medium");
        txt_descri.getSettings().setLoadWithOverviewMode(true);
        txt_descri.getSettings().setJavaScriptEnabled(true);

        // The gallery list starts empty and the adapter is given this same list instance.
        ArrayList<EventDetails> alGallery = new ArrayList<>();
        Log.d(TAG, "onCreateViewG: " + globalClass.getRole_ids());

        // Pops the fragment back stack when it has entries; with an empty back stack the tap only
        // logs and the screen stays.
        back.setOnClickListener(v -> {
            FragmentManager supportFragmentManager = getFragmentManager();
            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                Log.i("MainActivity", "popping backstack");
                supportFragmentManager.popBackStack();
            } else {
                Log.i("MainActivity", "nothing on backstack, calling super");
            }
        });

        SingleEventAdapter adapter = new SingleEventAdapter(alGallery, getActivity());

        // The gallery scrolls horizontally and is not reversed.
        final LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setAdapter(adapter);

        // The icon and islike change before the server answers, and only the like count comes from
        // the response. A failed request leaves the icon flipped. Example: islike 1 shows the
        // outline heart, sets 0, then posts.
        ll_like.setOnClickListener(v -> {
            if (islike == 1) {
                img_heart.setImageResource(R.mipmap.hear_t);
                islike = 0;
                event_like(event_id);
            } else if (islike == 0) {
                img_heart.setImageResource(R.mipmap.love);
                islike = 1;
                event_like(event_id);
            }
        });

        // Comments are handled in a separate activity that receives only the event id.
        ll_comment.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AllCommentEvent.class);
            intent.putExtra("event_id", event_id);
            startActivity(intent);
        });

        // link is empty until event_details succeeds, or when the server sends none, and then only
        // a toast appears. The share count is posted as soon as the chooser opens, whether or not
        // the user finishes sharing.
        ll_share.setOnClickListener(v -> {
            if (!link.equals("")) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String sendText = link;
                String sendSubject = "Subject Here";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, sendSubject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sendText);
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                event_shares(event_id);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_link_avl), Toast.LENGTH_LONG).show();
            }
        });

        // Opens the registration page in PageLink, or shows the same no-link toast when
        // registration_link is empty.
        tv_register.setOnClickListener(v -> {
            if (!registration_link.equals("")) {
                Intent intent = new Intent(getActivity(), PageLink.class);
                intent.putExtra("link", registration_link);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_link_avl), Toast.LENGTH_LONG).show();
            }
        });
        return view;
    }

    /**
     * Posts user_id and event_id. Status "1" fills every view from "details"; any other status
     * shows the server's message. A network error is logged and hides the loading panel.
     */
    private void event_details() {
        // Shown at the start of each fetch and hidden again by both the success and the error
        // callbacks.
        loadingPanel.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.event_details, response -> {
            Log.d(TAG, "event_details Response: " + response.toString());
            loadingPanel.setVisibility(View.GONE);
            // The main content is revealed for any response, including one whose status is not
            // "1".
            rel_main_top.setVisibility(View.VISIBLE);

            try {
                JSONObject jObj = new JSONObject(response);

                // optString returns "" for a missing key, so a response without status takes the
                // toast branch.
                String status = jObj.optString("status");
                String message = jObj.optString("message");
                String event_image_url = jObj.optString("event_image_url");

                if (status.equals("1")) {

                    // getJSONObject throws when "details" is missing, and the outer catch then
                    // leaves every view as it was.
                    JSONObject jodata = jObj.getJSONObject("details");

                    String id = jodata.optString("id");
                    String category_id = jodata.optString("category_id");
                    String image = jodata.optString("image");
                    String title = jodata.optString("title");
                    String titleCN = jodata.optString("title_cn");
                    String description = jodata.optString("description");
                    String description_cn = jodata.optString("description_cn");
                    String slug = jodata.optString("slug");
                    String group_ids = jodata.optString("group_ids");
                    link = jodata.optString("link");
                    String share_count = jodata.optString("share_count");
                    String datetime = jodata.optString("datetime");
                    String start_date = jodata.optString("start_date");
                    String end_date = jodata.optString("end_date");
                    String is_signin_required = jodata.optString("is_signin_required");
                    String is_commented = jodata.optString("is_commented");
                    String ticket_price = jodata.optString("price");
                    String duration = jodata.optString("duration");
                    registration_link = jodata.optString("registration_link");
                    String availability = jodata.optString("availability");
                    String addedOn = jodata.optString("addedOn");
                    String modifiedOn = jodata.optString("modifiedOn");
                    String status1 = jodata.optString("status");
                    String deleted = jodata.optString("deleted");
                    String addedBy = jodata.optString("addedBy");
                    String modifiedBy = jodata.optString("modifiedBy");
                    String start_time = jodata.optString("start_time");
                    String end_time = jodata.optString("end_time");
                    String total_likes = jodata.optString("total_likes");
                    String total_comments = jodata.optString("total_comments");
                    String total_share = jodata.optString("total_share");
                    String location = jodata.optString("location");
                    String location_cn = jodata.optString("location_cn");
                    // optInt yields 0 when is_liked is missing or not a number, so the heart then
                    // shows as not liked.
                    islike = jodata.optInt("is_liked");
                    String groups = jodata.optString("groups");

                    available.setText(availability);

                    // Times move from 24-hour "HH:mm:ss" to "HH:mm a". The hour stays 24-hour, so
                    // "14:30:00" becomes "14:30 PM" and midnight becomes "00:00" with an AM
                    // marker.
                    SimpleDateFormat spf = new SimpleDateFormat("HH:mm:ss", preference.getAppLocale());
                    SimpleDateFormat spf1 = new SimpleDateFormat("HH:mm a", preference.getAppLocale());
                    Date newDate1 = null, newDate2 = null;
                    // If start_time fails to parse, end_time is skipped as well, and start and end
                    // keep their earlier values ("" on the first load).
                    try {
                        newDate1 = spf.parse(start_time);
                        start = spf1.format(newDate1);
                        newDate2 = spf.parse(end_time);
                        end = spf1.format(newDate2);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Keeps only the part before the first dot, so "150.00" becomes "150" for the
                    // price label.
                    String tiket_arr[] = ticket_price.split("\\.", 2);
                    String first = tiket_arr[0];

                    DateFormat inputformat = new SimpleDateFormat("yyyy-MM-dd", preference.getAppLocale());
                    DateFormat outputformat;
                    // English dates read as month name, day, year; other languages get a
                    // year-first pattern with Chinese markers.
                    if (globalClass.getAppLanguage().equals("en")) {
                        outputformat = new SimpleDateFormat("MMM dd, yyyy", preference.getAppLocale());
                    } else {
                        outputformat = new SimpleDateFormat("yyyy年 MMM dd日", preference.getAppLocale());
                    }
                    Date date = null;
                    Date date1 = null;
                    String startDateText = null;
                    String endDateText = null;
                    // SimpleDateFormat is lenient by default, so the placeholder "0000-00-00"
                    // still parses; that placeholder is instead caught by string comparisons
                    // below. An unparseable date throws into the outer catch and skips the rest of
                    // the fill.
                    date = inputformat.parse(start_date);
                    date1 = inputformat.parse(end_date);
                    startDateText = outputformat.format(date);
                    endDateText = outputformat.format(date1);

                    Log.d(TAG, "onResponse: " + endDateText);

                    // A start time of 00:00 counts as no time, and four spellings are compared
                    // because the case of the AM/PM marker depends on the locale. With a real
                    // time, a placeholder date shows the time alone, English shows date and time,
                    // and other languages show the date only. Without a time, the label shows the
                    // date or nothing.
                    if (!start.equals("00:00 am") && !start.equals("00:00 pm") && !start.equals("00:00 AM") && !start.equals("00:00 PM")) {
                        if (start_date.equals("0000-00-00")){
                                tv_start_date.setText(start);
                            }
                            else {
                            if (globalClass.getAppLanguage().equals("en")) {
                                tv_start_date.setText(startDateText + " " + start);
                            } else {
                                tv_start_date.setText(startDateText);
                            }
                        }
                    } else {
                        if (start_date.equals("0000-00-00")) {
                            tv_start_date.setText("");
                        } else {
                            tv_start_date.setText(startDateText);
                        }
                    }

                    // The response gives a base URL and a file name, and the full image URL is the
                    // two joined.
                    image = event_image_url + image;

                    Log.d(TAG, "onResponse: " + image);

                    // Picasso loads the banner asynchronously, so it can appear after the text
                    // fields.
                    Picasso.get().load(image).into(img_banner);

                    // The English description has "&#39;" turned into apostrophes before it is
                    // rendered as HTML. The Chinese description is loaded unchanged. Title and
                    // location follow the same language switch.
                    if (globalClass.getAppLanguage().equals("en")){
                        description = description.replaceAll("&#39;", "'");
                        txt_descri.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
                        txttitle.setText(title);
                        txt_location.setText(location);
                    } else {
                        txt_descri.loadDataWithBaseURL(null, description_cn, "text/html", "utf-8", null);
                        txttitle.setText(titleCN);
                        txt_location.setText(location_cn);
                    }

                    // tv_date gets a short numeric form of start_date, for example year, month and
                    // day joined by slashes.
                    DateFormat inputformat1 = new SimpleDateFormat("yyyy-MM-dd", preference.getAppLocale());
                    DateFormat outputformat1 = new SimpleDateFormat("yyyy/MM/dd", preference.getAppLocale());

                    Date s_time = inputformat1.parse(start_date);
                    String formattedStartTime = outputformat1.format(s_time);

                    tv_date.setText(formattedStartTime);

                    // End date and time follow the same rules as the start label above.
                    if (!end.equals("00:00 am") && !end.equals("00:00 pm") && !end.equals("00:00 AM") && !end.equals("00:00 PM")) {
                        if (end_date.equals("0000-00-00")){
                            tv_end_date.setText(end);
                        }
                        else {
                            if (globalClass.getAppLanguage().equals("en")) {
                                tv_end_date.setText(endDateText + " " + end);
                            } else {
                                tv_end_date.setText(endDateText);
                            }
                        }
                    } else {
                        if (end_date.equals("0000-00-00")) {
                            tv_end_date.setText("");
                        } else {
                            tv_end_date.setText(endDateText);
                        }
                    }

                    // These last checks clear placeholder dates. tv_date needs this because it was
                    // set unconditionally above, while tv_end_date is already empty in that case.
                    if (start_date.equals("0000-00-00")) {
                        tv_date.setText("");
                    }
                    if (end_date.equals("0000-00-00")) {
                        tv_end_date.setText("");
                    }

                    // Heart icon matches the server's is_liked: filled when 1, outline otherwise.
                    if (islike == 1) {
                        img_heart.setImageResource(R.mipmap.love);
                    } else {
                        img_heart.setImageResource(R.mipmap.hear_t);
                    }

                    // Counters are shown as the raw strings from the response, so a missing key
                    // shows an empty label.
                    txt_like.setText(total_likes);

                    txt_comment.setText(total_comments);

                    txt_share.setText(total_share);

                    // Order matters here: each later block overrides register and sold-out
                    // visibility. Availability is applied first, then price, then
                    // is_signin_required, which with availability has the final say on register.
                    // A paid event keeps the sold-out label availability gave it. parseInt throws on
                    // a non-numeric availability, and the outer catch then stops the remaining
                    // fields from being filled.
                    if (Integer.parseInt(availability) > 0) {
                        tv_sold_out.setVisibility(View.GONE);
                        tv_register.setVisibility(View.VISIBLE);
                    } else {
                        tv_sold_out.setVisibility(View.VISIBLE);
                        tv_register.setVisibility(View.GONE);
                    }
                    // parseFloat throws on an empty or non-numeric price, which also stops the
                    // fill. "0.00" counts as free and hides both register and sold out. Example:
                    // availability "5", price "100", is_signin_required "0" ends with sold out
                    // hidden, price "100 CNY" and register hidden.
                    if (Float.parseFloat(ticket_price) == 0) {
                        tv_register.setVisibility(View.GONE);
                        tv_sold_out.setVisibility(View.GONE);
                        tv_price.setText(R.string.free);
                    } else {
                        tv_register.setVisibility(View.VISIBLE);
                        if (globalClass.getAppLanguage().equals("en")) {
                            tv_price.setText(first + " CNY");
                        } else {
                            tv_price.setText(first + " 元");
                        }
                    }

                    // Register ends up visible only when sign-in is required ("1") and
                    // availability is positive, whatever the price block set.
                    if (is_signin_required.equals("1") && Integer.parseInt(availability) > 0) {
                        tv_register.setVisibility(View.VISIBLE);
                    } else {
                        tv_register.setVisibility(View.GONE);
                    }

                    if (islike == 0) {
                        img_heart.setImageResource(R.mipmap.hear_t);
                    } else {
                        img_heart.setImageResource(R.mipmap.love);
                    }

                    // getJSONArray throws when comments_list is missing, but every view has
                    // already been filled by then.
                    JSONArray comments_list = jObj.getJSONArray("comments_list");
                    for (int i = 0; i < comments_list.length(); i++) {
                        JSONObject jo_category = comments_list.getJSONObject(i);
                        String comments = jo_category.optString("comments");

                        Map<String, String> stringStringMap = new HashMap<>();
                        stringStringMap.put("comments", comments);

                    }
                } else {
                    // A status other than "1" leaves the views with their previous contents and
                    // shows the server's message.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            // On a network error rel_main_top is not made visible, so a first-load failure leaves
            // the content hidden.
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
            loadingPanel.setVisibility(View.GONE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", globalClass.getId());
                params.put("event_id", event_id);

                Log.d(TAG, "Event_details: " + params);
                return params;
            }
        };

        // Queued under the tag "event_details"; the policy gives a 20000 ms timeout and up to 10
        // retries with the default backoff.
        GlobalClass.getInstance().addToRequestQueue(strReq, "event_details");
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts event_id and user_id through PostDataParser, whose callback receives the parsed JSON
     * object. Status "1" replaces the like count with like_count, any other status shows the
     * message, and null data is ignored. The server is not told the new like state, only the ids.
     */
    public void event_like(String event_id) {
        String url = AppConfig.event_like;
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", event_id);
        params.put("user_id", globalClass.getId());
        Log.d(TAG, "Like: " + params);
        // The icon state set by the tap is never reconciled with this response.
        new PostDataParser(getActivity(), url, params, true, data -> {
            if (data != null) {
                try {
                    Log.d("TAGGG", "data = " + data);
                    String status = data.optString("status");
                    String message = data.optString("message");
                    String like_count = data.optString("like_count");
                    if (status.equals("1")) {
                        txt_like.setText(like_count);
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts only event_id, with no user id. Status "1" replaces the share counter with
     * total_share; network errors are only logged.
     */
    private void event_shares(final String event_id) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.event_shares, response -> {
            Log.d(TAG, "event_shares Response: " + response.toString());
            try {
                JSONObject jObj = new JSONObject(response);

                String status = jObj.optString("status");
                String message = jObj.optString("message");

                String total_share = jObj.optString("total_share");

                if (status.equals("1")) {
                    txt_share.setText(total_share);
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> Log.e(TAG, "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("event_id", event_id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        // Queued under the tag "req_login", with the same 20000 ms timeout and 10 retries as
        // event_details.
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Fetching here rather than in onCreateView refreshes likes, comments and shares each time the
     * host resumes, for example on return from AllCommentEvent or PageLink.
     */
    @Override
    public void onResume() {
        super.onResume();
        event_details();
    }
}
