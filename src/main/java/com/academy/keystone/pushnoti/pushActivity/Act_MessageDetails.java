/*
 * Shows one message's title, date and HTML body. onCreate reads the "type_id" extra into
 * message_id, sets up the WebView and the comment list layout, wires the back button, then calls
 * messageDetails. That method posts the message id and user id and, on status 1, fills the title
 * and WebView in the app language and shows only the date part of datetime. Like posts to the
 * news-like endpoint and updates txt_like from the reply.
 */
package com.academy.keystone.pushnoti.pushActivity;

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
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class Act_MessageDetails extends AppCompatActivity {

    Preferences preference;
    String TAG = "MessageDetails";
    /**
     * message_id is null when the intent has no "type_id" extra, and is posted as such.
     */
    String message_id,title,addon;
    WebView txt_descri;
    GlobalClass globalClass;
    TextView txt_title,time,text_comment;
    EditText chat_input_msg;
    RecyclerView recycler_comm;
    ImageView chat_send_msg,img_like,back,img_profile_new;
    LinearLayout ll_comment,ll_like,ll_share;
    TextView txt_like,txt_share;
    ArrayList<HashMap<String, String>> Array_news_list;
    ProgressDialog pd;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_details);

        globalClass=(GlobalClass) getApplicationContext();
        preference = new Preferences(Act_MessageDetails.this);
        preference.loadPrefrence();

        txt_descri = findViewById(R.id.txt_descri);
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
        txt_share = findViewById(R.id.title29);
        text_comment = findViewById(R.id.title21);

        Array_news_list = new ArrayList<HashMap<String, String>>();

        Intent intent = getIntent();
        message_id = intent.getStringExtra("type_id");


        // The body is rendered at font size 14, with no cache, so each load bypasses cached
        // content; overview mode fits the page to the view width.
        WebSettings settings = txt_descri.getSettings();
        txt_descri.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        txt_descri.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDefaultFontSize(14);
        settings.setFantasyFontFamily("lato_medium");
        txt_descri.getSettings().setLoadWithOverviewMode(true);
        // The comment list is laid out as a single vertical column.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recycler_comm.setLayoutManager(mLayoutManager);

        ll_like.setOnClickListener(view -> {

        });
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing ContainerMain in the
        // task, and finish removes this screen.
        back.setOnClickListener(view -> {
            Intent intent1 = new Intent(Act_MessageDetails.this, ContainerMain.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            finish();
        });

        // Runs after all views are bound, so the response handler can fill them.
        messageDetails();

    }
    /**
     * Posts message_id and user_id. A null response is ignored, a non-1 status toasts message or
     * message_cn by app language, and JSON errors such as a missing "details" object are only
     * printed. No loading dialog is shown here.
     */
    public void messageDetails() {
        String URL = AppConfig.message_details;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("message_id", message_id);
        params.put("user_id", globalClass.getId());
        Log.d(TAG, "messageDetails: " + params);
        new PostDataParser(getApplicationContext(), URL, params, true, data -> {
            if(data != null) {
                try {
                    Log.d(TAG, "Response = " + data);
                    int status = data.optInt("status");
                    String message = data.optString("message");
                    String message_cn = data.optString("message_cn");
                    if (status==1){
                        JSONObject json_details = data.getJSONObject("details");
                        String id = json_details.optString("id");
                        title = json_details.optString("title");
                        String title_cn = json_details.optString("title_cn");
                        String description = json_details.optString("description");
                        String description_cn = json_details.optString("description_cn");
                        String category_id = json_details.optString("category_id");
                        String datetime = json_details.optString("datetime");
                        String tap_by_users = json_details.optString("tap_by_users");
                        String deleted_by_users = json_details.optString("deleted_by_users");
                        String view_by_users = json_details.optString("view_by_users");
                        String group_ids = json_details.optString("group_ids");

                        // Only the language "en" shows the English title and body; any other
                        // language shows the _cn fields.
                        if (globalClass.getAppLanguage().equals("en")) {
                            txt_title.setText(title);
                            // loadDataWithBaseURL treats description as an HTML document in
                            // UTF-8, not as plain text.
                            txt_descri.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
                        } else {
                            txt_title.setText(title_cn);
                            txt_descri.loadDataWithBaseURL(null, description_cn, "text/html", "utf-8", null);
                        }

                        // datetime must match yyyy-MM-dd HH:mm:ss. It is reformatted as
                        // "yyyy/MM/dd, HH:mm a", and splitting on the comma keeps only the
                        // yyyy/MM/dd part, so the time of day is not shown.
                        String pattern = "yyyy-MM-dd HH:mm:ss";
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
                        try {
                            // An empty or differently shaped datetime throws ParseException, which
                            // is only printed, and time keeps its layout text.
                            Date date = simpleDateFormat.parse(datetime);
                            DateFormat targetFormat = new SimpleDateFormat("yyyy/MM/dd, HH:mm a", Locale.ENGLISH);
                            String formattedDate = targetFormat.format(date);
                            String[] itemArray = formattedDate.split(",");
                            time.setText(itemArray[0]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }else {
                        if (globalClass.getAppLanguage().equals("en")) {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), message_cn, Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts news_id and user_id to the news-like endpoint; status "1" shows the returned
     * like_count, any other status toasts message in English only, and a null response changes
     * nothing.
     */
    public void Like(String news_id) {
        String URL = AppConfig.news_like; //URL
        HashMap<String, String> params = new HashMap<String, String>(); // posting Params
        params.put("news_id", news_id);
        params.put("user_id", globalClass.getId());
        Log.d(TAG, "Like: " + params);
        new PostDataParser(getApplicationContext(), URL, params, true, new PostDataParser.OnGetResponseListner() {
            @Override
            public void onGetResponse(JSONObject data) {
                if(data != null) {
                    try {
                        Log.d("TAGGG", "data = " + data);
                        String status = data.optString("status");
                        String message = data.optString("message");
                        String like_count = data.optString("like_count");
                        if (status.equals("1")){
                            txt_like.setText(like_count);
                        } else {
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
