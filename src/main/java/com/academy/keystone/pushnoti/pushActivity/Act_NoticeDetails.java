/*
 * Shows one notice and keeps its like, share and comment counts in step with the server. onCreate
 * reads the notice id from the launching intent, wires the buttons and queues two Volley POSTs:
 * news_details fills the title, HTML body, date, counters, like icon and share link, and
 * CommentList fills a short comment list. A like tap flips the icon and is_like at once and then
 * posts through PostDataParser, while a share tap opens a chooser and then posts to news_shares;
 * each reply rewrites only its own counter. The notice id, the share link and the like flag are
 * fields shared by the click handlers and the response callbacks.
 */
package com.academy.keystone.pushnoti.pushActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.academy.keystone.activity.AllComment;
import com.academy.keystone.activity.ContainerMain;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single notice; its fields hold view references looked up once in onCreate plus the
 * state the click handlers and callbacks share.
 */
public class Act_NoticeDetails extends AppCompatActivity {
    ImageView back, img_like, img_profile_new, chat_send_msg;
    /**
     * is_like is 1 when the user has liked the notice and 0 otherwise, loaded from is_liked and
     * flipped by each like tap; share and like keep their default 0 and only seed the counters
     * before the details arrive.
     */
    int is_like,share, like;
    Intent intent;
    /**
     * page_id is the notice id that every request sends as news_id; link_show is the share link in
     * the app language; comment is read only once, as the first comment counter text.
     */
    String page_id,link_show,comment;
    String TAG ="NoticeDetails";
    WebView txt_descri;
    GlobalClass globalClass;
    LinearLayout ll_comment,ll_like,ll_share;
    Preferences preference;
    TextView  txt_title, txt_like,txt_share,text_comment;
    /**
     * Rows of the comment list, one map per comment, rebuilt from scratch by each CommentList
     * call.
     */
    ArrayList<HashMap<String, String>> Array_news_list;
    CommentAdapter commentAdapter;
    EditText chat_input_msg;
    TextView time;
    RecyclerView recycler_comm;


/**
 * Binds the views, wires the click handlers, then queues both loads; page_id is read before the
 * loads are queued because their getParams send it.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_details);
        globalClass = (GlobalClass)getApplicationContext();
        preference = new Preferences(this);
        preference.loadPrefrence();

        txt_descri=findViewById(R.id.txt_descri);
        txt_title = findViewById(R.id.txt_title);
        time = findViewById(R.id.time);
        chat_input_msg = findViewById(R.id.chat_input_msg);
        recycler_comm = findViewById(R.id.recycler);
        chat_send_msg = findViewById(R.id.chat_send_msg);
        img_like = findViewById(R.id.img_like);
        back = findViewById(R.id.button2);
        img_profile_new = findViewById(R.id.img_profile_new);
        ll_comment = findViewById(R.id.ll_comment);
        ll_like = findViewById(R.id.ll_like);
        ll_share = findViewById(R.id.ll_share);
        txt_like = findViewById(R.id.title25);
        txt_share=findViewById(R.id.title29);
        text_comment = findViewById(R.id.title21);


        Array_news_list = new ArrayList<>();
        // Placeholders until news_details replies: 0 for shares and likes, and the comment field,
        // still null at this point.
        txt_share.setText(String.valueOf(share));
        txt_like.setText(String.valueOf(like));
        text_comment.setText(comment);

        intent=getIntent();
        // The notice id arrives under the extra type_id but is sent to the server as news_id.
        page_id =intent.getStringExtra("type_id");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler_comm.setLayoutManager(linearLayoutManager);

        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        ll_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A local intent that shadows the field; AllComment receives the id under the key
                // news_id.
                Intent intent =new Intent(getApplicationContext(), AllComment.class);
                intent.putExtra("news_id",page_id);
                startActivity(intent);

            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // link_show stays null until the details have loaded
                if (link_show != null && !link_show.equals("")) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareBody = (link_show);
                    String shareSub = "Notice";

                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));
                    // Share is recorded as soon as the chooser opens, whether or not the user
                    // completes a share.
                    // api call
                    Share(page_id);

                }else{
                    Toast.makeText(getApplicationContext(), "Link is empty", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Replaces the empty listener set above, since a view keeps only one click listener.
        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Icon and flag flip before the request, so the tap shows at once; both branches
                // send the same Like request and differ only in icon and flag. is_like comes from
                // optInt, so a value other than 0 or 1 leaves a tap with no effect.
                if (is_like == 0) {
                    img_like.setImageResource(R.mipmap.love);
                    Like(page_id);
                    is_like=1;
                } else if (is_like==1) {
                    img_like.setImageResource(R.mipmap.hear_t);
                    Like(page_id);
                    is_like=0;
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With CLEAR_TOP an existing ContainerMain in the back stack is brought forward
                // and the activities above it are removed; finish also closes this screen.
                Intent mainIntent = new Intent(Act_NoticeDetails.this, ContainerMain.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                finish();
            }
        });
        // Both requests run independently and may reply in either order; they fill different
        // views, so neither depends on the other.
        news_details();
        CommentList();
    }


    /**
     * Posts news_id and user_id to news_details and, on status 1, fills the screen from the
     * details object. Any failure while parsing, including a missing details object, only reaches
     * the log and leaves the placeholders in place; a network error is only logged as well.
     */
    private void news_details(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.news_details,
                response -> {
                    Log.d(TAG, "news_details Response: " + response.toString());

                    try {
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.optString("status");
                        String  message = jObj.optString("message");
                        String  base_url = jObj.optString("news_image_url");
                        Log.d(TAG,"Message: "+message);
                        // optString gives an empty string for a missing status, so such a reply
                        // falls through to the message toast.
                        if (status.equals("1")) {
                            JSONObject Jobject = jObj.getJSONObject("details");
                            String title = Jobject.optString("title");
                            String title_cn = Jobject.optString("title_cn");
                            String total_likes = Jobject.optString("total_likes");
                            String total_comments = Jobject.optString("total_comments");
                            String total_share = Jobject.optString("total_share");
                            // optInt gives 0 when is_liked is missing or not numeric, so the
                            // notice then counts as not liked.
                            is_like =Jobject.optInt("is_liked");
                            String is_commented = Jobject.optString("is_commented");
                            String groups = Jobject.optString("groups");
                            String description = Jobject.optString("description");
                            String description_cn = Jobject.optString("description_cn");
                            String link = Jobject.optString("link");
                            String link_cn = Jobject.optString("link_cn");
                            String addedOn = Jobject.optString("addedOn");

                            // Only the exact code en picks the English fields; every other
                            // language gets the _cn title, body and link.
                            if (globalClass.getAppLanguage().equals("en")) {
                                txt_title.setText(title);
                                // The description is HTML rendered in the WebView with no base
                                // URL, so it is shown as a standalone page.
                                txt_descri.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
                                // Setting link_show here is what lets the share handler go past
                                // its empty-link check.
                                link_show=link;
                            }else{
                                txt_title.setText(title_cn);
                                txt_descri.loadDataWithBaseURL(null, description_cn, "text/html", "utf-8", null);
                                link_show=link_cn;
                            }
                            // love marks a liked notice and hear_t an unliked one, the same
                            // pairing the like handler uses.
                            if (is_like ==0){
                                img_like.setImageResource(R.mipmap.hear_t);
                            }else{
                                img_like.setImageResource(R.mipmap.love);
                            }


                            // Counts are shown as the server's text without parsing, so any
                            // non-numeric value appears as is.
                            txt_share.setText(total_share);
                            txt_like.setText(total_likes);
                            text_comment.setText(total_comments);

                            // A value in the form year-month-day hour:minute:second shows as
                            // year/month/day; Locale.ENGLISH keeps the digits and parsing
                            // independent of the device locale. If addedOn is empty or in another
                            // form, the ParseException is caught here, the time view keeps its
                            // previous text and the rest of the handler still runs.
                            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                            try {
                                Date date = inputFormat.parse(addedOn);
                                String formattedDate = outputFormat.format(date);

                                time.setText(formattedDate);

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // If comments_list is absent this throws into the outer catch, but by
                            // then the title, body, icon, counters and date are already set; the
                            // visible list comes from CommentList's own request.
                            JSONArray jsonMainNode = jObj.getJSONArray("comments_list");


                            for (int i = 0; i < jsonMainNode.length(); i++) {
                                JSONObject commentObj = jsonMainNode.getJSONObject(i);

                                String comments = commentObj.optString("comments");
                                String addedOn1 = commentObj.optString("addedOn");
                                String user_email = commentObj.optString("user_email");
                                String user_id = commentObj.optString("user_id");
                                String role_ids = commentObj.optString("role_ids");
                                String group_ids = commentObj.optString("group_ids");
                                String department_ids = commentObj.optString("department_ids");

                                String fname = commentObj.optString("fname");
                                String lname = commentObj.optString("lname");
                                String profile_image = commentObj.optString("profile_image");
                                String roles = commentObj.optString("roles");
                                String departments = commentObj.optString("departments");
                                String user_image_url = commentObj.optString("user_image_url");


                            }


                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> {
            // Failures here only log, so the user sees the placeholders and no toast.
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("news_id", page_id);
                params.put("user_id", globalClass.getId());

                Log.d(TAG, "Details " + params);
                return params;
            }
        };

// Add the request to the RequestQueue.
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");

        // Asks for a 20 second timeout and up to 10 retries, the timeout growing by the default
        // backoff multiplier on each retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Posts news_id to news_comments_list, turns each comment into a row map and shows the rows in
     * recycler_comm through a new CommentAdapter. Runs from onCreate and again after a comment has
     * been posted.
     */
    private void CommentList(){
        // A fresh list first, so that a reload after posting a comment replaces the rows instead of
        // appending duplicates, and the adapter shown keeps its own rows until the reply.
        Array_news_list = new ArrayList<>();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.news_comments_list,
                response -> {
                    Log.d(TAG, "news_comments_list Response: " + response.toString());

                    Gson gson = new Gson();

                    try {
                        JsonObject jObj = gson.fromJson(response, JsonObject.class);
                        // A missing status or message key makes get return null and the call
                        // throws into the catch; a numeric 1 still reads as the text 1, and
                        // replaceAll removes any double quote left in the text.
                        String status = jObj.get("status").getAsString().replaceAll("\"", "");
                        String message = jObj.get("message").getAsString().replaceAll("\"", "");

                        Log.d(TAG,"Message: "+message);
                        if (status.equals("1")) {

                            // Null only when the key is absent; a value of another type, a JSON
                            // null included, throws and ends in the catch toast.
                            JsonArray commentsArray = jObj.getAsJsonArray("comments_list");
                            if (commentsArray != null) {
                                for (int i = 0; i < commentsArray.size(); i++) {

                                    // An element that is not an object throws here; no new adapter
                                    // is set then, so the previous rows stay on screen.
                                    JsonObject jsonObject = commentsArray.get(i).getAsJsonObject();


                                    // Each field is read as its text, quotes and all, and a JSON
                                    // null as "".
                                    String comments = Commons.getText(jsonObject, "comments");
                                    String addedOn = Commons.getText(jsonObject, "addedOn");
                                    String user_email = Commons.getText(jsonObject, "user_email");
                                    String user_id = Commons.getText(jsonObject, "user_id");
                                    String role_ids = Commons.getText(jsonObject, "role_ids");
                                    String group_ids = Commons.getText(jsonObject, "group_ids");
                                    String department_ids = Commons.getText(jsonObject, "department_ids");

                                    String fname = Commons.getText(jsonObject, "fname");
                                    String lname = Commons.getText(jsonObject, "lname");
                                    // First and last name joined by two spaces: A and B give A  B,
                                    // and two empty names give just the two spaces.
                                    String name = (fname + "  " +lname);
                                    String profile_image = Commons.getText(jsonObject, "profile_image");
                                    String roles = Commons.getText(jsonObject, "roles");
                                    String departments = Commons.getText(jsonObject, "departments");
                                    String user_image_url = Commons.getText(jsonObject, "user_image_url");
                                    // Plain concatenation, so the image base must already end
                                    // where the file name starts, for example a base ending in a
                                    // slash plus a file name.
                                    String complete_profile2 = user_image_url+profile_image;
                                    // One map per comment, keyed by the response field names plus
                                    // the derived name and complete_profile_image.
                                    HashMap<String, String> commentRow = new HashMap<>();

                                    commentRow.put("comments", comments);
                                    commentRow.put("addedOn", addedOn);
                                    commentRow.put("user_email", user_email);
                                    commentRow.put("user_id", user_id);
                                    commentRow.put("role_ids", role_ids);
                                    commentRow.put("group_ids", group_ids);
                                    commentRow.put("department_ids", department_ids);
                                    commentRow.put("fname", fname);
                                    commentRow.put("lname", lname);
                                    commentRow.put("name",name);
                                    commentRow.put("profile_image", profile_image);
                                    commentRow.put("roles", roles);
                                    commentRow.put("departments", departments);
                                    commentRow.put("user_image_url", user_image_url);
                                    commentRow.put("complete_profile_image",complete_profile2);
                                    Array_news_list.add(commentRow);
                                }
                                // show at most three comments here
                                if (Array_news_list.size() <3){
                                    // Passes min(size, 3) as the count: 2 comments give 2, 5 give
                                    // 3 and none give 0, while the full list is passed as the
                                    // first argument either way.
                                    commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(),page_id,Array_news_list.size());
                                    recycler_comm.setAdapter(commentAdapter);
                                }else{
                                    commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(),page_id,3);
                                    recycler_comm.setAdapter(commentAdapter);
                                }

                            }else {
                                // Reached only when the reply has status 1 but no comments_list
                                // key.
                                Toast.makeText(getApplicationContext(), "No value", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        Log.d(TAG, "Token " + "\n" + message);

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }, error -> {
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the notice id is sent; the list does not depend on the current user.
                params.put("news_id", page_id);
                Log.d(TAG,"login param: "+params);
                return params;
            }
        };

// Add the request to the RequestQueue.
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");

        // Asks for a 20 second timeout and up to 10 retries, as in news_details.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Posts the comment text with news_id and user_id; on status 1 it clears the input and reloads
     * the list, otherwise it toasts the server message. The parameter shadows the comment field,
     * so the text posted is the argument.
     */
    private void SendComment(String comment){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.news_comments,
                response -> {
                    Log.d(TAG, "news_comments Response: " + response.toString());

                    Gson gson = new Gson();

                    try {
                        JsonObject jObj = gson.fromJson(response, JsonObject.class);
                        String status = jObj.get("status").getAsString().replaceAll("\"", "");
                        String message = jObj.get("message").getAsString().replaceAll("\"", "");

                        Log.d(TAG,"Message: "+message);
                        if (status.equals("1")) {
                            // The input is cleared only on success, so a rejected or failed post
                            // leaves the typed text in place.
                            chat_input_msg.setText("");

                            Toast.makeText(getApplicationContext(), "comment post successfully" , Toast.LENGTH_LONG).show();
                            // Reloading replaces the row list, so the new comment shows with at
                            // most three rows as before.
                            CommentList();
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                }, error -> {
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("news_id", page_id);
                params.put("user_id", globalClass.getId());
                params.put("comments", comment);
                Log.d(TAG,"login param: "+params);
                return params;
            }
        };

// Add the request to the RequestQueue.
        // No retry, set before the request is queued, so a slow reply never makes Volley send
        // the same comment again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");
    }


    /**
     * Posts the notice id to news_shares and, on status 1, shows the total share count returned by
     * the server. Errors are only logged and reach the user through no toast.
     */
    private void Share(String id){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.news_shares,
                response -> {
                    Log.d(TAG, "news_comments Response: " + response.toString());

                    Gson gson = new Gson();

                    try {
                        JsonObject jObj = gson.fromJson(response, JsonObject.class);
                        String status = jObj.get("status").getAsString().replaceAll("\"", "");
                        String message = jObj.get("message").getAsString().replaceAll("\"", "");
                        // total_share is read before the status check, so a reply that lacks it
                        // goes to the catch and shows neither the count nor the server message.
                        String total_share = jObj.get("total_share").getAsString().replaceAll("\"", "");

                        Log.d(TAG,"Message: "+message);
                        if (status.equals("1")) {

                            // The counter takes the server total rather than adding one locally.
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
                // Only the notice id is sent, with no user id.
                params.put("news_id", id);
                Log.d(TAG,"login param: "+params);
                return params;
            }
        };

// Add the request to the RequestQueue.
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_login");

        // Same 20 second timeout and up to 10 retries as the two list requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Sends news_id and user_id to the like endpoint through PostDataParser and, on status 1,
     * shows the like_count it returns; the like handler toggles the icon and is_like before
     * calling this.
     */
    public void Like(String id){
        String URL_like = AppConfig.news_like;
        HashMap<String, String> jsonParams = new HashMap<String, String>();

        jsonParams.put("news_id", id);
        jsonParams.put("user_id", globalClass.getId());
        Log.d(TAG,"Like: "+jsonParams);
        new PostDataParser(getApplicationContext(), URL_like, jsonParams, true, new PostDataParser.TestArrayInterface() {
            @Override
            public void dataObject(JSONObject data) {
                // A null reply is ignored without any message to the user.
                if (data != null) {
                    try {
                        Log.d("TAGGG", "data = " + data);
                        String status  = data.optString("status");
                        String message = data.optString("message");
                        String like_count = data.optString("like_count");

                        // On any other status only the message is toasted; the icon and is_like,
                        // already flipped by the handler, are not restored here.
                        if (status.equals("1")){
                            txt_like.setText(like_count);
                        } else {

                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    }
