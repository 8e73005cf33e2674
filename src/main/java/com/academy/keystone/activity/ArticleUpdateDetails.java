/*
 * Shows one news article with its counts and its first few comments, and lets the user like it,
 * share it or open the full comment list. onCreate binds the views, reads the article id from the
 * launching intent and fires two Volley POST requests. get_details fills the title, HTML body,
 * date, counts and like state, while getComments builds the comment maps for the adapter. The
 * details response also sets link, image, title and is_liked, which the share and like listeners
 * read later. Like and Share post through PostDataParser and write the server's new count into the
 * matching label.
 */
package com.academy.keystone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.CommentAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ArticleUpdateDetails extends AppCompatActivity {
    WebView txt_descri;
    TextView txt_title,textView1,time;
    ImageView img_like,button2,img_profile_new;
    LinearLayout ll_comment,ll_like,ll_share;
    TextView text_comment,txt_like,txt_share;

    EditText chat_input_msg;
    RecyclerView recycler_comm;
    String TAG = "ArticleUpdateDetails";
    CommentAdapter commentAdapter;
    Preferences preference;
    GlobalClass globalClass;
    ImageView chat_send_msg;
    /**
     * Comment rows, one map per comment, keyed by the JSON field names plus the derived name and
     * complete_profile_image; getComments clears and refills it and hands this same list object to
     * each new adapter.
     */
    ArrayList<HashMap<String,String>> Array_news_list;
    String share,link,subtitle,article_id,total_likes,total_comments,total_share,groups;
    String is_commented;
    /**
     * Holds 0 or 1, taken from the details response; the like listener chooses the icon from it
     * and flips it, and it stays at the default 0 until the details arrive.
     */
    int is_liked;
    Intent intent;
    /**
     * image holds the full image URL and title holds the title in the app language; get_details
     * fills both, and the share listener reads them.
     */
    String image =  null, title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_update_details);

        globalClass = (GlobalClass) getApplicationContext();
        preference = new Preferences(this);
        preference.loadPrefrence();
        txt_descri = (WebView) findViewById(R.id.txt_descri);
        txt_title = (TextView) findViewById(R.id.txt_title);
        textView1 = (TextView) findViewById(R.id.textView1);
        time = (TextView) findViewById(R.id.time);
        chat_input_msg = (EditText)findViewById(R.id.chat_input_msg);
        recycler_comm = (RecyclerView)findViewById(R.id.recycler);
        chat_send_msg = (ImageView)findViewById(R.id.chat_send_msg);
        img_like = (ImageView)findViewById(R.id.img_like);
        button2 = (ImageView)findViewById(R.id.button2);
        img_profile_new = (ImageView)findViewById(R.id.img_profile_new);
        ll_comment = (LinearLayout)findViewById(R.id.ll_comment);
        ll_like = (LinearLayout)findViewById(R.id.ll_like);
        ll_share = (LinearLayout)findViewById(R.id.ll_share);
        txt_like = (TextView)findViewById(R.id.title25);
        txt_share = (TextView)findViewById(R.id.title29);
        text_comment = (TextView)findViewById(R.id.title21);

        Array_news_list = new ArrayList<>();

        intent = getIntent();
        // The extra is named news_id but is kept as article_id, which every request here sends
        // back under the key news_id.
        subtitle = intent.getStringExtra("subtitle");
        article_id = intent.getStringExtra("news_id");

        textView1.setText(subtitle);

        // The HTML body bypasses the WebView cache and runs with JavaScript enabled, so scripts
        // inside the loaded description execute.
        WebSettings ws = txt_descri.getSettings();
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDefaultFontSize(14);
        ws.setFantasyFontFamily("lato_medium");
        ws. setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        // Comments are stacked vertically in the order the server returns them.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recycler_comm.setLayoutManager(mLayoutManager);

        ll_like.setOnClickListener(v -> {


        });

        ll_comment.setOnClickListener(v -> {
            // The full comment screen is given only the article id, under the key news_id.
            Intent intent = new Intent(getApplicationContext(), AllComment.class);
            intent.putExtra("news_id",article_id);
            startActivity(intent);
        });


        // Share is only offered once "link" is non-empty. link, image and title are set in the
        // same success block, so none is null by the time this runs.
        ll_share.setOnClickListener(v -> {
            // link is only set once the details have loaded
            if (link != null && !link.equals("")) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The body is the image URL on one line and the article link on the next.
                String shareBody = image + "" + "\n" + link;
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                // The share is posted to the server as soon as the chooser opens, because
                // startActivity returns at once, whether or not the user then picks a target.
                Share(article_id);
            }else{
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.link_is_empty), Toast.LENGTH_LONG).show();
            }
        });


        // Toggles the like icon and state, then reports the like to the server
        ll_like.setOnClickListener(view -> {
                // Both branches send the same like request; only the icon and the local flag
                // differ, and the count label later takes whatever like_count the server returns.
                if (is_liked == 0) {
                    img_like.setImageResource(R.mipmap.love);
                    Like(article_id);
                    is_liked = 1;
                } else if (is_liked == 1) {
                    img_like.setImageResource(R.mipmap.hear_t);
                    Like(article_id);
                    is_liked = 0;
                }
        });

        button2.setOnClickListener(view -> finish());

        // The two requests are queued independently and may answer in either order; each one fills
        // its own views.
        get_details();

        getComments();

    }



    /**
     * Posts the article id to the comment list endpoint and, on status "1", rebuilds
     * Array_news_list and attaches a new adapter capped at three rows. A status other than "1"
     * toasts the server message, and a missing comments_list toasts "No value". Any exception
     * while parsing, such as a missing status key, toasts "Something went wrong".
     */
    private void getComments() {
        Array_news_list.clear();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.news_comments_list, response -> {
            Log.d(TAG, "news_comments_list Response: " + response.toString());

            Gson gson = new Gson();

            try {

                JsonObject map = gson.fromJson(response, JsonObject.class);
                // getAsString already drops the surrounding JSON quotes and turns a number into
                // text, so a status of 1 or "1" both give "1"; the replaceAll only removes quotes
                // inside the value.
                String status = map.get("status").getAsString().replaceAll("\"", "");
                String message = map.get("message").getAsString().replaceAll("\"", "");
                Log.d(TAG, "Message: " + message);
                if (status.equals("1")) {
                    // getAsJsonArray gives null when the key is absent, which leads to the "No
                    // value" toast; if the value is not an array, the cast throws and the catch
                    // below handles it.
                    JsonArray comments_list = map.getAsJsonArray("comments_list");

                    if (comments_list != null) {

                        for (int i = 0; i < comments_list.size(); i++) {

                            JsonObject comment_obj = comments_list.get(i).getAsJsonObject();
                            // Each field is read as its text, quotes and all, and a JSON null as
                            // "". A missing key throws, which abandons the whole list.
                            String comments = Commons.getText(comment_obj, "comments");
                            String addedOn = Commons.getText(comment_obj, "addedOn");
                            String user_email = Commons.getText(comment_obj, "user_email");
                            String user_id = Commons.getText(comment_obj, "user_id");
                            String role_ids = Commons.getText(comment_obj, "role_ids");
                            String group_ids = Commons.getText(comment_obj, "group_ids");
                            String department_ids = Commons.getText(comment_obj, "department_ids");
                            String fname = Commons.getText(comment_obj, "fname");
                            String lname = Commons.getText(comment_obj, "lname");
                            String profile_image = Commons.getText(comment_obj, "profile_image");
                            String roles = Commons.getText(comment_obj, "roles");
                            String departments = Commons.getText(comment_obj, "departments");
                            String url = Commons.getText(comment_obj, "user_image_url");

                            HashMap<String, String> map1 = new HashMap<>();
                            map1.put("comments", comments);
                            map1.put("addedOn", addedOn);
                            map1.put("user_email", user_email);
                            map1.put("user_id", user_id);
                            map1.put("role_ids", role_ids);
                            map1.put("group_ids", group_ids);
                            map1.put("department_ids", department_ids);
                            map1.put("fname", fname);
                            map1.put("lname", lname);
                            // The display name joins the first and last names with two spaces, so
                            // "A" and "B" give "A  B".
                            map1.put("name", fname + "  " + lname);
                            map1.put("profile_image", profile_image);
                            map1.put("roles", roles);
                            map1.put("departments", departments);
                            map1.put("user_image_url", url);
                            // The full picture URL is the base URL with the file name appended, so
                            // "u/" and "p.png" give "u/p.png".
                            map1.put("complete_profile_image", url + profile_image);

                            Array_news_list.add(map1);

                        }
                        // Show at most three comments here
                        if (Array_news_list.size() < 3) {
                            int size = Array_news_list.size();

                            commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(), article_id, size);
                            recycler_comm.setAdapter(commentAdapter);
                        } else {
                            commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(), article_id, 3);
                            recycler_comm.setAdapter(commentAdapter);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No value", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }, error -> {
            // A network or server error only logs and toasts, and Array_news_list was already
            // cleared before the request went out.
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields in the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("news_id", article_id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");

        // Uses a 20 second initial timeout and up to 10 retries; a backoff multiplier of 1 adds
        // the current timeout to itself on each retry, so the waits run 20, 40, 80 seconds and so
        // on.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1));
    }



    /**
     * Posts the article id and the current user's id. On status "1" it copies the counts, like
     * state, link and image into fields and fills the labels, icon, title, body and date. Any
     * other status toasts the server message, and a response that is not JSON or has no details
     * object only prints a stack trace.
     */
    private void get_details() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.news_details, response -> {
            Log.d(TAG, "news_details Response: " + response.toString());

            Gson gson = new Gson();

            try {



                JSONObject map = new JSONObject(response);
                // optString gives "" for a missing key, so a response without a status falls to
                // the else branch and toasts an empty message.
                String status = map.optString("status");
                String message = map.optString("message");
                String news_img_url = map.optString("news_image_url");
                Log.d(TAG, "Message: " + message);
                if (status.equals("1")) {
                    JSONObject details = map.getJSONObject("details");

                    total_likes = details.optString("total_likes");
                    total_comments = details.optString("total_comments");
                    total_share = details.optString("total_share");
                    // optInt gives 0 when is_liked is missing or not numeric, so the heart then
                    // starts empty.
                    is_liked = details.optInt("is_liked");
                    is_commented = details.optString("is_commented");
                    groups = details.optString("groups");
                    link = details.optString("link");
                    // The image URL is the top-level base URL followed by the file name from
                    // details; if both are absent it is "".
                    image = news_img_url + details.optString("image");
                    String titl = details.optString("title");
                    String title_cn = details.optString("title_cn");
                    String desc = details.optString("description");
                    String desc_cn = details.optString("description_cn");
                    String addedOn = details.optString("addedOn");

                    txt_share.setText(total_share);
                    txt_like.setText(total_likes);
                    text_comment.setText(total_comments);

                    if (is_liked == 0) {
                        img_like.setImageResource(R.mipmap.hear_t);
                    } else {
                        img_like.setImageResource(R.mipmap.love);
                    }

                    // Any language other than "en" uses the _cn title and description.
                    // The title shown is also the share's subject.
                    if (globalClass.getAppLanguage().equals("en")) {
                        title = titl;
                        txt_title.setText(titl);
                        // Only the English body has the &#39; entity turned back into an
                        // apostrophe before it is loaded as HTML.
                        String cnt = desc.replaceAll("&#39;","\'");
                        txt_descri.loadDataWithBaseURL(null, cnt, "text/html", "utf-8", null);
                    } else {
                        title = title_cn;
                        txt_title.setText(title_cn);
                        txt_descri.loadDataWithBaseURL(null, desc_cn, "text/html", "UTF-8", null);
                    }


                    // addedOn is read as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy/MM/dd", which
                    // drops the time. An empty or differently shaped value throws ParseException,
                    // and the date label then keeps its previous text.
                    SimpleDateFormat format_one = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);

                    try {
                        String date = format.format(format_one.parse(addedOn));
                        time.setText(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }  else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }, error -> Log.e(TAG, "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("news_id", article_id);
                params.put("user_id", globalClass.getId());
                Log.d(TAG, "Details " + params);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");

        // Same retry settings as the comment request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, 1));
    }


    /**
     * Posts the share for the current user and, on status "1", shows the total_share the server
     * returns. A null result is ignored, and any other status toasts the server message.
     */
    private void Share(String article_id) {
        String url = AppConfig.news_shares;

        Map<String, String> params = new HashMap<String, String>();
        params.put("news_id", article_id);
        params.put("user_id", globalClass.getId());

        // The cast holds because params is created as a HashMap just above.
        new PostDataParser(getApplicationContext(), url, (HashMap<String, String>) params, true,
                object -> {
                    if(object != null){
                        try {
                            String status = object.optString("status");
                            String message = object.optString("message");
                            String share = object.optString("total_share");
                            if (status.equalsIgnoreCase("1")) {
                                txt_share.setText(share);
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts a like for the current user. On status "1" the server's like_count replaces the label;
     * otherwise its message is toasted. The caller has already swapped the icon before this
     * request goes out.
     */
    public void Like(String article_id) {

        String url = AppConfig.news_like;

        Map<String, String> params = new HashMap<>();
        params.put("news_id", article_id);
        params.put("user_id", globalClass.getId());

        new PostDataParser(getApplicationContext(), url, (HashMap<String, String>) params, true,
                object -> {
                    if(object != null){
                        try {
                            String status = object.optString("status");
                            String message = object.optString("message");
                            String like = object.optString("like_count");
                            if (status.equalsIgnoreCase("1")) {
                                txt_like.setText(like);
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
    }
}
