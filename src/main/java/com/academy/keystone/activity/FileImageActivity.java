/*
 * Loads the files of one gallery from the server and shows them in a three-column grid, with the
 * gallery title from the launching intent in the header. onCreate wires the views and, only when
 * the intent carries extras, passes the "id" extra to gallery_image_list. That method posts the
 * user id and gallery id. It turns each entry of the reply's details.gallery_files array into a
 * string map holding full file and thumbnail URLs, then hands the finished list to a
 * GalleryAdapter.
 */
package com.academy.keystone.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.R;
import com.academy.keystone.adapter.GalleryAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileImageActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Rebuilt on each gallery_image_list call; it stays null if the intent has no extras, and then
     * no adapter is ever set.
     */
    ArrayList<HashMap<String, String>> galleryList;
    private GlobalClass globalClass;
    String title;

    ImageView back;
    TextView textView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_video);
        globalClass = (GlobalClass) getApplicationContext();

        recyclerView = (RecyclerView) findViewById(R.id.recycler2);

        back = (ImageView) findViewById(R.id.back);
        textView1 = (TextView) findViewById(R.id.textView1);

        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        Bundle bundle = getIntent().getExtras();
        // Without extras no request is made and the grid stays empty.
        if (bundle != null) {
            title = bundle.getString("title");
            textView1.setText(title);
            gallery_image_list(bundle.getString("id"));
        }

        back.setOnClickListener(v -> finish());

    }

    public void gallery_image_list(String id) {
        // A new list is created before the request, so the callback fills only this call's
        // results.
        galleryList = new ArrayList<>();
        String url = AppConfig.gallery_image_list;
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", globalClass.getId());
        map.put("gallery_id", id);
        Log.d("KeyStone", "gallery_image_list: " + map);
        new PostDataParser(getApplicationContext(), url, map, true, data -> {
            if (data != null) {
                try {
                    Log.d("TAGGG", "data = " + data);
                    // optInt yields 0 for a missing or non-numeric status, so only a status of 1
                    // or "1" becomes "1" here.
                    String status = data.optInt("status") + "";
                    // optString gives "" if gallery_url is missing, which leaves the built URLs as
                    // bare file names.
                    String gallery_url = data.optString("gallery_url");

                    if (status.equals("1")) {
                        // getJSONObject and getJSONArray throw if details or gallery_files is
                        // absent, and the catch below then skips setting the adapter entirely.
                        JSONObject jsonObject = data.getJSONObject("details");
                        JSONArray jsonArray = jsonObject.getJSONArray("gallery_files");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String id1 = object.optString("id");
                            String file_name = object.optString("file_name");
                            String gallery_id = object.optString("gallery_id");
                            String file_type = object.optString("file_type");
                            String file_size = object.optString("file_size");
                            String title = object.optString("title");
                            String description = object.optString("description");
                            String type = object.optString("type");
                            String addedOn = object.optString("addedOn");
                            String addedBy = object.optString("addedBy");
                            String status1 = object.optString("status");
                            String deleted = object.optString("deleted");
                            String video_thumb = object.optString("video_thumb");

                            HashMap<String, String> fileMap = new HashMap<>();
                            fileMap.put("id", id1);
                            fileMap.put("file_name", file_name);
                            // The base and the file name are joined as plain text with no
                            // separator added, so "base" and "a.jpg" give "basea.jpg" while
                            // "base/" and "a.jpg" give "base/a.jpg".
                            fileMap.put("url", gallery_url + file_name);
                            fileMap.put("gallery_id", gallery_id);
                            fileMap.put("file_type", file_type);
                            fileMap.put("file_size", file_size);
                            fileMap.put("title", title);
                            fileMap.put("description", description);
                            fileMap.put("type", type);
                            fileMap.put("addedOn", addedOn);
                            fileMap.put("addedBy", addedBy);
                            fileMap.put("status", status1);
                            fileMap.put("deleted", deleted);
                            // An entry with no video_thumb still gets a value here, equal to
                            // gallery_url alone.
                            fileMap.put("video_thumb", gallery_url + video_thumb);

                            galleryList.add(fileMap);
                        }
                    }
                    // Reached for any status, so a status other than 1 installs an adapter over an
                    // empty list. Here title is the activity field from the intent, because the
                    // loop's own title variable is out of scope.
                    GalleryAdapter groupAdapter = new GalleryAdapter(FileImageActivity.this, galleryList, title);
                    recyclerView.setAdapter(groupAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
