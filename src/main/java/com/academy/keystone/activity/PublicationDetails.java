/*
 * Shows one publication. On creation it posts the publication id and user id to the details
 * endpoint. From the reply it fills the title, like and share counts and like icon, choosing the
 * English or "_cn" title and file by app language. That reply also sets the shared fields file and
 * file1, which the download, share and PDF viewer steps read later, so those actions only have a
 * URL once it has arrived. Liking posts to the like endpoint, sharing opens a chooser with the
 * file URL and then posts to the share endpoint, and downloading asks first and then saves the PDF
 * in a background task.
 */
package com.academy.keystone.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.academy.keystone.util.LocaleHelper;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PublicationDetails extends AppCompatActivity implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {
    /**
     * Log tag for every message this screen writes.
     */
    String TAG = "PublicationDetails";

    TextView  textView1,txt_like,txt_share;
    ImageView chat_send_msg,img_like,button2,img_profile_new,img_download;
    RemotePDFViewPager remotePDFViewPager;
    PDFViewPager pdfViewPager;
    PDFPagerAdapter pdfPagerAdapter;
    ProgressDialog pd;

    RelativeLayout rel_pdf;
    GlobalClass globalClass;
    Preferences preference;
    /**
     * file holds the full PDF URL (base URL plus file name) and file1 the bare file name used when
     * saving; both stay null until the details reply arrives.
     */
    String title,desc,comment,file,addon,file1;
    int like,share;
    LinearLayout ll_like,ll_share;
    String publication_id;
    /**
     * Liked state taken from the server's is_liked: 0 shows the empty heart and 1 the filled one,
     * and the click handler flips only between these two values.
     */
    int is_like;
    ProgressDialog progressBar;
    Intent intent;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        preference=new Preferences(this);
        // The locale is applied before setContentView so that the inflated layout and later
        // getString calls use the saved language.
        LocaleHelper.setLocale(this,preference.getLanguage());
        setContentView(R.layout.publication_details);
        pd=new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.loading));
        globalClass=(GlobalClass)getApplicationContext();
        preference.loadPrefrence();

          textView1=findViewById(R.id.textView1);
        pdfViewPager=findViewById(R.id.pdfViewPager);
        rel_pdf=findViewById(R.id.rel_pdf);
        chat_send_msg=findViewById(R.id.chat_send_msg);
        img_like=findViewById(R.id.img_like);
        button2=findViewById(R.id.button2);
        img_profile_new=findViewById(R.id.img_profile_new);
        ll_like=findViewById(R.id.ll_like);
        ll_share=findViewById(R.id.ll_share);

        txt_like=findViewById(R.id.title25);
        txt_share=findViewById(R.id.title29);
        img_download=findViewById(R.id.img_download);

        intent=getIntent();

        // The publication id arrives under the "news_id" extra and is sent in the details, like
        // and share requests.
        publication_id=intent.getStringExtra("news_id");

        // Starts the asynchronous details request; the listeners below are wired before its reply,
        // so taps that come first still see file as null.
        publication_details();
        img_download.setOnClickListener(v -> {//ask before downloading
            // Until the details reply sets file, the user gets a "file not found" toast instead of
            // the confirm dialog.
            if (file == null || file.isEmpty()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();

            } else {
                try {
                    showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });
        // A view keeps only its last click listener, so this one is replaced by the ll_like
        // listener set further down.
        ll_like.setOnClickListener(v -> {


        });
        ll_share.setOnClickListener(v -> {
            // The shared text is the PDF URL itself, so sharing needs the details reply to have
            // set file.
            if (file != null && !file.equals("")) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String message=file;
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
// The share count request goes out as soon as the chooser opens, whether or not the user finishes
// sharing.
Share(publication_id);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.link_is_empty), Toast.LENGTH_LONG).show();
            }
        });

        // The icon and is_like flip before the server replies, and the same Like request is sent
        // in both directions; the reply then overwrites the like count. An is_liked value other
        // than 0 or 1 makes taps do nothing.
        ll_like.setOnClickListener(view -> {
            // Toggle the like state and send it to the server
            if (is_like == 0) {
                img_like.setImageResource(R.mipmap.love);
                Like(publication_id);
                is_like = 1;

            }
            else if (is_like == 1) {


                img_like.setImageResource(R.mipmap.hear_t);
                Like(publication_id);
                is_like = 0;

            }
        });

        button2.setOnClickListener(view -> finish());


    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        pdfPagerAdapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(pdfPagerAdapter);
        rel_pdf.addView(remotePDFViewPager);
        pd.dismiss();
    }

    @Override
    public void onFailure(Exception e) {

    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
    /**
     * Keeps every link inside the same WebView: loading the URL here and returning true stops the
     * system from handing it to another app.
     */
    public class AppWebViewClients extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Posts only the publication id. Status "1" puts total_share into the share counter; any other
     * status shows message or message_cn depending on whether the app language is "en". Network
     * errors are only logged.
     */
    private void Share(String publication_id) {

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.publication_shares, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "publication_shares Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.optString("status");
                    String message = jObj.optString("message");
                    String message_cn = jObj.optString("message_cn");
                    String share_count = jObj.optString("total_share");
                    // Status "1" means success
                    if (status.equals("1")) {

                        txt_share.setText(share_count);

                    } else {

                        // Show the server message in the app language
                        if (globalClass.getAppLanguage().equals("en"))
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(getApplicationContext(), message_cn, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("publication_id", publication_id);
                Log.d(TAG, "param: " + params);


                return params;
            }

        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
        // The request waits 20 000 ms per attempt, with up to 10 retries. Volley grows the timeout
        // by itself times the backoff multiplier on each retry, so with the default multiplier of
        // 1 the waits run 20 s, 40 s, 80 s and so on.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
    }

    /**
     * Sends the publication and user ids through PostDataParser. A null reply is ignored and
     * status "1" replaces the like count with like_count. Any other status shows message, without
     * the language choice that Share makes.
     */
    public void Like(final String publication_id) {
        String url = AppConfig.publication_like;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("publication_id", publication_id);

        hashMap.put("user_id", globalClass.getId());

        new PostDataParser(getApplicationContext(), url, hashMap, true, new PostDataParser.AsyncResponse() {
            @Override
            public void processFinish(JSONObject obj) {

                if (obj != null) {
                    try {
                        String status = obj.optString("status");
                        String message = obj.optString("message");
                        String like_count = obj.optString("like_count");

                        if (status.equals("1")) {
                            txt_like.setText(like_count);

                        } else {


                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Confirm dialog whose OK button starts DownloadFile with the URL and file1 plus ".pdf", so a
     * file1 of "guide" is saved as "guide.pdf". Callers must catch the declared Exception.
     */
    public void showDialog() throws Exception {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PublicationDetails.this);
        alertDialog.setMessage(getResources().getString(R.string.want_to_download_file));

        alertDialog.setPositiveButton(R.string.ok,
                (dialog, which) -> {
                    new DownloadFile().execute(file, file1 +
                            ".pdf");

                    dialog.dismiss();


                });
        alertDialog.setNegativeButton(R.string.cancel,
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();

    }
    /**
     * Loads the publication and fills the screen. Unlike Share, it also sends the user id. Only
     * status "1" changes anything; other statuses, bad JSON and network errors leave the views as
     * laid out, with file still null.
     */
    private void publication_details() {

        // Tag used to cancel the request
        String tag_string_req = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.publication_details, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "publication_details Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);

                    String status = jObj.optString("status");
                    String message = jObj.optString("message");
                    String publication_image_url = jObj.optString("publication_image_url");
                    String publication_file_url = jObj.optString("publication_file_url");
                    Log.d(TAG, "Message: " + message);

                    // Status "1" means success
                    if (status.equals("1")) {

                        // getJSONObject throws when "details" is missing, which lands in the catch
                        // below before any view is filled.
                        JSONObject jObjDetails = jObj.getJSONObject("details");
                        String title = jObjDetails.optString("title");
                        String title_cn = jObjDetails.optString("title_cn");
                        String file_name = jObjDetails.optString("file");
                        String file_cn = jObjDetails.optString("file_cn");
                        String total_like = jObjDetails.optString("total_likes");
                        String total_shares = jObjDetails.optString("total_share");



                        // optInt gives 0 when is_liked is missing, so the heart then starts empty.
                        is_like = jObjDetails.optInt("is_liked");


                        // Only the exact value "en" picks the English fields. For example, a base
                        // URL "files/" and file "guide.pdf" make file "files/guide.pdf" and file1
                        // "guide.pdf".
                        if (globalClass.getAppLanguage().equals("en")) {


                            textView1.setText(title);
                            file = publication_file_url + file_name;
                            file1=file_name;



                        } else {

                            textView1.setText(title_cn);
                            file = publication_file_url + file_cn;
                            file1=file_cn;
                        }

                        Log.d(TAG, "FIle load: " + file);
                        // Creating RemotePDFViewPager starts fetching the PDF and reports back to
                        // this activity's listener methods. onSuccess later replaces the adapter
                        // built on the next line with one that reads the downloaded path.
                        remotePDFViewPager = new RemotePDFViewPager(getApplicationContext(), file, PublicationDetails.this);

                        pdfPagerAdapter = new PDFPagerAdapter(PublicationDetails.this, file);
                        if (is_like == 0) {
                            img_like.setImageResource(R.mipmap.hear_t);

                        } else {
                            img_like.setImageResource(R.mipmap.love);
                        }
                        txt_share.setText(total_shares);
                        txt_like.setText(total_like);

                    }
                } catch (Exception e) {

                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "DATA NOT FOUND: " + error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("publication_id", publication_id);
                params.put("user_id", globalClass.getId());
                Log.d(TAG, "Details "+params);


                return params;
            }

        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
        // Same timeout and retry settings as Share: 20 000 ms per attempt and up to 10 retries.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

    }
    /**
     * Fetches the PDF off the main thread into the app's PDF folder, showing a progress dialog
     * while it runs. The result tells whether the file holds anything.
     */
    private class DownloadFile extends AsyncTask<String, Void, Boolean> {


        @Override
        protected void onPreExecute() {

            // The progressBar field is created fresh on each run and closed in onPostExecute.
            progressBar = new ProgressDialog(PublicationDetails.this);
            progressBar.setMessage(getResources().getString(R.string.downloading));
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();

            // A false result shows no message; only the progress dialog closes.
            if (result) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved_successfully), Toast.LENGTH_LONG).show();
            }


            super.onPostExecute(result);
        }



        @Override
        protected Boolean doInBackground(String... strings) {

            String fileUrl = strings[0];
            String fileName = strings[1];
            // mkdir creates only the last folder level and its result is ignored, so a folder that
            // already exists is fine.
            String extStorageDirectory = Commons.getFolderDirectoryForPdf();
            File folder = new File(extStorageDirectory);
            folder.mkdir();

            File pdfFile = new File(folder, fileName);

            try {
                // The target's canonical path must start with the folder path plus a separator. A
                // name like "../x.pdf", which resolves outside the folder, is refused and the task
                // returns false, as it does when the paths can't be resolved.
                String folderPath = folder.getCanonicalPath() + File.separator;
                if (!pdfFile.getCanonicalPath().startsWith(folderPath)) {
                    Log.e(TAG, "Invalid file name: " + fileName);
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            try {
                // If createNewFile fails, the error is only logged and the download still runs.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, pdfFile);
            // Success is judged by size alone: any non-empty file returns true.
            return pdfFile.length() > 0;
        }
    }

}
