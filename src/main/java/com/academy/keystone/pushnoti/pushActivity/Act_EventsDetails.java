/*
 * Shows one event's details, fetched from the server each time the activity resumes, and lets the
 * user like, comment on, share and register for it. onCreate binds the views, reads event_id from
 * the launching intent and wires the click handlers. onResume calls event_details, whose POST
 * reply fills the title, dates, price, counts and like state, and stores link and
 * registration_link for the share and register handlers. The like handler flips islike and the
 * heart before event_like posts, and event_shares posts once the share chooser opens. Each of
 * those replies overwrites only its own count view.
 */
package com.academy.keystone.pushnoti.pushActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.activity.AllCommentEvent;
import com.academy.keystone.activity.ContainerMain;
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

public class Act_EventsDetails extends AppCompatActivity {

    private static final String TAG = "ContentValues";

    RelativeLayout rel_main,rel_main_top,loadingPanel;
    TextView available, txt_location;
    WebView txt_descri;
    TextView txt_like,txt_comment,txt_share;
    TextView txttitle;
    TextView tv_date,price,tv_price,txt_start_date,txt_end,start_date_bottom;
    TextView tv_register,tv_sold_out;
    ImageView back;
    ImageView img_heart, img_banner;
    GlobalClass globalClass;
    LinearLayout ll_share, ll_comment, ll_like;
    /**
     * Read from the "event_id" extra in onCreate and left null when the intent carries no extras.
     * It is sent unchanged in the details, like and share requests and passed on to the comment
     * screen.
     */
    String event_id;
    /**
     * 1 means liked and 0 means not liked. It is set from "is_liked" in the details reply and
     * flipped by the like handler, and stays at the int default 0 until the first reply.
     */
    int islike;
    /**
     * Text sent by the share handler. optString in event_details returns "" for a missing key, so
     * an event without a link keeps this empty.
     */
    String link = "";
    // Filled from event_details; empty until the reply has arrived.
    String registration_link = "";
    /**
     * Display forms of start_time and end_time. They are reset to "" on every details reply before
     * parsing.
     */
    String start,end;

    Preferences preference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_details);

        // The application object is used as GlobalClass to supply the user id, role ids and app
        // language used below.
        globalClass = (GlobalClass) getApplicationContext();
        preference = new Preferences(this);
        preference.loadPrefrence();
        Commons.setLanguage(this, preference.getLanguage());
        Commons.setLocale(Act_EventsDetails.this, preference.getLanguage());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            event_id = extras.getString("event_id");
        }

        loadingPanel = findViewById(R.id.loadingPanel);
        rel_main_top=findViewById(R.id.rel_main_top);

        // Hidden at start; event_details shows it while a request is pending and hides it again on
        // the reply or on a network error.
        loadingPanel.setVisibility(View.GONE);

        final RecyclerView gallery = findViewById(R.id.recycerl_gallery);

        txttitle = findViewById(R.id.tv_title);
        txt_start_date = findViewById(R.id.txt_two);
        txt_descri = findViewById(R.id.webview);
        start_date_bottom=findViewById(R.id.txt_start_date);
        txt_end=findViewById(R.id.tv_end_date);
        available = findViewById(R.id.available);
        tv_register = findViewById(R.id.register1);
        tv_price=findViewById(R.id.txt_price);
        tv_sold_out=findViewById(R.id.sold_out);
        img_heart = findViewById(R.id.img_heart);
        price = findViewById(R.id.price);
        img_banner = findViewById(R.id.img_banner);
        ll_like = findViewById(R.id.ll_like);
        ll_comment = findViewById(R.id.ll_comment);
        ll_share = findViewById(R.id.ll_share);
        tv_date = findViewById(R.id.tv_date);
        rel_main = findViewById(R.id.rel_main);
        back = findViewById(R.id.back);
        txt_like = findViewById(R.id.tv_likes);
        txt_comment = findViewById(R.id.tv_comments);
        txt_share = findViewById(R.id.tv_share);
        txt_location = findViewById(R.id.txt_location);

        // The description arrives as HTML and is loaded into this WebView later. Settings are
        // applied before any load: no cache, JavaScript on, default font size 14.
        WebSettings ws = txt_descri.getSettings();
        txt_descri.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        txt_descri.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDefaultFontSize(14);
        ws.setFantasyFontFamily("lato_medium");
        txt_descri.getSettings().setLoadWithOverviewMode(true);
        txt_descri.getSettings().setJavaScriptEnabled(true);

        ArrayList<EventDetails> galleryItems = new ArrayList<>();

        Log.d(TAG, "onCreateViewG: " + globalClass.getRole_ids());

        // Returns to ContainerMain. With FLAG_ACTIVITY_CLEAR_TOP, a running ContainerMain is
        // brought forward and the activities above it are cleared, and this screen finishes.
        back.setOnClickListener(view1 -> {
            Intent intent = new Intent(Act_EventsDetails.this, ContainerMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        SingleEventAdapter mAdapter = new SingleEventAdapter(galleryItems,this);
        gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        gallery.setAdapter(mAdapter);

        // The heart and islike change at once, before the server answers. For example, islike 1
        // shows hear_t, sets islike to 0 and posts the like request. event_like then updates only
        // the like count from the reply. A value other than 0 or 1 matches neither branch, so the
        // click does nothing.
        ll_like.setOnClickListener(view -> {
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

        // Opens the comment list for the same event by passing event_id as an extra.
        ll_comment.setOnClickListener(view -> {
            Intent i = new Intent(getApplicationContext(), AllCommentEvent.class);
            i.putExtra("event_id",event_id);
            startActivity(i);
        });



        // link is assigned only by the event_details response; until then, or when it is empty,
        // a toast shows instead. The share count is posted as soon as the chooser opens, whether
        // or not the user completes the share.
        ll_share.setOnClickListener(v -> {

            if (!link.equals("")) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = link;
                String shareSub = "Subject Here";
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

                event_shares(event_id);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_link_avl), Toast.LENGTH_LONG).show();
            }

        });

        // Register opens the event's registration_link in PageLink.
        tv_register.setOnClickListener(v -> {

            // optString yields "" when the reply has no registration_link, so such an event takes
            // the toast branch just as it does before the reply arrives.
            if (!registration_link.equals("")) {

                Intent i = new Intent(getApplicationContext(), PageLink.class);
                i.putExtra("link",registration_link);
                startActivity(i);

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_link_avl), Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * POSTs user_id and event_id and binds the reply. A non-"1" status only toasts the server
     * message. Any exception while binding is caught at the end: a bad JSON field, a
     * ParseException from an empty or malformed date, or a NumberFormatException from price or
     * availability. That stops the remaining steps, and views set before the failure keep their
     * new text.
     */
    private void event_details() {

        loadingPanel.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.event_details, response -> {
            Log.d(TAG, "event_details Response: " + response.toString());
            // The panel hides and the top layout appears on every reply, including failed statuses
            // and replies that fail to parse.
            loadingPanel.setVisibility(View.GONE);
            rel_main_top.setVisibility(View.VISIBLE);
            try {

                JSONObject obj = new JSONObject(response);
                String status = obj.optString("status");
                String message = obj.optString("message");
                // A URL prefix; the banner address is this prefix followed by the event's image
                // name.
                String event_image_url = obj.optString("event_image_url");

                if (status.equals("1")) {

                    JSONObject jsonObject = obj.getJSONObject("details");

                    String id = jsonObject.optString("id");
                    String category_id = jsonObject.optString("category_id");
                    String image = jsonObject.optString("image");
                    String title = jsonObject.optString("title");
                    String title_cn = jsonObject.optString("title_cn");
                    String description = jsonObject.optString("description");
                    String description_cn = jsonObject.optString("description_cn");
                    String slug = jsonObject.optString("slug");
                    String group_ids = jsonObject.optString("group_ids");
                    link = jsonObject.optString("link");
                    String share_count = jsonObject.optString("share_count");
                    String datetime = jsonObject.optString("datetime");
                    String start_date = jsonObject.optString("start_date");
                    String end_date = jsonObject.optString("end_date");
                    String is_signin_required = jsonObject.optString("is_signin_required");
                    String  price= jsonObject.optString("price");
                    String duration=jsonObject.optString("duration");
                    registration_link=jsonObject.optString("registration_link");
                    String  availability =  jsonObject.optString("availability");
                    String addedOn = jsonObject.optString("addedOn");
                    String modifiedOn = jsonObject.optString("modifiedOn");
                    String status1 = jsonObject.optString("status");
                    String deleted = jsonObject.optString("deleted");
                    String addedBy = jsonObject.optString("addedBy");
                    String modifiedBy = jsonObject.optString("modifiedBy");
                    String start_time = jsonObject.optString("start_time");
                    String end_time=jsonObject.optString("end_time");
                    String total_likes = jsonObject.optString("total_likes");
                    String total_comments = jsonObject.optString("total_comments");
                    String total_share = jsonObject.optString("total_share");
                    String location = jsonObject.optString("location");
                    String location_cn=jsonObject.optString("location_cn");
                    // optInt also accepts a numeric string such as "1" and falls back to 0 when
                    // the key is missing.
                    islike = jsonObject.optInt("is_liked");
                    String is_commented = jsonObject.optString("is_commented");
                    String groups = jsonObject.optString("groups");

                    available.setText(availability);

                    // Turns server times into the displayed form, e.g. "14:05:00" becomes "14:05
                    // PM" and "00:00:00" becomes "00:00 AM". The hour stays 24-hour because the
                    // output pattern uses HH. On a ParseException, a time not yet parsed stays
                    // empty.
                    start = end = "";
                    SimpleDateFormat parseFormat = new SimpleDateFormat("HH:mm:ss", preference.getAppLocale());
                    SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm a", preference.getAppLocale());
                    try {
                        start=displayFormat.format(parseFormat.parse(start_time));
                        end=displayFormat.format(parseFormat.parse(end_time));

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Keeps only the whole-number part of the price for display, e.g. "150.00"
                    // splits into "150" and "00", so the text becomes "150 CNY". A price with no
                    // dot stays whole.
                    String[] parts = price.split("\\.", 2);
                    String part1 = parts[0];

                    // Server dates come as yyyy-MM-dd and are shown as MMM dd, yyyy in the app
                    // locale. An empty date string makes parse throw, which ends binding at the
                    // outer catch.
                    DateFormat outputFormatter = new SimpleDateFormat("MMM dd, yyyy", preference.getAppLocale());
                    DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd", preference.getAppLocale());
                    Date date = inputFormatter.parse(start_date);
                    Date date1=inputFormatter.parse(end_date);

                    String start_date2 = outputFormatter.format(date);
                    String end_date2=outputFormatter.format(date1);

                    // A midnight start time, in either letter case, counts as no time, so only the
                    // date is shown. The literal "0000-00-00" placeholder is detected on the raw
                    // string, not on the parsed Date. A zero date leaves the view empty when there
                    // is no time, or shows the time alone when there is one. Otherwise the text is
                    // the formatted date, a space and the time.
                    if(start.equals("00:00 am")|| start.equals("00:00 pm")|| start.equals("00:00 AM") || start.equals("00:00 PM")){
                        if(start_date.equals("0000-00-00")){
                            start_date_bottom.setText("");
                        }else{
                            start_date_bottom.setText(start_date2);
                        }

                    }else{
                        if(start_date.equals("0000-00-00")){
                            start_date_bottom.setText(start);
                        }else{
                            start_date_bottom.setText(start_date2 +" "+ start);
                        }

                    }

                    // Picasso loads the banner asynchronously into img_banner; the rest of the
                    // binding does not wait for it.
                    String imageUrl = event_image_url + image;
                    Picasso.get().load(imageUrl).into(img_banner);

                    // Only the language "en" selects the English fields; every other language
                    // value uses the _cn fields. The "&#39;" entity is turned into an apostrophe
                    // only in the English description.
                    if (globalClass.getAppLanguage().equals("en")) {
                        String result = description.replaceAll("&#39;", "'");
                        txt_descri.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);

                        txttitle.setText(title);
                        txt_location.setText(location);

                    } else {
                        txt_descri.loadDataWithBaseURL(null, description_cn, "text/html", "utf-8", null);
                        txttitle.setText(title_cn);
                        txt_location.setText(location_cn);
                    }

                    // The header date is the start date in yyyy/MM/dd form, parsed again from the
                    // same string.
                    Date date2 = inputFormatter.parse(start_date);
                    DateFormat outputFormatter1 = new SimpleDateFormat("yyyy/MM/dd", preference.getAppLocale());
                    String date_formate = outputFormatter1.format(date2);

                    tv_date.setText(date_formate);

                    // The end date uses the same midnight and zero-date rules as the start date
                    // above.
                    if(end.equals("00:00 am") || end.equals("00:00 pm")||end.equals("00:00 AM")|| end.equals("00:00 PM")){
                        if(end_date.equals("0000-00-00")){
                            txt_end.setText("");
                        }else{
                            txt_end.setText(end_date2);
                        }

                    }else{
                        if(end_date.equals("0000-00-00")){
                            txt_end.setText(end);
                        }else{
                            txt_end.setText(end_date2 +" "+ end);
                        }

                    }

                    // These checks run after the branches above, so a zero end_date leaves txt_end
                    // empty even where the time-only branch had set it. A zero start_date likewise
                    // blanks the header date.
                    if(start_date.equals("0000-00-00")){
                        tv_date.setText("");
                    }
                    if(end_date.equals("0000-00-00")){
                        txt_end.setText("");
                    }

                    if(islike==1){
                        img_heart.setImageResource(R.mipmap.love);
                    } else{
                        img_heart.setImageResource(R.mipmap.hear_t);
                    }

                    txt_like.setText(total_likes);
                    txt_comment.setText(total_comments);
                    txt_share.setText(total_share);

                    // Three blocks in turn set the register and sold-out visibility, and the
                    // availability check runs last, so it decides both. For example, a free event
                    // with availability 5 still shows the register button and hides sold out. A
                    // price that parses to 0.0, such as "0.00", is shown as the free string.
                    if(Float.parseFloat(price)==0.0){
                        tv_register.setVisibility(View.GONE);
                        tv_sold_out.setVisibility(View.GONE);
                        tv_price.setText(R.string.free);
                    }else{
                        tv_register.setVisibility(View.VISIBLE);
                        tv_sold_out.setVisibility(View.GONE);
                        tv_price.setText(part1+" CNY");
                    }

                    if(is_signin_required.equals("1")){
                        tv_register.setVisibility(View.VISIBLE);
                    }else{
                        tv_register.setVisibility(View.GONE);
                    }

                    if(Integer.parseInt(availability)>0){
                        tv_sold_out.setVisibility(View.GONE);
                        tv_register.setVisibility(View.VISIBLE);
                    }else{
                        tv_sold_out.setVisibility(View.VISIBLE);
                        tv_register.setVisibility(View.GONE);
                    }

                    if (islike == 0) {

                        img_heart.setImageResource(R.mipmap.hear_t);
                    } else {
                        img_heart.setImageResource(R.mipmap.love);
                    }


                    JSONArray jArray = obj.getJSONArray("comments_list");
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObjectAdd = jArray.getJSONObject(i);

                            String comments=jObjectAdd.optString("comments");

                            HashMap<String, String> newsDetails = new HashMap<>();
                            newsDetails.put("comments", comments);

                        }

                } else {
                    // Any status other than "1" leaves the views as they were and shows the
                    // server's message.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            // On a network error only the panel is hidden; rel_main_top is not made visible here.
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
            loadingPanel.setVisibility(View.GONE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", globalClass.getId());
                params.put("event_id", event_id);
                Log.d(TAG, "Event_details: " + params);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "event_details");
        // 20000 ms timeout, up to 10 retries, default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }



    /**
     * Posts event_id and user_id through PostDataParser. A null reply is ignored. Status "1"
     * writes like_count into the like counter; any other status toasts the message. The heart and
     * islike already flipped by the click handler stay as they are whatever the reply.
     */
    public void event_like(String event_id){

        String url = AppConfig.event_like;

        HashMap<String, String> map = new HashMap<>();

        map.put("event_id", event_id);
        map.put("user_id",globalClass.getId());

        Log.d(TAG, "Like: " + map);

        new PostDataParser(Act_EventsDetails.this, url, map, true, object -> {

            if (object != null) {

                try {

                    Log.d("TAGGG", "data = " + object);

                    String status = object.optString("status");
                    String message = object.optString("message");
                    String like_count = object.optString("like_count");

                    if(status.equals("1")){
                        txt_like.setText(like_count);
                    }else{
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }


    /**
     * Posts only event_id; no user id is sent. Status "1" writes total_share into the share
     * counter, another status toasts the message, and a network error is only logged.
     */
    private void event_shares(String event_id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.event_shares, response -> {
            Log.d(TAG, "event_shares Response: " + response.toString());

            try {

                JSONObject obj = new JSONObject(response);
                String status = obj.optString("status");
                String message = obj.optString("message");
                String total_share = obj.optString("total_share");

                if (status.equals("1")) {
                    txt_share.setText(total_share);

                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("event_id", event_id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };


        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    /**
     * The details are fetched again each time the screen returns to the foreground, such as after
     * AllCommentEvent or PageLink closes, so the counts and like state are refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        event_details();

    }


}
