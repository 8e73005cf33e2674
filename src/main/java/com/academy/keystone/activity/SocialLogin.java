/*
 * Hosts a single-sign-on web page, reads the signed-in user's details out of that page's form
 * fields, and posts them to the backend to finish login. onCreate loads the SSO page into the web
 * view. When a load ends on that exact URL, onPageFinished starts four asynchronous JavaScript
 * reads, and a four-second timer then checks whether an email arrived before calling
 * SocialLogin(). The scraped values live in activity fields shared by the JavaScript callbacks,
 * the timer and the request's getParams. A reply status of "1" fills the application-wide
 * GlobalClass and opens ContainerMain in a fresh task.
 */
package com.academy.keystone.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.LocaleHelper;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the web view's listener, so AdvancedWebView reports page start, finish,
 * error, download and external-page events to the methods below.
 */
public class SocialLogin extends AppCompatActivity implements AdvancedWebView.Listener {
    ProgressBar progress;
    ImageView iv_back;
    TextView title;
    AdvancedWebView mWebView;
    RelativeLayout rel_after_login;

    String TAG = "SocialLogin ++++++++++";
    /**
     * This is both the first page loaded and the only URL whose finished load triggers field
     * scraping; any other URL that finishes loading just hides the spinner.
     */
    String link = "https://login.example/sso/";
    /**
     * The JavaScript callbacks fill these as JSON-encoded strings, which are stripped of quotes
     * and sent as POST params; device_token comes from the "push_token" preference that Splash
     * stores after push registration.
     */
    String email, role, fname, lname, device_token;

    GlobalClass globalClass;
    Preferences preference;
    /**
     * Both lists are rebuilt empty on each SocialLogin() call and filled from the reply's
     * email_list and phone_list, with one single-key map per entry.
     */
    ArrayList<HashMap<String, String>> Array_email_list, Array_phone_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_social);

        // The cast succeeds only when the application object is a GlobalClass; otherwise it throws
        // ClassCastException.
        globalClass = (GlobalClass) getApplicationContext();
        preference = new Preferences(this);
        preference.loadPrefrence();
        LocaleHelper.setLocale(this, preference.getLanguage());

        iv_back = (ImageView) findViewById(R.id.iv_back);
        title = (TextView) findViewById(R.id.title);
        mWebView = (AdvancedWebView) findViewById(R.id.webview);
        rel_after_login = (RelativeLayout) findViewById(R.id.rel_after_login);

        progress = (ProgressBar) findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);

        // The "who" extra only picks the heading: "staff" shows the staff title and any other
        // value shows the student title, while with no extras the title keeps its layout text.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String type = extras.getString("who");
            if (type.equals("staff")) {
                title.setText(R.string.staff_login);
            } else {
                title.setText(R.string.student_login);
            }
        }

        // JavaScript must be enabled because the user details are later read through
        // evaluateJavascript.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setListener(this, this);
        mWebView.setMixedContentAllowed(false);
        mWebView.loadUrl(link);

        iv_back.setOnClickListener(view -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is resumed, paused and destroyed in step with the activity so it follows
        // the activity's lifecycle.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are forwarded so the web view can receive results for activities it started
        // itself.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The web view returns false when it handled Back itself by stepping back in its page
        // history; only a true result lets the activity close.
        if (!mWebView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPageStarted(final String url, final Bitmap favicon) {
        Log.d(TAG, "onPageStarted: " + url);
        // The spinner shows for every page load, and onPageFinished hides it except on the SSO
        // page, where it stays until the details are read.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(final String url) {
        Log.d(TAG, "onPageFinished: " + url);
        // The match is an exact string comparison, so a finished URL that differs even by a
        // trailing slash or a query string skips scraping.
        if (url.equals(link)) {
            Log.d(TAG, "Equal");
            String charSequence = mWebView.getTitle();
            Log.d(TAG, "charSequence: " + charSequence);
            String urlll = mWebView.getUrl();
            Log.d(TAG, "urlll: " + urlll);

            // Read the user details from the SSO page's form fields
            mWebView.evaluateJavascript("javascript:document.getElementById('email').value", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    email = value;
                    Log.d(TAG, "email = " + email);
                }
            });

            // The callback parameter shadows the field, which is why the assignment needs the
            // SocialLogin.this qualifier; the fname and lname callbacks below do the same.
            mWebView.evaluateJavascript("javascript:document.getElementById('role_name').value", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String role) {
                    SocialLogin.this.role = role;
                    Log.d(TAG, "role_name = " + SocialLogin.this.role);
                }
            });

            mWebView.evaluateJavascript("javascript:document.getElementById('fname').value", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String fname) {
                    SocialLogin.this.fname = fname;
                    Log.d(TAG, "fname = " + SocialLogin.this.fname);
                }
            });

            mWebView.evaluateJavascript("javascript:document.getElementById('lname').value", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String lname) {
                    SocialLogin.this.lname = lname;
                    Log.d(TAG, "lname = " + SocialLogin.this.lname);
                }
            });
            // The four callbacks run later on the main thread with no join, so the 4000 ms delay
            // is the only window they get; if the email is still empty or the text null by then,
            // nothing happens and the page stays shown.
            new Handler().postDelayed(() -> {
                if (!TextUtils.isEmpty(email) && !email.equals("null")) {
                    progress.setVisibility(View.GONE);
                    email = email.replace("\"", "");
                    role = role.replace("\"", "");
                    fname = fname.replace("\"", "");
                    lname = lname.replace("\"", "");
                    // The post-login panel and the spinner stay shown while the backend request is
                    // running.
                    rel_after_login.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    SocialLogin();
                }
            }, 4000);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Load errors are ignored, so the spinner keeps whatever state the last page start or finish
     * left it in.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        Log.d(TAG, "onDownloadRequested: " + url);
    }

    @Override
    public void onExternalPageRequest(String url) {
        Log.d(TAG, "onExternalPageRequest: " + url);
    }

    /**
     * Posts the scraped names, email and role, together with the push token, to
     * AppConfig.social_save_user. Volley runs the response handler on the main thread, and both
     * that handler and the error handler hide the spinner.
     */
    private void SocialLogin() {
        Array_email_list = new ArrayList<>();
        Array_phone_list = new ArrayList<>();
        device_token = preference.getStringVal("push_token");
        StringRequest strRequest = new StringRequest(Request.Method.POST, AppConfig.social_save_user, response -> {
            Log.d(TAG, "social_save_user Response: " + response.toString());
            progress.setVisibility(View.GONE);
            try {
                JSONObject jobj = new JSONObject(response);

                String status = jobj.optString("status");
                String message = jobj.optString("message");
                String user_image_url = jobj.optString("user_image_url");

                // Only the string "1" counts as success, and any other status shows the server's
                // message as a toast. getJSONObject and getJSONArray throw when user_details,
                // email_list or phone_list is absent, which lands in the catch with only a stack
                // trace.
                if (status.equals("1")) {
                    JSONObject jobject = jobj.getJSONObject("user_details");
                    String user_email = jobject.optString("user_email");
                    String user_id = jobject.optString("user_id");
                    String role_ids = jobject.optString("role_ids");
                    String group_ids = jobject.optString("group_ids");
                    String department_ids = jobject.optString("department_ids");
                    String is_first_login = jobject.optString("is_first_login");
                    String user_fname = jobject.optString("fname");
                    String user_lname = jobject.optString("lname");
                    String profile_image = jobject.optString("profile_image");

                    JSONArray array_email_list = jobject.getJSONArray("email_list");
                    for (int m = 0; m < array_email_list.length(); m++) {
                        JSONObject obj = array_email_list.getJSONObject(m);
                        String email_id = obj.optString("email");

                        HashMap<String, String> emailMap = new HashMap<>();
                        emailMap.put("email", email_id);
                        Array_email_list.add(emailMap);
                    }

                    JSONArray array_phone_list = jobject.getJSONArray("phone_list");
                    for (int m = 0; m < array_phone_list.length(); m++) {
                        JSONObject obj = array_phone_list.getJSONObject(m);
                        String phone = obj.optString("phone");

                        HashMap<String, String> phoneMap = new HashMap<>();
                        phoneMap.put("phone", phone);
                        Array_phone_list.add(phoneMap);
                    }

                    globalClass.setEmail(user_email);
                    globalClass.setId(user_id);
                    globalClass.setFname(user_fname);
                    globalClass.setLname(user_lname);
                    globalClass.setIslogin(is_first_login);
                    globalClass.setRole_ids(role_ids);
                    globalClass.setGroup_ids(group_ids);
                    globalClass.setDepartment_ids(department_ids);
                    globalClass.setP_image(profile_image);
                    // The picture URL is a plain concatenation, so a base of host/images/ and an
                    // image of a.png give host/images/a.png; the base must therefore carry its own
                    // trailing slash.
                    globalClass.setProfil_pic(user_image_url + profile_image);
                    globalClass.setLogin_status(true);
                    preference.savePrefrence();

                    Intent intent = new Intent(SocialLogin.this, ContainerMain.class);
                    // Clearing the task removes this activity and any login screens beneath it, so
                    // Back from ContainerMain cannot return to the SSO page.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        },
                error -> {
                    Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());
                    progress.setVisibility(View.GONE);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fname", fname);
                params.put("lname", lname);
                params.put("email", email);
                params.put("role", role);
                params.put("device_id", device_token);
                params.put("device_type", "android");

                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strRequest, "req_login");

        //This line reruest api, If error occur
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                1.0f));
    }
}
