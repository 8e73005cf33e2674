package com.academy.keystone.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.academy.keystone.R;
import com.academy.keystone.pushnoti.pushActivity.Act_InTheLoopDetails;

/**
 * One in-the-loop post opened from the list: the screen its push opens (Act_InTheLoopDetails),
 * loaded by the post's id ("news_id"), with the post's text ("desc"). Back returns to the list.
 */
public class InTheLoopDetails extends Act_InTheLoopDetails {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type_id", getIntent().getStringExtra("news_id"));
        super.onCreate(savedInstanceState);

        TextView txt_desc = findViewById(R.id.txt_desc);
        txt_desc.setText(Html.fromHtml(getIntent().getStringExtra("desc"), Html.FROM_HTML_MODE_COMPACT));
        txt_desc.setVisibility(View.VISIBLE);
        findViewById(R.id.button2).setOnClickListener(view -> finish());
    }
}
