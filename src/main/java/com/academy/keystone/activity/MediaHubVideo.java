/*
 * Plays one video full screen with ExoPlayer, streaming the address passed in the file_name intent
 * extra as a single progressive HTTP download. onCreate only binds views, reads the extras and
 * wires the mute and back buttons. The player lives in the exoPlayer field: onResume builds it
 * through initializePlayer when the field is null, and onPause or the back button stops it,
 * releases it and sets the field to null again. Each resume builds a fresh player with no saved
 * position, so leaving the screen and coming back starts the video over. The mute button asks the
 * player for its audio attributes, so it relies on exoPlayer having been built.
 */
package com.academy.keystone.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.R;
import com.academy.keystone.util.GlobalClass;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jsibbold.zoomage.ZoomageView;

import java.util.ArrayList;
import java.util.HashMap;

public class MediaHubVideo extends AppCompatActivity {
    String TAG="brochure";
    MediaController ctrl;
    SimpleExoPlayer exoPlayer;
    ProgressDialog pd;
    TextView save;
    WebView view;
    ZoomageView zoomageView;
    PlayerView playerView;
    String file_name,file_name1;
    String file_type;
    GlobalClass globalClass;
    String gallery_id;
    Toolbar toolbar;
    ImageView back;
    ViewPager viewPager;
    RecyclerView recyclerView;
    ArrayList<HashMap<String, String>> galleryFiles;
    ImageView image;
    ImageView mute;
    TextView textView1;
    String title;
    String data;
    /**
     * Records only what the mute button last did, starting as true. It is never read back from the
     * device, so a volume change made elsewhere leaves it out of step with the real volume.
     */
    boolean soundOn = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        playerView =  (PlayerView)findViewById(R.id.exo_player_view);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.viewPager);
        save = findViewById(R.id.save);
        globalClass = (GlobalClass) getApplicationContext();
        view = (WebView) findViewById(R.id.webView);
        back = findViewById(R.id.back);
        image = findViewById(R.id.image);
        zoomageView = findViewById(R.id.myZoomageView);
        textView1 = findViewById(R.id.textView1);
        mute = findViewById(R.id.mute);
        recyclerView = findViewById(R.id.rv_brands);
        galleryFiles = new ArrayList<>();
        // file_name is the video address that initializePlayer parses on each resume. The title
        // extra read below fills textView1.
        file_name = getIntent().getStringExtra("file_name");
        file_type = getIntent().getStringExtra("type");
        file_name1 = getIntent().getStringExtra("file_name1");
        gallery_id = getIntent().getStringExtra("gallery_id");
        title = getIntent().getStringExtra("title");

        final AudioManager audioManager;

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        mute.setOnClickListener(v -> {
            if (v.getId() == R.id.mute) {

                // A tap mutes or unmutes. The toggle changes the device volume for the
                // player's audio stream, so it also affects other audio on that stream, not just
                // this video.
                if (soundOn) {
                    mute.setImageResource(R.mipmap.mute);
                    // Volume index 0 silences the stream. Flags 0 apply the change without showing
                    // the system volume panel.
                    audioManager.setStreamVolume(Util.getStreamTypeForAudioUsage(exoPlayer.getAudioAttributes().usage), 0, 0);
                    soundOn = false;
                } else {
                    mute.setImageResource(R.mipmap.unmute);
                    // Unmuting sets the fixed index 10 rather than restoring the earlier level. A
                    // user who was at 4 before muting comes back at 10.
                    audioManager.setStreamVolume(Util.getStreamTypeForAudioUsage(exoPlayer.getAudioAttributes().usage), 10, 0);
                    soundOn = true;
                }

            }
        });
        setSupportActionBar(toolbar);
        textView1.setText(title);
        back.setOnClickListener(v -> {

            // Releasing the player here and setting the field to null means the onPause that
            // follows finish finds null and skips a second release.
            if (exoPlayer != null) {
                exoPlayer.stop();
                exoPlayer.release();
                exoPlayer =null;
            }
            finish();
        });

    }

    /**
     * Makes the player each time the screen comes to the front, as onPause releases it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (exoPlayer == null) {
            initializePlayer();
        }
    }

    private void initializePlayer() {
        try {

            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            //Create a Track Selector
            TrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());



            exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            //CREATE URI OF THE STREAM
            Log.d(TAG,"file_name = "+file_name);

            // Any exception thrown while the player is being set up is caught below and only
            // logged, so the screen stays open with no video. If the failure comes after build,
            // exoPlayer is already non-null, and onResume will not try again.
            Uri exoplayerUri = Uri.parse(file_name);




            //Create a Factory
            DataSource.Factory dataSourceFactory = new DefaultHttpDataSourceFactory("CloudinaryExoplayer");
            // The default extractors factory lets the source detect the container format from the
            // downloaded bytes, so the address needs no particular file extension.
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            //Create Source
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(exoplayerUri));

            // The view is attached before prepare so that the first decoded frames have a surface
            // to render into.
            playerView.setPlayer(exoPlayer);

            // Prepare the player with the source.
            exoPlayer.prepare(mediaSource);
            // Playback starts on its own as soon as enough data has buffered. The user does not
            // need to press play.
            exoPlayer.setPlayWhenReady(true);


        } catch (Exception e) {
            //ERROR OCCURED

            e.printStackTrace();
            Log.e("MainAcvtivity"," exoplayer error "+ e.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // This runs on every trip to the background and frees the connection and the decoders. The
        // playback position is not stored anywhere, which is why the video restarts after resume.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer =null;
        }
    }
}
