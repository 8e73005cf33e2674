/*
 * Robolectric tests drive the home screen of ContainerMain: its feed sections, the grid shortcuts,
 * the banners, the feed rows, the back button and the article screen opened from the feed. Each
 * test signs in through Portal and reads or edits rows of Portal.server's tables, and the screens'
 * assertions depend on that data. A test that changes a table puts the old value back in a finally
 * block, so later tests see the seed again. The helpers wait with Portal.await on a view that
 * marks the loaded state, so assertions never read a list before its adapter or rows are in place.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.started;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.activity.AllComment;
import com.academy.keystone.activity.ArticleUpdateDetails;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.MediaHubVideo;
import com.academy.keystone.activity.NewsDetails;
import com.academy.keystone.activity.NoticeDetails;
import com.academy.keystone.activity.PublicationDetails;
import com.academy.keystone.activity.WeeklyMenu;
import com.academy.keystone.fragment.AqiFragmentNew;
import com.academy.keystone.fragment.ContactFragment;
import com.academy.keystone.fragment.EventsDetails;
import com.academy.keystone.fragment.FragHosCorner;
import com.academy.keystone.fragment.Frag_Home;
import com.academy.keystone.fragment.InTheLoop;
import com.academy.keystone.fragment.MediaHubFragment;
import com.academy.keystone.fragment.PublicationFragment;
import com.academy.keystone.fragment.UsefulLink;
import com.academy.keystone.fragment.WeeklyBulletin;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/**
 * Every test runs on the same fixed 360 by 640 dp screen given by the qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeTest {

    /**
     * The extra notice row that setUp adds; it is kept as a field so tearDown removes the very
     * object that was added.
     */
    private JsonObject notice;

    @Before
    public void setUp() {
        // Staff is the default role; a test that needs a parent signs in again before it opens any
        // screen.
        Portal.signIn("staff@school.example");
        // A notice for today, as the seed's notices are for days to come.
        notice = Portal.server.find("news", "id", "301").deepCopy();
        // A fresh id, so the copy is a row of its own; eachFeedRowOpensItsScreen expects it to
        // reach NoticeDetails.
        notice.addProperty("id", "399");
        // LocalDate.toString gives the ISO year-month-day form, and the time is appended after a
        // space.
        notice.addProperty("datetime", LocalDate.now() + " 08:00:00");
        notice.addProperty("start_date", LocalDate.now().toString());
        notice.addProperty("end_date", LocalDate.now().toString());
        // With this row in place, the home feed's recycler1 shows exactly one notice, titled as
        // row 301 is.
        Portal.server.table("news").add(notice);
    }

    @After
    public void tearDown() {
        // Without this removal, the next test's setUp would add a second copy with the same id
        // 399.
        Portal.server.table("news").remove(notice);
    }

    /** ContainerMain as the app starts it, once the home feed is shown. */
    private static ContainerMain openHome() {
        // setup() takes the activity through create, start and resume; the home feed counts as
        // loaded once scroll_view turns visible.
        ContainerMain main = Robolectric.buildActivity(ContainerMain.class).setup().get();
        Portal.await(() -> main.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        return main;
    }

    /** The screen in the container, once its requests are answered (none lands on a screen that is gone). */
    private static Fragment shown(ContainerMain main) {
        // Reading the container only after settling means a fragment replaced by a pending
        // transaction or reply is not returned.
        Portal.settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView list(ContainerMain main, int id) {
        RecyclerView list = main.findViewById(id);
        // A section's list has no adapter until its data has come, so the wait also means the rows
        // exist.
        Portal.await(() -> list.getAdapter() != null);
        return list;
    }

    /** The row at the position of the list, bound as the list binds it. */
    private static View row(ContainerMain main, int id, int position) {
        // The row is taken from the list only after its adapter is set.
        return Portal.row(list(main, id), position);
    }

    /** Taps the home grid's shortcut at the position, once the home screen is showing. */
    private static void shortcut(ContainerMain main, int position) {
        // After a back press the home screen may still be loading, so each tap first waits for
        // scroll_view to be visible again.
        Portal.await(() -> main.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        ((GridView) main.findViewById(R.id.grid_view_image_text)).getChildAt(position).performClick();
    }

    private static String label(ContainerMain main, int position) {
        // getChildAt counts the grid's laid-out children, so position is an index among the
        // shortcuts on screen.
        return text(((GridView) main.findViewById(R.id.grid_view_image_text)).getChildAt(position), R.id.grid_text);
    }

    private static int likes(String newsId) {
        // The live like count for one news id, read from the server's news_likes table rather than
        // from the screen.
        return Portal.server.likes("news_likes", "news_id", newsId);
    }

    private static ArticleUpdateDetails article(String id) {
        // The article opens directly with only a news_id extra, the same extra the feed rows and
        // banners send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleUpdateDetails.class).putExtra("news_id", id);
        ArticleUpdateDetails article = Robolectric.buildActivity(ArticleUpdateDetails.class, intent).setup().get();
        // txt_title stays empty until the article's reply is bound, so a non-empty title means the
        // screen is filled.
        Portal.await(() -> !text(article, R.id.txt_title).isEmpty());
        return article;
    }

    @Test
    public void homeShowsTheFeedSectionsAndTheUnreadCount() {
        ContainerMain main = openHome();
        // Frag_Home is the first screen placed in the container.
        assertSame(Frag_Home.class, shown(main).getClass());
        // Staff have the staff meeting unread; the sports day message they have read.
        assertEquals("1", text(main, R.id.tv_msg_counter));
        // With one unread message, the red badge around the counter is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_red_circle).getVisibility());

        ViewPager banners = main.findViewById(R.id.viewPager);
        assertEquals(4, banners.getAdapter().getCount());
        // One slider dot per banner, so both counts are 4.
        assertEquals(4, ((android.view.ViewGroup) main.findViewById(R.id.SliderDots)).getChildCount());
        assertEquals(5, list(main, R.id.recycler2).getAdapter().getItemCount());
        assertEquals("Winter Concert", text(row(main, R.id.recycler2, 0), R.id.title));
        // Row 2 checks the range form of the event date, with both ends written out.
        assertEquals("December 23rd - January 3rd", text(row(main, R.id.recycler2, 2), R.id.tv_date));
        assertEquals(1, list(main, R.id.recycler1).getAdapter().getItemCount());
        assertEquals("Concert tickets", text(row(main, R.id.recycler1, 0), R.id.title));
        assertEquals(2, list(main, R.id.recycler_article).getAdapter().getItemCount());
        // The doubled space after the comma is part of the app's exact date format.
        assertEquals("Mar 21st,  Thu", text(row(main, R.id.recycler_article, 0), R.id.tv_date));
        assertEquals(5, list(main, R.id.recycler_publication).getAdapter().getItemCount());
        assertEquals("Newsletter June", text(row(main, R.id.recycler_publication, 0), R.id.title));
        View video = row(main, R.id.recycler_on_the_air, 0);
        assertEquals("Spring Concert", text(video, R.id.title2));
        assertEquals("Duration : 00:04:00", text(video, R.id.title4));
    }

    @Test
    public void aSectionEmptyOnceShowsItsRowsOnTheNextLoad() {
        // The seeded table is kept, so the finally block can put it back.
        JsonArray files = Portal.server.table("gallery_files");
        // An empty gallery_files table stands in for the seeded one, so the first load finds no
        // videos.
        Portal.server.db.add("gallery_files", new JsonArray());
        ActivityController<ContainerMain> controller = Robolectric.buildActivity(ContainerMain.class);
        ContainerMain main = controller.setup().get();
        View videos = main.findViewById(R.id.recycler_on_the_air);
        try {
            // rl_on_the_air is the panel shown for an empty video section; once it is visible, the
            // list itself must be gone.
            Portal.await(() -> main.findViewById(R.id.rl_on_the_air).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, videos.getVisibility());
        } finally {
            // Restored before the second load, and in finally, so even a failed assertion leaves
            // the seed in place.
            Portal.server.db.add("gallery_files", files);
        }
        // Back from a screen on top: the home screen loads again into the same views.
        controller.pause().resume();
        Portal.await(() -> videos.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rl_on_the_air).getVisibility());
        // The restored seed holds two videos.
        assertEquals(2, list(main, R.id.recycler_on_the_air).getAdapter().getItemCount());
    }

    @Test
    public void eachShortcutOpensItsScreenAndContactOrBulletinGoesByRole() {
        // As a parent, the shortcut in slot 3 is Weekly Bulletin; staff get Contact Us there
        // instead.
        Portal.signIn("parent@school.example");
        ContainerMain main = openHome();
        assertEquals("Weekly Bulletin", label(main, 3));
        // Slot 6 is null because that shortcut starts the WeeklyMenu activity instead of a
        // fragment, so it is checked after the loop.
        Class<?>[] screens = {AqiFragmentNew.class, InTheLoop.class, FragHosCorner.class, WeeklyBulletin.class,
                MediaHubFragment.class, PublicationFragment.class, null, UsefulLink.class};
        for (int position = 0; position < screens.length; position++) {
            if (screens[position] == null) continue;
            shortcut(main, position);
            assertSame(screens[position], shown(main).getClass());
            // Going back after each screen makes the next pass tap the home grid again.
            main.onBackPressed();
            assertSame(Frag_Home.class, shown(main).getClass());
        }
        String menu = Portal.server.filesUrl() + "weekly-menu.pdf";
        // The tap sits inside the await, so it is repeated on each check until the started intent
        // carries the menu link.
        Portal.await(() -> {
            shortcut(main, 6);
            return menu.equals(started(main, WeeklyMenu.class).getStringExtra("week_link"));
        });

        // Signing in as staff before opening a new container gives a home grid built for that
        // role.
        Portal.signIn("staff@school.example");
        ContainerMain staff = openHome();
        assertEquals("Contact Us", label(staff, 3));
        // Each try opens Contact, reads its arguments and goes back, so it repeats until the email
        // argument has arrived.
        Portal.await(() -> {
            shortcut(staff, 3);
            Bundle args = shown(staff).requireArguments();
            staff.onBackPressed();
            return "info@school.example".equals(args.getString("main_email_to"));
        });
        // A last opening leaves the contact screen up, so its other arguments can be read.
        shortcut(staff, 3);
        Fragment contact = shown(staff);
        assertSame(ContactFragment.class, contact.getClass());
        assertEquals(Portal.server.filesUrl() + "wechat-qr.png", contact.requireArguments().getString("w_chat"));
        assertEquals("Beijing", contact.requireArguments().getString("city"));
    }

    @Test
    public void eachBannerOpensWhatItsSourceTypeNames() {
        ContainerMain main = openHome();
        ViewPager banners = main.findViewById(R.id.viewPager);
        ((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
        assertEquals("401", started(main, ArticleUpdateDetails.class).getStringExtra("news_id"));
        ((View) banners.getAdapter().instantiateItem(banners, 2)).performClick();
        assertEquals("7", started(main, NewsDetails.class).getStringExtra("news_id"));
        ((View) banners.getAdapter().instantiateItem(banners, 3)).performClick();
        assertEquals("1", started(main, PublicationDetails.class).getStringExtra("news_id"));
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        Fragment event = shown(main);
        assertSame(EventsDetails.class, event.getClass());
        assertEquals("1", event.requireArguments().getString("event_id"));
    }

    @Test
    public void eachFeedRowOpensItsScreen() {
        ContainerMain main = openHome();
        // The rows that start activities come first; the event row comes last because it leaves
        // the home screen.
        row(main, R.id.recycler_article, 0).performClick();
        assertEquals("401", started(main, ArticleUpdateDetails.class).getStringExtra("news_id"));
        row(main, R.id.recycler_publication, 0).performClick();
        Intent publication = started(main, PublicationDetails.class);
        assertEquals("1", publication.getStringExtra("news_id"));
        assertTrue(publication.getStringExtra("file").endsWith("/publication_en.pdf"));
        row(main, R.id.recycler_on_the_air, 0).performClick();
        Intent video = started(main, MediaHubVideo.class);
        assertTrue(video.getStringExtra("file_name").endsWith("/concert.mp4"));
        // The video row sends its type as the string "0".
        assertEquals("0", video.getStringExtra("type"));
        row(main, R.id.recycler1, 0).performClick();
        Intent noticeDetails = started(main, NoticeDetails.class);
        assertEquals("399", noticeDetails.getStringExtra("news_id"));
        assertEquals("Concert tickets", noticeDetails.getStringExtra("title"));
        row(main, R.id.recycler2, 0).performClick();
        Fragment event = shown(main);
        assertSame(EventsDetails.class, event.getClass());
        assertEquals("9", event.requireArguments().getString("event_id"));
    }

    @Test
    public void backOnHomeLeavesTheAppAndElsewhereGoesBack() {
        ContainerMain main = openHome();
        // The event row replaces home in the container, so the first back press must return to
        // Frag_Home.
        row(main, R.id.recycler2, 0).performClick();
        assertSame(EventsDetails.class, shown(main).getClass());
        main.onBackPressed();
        assertSame(Frag_Home.class, shown(main).getClass());

        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission lets the finally block set the saved manager back.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            // Reached only if onBackPressed returned without calling System.exit.
            throw new AssertionError("Back on home did not leave the app");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally, so later tests run with the original manager.
            System.setSecurityManager(system);
        }
    }

    @Test
    public void articleShowsItsFirstThreeCommentsAndOpensAllOfThem() {
        ArticleUpdateDetails article = article("401");
        assertEquals("2024/03/21", text(article, R.id.time));
        // title21 shows 4 while the list holds 3 rows, so the list is capped below the number on
        // title21.
        assertEquals("4", text(article, R.id.title21));
        RecyclerView comments = article.findViewById(R.id.recycler);
        Portal.await(() -> comments.getAdapter() != null);
        assertEquals(3, comments.getAdapter().getItemCount());

        article.findViewById(R.id.ll_comment).performClick();
        // Robolectric records the started intent rather than launching it, so the AllComment
        // intent is read back.
        Intent all = shadowOf(article).getNextStartedActivity();
        assertEquals(AllComment.class.getName(), all.getComponent().getClassName());
        assertEquals("401", all.getStringExtra("news_id"));
    }

    @Test
    public void articleLikeTogglesAndShareSendsTitleAndLinkAndCountsUp() {
        ArticleUpdateDetails article = article("401");
        // The count is read from the server first, since the screen may show a stale number.
        int before = likes("401");
        article.findViewById(R.id.ll_like).performClick();
        // The first tap adds one like and the second takes it away, checked on title25 and on the
        // server.
        Portal.await(() -> text(article, R.id.title25).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, likes("401"));
        article.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> text(article, R.id.title25).equals(String.valueOf(before)));

        // The share total is read before the tap to compare with the bumped value.
        int shares = Portal.server.find("news", "id", "401").get("total_share").getAsInt();
        article.findViewById(R.id.ll_share).performClick();
        // Share starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Why we read aloud", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the body followed by a newline and the article's link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://portal.example/articles/401/"));
        Portal.await(() -> text(article, R.id.title29).equals(String.valueOf(shares + 1)));
        assertEquals(shares + 1, Portal.server.find("news", "id", "401").get("total_share").getAsInt());
    }

    @Test
    public void articleBodyWithAPercentOrHashSignIsShownWhole() {
        // The stored row is edited in place so the article's reply carries the new body; the old
        // element is kept for the finally block.
        JsonObject row = Portal.server.find("news", "id", "402");
        JsonElement description = row.get("description");
        // A percent sign and a hash are used because they mean escape and fragment in a URL, and
        // the body must still arrive unchanged.
        row.addProperty("description", "<p>Fees rose 5% #budget</p>");
        try {
            ArticleUpdateDetails article = article("402");
            assertEquals("<p>Fees rose 5% #budget</p>", shadowOf((WebView) article.findViewById(R.id.txt_descri)).getLastLoadDataWithBaseURL().data);
        } finally {
            // JsonObject.add replaces the edited property with the saved element.
            row.add("description", description);
        }
    }

    @Test
    public void aPublicationRowSendsItsOwnDateAfterLaterRowsAreBound() {
        ContainerMain main = openHome();
        // Row 0 is taken first, then row 1 is bound, so the click tests that binding a later row
        // does not change what row 0 sends.
        View june = row(main, R.id.recycler_publication, 0);
        assertEquals("Newsletter May", text(row(main, R.id.recycler_publication, 1), R.id.title));
        june.performClick();
        // The addon extra must be June's own date, not that of the row bound after it.
        assertEquals("2024/06/14", started(main, PublicationDetails.class).getStringExtra("addon"));
    }

    @Test
    public void aHomeFeedThatCannotBeHadHidesTheLoadingPanel() {
        // The whole block runs under Portal.offline for "home".
        Portal.offline("home", () -> {
            ContainerMain main = Robolectric.buildActivity(ContainerMain.class).setup().get();
            // The fragment is read directly, without settling, since the home feed's reply never
            // comes.
            View home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).requireView();
            Portal.await(() -> home.findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
        });
    }
}
