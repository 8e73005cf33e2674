package com.academy.keystone.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.FileDownloader;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.IOException;

/**
 * Shows one weekly bulletin: the PDF at the "link" extra under the "title" heading. The download
 * icon saves it into the app's PDF folder under its file name, the "name" extra.
 */
public class WeeklyBulletinActivity extends AppCompatActivity implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {
    String TAG = "WeeklyBulletinActivity";
    RemotePDFViewPager remotePDFViewPager;
    PDFPagerAdapter pdfPagerAdapter;
    RelativeLayout rel_pdf;
    ProgressBar progress;
    ProgressDialog progressBar;
    String link, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weekly_pdf);
        rel_pdf = findViewById(R.id.rel_pdf);
        progress = findViewById(R.id.progress);
        link = getIntent().getStringExtra("link");
        name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));

        // The pager fetches the file and reports back through onSuccess or onFailure.
        remotePDFViewPager = new RemotePDFViewPager(this, link, this);

        findViewById(R.id.img_download).setOnClickListener(v -> showDialog());
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    /**
     * Nothing is downloaded unless the user presses Ok.
     */
    public void showDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Want to download the file ?");
        dialogBuilder.setPositiveButton("Ok", (dialog, which) -> {
            new DownloadFile().execute(link, name);
            dialog.dismiss();
        });
        dialogBuilder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        dialogBuilder.show();
    }

    /**
     * Saves the PDF on a background thread. The arguments are the URL then the file name. The
     * result tells whether the file holds anything.
     */
    private class DownloadFile extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressBar = new ProgressDialog(WeeklyBulletinActivity.this);
            progressBar.setMessage("Downloading the pdf...");
            progressBar.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            if (result) {
                Toast.makeText(getApplicationContext(), "Saved Successfully", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            File folder = new File(Commons.getFolderDirectoryForPdf());
            folder.mkdir();
            File pdfFile = new File(folder, strings[1]);
            try {
                // The name comes from the server: as in the bulletin list, it must stay inside the
                // folder.
                if (!pdfFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    Log.e(TAG, "Invalid file name: " + strings[1]);
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
            FileDownloader.downloadFile(strings[0], pdfFile);
            return pdfFile.length() > 0;
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        pdfPagerAdapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(pdfPagerAdapter);
        rel_pdf.addView(remotePDFViewPager);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Exception e) {
        Log.e(TAG, "PDF not loaded: " + link, e);
        progress.setVisibility(View.GONE);
        Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
    }
}
