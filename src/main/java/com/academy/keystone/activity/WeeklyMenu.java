package com.academy.keystone.activity;

import android.os.Bundle;
import android.view.View;

import com.academy.keystone.R;

/**
 * Shows the school's weekly menu, the PDF at the "week_link" extra: the bulletin viewer under the
 * weekly menu heading, without its download icon.
 */
public class WeeklyMenu extends WeeklyBulletinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("link", getIntent().getStringExtra("week_link"));
        getIntent().putExtra("title", getString(R.string.weekly_menu));
        super.onCreate(savedInstanceState);
        findViewById(R.id.img_download).setVisibility(View.GONE);
    }
}
