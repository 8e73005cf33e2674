/*
 * Changes the signed-in user's password. The three fields are checked in order. Only when all pass
 * are the user id, the old password and the new password posted to the change_password address.
 * The reply's message is toasted in the app language, and the screen closes only when the server
 * reports status "1". The saved language is loaded and applied before the layout is set.
 */
package com.academy.keystone.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.LocaleHelper;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;

import java.util.HashMap;

/**
 * Changes the signed-in user's password: the current one and the new one, entered twice. The
 * settings open it with extra "login" = "setting".
 */
public class ChangePassword extends AppCompatActivity {

    ImageView iv_back;
    EditText edt_current_password, edt_new_password, edt_confirm_password;
    Button btn_submit;
    GlobalClass globalClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies the user id sent with the request and the language that
        // picks which reply message is shown.
        globalClass = (GlobalClass) getApplicationContext();
        Preferences preference = new Preferences(this);
        preference.loadPrefrence();
        LocaleHelper.setLocale(this, preference.getLanguage());
        setContentView(R.layout.activity_change_password);

        iv_back = findViewById(R.id.iv_back);
        edt_current_password = findViewById(R.id.edt_current_password);
        edt_new_password = findViewById(R.id.edt_new_password);
        edt_confirm_password = findViewById(R.id.edt_confirm_password);
        btn_submit = findViewById(R.id.btn_submit);

        iv_back.setOnClickListener(v -> finish());
        btn_submit.setOnClickListener(v -> change_password());
    }

    /**
     * An empty or mismatched field is told here and nothing is sent; on success the screen closes.
     */
    private void change_password() {
        String current = edt_current_password.getText().toString();
        String password = edt_new_password.getText().toString();
        // Only the first failing check is shown. For example, with both the current and the new
        // field empty, only enter_current_password appears and nothing is sent.
        if (current.isEmpty()) {
            Toast.makeText(this, R.string.enter_current_password, Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(this, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(edt_confirm_password.getText().toString())) {
            Toast.makeText(this, R.string.password_not_match, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user_id", globalClass.getId());
            params.put("old_password", current);
            params.put("new_password", password);
            new PostDataParser(this, AppConfig.change_password, params, true, object -> {
                // A null reply shows nothing here and leaves the screen open with its fields
                // filled.
                if (object == null) {
                    return;
                }
                Log.d("TAGGG", "change_password data = " + object);
                // Only the language "en" shows "message"; any other language shows "message_cn".
                // optString gives an empty string when the key is absent, so the toast can be
                // blank.
                if (globalClass.getAppLanguage().equals("en")) {
                    Toast.makeText(globalClass, object.optString("message"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(globalClass, object.optString("message_cn"), Toast.LENGTH_LONG).show();
                }
                // Any status other than the string "1" keeps the screen open so the user can try
                // again.
                if (object.optString("status").equals("1")) {
                    finish();
                }
            });
        }
    }
}
