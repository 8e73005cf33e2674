/*
 * Shows one news item picked by the id in the launching intent: it loads its title, HTML body,
 * date, like/share/comment counts and the user's like state, then a short preview of comments.
 * onCreate binds the views and click handlers and starts news_details; that reply fills the
 * screen, reveals it and chains news_comments_list, which fills the comment list and attaches the
 * adapter. Three fields link the handlers to the replies: news_id (sent with every request),
 * link_show (written by the details reply, read by share) and is_like (written by the details
 * reply, flipped by like clicks). news_shares and news_like post a single action and refresh their
 * counter from the reply.
 */
package com.academy.keystone.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.CommentAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDetails extends AppCompatActivity {

    Preferences preference;
    GlobalClass globalClass;

    ProgressDialog pd;
    String news_id;
    Intent intent;

    /**
     * Evaluated when the instance is built, so it holds the runtime class's simple name; it serves
     * only as the log tag for every request and response below.
     */
    String TAG = NewsDetails.this.getClass().getSimpleName();

    /**
     * One map per comment, keyed by the JSON field names plus the derived "name" and
     * "complete_profile_image"; it is cleared each time news_comments_list starts and refilled
     * from its reply.
     */
    ArrayList<HashMap<String, String>> Array_news_comment_list;

    CommentAdapter commentAdapter;
    WebView txt_descri;
    TextView textView1,time,txt_title,txt_like,txt_share,text_comment;
    ImageView chat_send_msg;
    EditText chat_input_msg;
    ImageView img_like,button2,img_profile_new;
    RecyclerView recycler_comm;
    LinearLayout ll_comment,ll_like,ll_share;
    RelativeLayout rel_mainview;

    /**
     * Null until the details reply arrives, so a share tap before then, or with an empty link,
     * shows the link_is_empty toast instead of the chooser.
     */
    String link_show;

    /**
     * 0 means not liked and 1 means liked; it comes from "is_liked" via optInt, which yields 0
     * when the key is missing or not a number. Any other value, such as 2, shows the liked icon
     * while both branches of the like handler are skipped, so taps do nothing.
     */
    int is_like;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_details);

        // The application object is cast to GlobalClass, which supplies the app language and the
        // current user's id used below.
        globalClass = (GlobalClass) getApplicationContext();
        preference = new Preferences(this);
        preference.loadPrefrence();

        txt_descri = findViewById(R.id.txt_descri);
        txt_title = findViewById(R.id.txt_title);
        textView1 = findViewById(R.id.textView1);
        time = findViewById(R.id.time);
        chat_input_msg = findViewById(R.id.chat_input_msg);
        recycler_comm = findViewById(R.id.recycler);
        chat_send_msg = findViewById(R.id.chat_send_msg);
        img_like = findViewById(R.id.img_like);
        button2 = findViewById(R.id.button2);
        img_profile_new = findViewById(R.id.img_profile_new);

        ll_comment = findViewById(R.id.ll_comment);
        ll_like = findViewById(R.id.ll_like);
        ll_share = findViewById(R.id.ll_share);

        txt_like = findViewById(R.id.title25);
        txt_share = findViewById(R.id.title29);
        text_comment = findViewById(R.id.title21);

        rel_mainview = findViewById(R.id.rel_mainview);

        // Stays hidden until the details reply is handled. If parsing throws before the end of
        // that handler (for example when "details" is absent), the view stays hidden and the
        // comments request is never sent.
        rel_mainview.setVisibility(View.INVISIBLE);


        Array_news_comment_list = new ArrayList<>();

        intent = getIntent();

        // Null when the launcher gave no "news_id"; it is then sent as a null parameter value in
        // every request.
        news_id = intent.getStringExtra("news_id");

        textView1.setText(R.string.news_details);

        WebSettings webSettings = txt_descri.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With LOAD_NO_CACHE the WebView does not reuse cached resources, so images and other
        // content referenced by the HTML body are fetched again on each load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDefaultFontSize(14);
        webSettings.setFantasyFontFamily("lato_medium");
        webSettings.setLoadWithOverviewMode(true);
        // JavaScript is enabled so scripts inside the server-supplied HTML body run.
        webSettings.setJavaScriptEnabled(true);

        LinearLayoutManager recylerViewLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recycler_comm.setLayoutManager(recylerViewLayoutManager);

        ll_like.setOnClickListener(v -> {

        });

        // Opens the full comment screen for this item; the comments shown here are only the
        // preview.
        ll_comment.setOnClickListener(v -> {
            Intent i = new Intent(getApplicationContext(),AllComment.class);
            i.putExtra("news_id",news_id);
            startActivity(i);
        });

        ll_share.setOnClickListener(v -> {

            // An empty string is treated like null, because the chosen language's link field may
            // be blank in the reply.
            if (link_show != null && !link_show.equals("")){
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = link_show;
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "News");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));

                // Reported as soon as the chooser opens, whether or not the user goes on to pick a
                // target; the counter then changes only when the server reply arrives.
                news_shares(news_id);

            } else {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.link_is_empty),Toast.LENGTH_LONG).show();
            }
        });

        // A view keeps one click listener, so this one replaces the empty listener set above. The
        // icon and is_like flip immediately, before the server answers, and the same news_like
        // call is made for both like and unlike. If that call fails, the icon stays flipped and
        // only the count stays unchanged.
        ll_like.setOnClickListener(v -> {

            if (is_like == 0){

                img_like.setImageResource(R.mipmap.love);
                news_like(news_id);
                is_like = 1;

            } else if (is_like == 1){

                img_like.setImageResource(R.mipmap.hear_t);
                news_like(news_id);
                is_like = 0;
            }
        });

        button2.setOnClickListener(v -> {
            finish();
        });

        // The only request made at start; the comments request is sent from inside the details
        // reply so it runs after the details are handled.
        news_details();
    }

    /**
     * Posts the news id and rebuilds Array_news_comment_list from "comments_list". The list is
     * cleared when the call is made, not when the reply arrives. A missing "comments_list" makes
     * getJSONArray throw, which is caught, so the recycler keeps whatever adapter it had.
     */
    private void news_comments_list(){
        Array_news_comment_list.clear();
        String REQUEST_TAG = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.news_comments_list, response -> {
            Log.d(TAG, "news_comments_list Response: " + response.toString());

            try {
                JSONObject jObj = new JSONObject(response);

                String status = jObj.optString("status");
                String message = jObj.optString("message");

                if (status.equals("1")) {
                    JSONArray jaArray = jObj.getJSONArray("comments_list");

                    if (jaArray != null) {

                        for (int i = 0; i < jaArray.length(); i++) {

                            JSONObject jO = jaArray.getJSONObject(i);

                            String comments = jO.optString("comments");
                            String addedOn = jO.optString("addedOn");
                            String user_email = jO.optString("user_email");
                            String user_id = jO.optString("user_id");
                            String role_ids = jO.optString("role_ids");
                            String group_ids = jO.optString("group_ids");
                            String department_ids = jO.optString("department_ids");
                            String fname = jO.optString("fname");
                            String lname = jO.optString("lname");
                            String profile_image = jO.optString("profile_image");
                            String roles = jO.optString("roles");
                            String departments = jO.optString("departments");
                            String user_image_url = jO.optString("user_image_url");

                            HashMap<String, String> hashMap = new HashMap<>();

                            hashMap.put("comments", comments);
                            hashMap.put("addedOn", addedOn);
                            hashMap.put("user_email", user_email);
                            hashMap.put("user_id", user_id);
                            hashMap.put("role_ids", role_ids);
                            hashMap.put("group_ids", group_ids);
                            hashMap.put("department_ids", department_ids);
                            hashMap.put("fname", fname);
                            hashMap.put("lname", lname);
                            // Built by plain concatenation; optString gives "" for a missing key,
                            // so fname "A" with no lname gives "A " with a trailing space.
                            hashMap.put("name", fname + " " + lname);
                            hashMap.put("profile_image", profile_image);
                            hashMap.put("roles", roles);
                            hashMap.put("departments", departments);
                            hashMap.put("user_image_url", user_image_url);
                            // The base URL and the file name are joined with no separator added,
                            // so the server's base URL must already end where the file name
                            // begins.
                            hashMap.put("complete_profile_image", user_image_url + profile_image);


                            Array_news_comment_list.add(hashMap);

                        }

                        // Show at most three comments here
                        if (Array_news_comment_list.size() < 3) {

                            // The count passed to the adapter is the smaller of the list size and
                            // 3: a reply with 2 comments passes 2, one with 7 passes 3, and the
                            // full list is passed in both cases.
                            int size = Array_news_comment_list.size();

                            commentAdapter = new CommentAdapter(Array_news_comment_list,getApplicationContext(),news_id,size);
                            recycler_comm.setAdapter(commentAdapter);
                        }else {

                            commentAdapter = new CommentAdapter(Array_news_comment_list,getApplicationContext(),news_id,3);
                            recycler_comm.setAdapter(commentAdapter);
                        }
                    }

                } else {

                    // A status other than "1" leaves the current adapter in place and shows only
                    // the server's message.
                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, e -> Log.e(TAG, "DATA NOT FOUND: " + e.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("news_id",news_id);

                Log.d(TAG, "login param: " + params);
                return params;
            }

        };
        //Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
        // Each attempt gets a 20000 ms initial timeout and Volley may retry up to 10 times; with
        // the default backoff multiplier of 1 the timeout doubles on each retry (20 s, 40 s, 80 s
        // and so on).
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts the news id and the current user's id, then fills the title, body, counters, like icon
     * and date from "details". Whatever the status, a reply parsed without an exception reveals
     * the main view and then requests the comments.
     */
    private void news_details(){
        String REQUEST_TAG = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.news_details, response -> {
            Log.d(TAG, "news_details Response: " + response.toString());

            try {
                JSONObject jObj = new JSONObject(response);

                String status = jObj.optString("status");
                String message = jObj.optString("message");
                String news_image_url = jObj.optString("news_image_url");

                Log.d(TAG, "Message: " + message);

                if (status.equals("1")) {

                    JSONObject jO = jObj.getJSONObject("details");
                    String title = jO.optString("title");
                    String title_cn = jO.optString("title_cn");
                    String total_likes = jO.optString("total_likes");
                    String total_comments = jO.optString("total_comments");
                    String total_share = jO.optString("total_share");
                    // This sets the shared like state before the icon check below, so the first
                    // user tap flips from the server's value rather than from the field's default
                    // 0.
                    is_like = jO.optInt("is_liked");
                    String is_commented = jO.optString("is_commented");
                    String groups = jO.optString("groups");
                    String description = jO.optString("description");
                    String description_cn = jO.optString("description_cn");
                    String link = jO.optString("link");
                    String link_cn = jO.optString("link_cn");
                    String addedOn = jO.optString("addedOn");

                    // Only "en" selects the English title, body and link; any other language value
                    // selects the _cn fields.
                    if (globalClass.getAppLanguage().equals("en")){

                        txt_title.setText(title);
                        // Only the English body has &#39; turned into an apostrophe. The _cn body
                        // is loaded unchanged.
                        String str = description.replaceAll("&#39;", "\'");
                        // With a null base URL, relative links in the HTML have no site to resolve
                        // against, so only absolute URLs in the body load.
                        txt_descri.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);
                        link_show = link;

                    }else {

                        txt_title.setText(title_cn);
                        txt_descri.loadDataWithBaseURL(null, description_cn, "text/html", "utf-8", null);
                        link_show = link_cn;
                    }

                    // The icon follows the server's state: 0 shows the unliked heart, and any
                    // other value shows the liked one.
                    if (is_like == 0){
                        img_like.setImageResource(R.mipmap.hear_t);
                    }else {
                        img_like.setImageResource(R.mipmap.love);
                    }


                    txt_share.setText(total_share);
                    txt_like.setText(total_likes);
                    text_comment.setText(total_comments);

                    // The server's "yyyy-MM-dd HH:mm:ss" timestamp is reformatted to "yyyy/MM/dd",
                    // so the time of day is dropped. Locale.ENGLISH keeps digit and pattern
                    // handling fixed whatever the device locale is.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    String date = "";

                    // An empty or malformed addedOn throws ParseException, which is caught here so
                    // the rest of the reply is still applied; the time view then keeps its
                    // previous text.
                    try {
                        date = simpleDateFormat2.format(simpleDateFormat.parse(addedOn));
                        time.setText(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    JSONArray jaArray = jObj.optJSONArray("comments_list");

                    for (int i = 0; jaArray != null && i < jaArray.length(); i++){
                        JSONObject jo = jaArray.getJSONObject(i);
                        String comments = jo.optString("comments");
                        String addedOn1 = jo.optString("addedOn");
                        String user_email = jo.optString("user_email");
                        String user_id = jo.optString("user_id");
                        String role_ids = jo.optString("role_ids");
                        String group_ids = jo.optString("group_ids");
                        String department_ids = jo.optString("department_ids");
                        String fname = jo.optString("fname");
                        String lname = jo.optString("lname");
                        String profile_image = jo.optString("profile_image");
                        String roles = jo.optString("roles");
                        String departments = jo.optString("departments");
                        String user_image_url = jo.optString("user_image_url");
                    }


                } else {

                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                }

                // Reached for both status branches, so a failing status still reveals the screen
                // after its toast and still fetches the comments.
                rel_mainview.setVisibility(View.VISIBLE);
                news_comments_list();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, e -> Log.e(TAG, "DATA NOT FOUND: " + e.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("news_id",news_id);
                // Unlike the comments and shares requests, this one also sends the current user's
                // id.
                params.put("user_id",globalClass.getId());

                Log.d(TAG, "Details " + params);

                return params;
            }

        };
        //Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts only the news id and, when status is "1", replaces the share counter with the server's
     * "total_share"; the user id is not sent.
     */
    private void news_shares(String id){
        String REQUEST_TAG = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.news_shares, response -> {
            Log.d(TAG, "news_shares Response: " + response.toString());

            try {
                JSONObject jObj = new JSONObject(response);

                String status = jObj.optString("status");
                String message = jObj.optString("message");
                String total_share = jObj.optString("total_share");

                if (status.equals("1")) {

                    txt_share.setText(total_share);

                } else {

                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }, e -> Log.e(TAG, "DATA NOT FOUND: " + e.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("news_id",id);

                Log.d(TAG, "login param: " + params);
                return params;
            }

        };
        //Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, REQUEST_TAG);
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Sends the news id and the current user's id through PostDataParser, whose callback receives
     * the parsed JSON reply. A null reply is ignored, status "1" replaces the like counter with
     * "like_count", and any other status shows the server's message. The like icon is not touched
     * here; the click handler has already set it.
     */
    public void news_like(String id){
        String url = AppConfig.news_like;
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("news_id",id);
        parameters.put("user_id",globalClass.getId());
        Log.d(TAG, "Like: " + parameters);

        new PostDataParser(getApplicationContext(), url,
                parameters, true, data -> {

            if (data != null) {
                try {

                    Log.d("TAGGG", "data = " + data);

                    String status = data.optString("status");
                    String message = data.optString("message");
                    String like_count = data.optString("like_count");

                    if (status.equals("1")){

                        txt_like.setText(like_count);

                    }else {
                        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
