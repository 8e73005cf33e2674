/*
 * Shows the comment thread for one event and lets the signed-in user post to it, following the
 * same fetch, display and post-then-refetch path as the news version. The event id comes from the
 * launching intent and goes into both requests as a form field. Each comment in the reply becomes
 * a string map, and a new adapter over the list replaces the previous one. Here the stored
 * language is not applied before inflating, the guest toasts use literal text, and network or
 * parse failures show a toast as well as being logged. Users with role id "4" see the read-only
 * bar in place of the input bar.
 */
package com.academy.keystone.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.academy.keystone.adapter.AllCommentAdadpter;
import com.academy.keystone.model.News;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllCommentEvent extends AppCompatActivity {

    /**
     * Log tag used by every log line in this class.
     */
    String TAG = "Splash";
    EditText chat_input_msg;
    ImageView chat_send_msg, back, img_profile_new;
    ProgressDialog pd;
    String link;
    Preferences preference;
    /**
     * Replaced with a new list at each fetch; the reply handler fills whichever list the field
     * holds when that reply runs.
     */
    ArrayList<HashMap<String, String>> Array_news_list;
    AllCommentAdadpter commentAdapter;
    RecyclerView recycler_comm;
    TextView txt_descri;
    GlobalClass globalClass;
    Intent intent;
    /**
     * Read from the intent's "event_id" extra in onCreate and used by both requests when Volley
     * builds their bodies; it is null if the extra is absent.
     */
    String event_id;
    RelativeLayout rl_bottom, rl_bottom1;
    LinearLayout ll_bottom, ll_edit;
    EditText edt;
    private List<News> eventDetails_new;
    private RecyclerView.LayoutManager layoutManager;
    WebView webView_link;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated without first applying the stored language, so it follows the
        // app's current configuration.
        setContentView(R.layout.all_comment);
        // The application object supplies the profile picture, role id and user id used below.
        globalClass = (GlobalClass) getApplicationContext();
        preference = new Preferences(this);
        preference.loadPrefrence();
        eventDetails_new = new ArrayList<>();
        Array_news_list = new ArrayList<>();
        intent = getIntent();
        event_id = intent.getStringExtra("event_id");

        back = (ImageView) findViewById(R.id.back);
        chat_send_msg = (ImageView) findViewById(R.id.chat_send_msg);
        img_profile_new = (ImageView) findViewById(R.id.img_profile_new);
        chat_input_msg = (EditText) findViewById(R.id.chat_input_msg);
        recycler_comm = (RecyclerView) findViewById(R.id.recycler);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_bottom1 = (RelativeLayout) findViewById(R.id.rl_bottom1);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);
        edt = (EditText) findViewById(R.id.edt);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // Rows run top to bottom in list order, since reverse layout is off.
        recycler_comm.setLayoutManager(llm);


        Log.d(TAG, "onCreate: " + globalClass.getProfil_pic());
        // An empty path skips Picasso. During the load the "load" mipmap is shown, and a failed
        // load falls back to the avatar.
        if (!globalClass.getProfil_pic().equals("")) {
            Picasso.get()
                    .load(globalClass.getProfil_pic())
                    .error(R.mipmap.avatar)
                    .placeholder(R.mipmap.load)
                    .into(img_profile_new);
        }

        // Only the bar visibility depends on the role here; rl_bottom keeps its layout visibility
        // for every other role.
        if (globalClass.getRole_ids().equals("4")) {
            rl_bottom1.setVisibility(View.VISIBLE);
            rl_bottom.setVisibility(View.GONE);

        }

        // These three listeners are attached for every role, although rl_bottom1 is shown only for
        // role "4"; the message is a literal string, so it is not translated.
        rl_bottom1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Guest users can only view this page.", Toast.LENGTH_LONG).show();
            }
        });

        ll_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Guest users can only view this page.", Toast.LENGTH_LONG).show();

            }
        });

        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Guest users can only view this page.", Toast.LENGTH_LONG).show();

            }
        });

        // The first fetch starts once the views and listeners are set; its reply arrives later
        // through Volley.
        CommentList();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllCommentEvent.this.finish();
            }
        });


        chat_send_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = AllCommentEvent.this.chat_input_msg.getText().toString();
                // Only an empty string is refused, so spaces alone are still sent; msg already
                // holds the text, so clearing the field first is harmless.
                if (!AllCommentEvent.this.chat_input_msg.getText().toString().isEmpty()) {
                    chat_input_msg.setText("");
                    SendComment(msg);
                }
            }
        });
    }

    /**
     * Fetches this event's comments and builds a new adapter over them. A fresh list is started at
     * once, so the shown adapter keeps its own rows until the reply's adapter replaces it.
     */
    private void CommentList() {
        Array_news_list = new ArrayList<>();
        // Posts event_id as a form field. A status of "1", after double quotes are removed, gives
        // rows, and any other status shows the server's message.
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.event_comments_list, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                Gson gson = new Gson();
                try {
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                    // A missing "status" or "message" key throws here and lands in the catch,
                    // which shows "Something went wrong" and keeps the old list on screen.
                    String sStatus = jsonObject.get("status").getAsString().replaceAll("\"", "");
                    String message = jsonObject.get("message").getAsString().replaceAll("\"", "");
                    Log.d(TAG, "Message: " + message);
                    if (sStatus.equals("1")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("comments_list");
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject comment_obj = jsonArray.get(i).getAsJsonObject();

                            // Each field is read as its text, quotes and all, and a JSON null as
                            // "".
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

                            // tmp hash map for single comment
                            HashMap<String, String> commentMap = new HashMap<String, String>();
                            // adding each child node to HashMap key => value
                            commentMap.put("comments", comments);
                            commentMap.put("addedOn", addedOn);

                            commentMap.put("user_email", user_email);
                            commentMap.put("user_id", user_id);
                            commentMap.put("role_ids", role_ids);
                            commentMap.put("group_ids", group_ids);
                            commentMap.put("department_ids", department_ids);
                            commentMap.put("fname", fname);
                            commentMap.put("lname", lname);
                            // Two spaces join the names, e.g. "Ana" and "Lee" give "Ana  Lee".
                            commentMap.put("name", fname + "  " + lname);
                            commentMap.put("profile_image", profile_image);
                            commentMap.put("roles", roles);
                            commentMap.put("departments", departments);
                            commentMap.put("user_image_url", user_image_url);
                            // Plain concatenation with no separator added: "base/" and "p.png"
                            // give "base/p.png", so the base must end in its own slash.
                            commentMap.put("complete_profile_image", user_image_url + profile_image);
                            Array_news_list.add(commentMap);

                        }
                        // Built only after the loop finishes, so a failure on any entry leaves the
                        // previous adapter on screen.
                        commentAdapter = new AllCommentAdadpter(Array_news_list, getApplicationContext());
                        recycler_comm.setAdapter(commentAdapter);
                    } else {
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    }
                    // Logged after both branches, so failure messages are recorded as well as
                    // success ones.
                    Log.d(TAG, "Token \n" + message);
                } catch (Exception e) {
                    // Covers a missing field partway through the loop as well: the rows parsed so
                    // far sit in the list but are never shown.
                    Toast.makeText(getApplicationContext(), "Something went wrong",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are logged and also reported to the user with a
                // generic toast.
                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Connection Error",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("event_id", event_id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };
        // Queued under the tag "req_login", shared with SendComment.
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Allows a 20000 ms timeout, up to 10 retries, and the default backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts one comment for the current event; msg is the raw text from the input field.
     */
    private void SendComment(final String msg) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.event_comments, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                Gson gson = new Gson();
                try {
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                    String sStatus = jsonObject.get("status").getAsString().replaceAll("\"", "");
                    // The server's reply text, kept apart from msg, which getParams sends as the
                    // comment.
                    String message = jsonObject.get("message").getAsString().replaceAll("\"", "");
                    Log.d(TAG, "Message: " + message);
                    if (sStatus.equals("1")) {
                        Toast.makeText(getApplicationContext(), "comment post successfully",
                                Toast.LENGTH_LONG).show();
                        // A fresh fetch replaces the whole list rather than adding the comment
                        // locally, so the screen shows the server's rows.
                        CommentList();
                    } else {
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    }
                    // Logs the reply message for both success and failure statuses.
                    Log.d(TAG, "Token \n" + message);
                } catch (Exception e) {
                    // A malformed reply shows the generic toast and skips the refresh, even if the
                    // server stored the comment.
                    Toast.makeText(getApplicationContext(), "Something went wrong",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
                // A failed post shows "Connection Error" and leaves the list unchanged.
                Toast.makeText(getApplicationContext(), "Connection Error",
                        Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("event_id", event_id);
                // The user id is taken from the application object at send time.
                params.put("user_id", globalClass.getId());
                params.put("comments", msg);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };
        // No retry, set before the request is queued, so a slow reply never makes Volley send
        // the same comment again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
    }
}
