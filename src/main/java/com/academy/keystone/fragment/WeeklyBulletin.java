/*
 * Fetches the user's weekly bulletins from the server, lists them, and lets the user save one as a
 * PDF. onCreateView sets up the activity's shared toolbar and calls weekly_bulletins. That method
 * POSTs the user id and turns each returned item into a string map that feeds a new
 * WeeklyBulletinAdapter. The adapter reports taps back through download, which asks for
 * confirmation in showDialog and then runs DownloadFile off the main thread. DownloadFile writes
 * into the PDF folder given by Commons and reports success only when the saved file is non-empty.
 */
package com.academy.keystone.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.WeeklyBulletinAdapter;
import com.academy.keystone.model.News;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.FileDownloader;
import com.academy.keystone.util.GlobalClass;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeeklyBulletin extends Fragment implements WeeklyBulletinAdapter.ViewClickListener {

    static final int AUTO_SCROLL_THRESHOLD_IN_MILLI = 3000;

    View view;

    AppBarLayout appbarLayout;
    ImageView img_profile,back;
    /**
     * Holds the dialog of the most recently started download; it is created in
     * DownloadFile.onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressBar;

    /**
     * Application object cast in onCreateView; it supplies the user id sent with each bulletin
     * request.
     */
    GlobalClass globalClass;

    private RecyclerView recyclerView ;
    private RecyclerView.LayoutManager layoutManager;
    String file,name;
    /**
     * One map per bulletin, rebuilt by weekly_bulletins; the adapter is given this same list, not
     * a copy.
     */
    ArrayList<HashMap<String,String>> Array_weekly_bulletin;
    TextView tool_title;
    TextView textView5;
    private RelativeLayout loadingPanel;

    /**
     * Reused for every item: it holds the pieces of that item's formatted datetime and is reset to
     * a single empty string before each parse.
     */
    String[] values;

    private List<News> groceryList1 = new ArrayList<>();
    private RecyclerView groceryRecyclerView;
    private WeeklyBulletinAdapter weeklyBulletinAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view= inflater.inflate(R.layout.weekly_bulletin,container,false);

        // The cast holds only if the app's Application class is GlobalClass; otherwise it throws
        // ClassCastException.
        globalClass = (GlobalClass) getActivity().getApplicationContext();

        // These toolbar views belong to the activity's layout, not this fragment's, so they are
        // looked up through getActivity().
        img_profile=(ImageView)getActivity().findViewById(R.id.img_profile);
        back=(ImageView)getActivity().findViewById(R.id.back);
        tool_title=(TextView)getActivity().findViewById(R.id.tool_title);
        loadingPanel=(RelativeLayout)view.findViewById(R.id.loadingPanel);
        appbarLayout=(AppBarLayout)getActivity().findViewById(R.id.appbarLayout);

        // The panel stays hidden until a request starts.
        loadingPanel.setVisibility(View.GONE);
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        tool_title.setText("WEEKLY BULLETINS");
        Array_weekly_bulletin=new ArrayList<>();
        appbarLayout.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_usefullink);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = getFragmentManager();
                // With no back stack entry only a log line is written, so the tap has no visible
                // effect.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    Log.i("MainActivity", "popping backstack");
                    fragmentManager.popBackStack();
                } else {
                    Log.i("MainActivity", "nothing on backstack, calling super");
                }
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The list is fetched on every view creation, so coming back to this fragment from the
        // back stack fetches it again.
        weekly_bulletins();

        return view;
    }

    private void weekly_bulletins() {
        // The panel shows while the request runs; both the success and the error listener hide it.
        loadingPanel.setVisibility(View.VISIBLE);
        // Clearing first keeps a repeated call from appending to the items of an earlier response.
        Array_weekly_bulletin.clear();
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.weekly_bulletins, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Constraints", "Login Response: " + response.toString());

                loadingPanel.setVisibility(View.GONE);

                Gson g = new Gson();
                try {
                    JsonObject jsonObject = g.fromJson(response, JsonObject.class);

                    // If status, message or weekly_bulletin_url is missing, get returns null and
                    // getAsString throws, so the outer catch shows a generic error. Every double
                    // quote in the value is removed.
                    String status = jsonObject.get("status").getAsString().replaceAll("\"", "");
                    String message = jsonObject.get("message").getAsString().replaceAll("\"", "");
                    String weekly_bulletin_url = jsonObject.get("weekly_bulletin_url").getAsString().replaceAll("\"", "");
                    Log.d("Constraints", "Message: " + message);
                    // Only status "1" counts as success; any other value shows the server's
                    // message as a toast.
                    if (status.equals("1")) {

                        JsonArray array = jsonObject.getAsJsonArray("weekly_bulletins");
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject jsonObjectWell = array.get(i).getAsJsonObject();
                            // Each field is read as its text, quotes and all, and a JSON null
                            // as "".
                            String id = Commons.getText(jsonObjectWell, "id");
                            String title = Commons.getText(jsonObjectWell, "title");
                            String title_cn = Commons.getText(jsonObjectWell, "title_cn");
                            String file = Commons.getText(jsonObjectWell, "file");
                            String file_size = Commons.getText(jsonObjectWell, "file_size");
                            String group_ids = Commons.getText(jsonObjectWell, "group_ids");
                            String datetime = Commons.getText(jsonObjectWell, "datetime");
                            String share_count = Commons.getText(jsonObjectWell, "share_count");
                            String addedOn = Commons.getText(jsonObjectWell, "addedOn");
                            String addedBy = Commons.getText(jsonObjectWell, "addedBy");
                            String status1 = Commons.getText(jsonObjectWell, "status");
                            String deleted = Commons.getText(jsonObjectWell, "deleted");
                            String modifiedBy = Commons.getText(jsonObjectWell, "modifiedBy");
                            String modifiedOn = Commons.getText(jsonObjectWell, "modifiedOn");

                            // Resetting here keeps an item whose datetime fails to parse from
                            // reusing the previous item's date.
                            values = new String[]{""};
                            try {

                                DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = inputFormatter.parse(datetime);
                                // The comma separates the date from the time. Splitting on it puts
                                // "yyyy/MM/dd" in values[0] and " HH:mm a", with a leading space,
                                // in values[1]. Only values[0] is stored; a date that does not
                                // parse leaves it empty.
                                DateFormat outputFormatter = new SimpleDateFormat("yyyy/MM/dd, HH:mm a");
                                String output = outputFormatter.format(date);

                                values = output.split(",");

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", id);
                            map.put("file", file);
                            map.put("file_size", file_size);
                            map.put("title", title);
                            map.put("title_cn", title_cn);
                            map.put("group_ids", group_ids);
                            map.put("datetime", values[0]);
                            map.put("share_count", share_count);
                            map.put("addedOn", addedOn);
                            map.put("addedBy", addedBy);
                            map.put("status1", status1);
                            map.put("deleted", deleted);
                            map.put("modifiedBy", modifiedBy);
                            map.put("modifiedOn", modifiedOn);
                            // Base URL and file name are joined directly; a separator appears
                            // between them only if the base already ends with one.
                            map.put("weekly_bulletin_url", weekly_bulletin_url +file);

                            Array_weekly_bulletin.add(map);

                        }

                        // A new adapter is built for each successful response. Passing this
                        // fragment as the listener routes taps to download.
                        weeklyBulletinAdapter = new WeeklyBulletinAdapter(getActivity(),Array_weekly_bulletin,WeeklyBulletin.this);
                        recyclerView.setAdapter(weeklyBulletinAdapter);


                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                    Log.d("Constraints", "Token \n" + message);
                } catch (Exception e) {
                    // Covers malformed JSON, missing fields and a missing weekly_bulletins array
                    // alike.
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this after the retries run out, or on a network failure or an error
                // HTTP status.
                Log.e("Constraints", "DATA NOT FOUND: " + error.getMessage());
                loadingPanel.setVisibility(View.GONE);

                Toast.makeText(getActivity(), "Connection Error", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sent as a form field; Volley calls getParams when it builds the POST body.
                params.put("user_id",globalClass.getId());
                Log.d("Constraints", "login param: " + params);
                return params;
            }

        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_login");
        // Each attempt times out after 20 seconds, and up to 10 retries follow, with the default
        // backoff multiplier lengthening the timeout on each retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 10, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar views are shared with the activity, so their state is applied again each
        // time this fragment returns to the foreground.
        img_profile.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        tool_title.setText("WEEKLY BULLETIN");

    }


    @Override
    public void download(String file, String link) {
        // An empty file name stops here with a toast, before any dialog or download.
        if (file.isEmpty()) {
            Toast.makeText(getActivity(), "File not found", Toast.LENGTH_LONG).show();
            return;
        } else {
            try {
                // Any exception while building the dialog is only logged.
                showDialog( file, link);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void showDialog(String file, String link) throws Exception {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Log.d("Constraints", "showDialog: "+link);
        Log.d("Constraints", "showDialog: "+file);


        builder.setMessage("Want to download the file ?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Argument order matters: doInBackground reads the URL first and the file name
                // second.
                new DownloadFile().execute(link, file);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * The result tells whether the saved file holds anything.
     */
    private class DownloadFile extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog is visible for the
            // whole download.
            progressBar = new ProgressDialog(getActivity());
            progressBar.setMessage("Downloading the pdf...");
            progressBar.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.dismiss();
            // A false result, from a rejected name or an empty file, ends without any message.
            if (result) {
                Toast.makeText(getActivity(), "Saved Successfully", Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Commons.getFolderDirectoryForPdf();

            File folder = new File(extStorageDirectory);
            // mkdir creates only the last folder level and its result is not checked; a folder
            // that already exists is left as is.
            folder.mkdir();

            /**
             * Create file
             */

            File pdfFile = new File(folder, fileName);
            // A name that resolves outside the folder is refused before anything is created; for
            // example, "../a.pdf" canonicalises into the parent folder and fails the check.
            if (!isInsideFolder(folder, pdfFile)) {
                Log.e("Constraints", "Invalid file name: " + fileName);
                return false;
            }

            try {
                // A failure here is only logged; the download still runs and the length check
                // decides the result.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileDownloader.downloadFile(fileUrl, pdfFile);
            // Success means only that some bytes were written; the content itself is not checked.
            return pdfFile.length() > 0;
        }

        private boolean isInsideFolder(File folder, File target) {
            try {
                String base = folder.getCanonicalPath();
                String path = target.getCanonicalPath();
                // Adding the separator keeps a sibling folder whose name starts with the same text
                // from passing. For example, base "/x/pdf" would otherwise accept "/x/pdfs/a". A
                // target equal to the folder itself also fails.
                String prefix = base.endsWith(File.separator) ? base : base + File.separator;
                return path.startsWith(prefix);
            } catch (IOException e) {
                // A path that cannot be resolved counts as outside the folder.
                return false;
            }
        }
    }
}
