/*
 * Builds the settings screen: password change, privacy policy, a push-notification switch, English
 * or Chinese language choice, and sign-out. It takes over toolbar views that belong to the hosting
 * activity, retitles them in onResume, and hands back to ProfileFragment through the back button.
 * Logging out loads a sign-out page in an embedded web view and clears cookies; when that page
 * finishes, onPageFinished calls logout(), which clears preferences and opens LoginOptions. A
 * language tap stores the choice, applies the locale, and broadcasts a Language.changed intent
 * through onConfigurationChanged.
 */
package com.academy.keystone.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.academy.keystone.R;
import com.academy.keystone.activity.ChangePassword;
import com.academy.keystone.activity.LoginOptions;
import com.academy.keystone.activity.PrivacyPolicy;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.LocaleHelper;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;

import im.delight.android.webview.AdvancedWebView;

import java.util.HashMap;

/**
 * Implements the web view listener so that page events can drive the logout sequence.
 */
public class SettingFragment extends Fragment implements AdvancedWebView.Listener {

    ImageView img_profile, back;
    LinearLayout ll_profile, ll_setting;
    TextView tool_title, tv_english, tv_chinese;
    Toolbar toolbar;
    Preferences preference;
    GlobalClass globalClass;
    RelativeLayout rl_change_pass, rl_logout, rl_push_noti, rl_privacy_policy;
    SwitchCompat switch_notification;
    LinearLayoutCompat linear_privacy_policy;
    /**
     * The only page loaded into it here is the sign-out page, and the end of that load starts
     * logout().
     */
    AdvancedWebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_setting, container, false);
        globalClass = (GlobalClass) requireActivity().getApplicationContext();
        preference = new Preferences(requireActivity());
        // Preferences are loaded before any getter is read, and the stored language is then
        // applied to the activity.
        preference.loadPrefrence();
        LocaleHelper.setLocale(requireActivity(), preference.getLanguage());

        // Looked up in the hosting activity, not in this fragment's view, so the activity layout
        // must contain these ids; a missing one leaves a null field that fails when its listener
        // is set or in onResume.
        toolbar = (Toolbar) requireActivity().findViewById(R.id.toolbar);
        tool_title = (TextView) requireActivity().findViewById(R.id.tool_title);
        img_profile = (ImageView) requireActivity().findViewById(R.id.img_profile);
        back = (ImageView) requireActivity().findViewById(R.id.back);
        ll_setting = (LinearLayout) requireActivity().findViewById(R.id.ll_setting);
        rl_logout = (RelativeLayout) view.findViewById(R.id.rl_logout);
        rl_change_pass = (RelativeLayout) view.findViewById(R.id.rl_change_pass);
        tv_english = (TextView) view.findViewById(R.id.tv_english);
        tv_chinese = (TextView) view.findViewById(R.id.tv_chinese);
        rl_push_noti = (RelativeLayout) view.findViewById(R.id.rl_push_noti);
        rl_privacy_policy = (RelativeLayout) view.findViewById(R.id.rl_privacy_policy);
        switch_notification = (SwitchCompat) view.findViewById(R.id.switch_notification);

        mWebView = view.findViewById(R.id.webView);
        // JavaScript is on for pages loaded here, and mixed content is turned off so a secure page
        // cannot pull in plain http resources.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setListener(requireActivity(), this);
        mWebView.setMixedContentAllowed(false);

        rl_change_pass.setOnClickListener(v -> {
            Intent intent = new Intent(requireActivity(), ChangePassword.class);
            intent.putExtra("login", "setting");
            startActivity(intent);
        });

        // The stored state is set before the listener is attached, so restoring it sends no update
        // to the server.
        switch_notification.setChecked(preference.getBoolean("push_notification"));
        switch_notification.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                user_notification_update("1");
            } else {
                user_notification_update("0");
            }
            // The local flag is saved at once, whatever the server answers later.
            preference.saveBoolean("push_notification", isChecked);
        });

        rl_privacy_policy.setOnClickListener(v -> startActivity(new Intent(requireActivity(), PrivacyPolicy.class)));

        linear_privacy_policy = (LinearLayoutCompat) view.findViewById(R.id.linear_privacy_policy);
        linear_privacy_policy.setOnClickListener(v -> startActivity(new Intent(requireActivity(), PrivacyPolicy.class)));

        // An app language of en highlights English; any other value highlights Chinese.
        if (globalClass.getAppLanguage().equals("en")) {
            tv_english.setTextColor(requireActivity().getResources().getColor(R.color.white));
            tv_english.setBackgroundColor(requireActivity().getResources().getColor(R.color.blue));
            tv_chinese.setTextColor(requireActivity().getResources().getColor(R.color.black));
            tv_chinese.setBackgroundColor(requireActivity().getResources().getColor(R.color.transparent));
        } else {
            tv_chinese.setTextColor(requireActivity().getResources().getColor(R.color.white));
            tv_chinese.setBackgroundColor(requireActivity().getResources().getColor(R.color.blue));
            tv_english.setTextColor(requireActivity().getResources().getColor(R.color.black));
            tv_english.setBackgroundColor(requireActivity().getResources().getColor(R.color.transparent));
        }

        tv_english.setOnClickListener(v -> {
            tv_english.setTextColor(requireActivity().getResources().getColor(R.color.white));
            tv_english.setBackgroundColor(requireActivity().getResources().getColor(R.color.blue));
            tv_chinese.setTextColor(requireActivity().getResources().getColor(R.color.black));
            tv_chinese.setBackgroundColor(requireActivity().getResources().getColor(R.color.transparent));
            preference.setLanguage("en");
            LocaleHelper.setLocale(requireActivity(), preference.getLanguage());
            // Calling the override by hand is how a tap sends the Language.changed broadcast; the
            // blank Configuration only satisfies the signature.
            SettingFragment.this.onConfigurationChanged(new Configuration());
        });

        tv_chinese.setOnClickListener(v -> {
            tv_chinese.setTextColor(requireActivity().getResources().getColor(R.color.white));
            tv_chinese.setBackgroundColor(requireActivity().getResources().getColor(R.color.blue));
            tv_english.setTextColor(requireActivity().getResources().getColor(R.color.black));
            tv_english.setBackgroundColor(requireActivity().getResources().getColor(R.color.transparent));
            preference.setLanguage("zh");
            LocaleHelper.setLocale(requireActivity(), preference.getLanguage());
            SettingFragment.this.onConfigurationChanged(new Configuration());
        });

        rl_logout.setOnClickListener(v -> {
            // loadUrl returns before the page loads, so the cookies are cleared while the page is
            // still being fetched; the sign-out ends in onPageFinished.
            mWebView.loadUrl("https://login.microsoftonline.com/common/wsfederation?wa=wsignout1.0");
            clearCookies(requireActivity());
        });

        back.setOnClickListener(v -> {
            try {
                ll_setting.setVisibility(View.VISIBLE);
                tool_title.setText(R.string.my_profile);
                // Any exception here is only logged, and the settings screen then stays in place.
                switchToFragment7();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        return view;
    }

    /**
     * Replaces the contents of fragment_container with a new ProfileFragment; the transaction is
     * not added to the back stack.
     */
    public void switchToFragment7() {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new ProfileFragment())
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so the activity views are already looked up; each return to
        // this screen restores the settings title and the back arrow.
        tool_title.setText(getResources().getString(R.string.settings));
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        ll_setting.setVisibility(View.GONE);
        mWebView.onResume();
    }

    /**
     * Sends notification 1 or 0 for the current user. Only status 1 gives feedback: a toast in
     * English when the app language is en, and in Chinese otherwise. Other statuses pass silently.
     */
    public void user_notification_update(String notification) {
        String url = AppConfig.user_notification_update;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", globalClass.getId());
        params.put("notification", notification);
        new PostDataParser(requireActivity(), url, params, true, object -> {
            if (object != null) {
                try {
                    Log.d("TAGGG", "user_notification_update data = " + object);
                    int status = object.optInt("status");
                    String message = object.optString("message");
                    String message_cn = object.optString("message_cn");

                    if (status == 1) {
                        if (globalClass.getAppLanguage().equals("en")) {
                            Toast.makeText(requireActivity(),message,Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(requireActivity(),message_cn,Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static and independent of fragment state; the context is used only on the path below API 22.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= 22) {
            Log.d("KeyStone", "Using clearCookies code for API >=" + 22);
            // removeAllCookies works asynchronously, and flush writes the cookie store to
            // persistent storage.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("KeyStone", "Using clearCookies code for API <" + 22);
            // Below API 22, cookies are removed through CookieSyncManager, whose sync pushes the
            // change to storage.
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The system also calls this on real configuration changes while the fragment is attached,
        // so the broadcast goes out then as well; requireActivity throws if the fragment is
        // detached.
        super.onConfigurationChanged(newConfig);
        Intent intent = new Intent("Language.changed");
        requireActivity().sendBroadcast(intent);
    }

    /**
     * After 500 ms, clears the stored preferences and opens LoginOptions with CLEAR_TOP and
     * NEW_TASK, passing "finish" = true. The application starts it, so the logout also ends when
     * the user has left this screen in the meantime.
     */
    private void logout() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // The activity is started from the application context, not an activity, which is why
            // NEW_TASK is required.
            Intent intent = new Intent(globalClass, LoginOptions.class);
            preference.clearPrefrence();
            intent.putExtra("finish", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            globalClass.startActivity(intent);
        }, 500);
    }

    @Override
    public void onPause() {
        // The web view is paused before the fragment's own pause runs.
        mWebView.onPause();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result is passed on to the web view as well.
        mWebView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        Log.d("KeyStone", "onPageStarted: " + url);
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("KeyStone", "onPageFinished: " + url);
        // Every finished page leads to logout(); in this code the sign-out page is the only one
        // loaded.
        logout();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) { }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Download requests are only logged.
        Log.d("KeyStone", "onDownloadRequested: " + url);
    }

    @Override
    public void onExternalPageRequest(String url) {
        // External page requests are only logged.
        Log.d("KeyStone", "onExternalPageRequest: " + url);
    }
}
