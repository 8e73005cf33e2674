/*
 * Robolectric tests for the media hub as a student account: one tab per category, the paged list,
 * liking a row on the server, the gallery grid, saving from the image viewer, and video playback
 * in ShowVideo and MediaHubVideo across mute and lifecycle changes. openMediaHub sets the shared
 * main field that the other helpers read started intents from, so it must run before them. The
 * helpers chain: openGallery taps the first row and builds FileImageActivity from the intent that
 * tap started, and openCell taps a grid cell and builds ShowVideo the same way. Tests that edit a
 * server row restore it in a finally block.
 */
package com.academy.keystone;

import static android.os.Looper.getMainLooper;
import static com.academy.keystone.Portal.openInContainer;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.FileImageActivity;
import com.academy.keystone.activity.MediaHubVideo;
import com.academy.keystone.activity.ShowVideo;
import com.academy.keystone.fragment.MediaHubFragment;
import com.academy.keystone.fragment.MediaHubSingleFragment;
import com.academy.keystone.util.Commons;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A fixed 360x640dp screen keeps the number of bound rows and the scroll distances the same from
 * run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MediaTest {
    /**
     * Null until openMediaHub runs; openGallery and several tests read started intents and views
     * from it.
     */
    private ContainerMain main;

    @Before
    public void setUp() {
        Portal.signIn("student@school.example");
    }

    /** Opens the media hub as the home grid's shortcut does, and returns the list on the first tab. */
    private RecyclerView openMediaHub() {
        main = openInContainer(new MediaHubFragment());
        ViewPager pager = main.findViewById(R.id.view_pager_new);
        // The pager has children only once the first category's page fragment has been attached.
        Portal.await(() -> pager.getChildCount() > 0);
        // Child 0 of the pager is taken as the first tab's page, and the list inside it is
        // returned.
        RecyclerView list = pager.getChildAt(0).findViewById(R.id.recycler_news);
        // The wait also requires row 0 to be bound, so callers can read it at once.
        Portal.await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws a NullPointerException for off-screen positions; callers scroll first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the first row (Open Day) and opens the gallery it starts. */
    private FileImageActivity openGallery() {
        row(openMediaHub(), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The activity is built from the intent recorded by the tap, because performClick only
        // records it under Robolectric.
        FileImageActivity gallery = Robolectric.buildActivity(FileImageActivity.class, intent).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.recycler2);
        // The grid counts as ready once its first cell is bound.
        Portal.await(() -> grid.getAdapter() != null && grid.findViewHolderForAdapterPosition(0) != null);
        return gallery;
    }

    private ShowVideo openCell(FileImageActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.recycler2);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // This always builds ShowVideo from whatever intent the cell started; for a non-media file
        // the test then reads the outside intent from that activity.
        return Robolectric.buildActivity(ShowVideo.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
    }

    private Uri playing(View playerView) {
        // Reads the URI of the player's current MediaItem from its playback properties, i.e. the
        // file the player was given.
        return ((PlayerView) playerView).getPlayer().getCurrentMediaItem().playbackProperties.uri;
    }

    @Test
    public void mediaHubShowsOneTabPerCategory() {
        openMediaHub();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The server has two gallery categories, and each one becomes a tab, in the server's
        // order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("School Life", tabs.getTabAt(0).getText().toString());
        assertEquals("Performances", tabs.getTabAt(1).getText().toString());
        // The container's toolbar title is set for the media hub.
        assertEquals("Media Hub", ((TextView) main.findViewById(R.id.tool_title)).getText().toString());
    }

    @Test
    public void listShowsFiveRowsThenTheNextPageAtTheBottom() {
        RecyclerView list = openMediaHub();
        assertEquals(5, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Open Day", text(first, R.id.txt_one));
        // The date is shown with a "Posted at " prefix in yyyy/MM/dd form.
        assertEquals("Posted at 2024/03/07", text(first, R.id.txt_two));
        assertEquals("1", text(first, R.id.txtlike));
        LinearLayout tags = first.findViewById(R.id.ll_main);
        // The first tag is the second child of ll_main, so child 0 is not a tag view.
        assertEquals("#families", ((TextView) tags.getChildAt(1)).getText().toString());

        // A large scroll reaches the end and loads the second page, which takes the list from 5 to
        // 7 rows.
        list.scrollBy(0, 100000);
        Portal.await(() -> list.getAdapter().getItemCount() == 7);
        // Row 6 has no view holder until it is scrolled into view and the main looper has laid it
        // out.
        list.scrollToPosition(6);
        shadowOf(getMainLooper()).idle();
        assertEquals("First Day", text(row(list, 6), R.id.txt_one));
    }

    @Test
    public void likeOnARowTogglesOnTheServerAndShowsTheCount() {
        RecyclerView list = openMediaHub();
        // JsonArray.contains compares with equals, so this string primitive only matches a string
        // "3" entry in liked_by, not the number 3.
        JsonPrimitive student = new JsonPrimitive("3");
        row(list, 0).findViewById(R.id.img_like).performClick();
        // The like count goes from 1 to 2 once the server has answered.
        Portal.await(() -> text(row(list, 0), R.id.txtlike).equals("2"));
        assertTrue(Portal.server.find("gallery", "id", "101").getAsJsonArray("liked_by").contains(student));
        ImageView heart = row(list, 0).findViewById(R.id.img_like);
        // After a like the heart is drawn from the love mipmap.
        assertEquals(R.mipmap.love, shadowOf(heart.getDrawable()).getCreatedFromResId());

        row(list, 0).findViewById(R.id.img_like).performClick();
        Portal.await(() -> text(row(list, 0), R.id.txtlike).equals("1"));
        // Unliking removes the student from liked_by, so the row is back to its seeded state.
        assertFalse(Portal.server.find("gallery", "id", "101").getAsJsonArray("liked_by").contains(student));
        // Toggling a like must not reload or duplicate rows; the list stays at five.
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void galleryGridListsTheItemsFiles() {
        FileImageActivity gallery = openGallery();
        assertEquals("Open Day", text(gallery, R.id.textView1));
        // Open Day has four files, and each one is a grid cell.
        assertEquals(4, ((RecyclerView) gallery.findViewById(R.id.recycler2)).getAdapter().getItemCount());
    }

    @Test
    public void imageOpensAtTheTappedPageAndSaveWritesTheFile() throws Exception {
        // Cell 1 is an image, so the viewer's pager must open at item 1.
        ShowVideo viewer = openCell(openGallery(), 1);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        // ViewPager's child order does not follow item positions, so the page on screen is found
        // as the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        // The image is saved under its file name plus .jpeg.
        File saved = new File(Commons.getFolderDirectoryForImage(), "campus.png.jpeg");
        // The file is deleted first, so the length wait below cannot pass on a copy left by an
        // earlier run.
        saved.delete();

        page.findViewById(R.id.save).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the file has reached the stub's full size; the bytes are compared
        // only after that.
        Portal.await(() -> saved.length() == 279);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/files/campus.png")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void videoPlaysItsFileAndOtherFilesOpenOutside() {
        FileImageActivity gallery = openGallery();
        // Cell 2 is a video: the player view is shown and plays open_day.mp4 from the server's
        // files path.
        ShowVideo video = openCell(gallery, 2);
        assertEquals(View.VISIBLE, video.findViewById(R.id.exo_player_view).getVisibility());
        assertEquals(Uri.parse(Portal.server.filesUrl() + "open_day.mp4"), playing(video.findViewById(R.id.exo_player_view)));

        // Cell 3 is a PDF; ShowVideo hands it to an outside viewer with ACTION_VIEW and the file's
        // URL instead of playing it.
        ShowVideo other = openCell(gallery, 3);
        Intent outside = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(Portal.server.filesUrl() + "guide.pdf"), outside.getData());
    }

    @Test
    public void homeVideoPlaysAndMutesAlsoAfterComingBack() {
        // The extras the home feed's video row passes (MediaHubAdapter).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaHubVideo.class)
                .putExtra("file_name", Portal.server.filesUrl() + "concert.mp4")
                .putExtra("gallery_id", "108")
                .putExtra("title", "Spring Concert");
        ActivityController<MediaHubVideo> controller = Robolectric.buildActivity(MediaHubVideo.class, intent).setup();
        MediaHubVideo video = controller.get();
        assertEquals(Uri.parse(Portal.server.filesUrl() + "concert.mp4"), playing(video.findViewById(R.id.exo_player_view)));
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 is set first, so muting has a non-zero level to bring down.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        video.findViewById(R.id.mute).performClick();
        // Mute sets the music stream to 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // After a pause and resume, the mute button must still work: tapping it again sets the
        // volume to 10, not back to the 5 set earlier, and the same file keeps playing.
        controller.pause().resume();
        video.findViewById(R.id.mute).performClick();
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Uri.parse(Portal.server.filesUrl() + "concert.mp4"), playing(video.findViewById(R.id.exo_player_view)));
        // Idling drains main-thread work the player queued before the test ends.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void videoPlaysOnAfterTheScreenComesBack() {
        FileImageActivity gallery = openGallery();
        ((RecyclerView) gallery.findViewById(R.id.recycler2)).findViewHolderForAdapterPosition(2).itemView.performClick();
        ActivityController<ShowVideo> controller = Robolectric.buildActivity(ShowVideo.class, shadowOf(gallery).getNextStartedActivity()).setup();
        // A full stop and restart cycle; afterwards the player must have been prepared again and
        // still be set to play.
        controller.pause().stop().restart().start().resume();
        Player player = ((PlayerView) controller.get().findViewById(R.id.exo_player_view)).getPlayer();
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aRowWhoseAddedOnHasNoTimeShowsNoDate() {
        // Science Fair's addedOn gets a date with no time; the original value is kept to restore
        // it in finally, because the server table is shared by later tests.
        JsonObject fair = Portal.server.find("gallery", "id", "102");
        String addedOn = fair.get("addedOn").getAsString();
        fair.addProperty("addedOn", "2024-03-06");
        try {
            RecyclerView list = openMediaHub();
            assertEquals("Science Fair", text(row(list, 1), R.id.txt_one));
            // A date without a time is not parsed, so only the prefix is shown.
            assertEquals("Posted at ", text(row(list, 1), R.id.txt_two));
        } finally {
            fair.addProperty("addedOn", addedOn);
        }
    }

    @Test
    public void mediaHubOpenedAgainHoldsOnlyThePagesItShows() {
        openMediaHub();
        // Back leaves the first hub before a new one is opened in the same container.
        main.findViewById(R.id.back).performClick();
        Portal.settle();
        MediaHubFragment again = new MediaHubFragment();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, again).addToBackStack(null).commit();
        // The new pager is ready once it holds two page views, one per category.
        Portal.await(() -> again.getView() != null && ((ViewPager) again.requireView().findViewById(R.id.view_pager_new)).getChildCount() == 2);
        Portal.settle();
        ViewPager pager = again.requireView().findViewById(R.id.view_pager_new);
        // Every MediaHubSingleFragment in the container must have its view inside the new pager,
        // so no page left from the first hub remains among the fragments.
        for (Fragment page : Portal.fragments(main)) {
            if (page instanceof MediaHubSingleFragment) assertSame(pager, page.requireView().getParent());
        }
    }
}
