/*
 * Shows one in-the-loop item as a remote PDF, with like, share and download actions. onCreate
 * reads the "type_id" extra into page_id, wires the buttons and calls inTheLoopDetails, which
 * posts that id with the user id. On status 1 it stores the full file URL in file, fills the title
 * and counters, and creates a RemotePDFViewPager with this activity as its listener. The pager's
 * onSuccess then attaches the fetched PDF to rel_pdf. file starts empty, so share and download
 * refuse to act until a details response has set it; downloading goes through a confirm dialog and
 * the DownloadFile task.
 */
package com.academy.keystone.pushnoti.pushActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.academy.keystone.R;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.FileDownloader;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.academy.keystone.util.Preferences;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Act_InTheLoopDetails extends AppCompatActivity
        implements es.voghdev.pdfviewpager.library.remote.DownloadFile.Listener {
    Intent intent;
    PDFPagerAdapter pdfPagerAdapter;
    PDFViewPager pdfViewPager;
    RemotePDFViewPager remotePDFViewPager;
    /**
     * pd is the loading dialog for the details request and the PDF fetch; progressBar is replaced
     * by a new dialog each time a DownloadFile task starts.
     */
    ProgressDialog pd;
    ProgressDialog progressBar;
    Preferences preference;
    String TAG = "InTheLoopDetails";
    /**
     * page_id stays null when the intent has no extras, and is then posted as a null parameter.
     * file stays "" until a status-1 details response sets it, and the share and download
     * listeners test exactly that.
     */
    String page_id,file = "",title;
    GlobalClass globalClass;
    TextView txt_title,time,textView1,tv_download;
    EditText chat_input_msg;
    RelativeLayout rel_pdf;
    ImageView chat_send_msg,img_like,back,img_profile_new,img_download;
    LinearLayout ll_like,ll_share;
    ArrayList<HashMap<String, String>> Array_news_list;
    TextView txt_like,txt_share;
    /**
     * 1 means liked and 0 means not; it is set from the response and flipped by the like listener,
     * which ignores any other value.
     */
    int is_liked;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publication_details);

        // Non-cancelable loading dialog, dismissed once the PDF has been fetched and attached to
        // rel_pdf, or the details request or the PDF fetch failed.
        pd = new ProgressDialog(Act_InTheLoopDetails.this);
        pd.setMessage(getResources().getString(R.string.loading));
        pd.setCancelable(false);
        pd.show();

        globalClass=(GlobalClass) getApplicationContext();
        preference = new Preferences(Act_InTheLoopDetails.this);
        preference.loadPrefrence();

        txt_title = findViewById(R.id.txt_title);
        pdfViewPager = findViewById(R.id.pdfViewPager);
        time = findViewById(R.id.time);
        textView1 = findViewById(R.id.textView1);
        chat_input_msg = findViewById(R.id.chat_input_msg);
        rel_pdf = findViewById(R.id.rel_pdf);
        chat_send_msg = findViewById(R.id.chat_send_msg);
        img_like = findViewById(R.id.img_like);
        back = findViewById(R.id.button2);
        img_profile_new = findViewById(R.id.img_profile_new);
        ll_like = findViewById(R.id.ll_like);
        ll_share = findViewById(R.id.ll_share);
        txt_like = findViewById(R.id.title25);
        txt_share = findViewById(R.id.title29);
        tv_download = findViewById(R.id.tv_download);
        img_download = findViewById(R.id.img_download);

        Array_news_list = new ArrayList<HashMap<String, String>>();

        // getExtras returns null when the intent carries no extras, so page_id is only read when a
        // bundle exists.
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            page_id = extras.getString("type_id");
        }

        // With no file URL yet, only a toast is shown; otherwise tv_download is hidden and the
        // confirm dialog opens, and any exception it throws is only printed.
        img_download.setOnClickListener(v -> {
            if (file.isEmpty()){
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.file_not_found),Toast.LENGTH_LONG).show();
            }else {
                tv_download.setVisibility(View.GONE);
                try {
                    showDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Shares the PDF URL itself as plain text through a chooser, then calls Share to count it;
        // Share runs right after the chooser opens, whether or not the user picks a target.
        ll_share.setOnClickListener(view -> {
            if(!file.equals("")){
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = file;
                String shareSub = "Subject Here";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                Share(page_id);
            }else {
                Toast.makeText(getApplicationContext(),"Link is empty",Toast.LENGTH_LONG).show();
            }
        });

        // Flips the icon and is_liked at once, before any response; both branches send the same
        // Like request, and the count shown afterwards is whatever like_count the response
        // returns.
        ll_like.setOnClickListener(view -> {
            if(is_liked==0){
                img_like.setImageResource(R.mipmap.love);
                Like(page_id);
                is_liked=1;
            }else if (is_liked==1){
                img_like.setImageResource(R.mipmap.hear_t);
                Like(page_id);
                is_liked=0;
            }
        });

        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing ContainerMain in the
        // task, and finish removes this screen.
        back.setOnClickListener(view -> {
            Intent intent = new Intent(Act_InTheLoopDetails.this, ContainerMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        // Runs last, so every view and listener is in place when the response arrives.
        inTheLoopDetails();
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
        pd.dismiss();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }
    /**
     * Posts in_the_loop_id and user_id. Every outcome except a successful pager creation closes pd
     * here. After a successful creation, pd stays open until onSuccess or onFailure.
     */
    public void inTheLoopDetails() {
        String URL = AppConfig.in_the_loop_details;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("in_the_loop_id", page_id);
        params.put("user_id", globalClass.getId());
        Log.d(TAG, "in_the_loop_details: " + params);
        new PostDataParser(getApplicationContext(), URL, params, true, new PostDataParser.OnGetResponseListner() {
            @Override
            public void onGetResponse(final JSONObject data) {
                if(data != null) {
                    try {
                        Log.d(TAG, "Response = " + data);
                        int status = data.optInt("status");
                        final String message = data.optString("message");
                        String in_the_loop_image_url = data.optString("in_the_loop_image_url");
                        // Any status other than 1 closes pd and shows the server message.
                        if (status==1){
                            JSONObject json_details = data.getJSONObject("details");
                            String id = json_details.optString("id");
                            String image = json_details.optString("image");
                            // The full URL is the base in_the_loop_image_url plus the item's file
                            // name; for example, base "X/" and file "a.pdf" give "X/a.pdf". A
                            // missing file field gives "", so file becomes the base URL alone and
                            // is still non-empty.
                            file = in_the_loop_image_url + json_details.optString("file");
                            // title is set in the same step as file, so by the time download is
                            // allowed it holds the name used for the saved PDF.
                            title = json_details.optString("title");
                            String title_cn = json_details.optString("title_cn");
                            String description = json_details.optString("description");
                            String description_cn = json_details.optString("description_cn");
                            String slug = json_details.optString("slug");
                            String category_id = json_details.optString("category_id");
                            String datetime = json_details.optString("datetime");
                            String group_ids = json_details.optString("group_ids");
                            String share_count = json_details.optString("share_count");
                            String link = json_details.optString("link");
                            String total_likes = json_details.optString("total_likes");
                            String total_share = json_details.optString("total_share");
                            // optInt yields 0 when the field is missing, so the item then shows as
                            // not liked.
                            is_liked = json_details.optInt("is_liked");

                            // Only the language "en" shows title; any other language shows
                            // title_cn.
                            if (globalClass.getAppLanguage().equals("en")) {
                                textView1.setText(title);
                            } else {
                                textView1.setText(title_cn);
                            }
                            // Counters are shown as the raw strings from the response; a missing
                            // field shows "".
                            txt_share.setText(total_share);
                            txt_like.setText(total_likes);
                            if (is_liked == 1) {
                                img_like.setImageResource(R.mipmap.love);
                            } else {
                                img_like.setImageResource(R.mipmap.hear_t);
                            }

                            try {
                                // Creating the pager starts fetching the PDF, and its result
                                // arrives through onSuccess or onFailure. The adapter built here
                                // on the URL is replaced in onSuccess.
                                remotePDFViewPager = new RemotePDFViewPager(Act_InTheLoopDetails.this, file, Act_InTheLoopDetails.this);
                                pdfPagerAdapter = new PDFPagerAdapter(Act_InTheLoopDetails.this, file);
                            } catch (Exception e) {
                                e.printStackTrace();
                                pd.dismiss();
                            }


                        }else {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pd.dismiss();
                    }
                } else {
                    // A null response leaves the screen unfilled, and only the dialog is closed.
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Sends only in_the_loop_id to the share endpoint through the Volley queue. The reply is
     * parsed with Gson, and each field is read as a string with any quote characters removed.
     * Status "1" updates the share count; otherwise the message is toasted in the app language.
     */
    private void Share(final String id) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.in_the_loop_shares, response -> {
            Log.d(TAG, "in_the_loop_shares Response: " + response.toString());
            Gson gson = new Gson();
            try {
                JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                // If any of the four fields is absent, get returns null and getAsString throws;
                // the catch below only prints it, so nothing changes on screen.
                String status = jsonObject.get("status").getAsString();
                status = status.replaceAll("\"", "");
                String message = jsonObject.get("message").getAsString();
                message = message.replaceAll("\"", "");
                String message_cn = jsonObject.get("message_cn").getAsString();
                message_cn = message_cn.replaceAll("\"", "");
                String total_share = jsonObject.get("total_share").getAsString();
                total_share = total_share.replaceAll("\"", "");
                Log.d(TAG, "Message: " + message);

                if (status.equals("1")) {
                    txt_share.setText(total_share);
                } else if (globalClass.getAppLanguage().equals("en")) {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), message_cn, Toast.LENGTH_LONG).show();
                }
                Log.d(TAG, "Token " + "\n" + message);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> Log.e(TAG, "DATA NOT FOUND: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("in_the_loop_id", id);
                Log.d(TAG, "login param: " + params);
                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Each attempt may take up to 20000 ms, with up to 10 retries using the default backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                10,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Posts in_the_loop_id and user_id; status "1" shows the returned like_count, any other status
     * shows message, and a null response changes nothing.
     */
    public void Like(String id) {
        String URL = AppConfig.in_the_loop_like; //URL
        HashMap<String, String> params = new HashMap<String, String>(); // posting Params
        params.put("in_the_loop_id", id);
        params.put("user_id", globalClass.getId());
        Log.d(TAG, "Like: " + params);
        new PostDataParser(getApplicationContext(), URL, params, true, data -> {
            if (data != null) {
                try {
                    Log.d(TAG, "in_the_loop_like response = " + data);
                    String status = data.optString("status");
                    String message = data.optString("message");
                    String like_count = data.optString("like_count");
                    // optString renders a numeric 1 as "1", so the comparison works whether the
                    // server sends a number or a string.
                    if (status.equals("1")) {
                        txt_like.setText(like_count);
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Asks before downloading; OK starts a DownloadFile task with the file URL and a name built
     * from title, so title "Report" gives "Report.pdf".
     */
    public void showDialog() throws Exception {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // set the message
        builder.setMessage(getString(R.string.want_to_download_file));

        //Handle positive button
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            // execute runs doInBackground off the UI thread, and onPreExecute and onPostExecute
            // run on it.
            new DownloadFile().execute(file, title+".pdf");
            dialog.dismiss();
        });

        //Handle negative button
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        // create & show AlertDialog
        builder.show();
    }

    /**
     * Arguments are [url, fileName]. onPreExecute shows the downloading dialog, and onPostExecute
     * dismisses it and shows the saved toast when doInBackground reports that the file holds
     * anything.
     */
    private class DownloadFile extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressBar = new ProgressDialog(Act_InTheLoopDetails.this);
            progressBar.setMessage(getResources().getString(R.string.downloading));
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            progressBar.dismiss();
            if (saved) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.saved_successfully),Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(saved);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Commons.getFolderDirectoryForPdf();
            File folder = new File(extStorageDirectory);
            folder.mkdir();
            File pdfFile = new File(folder, fileName);
            if (!isInsideFolder(folder, pdfFile)) {
                return false;
            }
            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader.downloadFile(fileUrl, pdfFile);
            return pdfFile.length() > 0;
        }

        /**
         * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator
         * stops folder "/a/pdf" from accepting "/a/pdfs/x". Any IOException counts as outside.
         */
        private boolean isInsideFolder(File folder, File target) {
            try {
                String base = folder.getCanonicalPath();
                String path = target.getCanonicalPath();
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return path.startsWith(prefix);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
