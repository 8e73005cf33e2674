/*
 * Shows one news message whose id, title, HTML body, timestamp and like flag arrive as intent
 * extras. The body is rendered in a WebView and the like state is shown as an icon. onCreate does
 * all of the display work itself. The three network methods each POST the message id held in the
 * id field and write the server's reply back into this screen's views. CommentList fills
 * Array_news_list from the comments endpoint and hands it to a CommentAdapter along with a row
 * limit of at most three. Share updates the share count in txt_share, and Like, sent through
 * PostDataParser, updates the like count in txt_like. Each of them treats a status of "1" as
 * success and otherwise shows the server message as a toast.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageDetails extends AppCompatActivity {
    WebView txt_descri;
    ArrayList<HashMap<String, String>> Array_news_list;
    TextView txt_title;
    String id;
    String desc;
    String addon;
    TextView time;
    GlobalClass globalClass;
    Preferences preference;
    EditText chat_input_msg;
    ImageView chat_send_msg;
    RecyclerView recycler_comm;
    LinearLayout ll_comment;
    LinearLayout ll_like;
    LinearLayout ll_share;
    String TAG="MessageDetails";
    CommentAdapter commentAdapter;
    ImageView img_like;
    ImageView button2;
    private RecyclerView.LayoutManager layoutManager;
    String title;
    int like;
    String comment;
    int share;
    TextView txt_like;
    TextView txt_share;
    ProgressDialog pd;
    int is_like;
    ImageView img_profile_new;
    TextView text_comment;
    Intent intent;
    WebView webView_link;
    String link;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details);
        globalClass = (GlobalClass) getApplicationContext();
        preference=new Preferences(this);
        preference.loadPrefrence();
        txt_descri=findViewById(R.id.txt_descri);
        txt_title=findViewById(R.id.txt_title);
        time=findViewById(R.id.time);
        chat_input_msg=findViewById(R.id.chat_input_msg);
        recycler_comm=findViewById(R.id.recycler);
        chat_send_msg=findViewById(R.id.chat_send_msg);
        img_like=findViewById(R.id.img_like);
        button2=findViewById(R.id.button2);
        img_profile_new=findViewById(R.id.img_profile_new);
        ll_comment=findViewById(R.id.ll_comment);
        ll_like=findViewById(R.id.ll_like);
        ll_share=findViewById(R.id.ll_share);
        txt_like=findViewById(R.id.title25);
        txt_share=findViewById(R.id.title29);
        text_comment=findViewById(R.id.title21);
        Array_news_list = new ArrayList<>();

        intent=getIntent();
        id=intent.getStringExtra("id");
        title=intent.getStringExtra("title");
        desc=intent.getStringExtra("desc");
        addon=intent.getStringExtra("datetime");
        // A missing is_like extra reads as 0, which picks the unliked icon below. Any non-zero
        // value shows the liked icon.
        is_like=intent.getIntExtra("is_like",0);
        txt_title.setText(title);
        // like and share have not been set at this point, so both counters first show "0". comment
        // is still null, so text_comment starts out empty.
        txt_share.setText(Integer.toString(share));
        txt_like.setText(Integer.toString(like));
        text_comment.setText(comment);


        WebSettings webSetting = txt_descri.getSettings();

        txt_descri.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // LOAD_NO_CACHE makes the WebView fetch any images or styles that the HTML refers to from
        // the network each time, instead of from its cache.
        txt_descri.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 14 is the font size used wherever the HTML sets no size of its own.
        webSetting.setDefaultFontSize(14);
        webSetting.setFantasyFontFamily("lato_medium");
        txt_descri.getSettings().setLoadWithOverviewMode(true);
        if(is_like==0){
            img_like.setImageResource(R.mipmap.hear_t);
        }else {
            img_like.setImageResource(R.mipmap.love);
        }
        // With a null base URL, relative links inside desc have no site to resolve against. Only
        // absolute image and link addresses load.
        txt_descri.loadDataWithBaseURL(null, desc, "text/html", "utf-8", null);
        time.setText(addon);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        recycler_comm.setLayoutManager(llm);
        ll_like.setOnClickListener(view -> {

        });
        button2.setOnClickListener(v -> {
            finish();
        });
    }

    private void CommentList() {
        // The list is cleared first so that a repeated call replaces the comments from an earlier
        // reply rather than appending to them.
        Array_news_list.clear();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.news_comments_list, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                Gson gson = new Gson();
                try {
                    JsonObject obj = gson.fromJson(String.valueOf(response), JsonObject.class);
                    // getAsString already returns a string primitive without its JSON quotes, and
                    // replaceAll removes any quote characters left inside the value. A missing
                    // status or message key makes get return null, so the call throws and ends in
                    // the catch below.
                    String status = obj.get("status").getAsString().replaceAll("\"", "");
                    String message = obj.get("message").getAsString().replaceAll("\"", "");


                    Log.d(TAG, "Message: " + message);
                    if (status.equals("1")) {
                        // getAsJsonArray yields null when the reply has no comments_list key. That
                        // case leads to the "No value" toast instead of an empty adapter.
                        JsonArray dataArray = obj.getAsJsonArray("comments_list");
                        if (dataArray != null) {

                            for (int j = 0; j < dataArray.size(); j++) {
                                JsonObject dataObj = dataArray.get(j).getAsJsonObject();
                                // Each field is read as its text, quotes and all, and a JSON
                                // null as "". A missing key throws and drops the whole list.
                                String comments = Commons.getText(dataObj, "comments");
                                String addedOn = Commons.getText(dataObj, "addedOn");
                                String user_email = Commons.getText(dataObj, "user_email");
                                String user_id = Commons.getText(dataObj, "user_id");
                                String role_ids = Commons.getText(dataObj, "role_ids");
                                String group_ids = Commons.getText(dataObj, "group_ids");
                                String department_ids = Commons.getText(dataObj, "department_ids");
                                String fname = Commons.getText(dataObj, "fname");
                                String lname = Commons.getText(dataObj, "lname");
                                String profile_image = Commons.getText(dataObj, "profile_image");
                                String roles = Commons.getText(dataObj, "roles");
                                String departments = Commons.getText(dataObj, "departments");
                                String user_image_url = Commons.getText(dataObj, "user_image_url");


                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("comments",comments);
                                map.put("addedOn",addedOn);
                                map.put("user_email", user_email);
                                map.put("user_id", user_id);
                                map.put("role_ids", role_ids);
                                map.put("group_ids", group_ids);
                                map.put("department_ids", department_ids);
                                map.put("fname", fname);
                                map.put("lname", lname);
                                // The display name joins the two parts with two spaces, so an
                                // fname of Ann and an lname of Lee give "Ann  Lee".
                                map.put("name", fname + "  " + lname);
                                map.put("profile_image", profile_image);
                                map.put("roles", roles);
                                map.put("departments", departments);
                                map.put("user_image_url", user_image_url);
                                // The full image address is user_image_url followed directly by
                                // profile_image, with no separator added. For example, a base
                                // ending in /img/ and a file named a.png give /img/a.png.
                                map.put("complete_profile_image", user_image_url + profile_image);
                                Array_news_list.add(map);

                            }


                            // The fourth argument is the smaller of the list size and 3. Five
                            // comments pass 3, two comments pass 2, and an empty list passes 0.
                            if (Array_news_list.size() < 3) {
                                int size = Array_news_list.size();

                                commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(), id, size);

                                recycler_comm.setAdapter(commentAdapter);
                            } else {
                                commentAdapter = new CommentAdapter(Array_news_list, getApplicationContext(), id, 3);

                                recycler_comm.setAdapter(commentAdapter);
                            }


                        } else {
                            Toast.makeText(getApplicationContext(), "No value", Toast.LENGTH_LONG).show();
                        }
                    } else {

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ec) {

                    // This is reached on any parse error, including a missing key in a single
                    // comment. Maps added before the failing comment stay in Array_news_list, but
                    // no adapter is set.
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                    ec.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when Volley builds the request body, so it sends whatever id
                // holds at that moment.
                params.put("news_id", id);
                Log.d(TAG, "login param: " + params);

                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Volley's DefaultRetryPolicy adds timeout × multiplier to the timeout on each retry. With
        // 20000 ms and a multiplier of 1.0, the attempts wait 20, 40, 80 seconds and so on, for up
        // to 10 retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10, 1.0f));
    }

    private void Share(final String id) {
        String tag_string_req = "req_login";


        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.news_comments, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());

                Gson gson = new Gson();
                try {
                    JsonObject obj = gson.fromJson(String.valueOf(response), JsonObject.class);
                    String status = obj.get("status").getAsString().replaceAll("\"", "");
                    String message = obj.get("message").getAsString().replaceAll("\"", "");
                    // total_share is read before status is checked. A reply that lacks it throws
                    // even when status is not "1", and the user then sees the catch toast instead
                    // of the server message.
                    String total_share = obj.get("total_share").getAsString().replaceAll("\"", "");


                    Log.d(TAG, "Message: " + message);
                    if (status.equals("1")) {


                        // The server's count text replaces the initial "0".
                        txt_share.setText(total_share);


                    } else {

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    Log.d(TAG, "Token " + "\n" + message);
                } catch (Exception ec) {

                    Toast.makeText(getApplicationContext(), "Incorrect Client ID/Password", Toast.LENGTH_LONG).show();
                    ec.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                params.put("news_id", id);
                Log.d(TAG, "login param: " + params);

                return params;
            }
        };

        // Adding request to request queue
        // No retry, set before the request is queued, so a slow reply never makes Volley send
        // the same comment again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,

                1.0f));
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * Posts the message id and the user id that GlobalClass holds. The reply arrives already
     * parsed as a JSONObject through PostDataParser's listener.
     */
    public void Like(final String id) {



        String url = AppConfig.news_like;


        HashMap<String, String> params = new HashMap<String, String>();

        params.put("news_id", id);
        params.put("user_id", globalClass.getId());


        Log.d(TAG, "Like: " +params);


        new PostDataParser(getApplicationContext(), url, params, true, new PostDataParser.OnGetResponseListner() {
            @Override
            public void onGetResponse(JSONObject response) {
                // A null reply is dropped silently, with no toast.
                if(response!=null) {
                    try {

                        Log.d("TAGGG","data = "+response);
                        // optString returns an empty string for a missing key, so a reply without
                        // status goes to the toast branch rather than throwing.
                        String status = response.optString("status");
                        String message = response.optString("message");
                        String total_like = response.optString("like_count");


                        if (status.equals("1")) {
                            txt_like.setText(total_like);
                        } else {
                            // show toast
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
