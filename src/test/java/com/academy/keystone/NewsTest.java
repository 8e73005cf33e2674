/*
 * Robolectric tests for the news tab of ContainerMain as a staff account. They cover one tab per
 * category, School News' paged list, likes on rows and on the details, sharing, the first three
 * comments on the details, posting comments in AllComment, guest limits, and dates and HTML bodies
 * that are hard to parse. openNews and schoolNews wait until the categories and the first page
 * have loaded. details opens a post directly by news_id, and next builds whatever activity a tap
 * has started. likes and comments count the server's rows, so assertions compare against the
 * server rather than fixed numbers. Rows a test edits are restored in finally.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.row;
import static com.academy.keystone.Portal.started;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.activity.AllComment;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.NewsDetails;
import com.academy.keystone.fragment.NewsOneFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        // Each test starts signed in as the staff account; the guest test switches account partway
        // through.
        Portal.signIn("staff@school.example");
    }

    /** ContainerMain with its news tab tapped, once the categories have come. */
    private ContainerMain openNews() {
        ContainerMain main = Robolectric.buildActivity(ContainerMain.class).setup().get();
        // The news tab is tapped as a user would; the screen is ready once all three category tabs
        // exist.
        main.findViewById(R.id.tab_news).performClick();
        Portal.await(() -> {
            TabLayout tabs = main.findViewById(R.id.tab_layout);
            return tabs != null && tabs.getTabCount() == 3;
        });
        return main;
    }

    /** The first tab's list (School News), once its first page has come. */
    private RecyclerView schoolNews(ContainerMain main) {
        for (Fragment fragment : Portal.fragments(main)) {
            // School News is the page fragment whose ARG_SECTION argument is "1"; the search
            // covers every fragment the container holds.
            if (fragment.getArguments() != null && "1".equals(fragment.getArguments().getSerializable("ARG_SECTION"))) {
                RecyclerView list = fragment.requireView().findViewById(R.id.recycler_news);
                // The first page holds five posts.
                Portal.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
                return list;
            }
        }
        // Thrown when no page fragment carries section "1".
        throw new AssertionError("no School News tab");
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds and sets up an activity of the given type from the intent that `from` started for
        // that type.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private NewsDetails details(String newsId) {
        // Opens the details directly with a news_id extra, skipping the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetails.class).putExtra("news_id", newsId);
        NewsDetails details = Robolectric.buildActivity(NewsDetails.class, intent).setup().get();
        // The main view becomes visible once the post has loaded, so tests can read it right after
        // this returns.
        Portal.await(() -> details.findViewById(R.id.rel_mainview).getVisibility() == View.VISIBLE);
        return details;
    }

    private static int likes(String newsId) {
        return Portal.server.likes("news_likes", "news_id", newsId);
    }

    private static int comments(String newsId) {
        // Counts every comment row on the server whose news_id matches, i.e. the total number of
        // comments, not just the ones shown.
        int count = 0;
        for (JsonElement comment : Portal.server.table("news_comments")) {
            if (comment.getAsJsonObject().get("news_id").getAsString().equals(newsId)) count++;
        }
        return count;
    }

    @Test
    public void newsTabShowsOneTabPerCategory() {
        TabLayout tabs = openNews().findViewById(R.id.tab_layout);
        assertEquals("School News", tabs.getTabAt(0).getText());
        assertEquals("Sports", tabs.getTabAt(1).getText());
        assertEquals("Arts", tabs.getTabAt(2).getText());
    }

    @Test
    public void listShowsNewestFirstAndLoadsTheNextPageAtTheEnd() {
        RecyclerView list = schoolNews(openNews());
        View first = row(list, 0);
        assertEquals("Green campus week", text(first, R.id.title1));
        // The row shows its date in yyyy/MM/dd form.
        assertEquals("2024/03/15", text(first, R.id.title22));
        assertEquals("4", text(first, R.id.txt_comment));
        // Newest first: row 3 is an older post than row 0.
        assertEquals("Spring term timetable", text(row(list, 3), R.id.title1));

        // Scrolling to the end loads the second page, which adds two posts at positions 5 and 6.
        list.scrollBy(0, 100000);
        Portal.await(() -> list.getAdapter().getItemCount() == 7 && row(list, 6).findViewById(R.id.title1) != null);
        assertEquals("Science fair winners", text(row(list, 5), R.id.title1));
        assertEquals("New library opens", text(row(list, 6), R.id.title1));
    }

    @Test
    public void heartOnARowTogglesTheLikeBothWays() {
        RecyclerView list = schoolNews(openNews());
        // The count is read from the server first: if before is 2, the label goes to 3 and then
        // back to 2.
        int before = likes("7");
        row(list, 0).findViewById(R.id.img_like).performClick();
        Portal.await(() -> text(row(list, 0), R.id.txtlike).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, likes("7"));

        row(list, 0).findViewById(R.id.img_like).performClick();
        Portal.await(() -> text(row(list, 0), R.id.txtlike).equals(String.valueOf(before)));
        assertEquals(before, likes("7"));
    }

    @Test
    public void tappingARowOpensItsDetailsWithTheFirstThreeComments() {
        ContainerMain main = openNews();
        row(schoolNews(main), 0).performClick();
        NewsDetails details = next(main, NewsDetails.class);
        Portal.await(() -> details.findViewById(R.id.rel_mainview).getVisibility() == View.VISIBLE);

        assertEquals("Green campus week", text(details, R.id.txt_title));
        assertEquals("2024/03/15", text(details, R.id.time));
        // The comment label shows the server's total, while the recycler below it lists only three
        // comments.
        assertEquals(String.valueOf(comments("7")), text(details, R.id.title21));
        // The WebView's HTML contains the post title.
        assertTrue(shadowOf((android.webkit.WebView) details.findViewById(R.id.txt_descri)).getLastLoadDataWithBaseURL().data.contains("Green campus week"));
        RecyclerView recycler = details.findViewById(R.id.recycler);
        Portal.await(() -> recycler.getAdapter() != null);
        // Only three comments are listed on the details, and the first one is shown at the top.
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("Great week for the garden club!", text(row(recycler, 0), R.id.desc));
    }

    @Test
    public void likeOnTheDetailsTogglesBothWays() {
        NewsDetails details = details("6");
        int before = likes("6");
        details.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> text(details, R.id.title25).equals(String.valueOf(before + 1)));
        details.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> text(details, R.id.title25).equals(String.valueOf(before)));
        assertEquals(before, likes("6"));
    }

    @Test
    public void shareOpensTheChooserWithTheLinkAndCountsUp() {
        NewsDetails details = details("5");
        // The share total is read before the tap so both the label and the server can be checked
        // against it plus one.
        int before = Portal.server.find("news", "id", "5").get("total_share").getAsInt();
        details.findViewById(R.id.ll_share).performClick();

        Intent chooser = shadowOf(details).getNextStartedActivity();
        // Share starts a chooser; the SEND intent inside it carries the post's link as EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://portal.example/news/5/", send.getStringExtra(Intent.EXTRA_TEXT));
        Portal.await(() -> text(details, R.id.title29).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, Portal.server.find("news", "id", "5").get("total_share").getAsInt());
    }

    @Test
    public void shareWithoutALinkToastsAndSendsNothing() {
        // Post 9 has no link, so sharing shows a toast, starts nothing and leaves total_share at
        // "0".
        NewsDetails details = details("9");
        details.findViewById(R.id.ll_share).performClick();
        assertEquals("Link is empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("0", Portal.server.find("news", "id", "9").get("total_share").getAsString());
    }

    @Test
    public void postedCommentAppearsInAllComments() {
        NewsDetails details = details("4");
        details.findViewById(R.id.ll_comment).performClick();
        // The comment bar opens AllComment through an intent, which next builds.
        AllComment all = next(details, AllComment.class);
        RecyclerView recycler = all.findViewById(R.id.recycler);
        int before = comments("4");
        // AllComment lists every comment for the post, so its count matches the server's total
        // before posting.
        Portal.await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == before);

        ((EditText) all.findViewById(R.id.chat_input_msg)).setText("See you at the timetable talk");
        all.findViewById(R.id.chat_send_msg).performClick();
        Portal.await(() -> recycler.getAdapter().getItemCount() == before + 1);
        // The new comment is appended at index before, the first free position.
        View last = row(recycler, before);
        assertEquals("See you at the timetable talk", text(last, R.id.desc));
        // The name shown joins the first and last name with two spaces.
        assertEquals("Wei  Zhang", text(last, R.id.name));
        // The input box is cleared after sending.
        assertEquals("", text(all, R.id.chat_input_msg));
    }

    @Test
    public void guestsAndEmptyCommentsSendNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllComment.class).putExtra("news_id", "3");
        AllComment all = Robolectric.buildActivity(AllComment.class, intent).setup().get();
        int before = comments("3");
        // Sending with an empty box does nothing at all, not even a toast.
        all.findViewById(R.id.chat_send_msg).performClick();
        Portal.settle();
        assertNull(ShadowToast.getLatestToast());

        // After signing in as a guest, a new AllComment swaps the input bar (rl_bottom) for a
        // view-only bar (rl_bottom1).
        Portal.signIn("guest@school.example");
        AllComment guest = Robolectric.buildActivity(AllComment.class, intent).setup().get();
        assertEquals(View.GONE, guest.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.rl_bottom1).getVisibility());
        guest.findViewById(R.id.edt).performClick();
        // Tapping the guest bar only shows a toast, and the server's comment count is unchanged.
        assertEquals("Guest users can only view this page.", ShadowToast.getTextOfLatestToast());
        assertEquals(before, comments("3"));
    }

    @Test
    public void commentsKeepTheirQuotesAndStayListedWhenTheirReloadFails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllComment.class).putExtra("news_id", "4");
        AllComment all = Robolectric.buildActivity(AllComment.class, intent).setup().get();
        RecyclerView recycler = all.findViewById(R.id.recycler);
        int before = comments("4");
        Portal.await(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == before);

        ((EditText) all.findViewById(R.id.chat_input_msg)).setText("Wear a \"green\" shirt");
        all.findViewById(R.id.chat_send_msg).performClick();
        Portal.await(() -> recycler.getAdapter().getItemCount() == before + 1);
        // Double quotes in the text survive the round trip to the server and back.
        assertEquals("Wear a \"green\" shirt", text(row(recycler, before), R.id.desc));

        // With the comment list endpoint failing, the reload after sending must leave the rows
        // already shown in place rather than clearing the list.
        Portal.offline("news_comments_list", () -> {
            ((EditText) all.findViewById(R.id.chat_input_msg)).setText("See you there");
            all.findViewById(R.id.chat_send_msg).performClick();
            Portal.settle();
        });
        assertEquals(before + 1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void bodyWithAPercentOrHashSignIsShownWhole() {
        JsonObject news = Portal.server.find("news", "id", "7");
        JsonElement description = news.get("description");
        // The original description element is kept and added back in finally.
        news.addProperty("description", "<p>Fees rose 5% #budget</p>");
        try {
            NewsDetails details = details("7");
            // The body's percent and hash signs must reach the WebView unchanged.
            assertTrue(shadowOf((android.webkit.WebView) details.findViewById(R.id.txt_descri)).getLastLoadDataWithBaseURL().data.contains("Fees rose 5% #budget"));
        } finally {
            news.add("description", description);
        }
    }

    @Test
    public void aRowWhoseDatetimeHasNoTimeShowsNoDate() {
        JsonObject mayor = Portal.server.find("news", "id", "6");
        String datetime = mayor.get("datetime").getAsString();
        // A datetime with no time part does not parse; that row shows an empty date, while row 0
        // keeps its date.
        mayor.addProperty("datetime", "2024-03-13");
        try {
            RecyclerView list = schoolNews(openNews());
            assertEquals("2024/03/15", text(row(list, 0), R.id.title22));
            View visit = row(list, 1);
            assertEquals("Visit from the mayor", text(visit, R.id.title1));
            assertEquals("", text(visit, R.id.title22));
        } finally {
            mayor.addProperty("datetime", datetime);
        }
    }

    @Test
    public void listPagesOnAfterAPageFailed() {
        RecyclerView list = schoolNews(openNews());
        // One page request fails while scrolling, and a later scroll must still load both
        // second-page posts.
        Portal.scrollPastAFailedPage(list, "news_list__by_category");
        Portal.await(() -> list.getAdapter().getItemCount() == 7 && row(list, 6).findViewById(R.id.title1) != null);
        assertEquals("New library opens", text(row(list, 6), R.id.title1));
    }

    @Test
    public void backOnTheNewsTabItsPagesAreTheOnesShown() {
        ContainerMain main = openNews();
        schoolNews(main);
        Portal.settle();
        // Switching to the events tab and back rebuilds the news screen in the same container.
        main.findViewById(R.id.tab_events).performClick();
        Portal.settle();
        main.findViewById(R.id.tab_news).performClick();
        Portal.await(() -> {
            TabLayout tabs = main.findViewById(R.id.tab_layout);
            return tabs != null && tabs.getTabCount() == 3;
        });
        ViewPager pager = main.findViewById(R.id.view_pager_new);
        // The rebuilt pager is ready once it holds two page views.
        Portal.await(() -> pager.getChildCount() == 2);
        Portal.settle();
        // Every NewsOneFragment in the container must have its view inside the current pager, so
        // no page left from the first visit remains.
        for (Fragment page : Portal.fragments(main)) {
            if (page instanceof NewsOneFragment) assertSame(pager, page.requireView().getParent());
        }
    }
}
