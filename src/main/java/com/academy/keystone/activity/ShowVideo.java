/*
 * Displays one gallery entry chosen by the extras of the launching Intent. With type "1" it fills
 * a ViewPager from the serialized "gallery" list and opens it at the "position" extra. With type
 * "0" it builds an ExoPlayer for the "url" extra and starts playback, and any other type starts an
 * ACTION_VIEW Intent and closes the screen. The player is built in onCreate, paused in onStop,
 * resumed in onRestart and released in onDestroy, and the null checks in those callbacks cover the
 * paths where it is never built. gallery_image_list can refill the pager from a server reply
 * through the same initViewPager and currentPage field.
 */
package com.academy.keystone.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.adapter.ImageVIewPaperAdapter;
import com.academy.keystone.networkService.AppConfig;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.PostDataParser;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one gallery item, chosen by the "type" extra: "1" pages through images, "0" streams a
 * video with ExoPlayer, anything else opens its url in another app.
 */
public class ShowVideo extends AppCompatActivity {
    MediaController ctrl;
    PlayerView exoPlayerView;
    ViewPager viewPager;
    TextView textView1, save;
    WebView webView;
    ImageVIewPaperAdapter bannerAdapter;
    /**
     * Index of the page the pager opens on; it is set from the "position" extra and read by
     * initViewPager each time that method builds an adapter.
     */
    int currentPage = 0;
    RelativeLayout rel_viewpager;
    ZoomageView zoomageView;
    ImageView back, image;
    GlobalClass globalClass;
    String TAG = "ShowVideo", gallery_id, data, file_type, file_name, url, title;
    SimpleExoPlayer exoPlayer;
    /**
     * Created when the activity is constructed; in the shown code it is only stopped and released
     * in onDestroy.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Filled only by gallery_image_list from the server reply, and cleared before each fill.
     */
    ArrayList<HashMap<String, String>> galleryFiles;
    RecyclerView recyclerView;
    /**
     * Starts empty and is replaced by whatever the "gallery" extra holds when the Intent carries
     * extras; in image mode this is the list the pager shows.
     */
    ArrayList<HashMap<String, String>> galleryList;
    private Runnable Update;
    ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display);
        exoPlayerView = findViewById(R.id.exo_player_view);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        save = (TextView) findViewById(R.id.save);
        globalClass = (GlobalClass) getApplicationContext();
        webView = findViewById(R.id.webView);
        back = findViewById(R.id.back);
        image = findViewById(R.id.image);
        zoomageView = findViewById(R.id.myZoomageView);
        textView1 = findViewById(R.id.textView1);
        recyclerView = findViewById(R.id.rv_brands);
        galleryFiles = new ArrayList<>();
        galleryList = new ArrayList<>();
        // The "type" extra must be set, because equals is called on file_type below to pick the
        // mode.
        url = getIntent().getStringExtra("url");
        file_type = getIntent().getStringExtra("type");
        file_name = getIntent().getStringExtra("file_name");
        gallery_id = getIntent().getStringExtra("gallery_id");
        title = getIntent().getStringExtra("title");
        // A missing "position" extra gives 0, so the pager opens on the first image.
        currentPage = getIntent().getIntExtra("position", 0);
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the Intent has no extras; the empty list created above then
        // stays in place.
        if (bundle != null) {
            galleryList = (ArrayList<HashMap<String, String>>)
                    bundle.getSerializable("gallery");
        }
        textView1.setText(title);
        // Image mode sets up the pager here; type "0" does nothing at this point, because its
        // player is built further down.
        if (file_type.equals("1")) {
            initViewPager(galleryList);
        } else if (file_type.equals("0")) {

        }
        Log.d(TAG, "onCreateF: " + file_name);
        Log.d(TAG, "onCreateF: " + file_type);
        back.setOnClickListener(v -> finish());

        // Every callback is empty, so swiping has no side effect and currentPage keeps its launch
        // value.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // JavaScript and the wide viewport setting apply to every page loaded into this WebView.
        webView.setWebViewClient(new AppWebViewClients());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);

        if (file_type.equals("1")) {


        } else if (file_type.equals("0")) {
            // Video mode hides the pager and shows the player view in its place.
            viewPager.setVisibility(View.GONE);
            exoPlayerView.setVisibility(View.VISIBLE);
//exoplayer
            try {

                // The bandwidth meter's throughput estimate feeds the adaptive track selection,
                // which uses it to choose among the available tracks.
                BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

                ExoTrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory();
                TrackSelector trackSelector =
                        new DefaultTrackSelector(videoTrackSelectionFactory);

                exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
                Uri videoURI = Uri.parse(url);
                // The string given to the factory is sent as the User-Agent header of the HTTP
                // requests that fetch the file.
                DataSource.Factory dataSourceFactory =
                        new DefaultHttpDataSourceFactory("CloudinaryExoplayer");

                ExtractorsFactory extractorsFactory =
                        new DefaultExtractorsFactory();

                // ProgressiveMediaSource plays a single progressive file from the URI.
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(videoURI));

                // Binding the player to the view gives it an output surface and on-screen
                // controls; setPlayWhenReady(true) then starts playback as soon as enough data is
                // buffered.
                exoPlayerView.setPlayer(exoPlayer);
                exoPlayer.prepare(mediaSource);
                exoPlayer.setPlayWhenReady(true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("MainAcvtivity", " exoplayer error " + e.toString());
            }


        } else {
            // any other file type is handed to an external viewer
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            // Finishing here means that pressing back in the external app returns to the screen
            // that launched this one.
            finish();
        }
        // This client replaces AppWebViewClients set above; it overrides only onPageFinished, with
        // an empty body, and leaves shouldOverrideUrlLoading to the base class.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
            }
        });
    }

    /**
     * The toolbar home item closes the screen; every item, home or not, is reported as handled by
     * returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

        }
        return true;
    }

    @Override
    protected void onRestart() {
        // The video paused in onStop plays on when the screen comes back.
        super.onRestart();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStop() {
        // The video pauses once the screen is hidden; the players are kept until onDestroy.
        super.onStop();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Players are released with the screen; nulling the fields lets a later call skip them.
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Loads each requested link into the same view and returns true to mark it handled, so the
     * link does not go to a separate browser.
     */
    public class AppWebViewClients extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {


            // No extra work happens after a page loads; only the base class behaviour runs.
            super.onPageFinished(view, url);

        }


    }

    /**
     * Each call builds a new adapter over the given list and then moves to currentPage; ViewPager
     * clamps an index past the end, so position 5 with 3 images shows the third.
     */
    private void initViewPager(ArrayList<HashMap<String, String>> galleryFiles) {
        bannerAdapter = new ImageVIewPaperAdapter(ShowVideo.this, galleryFiles);
        viewPager.setAdapter(bannerAdapter);
        viewPager.setCurrentItem(currentPage);

    }

    /**
     * Posts the current user id and the gallery id, then rebuilds galleryFiles from the
     * "gallery_image_list" array.
     */
    public void gallery_image_list(String gallery_id) {
        // The endpoint address comes from AppConfig; the request body carries the user id held by
        // the application object.
        String url = AppConfig.gallery_image_list;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", globalClass.getId());
        params.put("gallery_id", gallery_id);
        Log.d(TAG, "gallery_image_list: " + params);
        new PostDataParser(
                getApplicationContext(),
                url,
                params,
                true,
                object -> {
                    // The callback receives the parsed reply object; a null reply is ignored and
                    // galleryFiles keeps its previous contents.
                    if (object != null) {

                        try {
                            // Clearing first stops repeated calls from appending duplicates; it
                            // happens before the status check, so a reply whose status is not 1
                            // leaves the list empty.
                            galleryFiles.clear();

                            Log.d("TAGGG", "data = " + object);

                            // optInt gives 0 when "status" is missing or not a number, so only an
                            // explicit 1 leads to parsing.
                            int status = object.optInt("status");
                            String gallery_url = object.optString("gallery_url");
                            String message = object.optString("message");
                            if (status == 1) {
                                // getJSONArray throws JSONException when the key is missing or is
                                // not an array; the catch below then leaves the list cleared.
                                JSONArray jsonArray = object.getJSONArray("gallery_image_list");
                                Log.d(TAG, "onGetResponseGa: " + jsonArray.toString());
                                ArrayList<String> arrayList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String id = obj.optString("id");
                                    String file_name = obj.optString("file_name");
                                    String galleryId = obj.optString("gallery_id");
                                    String file_type = obj.optString("file_type");
                                    String file_size = obj.optString("file_size");
                                    String title = obj.optString("title");
                                    String description = obj.optString("description");
                                    String type = obj.optString("type");
                                    String addedOn = obj.optString("addedOn");
                                    String addedBy = obj.optString("addedBy");
                                    String status1 = obj.optString("status");
                                    String deleted = obj.optString("deleted");
                                    // The full address is the gallery base joined with the file
                                    // name, so "base/" and "a.jpg" give "base/a.jpg"; a missing
                                    // file_name gives "" and leaves only the base.
                                    String imageUrl = gallery_url + file_name;
                                    // The map keys copy the JSON fields one to one, plus "url",
                                    // which holds the joined address built above.
                                    HashMap<String, String> fileMap = new HashMap<>();
                                    fileMap.put("id", id);
                                    fileMap.put("file_name", file_name);
                                    fileMap.put("url", imageUrl);
                                    fileMap.put("gallery_id", galleryId);
                                    fileMap.put("file_type", file_type);
                                    fileMap.put("file_size", file_size);
                                    fileMap.put("title", title);
                                    fileMap.put("description", description);
                                    fileMap.put("type", type);
                                    fileMap.put("addedOn", addedOn);
                                    fileMap.put("addedBy", addedBy);
                                    fileMap.put("status", status1);
                                    fileMap.put("deleted", deleted);
                                    galleryFiles.add(fileMap);
                                    // The adapter is rebuilt after every entry; a reply with 3
                                    // entries sets the pager 3 times, and the last time uses the
                                    // full list.
                                    initViewPager(galleryFiles);

                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged; entries added before the bad element
                            // stay in galleryFiles and in the pager.
                            e.printStackTrace();
                        }
                    }
                }
        );
    }
}
