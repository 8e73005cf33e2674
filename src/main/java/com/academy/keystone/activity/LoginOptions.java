package com.academy.keystone.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;
import com.academy.keystone.util.LocaleHelper;
import com.academy.keystone.util.Preferences;

/**
 * Sign-in choice: staff or student, each through the school's sign-in page (SocialLogin).
 */
public class LoginOptions extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setLocale(this, new Preferences(this).getLanguage());
        setContentView(R.layout.login_options);

        findViewById(R.id.btn_staff).setOnClickListener(v -> openLogin("staff"));
        findViewById(R.id.btn_student).setOnClickListener(v -> openLogin("student"));
    }

    private void openLogin(String who) {
        Intent intent = new Intent(LoginOptions.this, SocialLogin.class);
        intent.putExtra("who", who);
        startActivity(intent);
    }

    /**
     * After a logout ("finish" = true) the screens of the signed-out user are still below this
     * one, so Back closes them all.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("finish", false)) {
            finishAffinity();
        } else {
            super.onBackPressed();
        }
    }
}
