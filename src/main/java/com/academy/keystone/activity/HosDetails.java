/*
 * The news id from the "news_id" extra, kept in value, is the key for the comment requests and the
 * like and share calls. CommentList fetches the comments through Volley and Gson and shows up to
 * three of them. Like and Share report a like toggle or a share and write the returned counts into
 * the like and share labels. SendComment posts a new comment and reloads the list when the post
 * succeeds. Like goes through PostDataParser, while the other three build Volley StringRequests
 * whose POST form fields come from getParams. Array_news_list holds the comment rows and is
 * cleared at the start of each CommentList call.
 */
package com.academy.keystone.activity;

import android.app.ProgressDialog;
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
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one news item: an HTML description in a WebView, the posting time, and like, share and
 * comment controls. It reads the "desc", "datetime", "is_like", "news_id" and "link" extras.
 */
public class HosDetails extends AppCompatActivity {
    String TAG = "HosDetails";
    WebView txt_descri;
    Intent intent;
    /**
     * value holds the news id and is sent by CommentList, SendComment and the like and share
     * clicks; desc is HTML and addon is shown as the posting time unchanged.
     */
    String value, desc, addon,title,comment,link;
    TextView time, txt_title, text_comment;
    Preferences preference;
    CommentAdapter commentAdapter;
    RecyclerView recycler_comm;
    private RecyclerView.LayoutManager layoutManager;
    ArrayList<HashMap<String, String>> Array_news_list;
    EditText chat_input_msg;
    ImageView chat_send_msg, img_like, button2, img_profile_new;

    TextView txt_like, txt_share;
    LinearLayout ll_comment, ll_share, ll_like;
    GlobalClass globalClass;
    /**
     * is_like is 0 for not liked and 1 for liked, read from the intent and flipped on each like
     * click.
     */
    int share, like, is_like;
    WebView webView_link;
    ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hos_details);
        globalClass = (GlobalClass) getApplicationContext();
        preference = new Preferences(this);
        preference.loadPrefrence();
        txt_descri = (WebView) findViewById(R.id.txt_descri);
        txt_title = (TextView) findViewById(R.id.txt_title);
        time = (TextView) findViewById(R.id.time);
        chat_input_msg = (EditText) findViewById(R.id.chat_input_msg);
        recycler_comm = (RecyclerView) findViewById(R.id.recycler);
        chat_send_msg = (ImageView) findViewById(R.id.chat_send_msg);
        img_like = (ImageView) findViewById(R.id.img_like);
        button2 = (ImageView) findViewById(R.id.button2);
        img_profile_new = (ImageView) findViewById(R.id.img_profile_new);
        ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
        ll_like = (LinearLayout) findViewById(R.id.ll_like);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        txt_like = (TextView) findViewById(R.id.title25);
        txt_share = (TextView) findViewById(R.id.title29);
        text_comment = (TextView) findViewById(R.id.title21);

        Array_news_list = new ArrayList<>();

        intent = getIntent();

        desc = intent.getStringExtra("desc");
        addon = intent.getStringExtra("datetime");
        value = intent.getStringExtra("news_id");
        link = intent.getStringExtra("link");


        // An absent "is_like" extra counts as 0, not liked.
        is_like = intent.getIntExtra("is_like",0);

        Log.d(TAG, "desc: " + desc);
        txt_title.setText(title);
        txt_share.setText(Integer.toString(share));
        txt_like.setText(Integer.toString(like));
        text_comment.setText(comment);
        // ws and txt_descri.getSettings() are the same settings object, so all the calls below
        // configure the one WebView. JavaScript is on for the description HTML, and the cache is
        // not used when loading.
        WebSettings ws = txt_descri.getSettings();
        txt_descri.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        txt_descri.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setDefaultFontSize(14);
        ws.setFantasyFontFamily("lato_medium");
        txt_descri.getSettings().setLoadWithOverviewMode(true);
        txt_descri.getSettings().setJavaScriptEnabled(true);

        // Any nonzero value shows the filled "love" icon, though the click handler below reacts
        // only to 0 and 1.
        if (is_like == 0) {
            img_like.setImageResource(R.mipmap.hear_t);
        } else {

            img_like.setImageResource(R.mipmap.love);
        }
        // With a null base URL the HTML has no site origin, so relative links and images in it
        // resolve against about:blank.
        txt_descri.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);

        time.setText(addon);

        LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recycler_comm.setLayoutManager(manager);

        // The comment list loads once at start; SendComment calls CommentList again after a
        // successful post.
        CommentList();

        ll_like.setOnClickListener(v -> {

        });
        // Opens AllComment for the same news id; the local intent shadows the field of that name.
        ll_comment.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), AllComment.class);
            intent.putExtra("news_id", value);
            startActivity(intent);
        });
        ll_share.setOnClickListener(v -> {
            // A null or empty link only shows a toast and reports no share.
            if (link != null && !link.equals("")) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String body = this.link;
                String sub = "Subject Here";
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
                // The share is reported as soon as the chooser is started, whether or not the user
                // completes it.
                Share(value);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.link_is_empty), Toast.LENGTH_LONG).show();
            }
        });
        // This listener replaces the empty one set above, because a view holds one click listener
        // at a time. Both branches send the same request, and the server decides the new count.
        // The icon and flag change before any reply and stay changed if the request fails or
        // returns another status.
        ll_like.setOnClickListener(v -> {
            if (is_like == 0) {
                img_like.setImageResource(R.mipmap.love);
                Like(value);
                is_like = 1;
            } else if (is_like == 1) {
                img_like.setImageResource(R.mipmap.hear_t);
                Like(value);
                is_like = 0;
            }
        });
        button2.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * Fetches the comments for value and rebuilds Array_news_list from the reply. Any exception
     * while parsing, including a missing status or message key, is caught and leaves the
     * recycler's adapter as it was.
     */
    private void CommentList() {
        // Cleared at once, before the reply arrives, so repeated calls do not stack duplicate
        // rows.
        Array_news_list.clear();
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST, AppConfig.news_comments_list, response -> {
            Log.d(TAG, "Login Response: " + response.toString());
            Gson gson = new Gson();
            try {
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // getAsString gives the text of the JSON value and stray double quotes are
                // stripped, so 1 and "1" both compare equal to "1".
                String status = jsonObject.get("status").getAsString().replaceAll("\"", "");
                String message = jsonObject.get("message").getAsString().replaceAll("\"", "");
                Log.d(TAG, "Message: " + message);
                if (status.equals("1")) {
                    JsonArray jsonArray = jsonObject.getAsJsonArray("comments_list");
                    if (jsonArray != null) {
                        for (int i = 0, count = jsonArray.size(); i < count; i++) {
                            JsonObject jsonObjec = jsonArray.get(i).getAsJsonObject();
                            // Each field is read as its text, quotes and all, and a JSON null as
                            // "". A missing key throws and drops the whole list.
                            String comments = Commons.getText(jsonObjec, "comments");
                            String addedOn = Commons.getText(jsonObjec, "addedOn");
                            String user_email = Commons.getText(jsonObjec, "user_email");
                            String user_id = Commons.getText(jsonObjec, "user_id");
                            String role_ids = Commons.getText(jsonObjec, "role_ids");
                            String group_ids = Commons.getText(jsonObjec, "group_ids");
                            String department_ids = Commons.getText(jsonObjec, "department_ids");

                            String fname = Commons.getText(jsonObjec, "fname");
                            String lname = Commons.getText(jsonObjec, "lname");
                            String profile_image = Commons.getText(jsonObjec, "profile_image");
                            String roles = Commons.getText(jsonObjec, "roles");
                            String departments = Commons.getText(jsonObjec, "departments");
                            String user_image_url = Commons.getText(jsonObjec, "user_image_url");

                            HashMap<String, String> map = new HashMap<>();
                            map.put("comments", comments);
                            map.put("addedOn", addedOn);
                            map.put("user_email", user_email);
                            map.put("user_id", user_id);
                            map.put("role_ids", role_ids);
                            map.put("group_ids", group_ids);
                            map.put("department_ids", department_ids);
                            map.put("fname", fname);
                            map.put("lname", lname);
                            // The display name joins the first and last names with two spaces, so
                            // "first" and "last" give "first  last".
                            map.put("name", fname + "  " + lname);
                            map.put("profile_image", profile_image);
                            map.put("roles", roles);
                            map.put("departments", departments);
                            map.put("user_image_url", user_image_url);
                            // Joined as plain text with no separator added.
                            map.put("complete_profile_image", user_image_url + profile_image);
                            Array_news_list.add(map);
                        }

                        // show at most three comments here
                        if (Array_news_list.size() < 3) {
                            // The fourth argument is the smaller of the list size and 3: five
                            // comments pass 3 and two pass 2, while the adapter always receives
                            // the full list.
                            int length = Array_news_list.size();
                            commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(), value, length);
                            recycler_comm.setAdapter(commentAdapter);
                        } else {
                            commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(), value, 3);
                            recycler_comm.setAdapter(commentAdapter);
                        }
                    } else {
                        // A status of 1 with no comments_list array shows this toast and sets no
                        // adapter.
                        Toast.makeText(getApplicationContext(), "No value", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> Log.e(TAG, "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the form-encoded POST body, so value is read
                // when the request is sent, not when it is built.
                Map<String, String> params = new HashMap<>();
                params.put("news_id", value);
                Log.d(TAG, "login param: " + params);
                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // 20 second timeout, up to 10 retries, and the default backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts one comment text for value under the current user's id. On status 1 it empties the
     * input box and reloads the list through CommentList; any other status shows the server's
     * message.
     */
    private void SendComment(final String comment) {
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST, AppConfig.news_comments, response -> {
            Log.d(TAG, "news_comments Response: " + response.toString());
            Gson gson = new Gson();
            try {
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                String status = jsonObject.get("status").getAsString().replaceAll("\"", "");
                String message = jsonObject.get("message").getAsString().replaceAll("\"", "");
                Log.d(TAG, "Message: " + message);
                if (status.equals("1")) {
                    chat_input_msg.setText("");
                    Toast.makeText(getApplicationContext(), "comment post successfully", Toast.LENGTH_LONG).show();
                    CommentList();
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> Log.e(TAG, "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("news_id", value);
                params.put("user_id", globalClass.getId());
                params.put("comments", comment);
                Log.d(TAG, "login param: " + params);
                return params;
            }

        };
        // Adding request to request queue
        // No retry, set before the request is queued, so a slow reply never makes Volley send
        // the same comment again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Reports one share of news_Id and shows the returned total_share in the share label. A reply
     * without total_share throws inside the try, so even a status of 1 then leaves the label
     * unchanged.
     */
    private void Share(String news_Id) {
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST, AppConfig.news_shares, response -> {
            Log.d(TAG, "Login Response: " + response.toString());
            Gson gson = new Gson();
            try {
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                String status = jsonObject.get("status").getAsString().replaceAll("\"", "");
                String message = jsonObject.get("message").getAsString().replaceAll("\"", "");
                String total_share = jsonObject.get("total_share").getAsString().replaceAll("\"", "");
                Log.d(TAG, "Message: " + message);
                if (status.equals("1")) {
                    txt_share.setText(total_share);
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> Log.e(TAG, "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("news_id", news_Id);
                Log.d(TAG, "login param: " + params);
                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Same 20 second timeout and up to 10 retries as the comment list request.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Sends a like toggle for news_id and the current user through PostDataParser. On status 1 the
     * label shows the server's like_count; otherwise the server's message appears as a toast, and
     * a null reply changes nothing.
     */
    public void Like(String news_id) {
        String apiUrl = AppConfig.news_like;
        HashMap<String, String> params = new HashMap<>();
        params.put("news_id", news_id);
        params.put("user_id", globalClass.getId());
        Log.d(TAG, "Like: " + params);
        new PostDataParser(getApplicationContext(), apiUrl, params, true, data -> {
            if (data != null) {
                try {
                    Log.d("TAGGG", "data = " + data);
                    // optString turns a numeric status into text, so 1 becomes "1"; a missing
                    // status becomes "" and leads to the toast.
                    String status = data.optString("status");
                    String message = data.optString("message");
                    String like_count = data.optString("like_count");
                    if (status.equals("1")) {
                        txt_like.setText(like_count);
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
