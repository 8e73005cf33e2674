/*
 * Shows one notice, with its title, its date and an HTML body taken from the launching intent,
 * together with like, share and comment controls that are backed by POST requests. onCreate reads
 * the intent extras into fields, renders the body in a WebView, sets the like icon from is_like
 * and then calls CommentList, which fetches the comments for the news id and fills the
 * RecyclerView. The news id held in value is the key that every request sends. Like and Share
 * write the counts the server returns into txt_like and txt_share. Each reply is a JSON object
 * whose status string is "1" on success; any other status shows the reply's message in a toast.
 */
package com.academy.keystone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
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
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NoticeDetails extends AppCompatActivity {

    String TAG = "NoticeDetails";
    Intent intent;
    /**
     * Holds one map per comment, keyed by the JSON field names plus the derived name and
     * complete_profile_image. CommentList clears and refills it on each load.
     */
    ArrayList<HashMap<String, String>> Array_news_list;
    WebView txt_descri;
    TextView txt_title, time, tv_description, text_comment, txt_like, txt_share;
    ImageView button2, chat_send_msg, img_like, img_profile_new;
    /**
     * value holds the news_id extra and is the key sent to the server by every request in this
     * class.
     */
    String value, title, date, desc, comment, link;
    EditText chat_input_msg;
    RecyclerView recycler_comm;
    CommentAdapter commentAdapter;
    GlobalClass globalClass;
    Preferences preference;
    /**
     * is_like is 0 for not liked and 1 for liked. It starts from the intent extra, and the like
     * click flips it.
     */
    int is_like, like, share;
    LinearLayout ll_like,ll_comment,ll_share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_details);
        // The application object is cast to GlobalClass, which supplies the app language used
        // below and the user id sent with likes and comments.
        globalClass = (GlobalClass) getApplicationContext();
        preference = new Preferences(NoticeDetails.this);
        preference.loadPrefrence();

        txt_descri = findViewById(R.id.txt_descri);
        txt_title = findViewById(R.id.txt_title);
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
        tv_description = (TextView) findViewById(R.id.tv_description);
        Array_news_list = new ArrayList<>();
        // share and like still hold their default 0 here, so both counters read "0" until a Share
        // or Like reply overwrites them.
        txt_share.setText(String.valueOf(share));
        txt_like.setText(String.valueOf(like));
        text_comment.setText(comment);
        intent = getIntent();
        value = intent.getStringExtra("news_id");
        title = intent.getStringExtra("title");
        desc = intent.getStringExtra("desc");
        date = intent.getStringExtra("datetime");
        link = intent.getStringExtra("link");
        is_like = intent.getIntExtra("is_like", 0);
        Log.d(TAG, "title = " + title);
        Log.d(TAG, "desc = " + desc);

        txt_title.setText(title);
        time.setText(date);

        WebSettings webSettings = txt_descri.getSettings();
        String webData = "";
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE makes the WebView fetch anything the body references from the network each
        // time instead of reusing cached copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        // Only the English path turns the &#39; entity into an apostrophe before wrapping. For
        // example, desc "It&#39;s due" becomes <html><body>It's due</body></html> before encoding.
        if (globalClass.getAppLanguage().equals("en")) {
            webData = desc.replaceAll("&#39;", "'");
            webData = "<html><body>" + webData + "</body></html>";
            // The page is Base64-encoded to match the "base64" encoding named in loadData, so
            // characters such as # or % in the HTML reach the WebView as they are and are not read
            // as URL syntax.
            webData = Base64.encodeToString(webData.getBytes(), Base64.NO_PADDING);
        } else {
            webData = "<html><body>" + desc + "</body></html>";
            webData = Base64.encodeToString(webData.getBytes(), Base64.NO_PADDING);
        }

        txt_descri.loadData(webData, "text/html", "base64");

        // The starting icon is hear_t when the flag is 0 and love for any other value.
        if (is_like == 0) {
            img_like.setImageResource(R.mipmap.hear_t);
        } else {
            img_like.setImageResource(R.mipmap.love);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recycler_comm.setLayoutManager(layoutManager);

        CommentList();

        ll_like.setOnClickListener((view) -> {
        });

        // The comment area does not post from here. It opens AllComment with the same news id.
        ll_comment.setOnClickListener((view) -> {
            Intent i = new Intent(getApplicationContext(), AllComment.class);
            i.putExtra("news_id", value);
            startActivity(i);
        });

        ll_share.setOnClickListener((view) -> {
            // A null or empty link shows a toast and skips both the chooser and the share count
            // request.
            if (link != null && !link.equals("")) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                final String subject = "Notice";
                String extraText = link;
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);

                startActivity(Intent.createChooser(shareIntent, getResources()
                        .getString(R.string.share_via)));
                // The share is counted as soon as the chooser is shown, before the user picks a
                // target or cancels.
                Share(value);
            } else {
                Toast.makeText(getApplicationContext(), "Link is empty", Toast.LENGTH_LONG).show();
            }
        });

        // The icon and is_like change at once, without waiting for the reply. Both branches send
        // the same Like request, and only the count waits for the server.
        ll_like.setOnClickListener((view) -> {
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

        button2.setOnClickListener((view) -> finish());

    }

    /**
     * Loads the comments for value and builds a new adapter on each success. SendComment calls
     * this again after a successful post, so the list is fetched fresh with the new comment.
     */
    private void CommentList() {
        // The list is cleared first so that a reload replaces the previous comments instead of
        // appending to them.
        Array_news_list.clear();
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.news_comments_list, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "news_comments_list Response: " + response.toString());
                Gson gson = new Gson();
                try {
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);

                    // If status or message is missing, get returns null and getAsString throws.
                    // Control then lands in the catch below, which shows the generic "Something
                    // went wrong" toast.
                    String res = jsonObject.get("status").getAsString().replaceAll("\"", "");
                    String msg = jsonObject.get("message").getAsString().replaceAll("\"", "");

                    Log.d(TAG, "Message: " + msg);
                    // Only the exact string "1" counts as success. Any other status shows the
                    // server's message instead.
                    if (res.equals("1")) {
                        JsonArray comments_list = jsonObject.getAsJsonArray("comments_list");

                        // When the comments_list key is absent, the user sees "No value". An empty
                        // array goes through the loop zero times and builds an adapter with a
                        // count of 0.
                        if (comments_list != null) {
                            for (int i = 0; i < comments_list.size(); i++) {
                                JsonObject comment_obj = comments_list.get(i).getAsJsonObject();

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
                                String user_image_url = Commons.getText(comment_obj, "user_image_url");
                                
                                String name,complete_profile_image;
                                // The names are joined with two spaces, so fname "A" and lname "B"
                                // give "A  B".
                                name = fname+"  "+lname;
                                // The base URL and the file name are joined by plain
                                // concatenation, and no separator is added between them.
                                complete_profile_image = user_image_url+profile_image;
                               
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
                                map1.put("name", name);
                                map1.put("profile_image", profile_image);
                                map1.put("roles", roles);
                                map1.put("departments", departments);
                                map1.put("user_image_url", user_image_url);
                                map1.put("complete_profile_image", complete_profile_image);

                                Array_news_list.add(map1);

                            }

                         // Show at most three comments here
                         if(Array_news_list.size()<3) {
                             // The count handed to the adapter is min(size, 3), while the whole
                             // list is still passed in. Two comments pass 2, and five comments
                             // pass 3.
                             int size = Array_news_list.size();
                            commentAdapter = new CommentAdapter(Array_news_list,getApplicationContext(),value,size);
                            recycler_comm.setAdapter(commentAdapter);
                        }else{
                            commentAdapter = new CommentAdapter(Array_news_list,getApplicationContext(),value,3);
                            recycler_comm.setAdapter(commentAdapter);
                        }    
                        } else {
                            Toast.makeText(getApplicationContext(), "No value", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                    Log.d(TAG, "Token \n" + msg);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, error -> {
            // Volley failures such as no connection, a timeout or an error status only log and
            // show a toast.
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("news_id", value);
                Log.d(TAG, "login param: " + params);

                return params;
            }

        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 10, 1.0f));
    }

    /**
     * Posts one comment on this notice for the current user. On status "1" it clears the input box
     * and reloads the list through CommentList.
     */
    private void SendComment(String comment) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.news_comments, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "news_comments Response: " + response.toString());
                Gson gson = new Gson();
                try {
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);

                    String res = jsonObject.get("status").getAsString().replaceAll("\"", "");
                    String msg = jsonObject.get("message").getAsString().replaceAll("\"", "");

                    Log.d(TAG, "Message: " + msg);

                    if (res.equals("1")) {
                        // The input box is cleared only on success, so a rejected post keeps the
                        // typed text.
                        chat_input_msg.setText("");
                        Toast.makeText(getApplicationContext(), "comment post successfully", Toast.LENGTH_LONG).show();
                        CommentList();

                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }, error -> {
            Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("news_id", value);
                params.put("user_id", globalClass.getId());
                // comments carries the method argument, which shadows the comment field of the
                // same name.
                params.put("comments", comment);
                Log.d(TAG, "login param: " + params);

                return params;
            }

        };
        // No retry, set before the request is queued, so a slow reply never makes Volley send
        // the same comment again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0, 1.0f));
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
    }


    /**
     * Reports one share of the notice and shows the total that the server returns. Network errors
     * here are only logged, with no toast.
     */
    private void Share(String value) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.news_shares, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "news_comments Response: " + response.toString());
                Gson gson = new Gson();
                try {
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);

                    String res = jsonObject.get("status").getAsString().replaceAll("\"", "");
                    String msg = jsonObject.get("message").getAsString().replaceAll("\"", "");
                    // total_share is read before the status check, so a reply without it throws
                    // even when status is "1". The catch only prints the error, and neither the
                    // count nor any toast changes.
                    String total_share = jsonObject.get("total_share").getAsString().replaceAll("\"", "");

                    Log.d(TAG, "Message: " + msg);
                    if (res.equals("1")) {
                        txt_share.setText(total_share);

                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, error -> Log.e(TAG, "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("news_id", value);
                Log.d(TAG, "login param: " + params);

                return params;
            }

        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000, 10, 1.0f));
    }

    /**
     * Sends the like toggle for a notice and shows the resulting like_count. The request has no
     * liked or unliked flag, so the same call is made for both directions of the click.
     */
    public void Like(String news_id) {
        String url = AppConfig.news_like;
        HashMap<String, String> map = new HashMap<>();
        map.put("news_id", news_id);
        map.put("user_id", globalClass.getId());
        Log.d(TAG, "Like: " + map);

        new PostDataParser(getApplicationContext(), url, map, true, jsonObject -> {
            // A null result skips the update, and the icon keeps the state the click already gave
            // it.
            if (jsonObject != null) {
                try {
                    Log.d("TAGGG", "data = " + jsonObject);

                    String res = jsonObject.optString("status");
                    String msg = jsonObject.optString("message");
                    String like_count = jsonObject.optString("like_count");



                    if (res.equals("1")) {
                        // The number shown comes from the server's like_count, not from is_like.
                        txt_like.setText(like_count);

                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
