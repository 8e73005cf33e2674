package com.academy.keystone.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.FileDownloader;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows one in-the-loop post opened from the list: its title, text, like and share counts and its
 * PDF, all from the extras InTheLoopAdapter passes ("news_id", "is_like", "link", "like", "share",
 * "title", "desc"). The twin of pushActivity.Act_InTheLoopDetails, which loads the same post from
 * in_the_loop_details; RemotePDFViewPager reports the fetched PDF back to onSuccess.
 */
public class InTheLoopDetails extends AppCompatActivity implements DownloadFile.Listener {
    String TAG = "InTheLoopDetails";
    PDFPagerAdapter pdfPagerAdapter;
    RemotePDFViewPager remotePDFViewPager;
    ProgressDialog pd;
    ProgressDialog progressBar;
    GlobalClass globalClass;
    String page_id, file, title;
    TextView textView1, txt_desc, txt_like, txt_share;
    RelativeLayout rel_pdf;
    ImageView img_like, back, img_download;
    LinearLayout ll_like, ll_share;
    /**
     * "1" in the is_like extra means liked. The like click flips it between 0 and 1.
     */
    int is_liked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publication_details);

        // Dismissed once the PDF has been fetched and attached to rel_pdf, or its fetch failed.
        pd = new ProgressDialog(InTheLoopDetails.this);
        pd.setMessage(getResources().getString(R.string.loading));
        pd.setCancelable(false);
        pd.show();

        globalClass = (GlobalClass) getApplicationContext();

        textView1 = findViewById(R.id.textView1);
        txt_desc = findViewById(R.id.txt_desc);
        rel_pdf = findViewById(R.id.rel_pdf);
        img_like = findViewById(R.id.img_like);
        back = findViewById(R.id.button2);
        ll_like = findViewById(R.id.ll_like);
        ll_share = findViewById(R.id.ll_share);
        txt_like = findViewById(R.id.title25);
        txt_share = findViewById(R.id.title29);
        img_download = findViewById(R.id.img_download);

        Intent intent = getIntent();
        page_id = intent.getStringExtra("news_id");
        file = intent.getStringExtra("link");
        title = intent.getStringExtra("title");
        is_liked = "1".equals(intent.getStringExtra("is_like")) ? 1 : 0;
        textView1.setText(title);
        txt_desc.setText(Html.fromHtml(intent.getStringExtra("desc"), Html.FROM_HTML_MODE_COMPACT));
        txt_desc.setVisibility(View.VISIBLE);
        txt_like.setText(intent.getStringExtra("like"));
        txt_share.setText(intent.getStringExtra("share"));
        img_like.setImageResource(is_liked == 1 ? R.mipmap.love : R.mipmap.hear_t);

        img_download.setOnClickListener(v -> showDialog());
        // Shares the PDF URL as plain text, then reports the share so the server count in
        // txt_share is refreshed.
        ll_share.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, file);
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
            Share(page_id);
        });
        // The icon flips at once and the same Like request is sent in both directions; the count
        // is taken from the server reply.
        ll_like.setOnClickListener(view -> {
            is_liked = 1 - is_liked;
            img_like.setImageResource(is_liked == 1 ? R.mipmap.love : R.mipmap.hear_t);
            Like(page_id);
        });
        back.setOnClickListener(view -> finish());

        // Constructing RemotePDFViewPager starts fetching the file and reports to this activity.
        remotePDFViewPager = new RemotePDFViewPager(InTheLoopDetails.this, file, InTheLoopDetails.this);
    }

    /**
     * Called once the remote PDF has been saved to destinationPath: the pager shows that local
     * file and is added to rel_pdf.
     */
    @Override
    public void onSuccess(String url, String destinationPath) {
        pdfPagerAdapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(pdfPagerAdapter);
        rel_pdf.addView(remotePDFViewPager);
        pd.dismiss();
    }

    @Override
    public void onFailure(Exception e) {
        pd.dismiss();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
    }

    /**
     * Posts only in_the_loop_id. On status "1" it shows the server's total_share.
     */
    private void Share(final String id) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.in_the_loop_shares, response -> {
            Log.d(TAG, "in_the_loop_shares Response: " + response);
            try {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);
                String status = jsonObject.get("status").getAsString();
                String message = jsonObject.get("message").getAsString();
                String message_cn = jsonObject.get("message_cn").getAsString();
                String total_share = jsonObject.get("total_share").getAsString();
                if (status.equals("1")) {
                    txt_share.setText(total_share);
                } else if (globalClass.getAppLanguage().equals("en")) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), message_cn, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Log.e(TAG, "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("in_the_loop_id", id);
                Log.d(TAG, "share param: " + params);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts in_the_loop_id and user_id. On status "1" the displayed count becomes the server's
     * like_count; otherwise the server message is shown.
     */
    public void Like(String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("in_the_loop_id", id);
        params.put("user_id", globalClass.getId());
        Log.d(TAG, "Like: " + params);
        new PostDataParser(getApplicationContext(), AppConfig.in_the_loop_like, params, true, data -> {
            if (data != null) {
                if (data.optString("status").equals("1")) {
                    txt_like.setText(data.optString("like_count"));
                } else {
                    Toast.makeText(getApplicationContext(), data.optString("message"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Asks for confirmation before downloading. Only OK starts DownloadFile.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.want_to_download_file));
        // The saved name is the title plus ".pdf", so a title "Report" gives "Report.pdf".
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            new DownloadFile().execute(file, title + ".pdf");
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Arguments are [url, fileName]. onPreExecute shows the downloading dialog, and onPostExecute
     * dismisses it and shows the saved toast.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressBar = new ProgressDialog(InTheLoopDetails.this);
            progressBar.setMessage(getResources().getString(R.string.downloading));
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.dismiss();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_successfully), Toast.LENGTH_LONG).show();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(String... strings) {
            File folder = new File(Commons.getFolderDirectoryForPdf());
            folder.mkdir();
            File pdfFile = new File(folder, strings[1]);
            // A title with path parts, such as "../x", would resolve outside the folder: skipped.
            try {
                if (!pdfFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    return null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            FileDownloader.downloadFile(strings[0], pdfFile);
            return null;
        }
    }
}
