package com.academy.keystone.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

/**
 * Shows the school's weekly menu, the PDF at the "week_link" extra.
 */
public class WeeklyMenu extends AppCompatActivity implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {
    String TAG = "WeeklyMenu";
    RemotePDFViewPager remotePDFViewPager;
    RelativeLayout rel_pdf;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weekly_pdf);
        rel_pdf = findViewById(R.id.rel_pdf);
        progress = findViewById(R.id.progress);
        ((TextView) findViewById(R.id.title)).setText(R.string.weekly_menu);
        findViewById(R.id.img_download).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(v -> finish());

        remotePDFViewPager = new RemotePDFViewPager(this, getIntent().getStringExtra("week_link"), this);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        remotePDFViewPager.setAdapter(new PDFPagerAdapter(this, destinationPath));
        rel_pdf.addView(remotePDFViewPager);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Exception e) {
        Log.e(TAG, "PDF not loaded", e);
        progress.setVisibility(View.GONE);
        Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
    }
}
