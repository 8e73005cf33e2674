/*
 * Robolectric tests drive the head-of-school corner: FragHosCorner in ContainerMain with a
 * horizontal list of years, one TabFragment page of month blocks for each year, and the HosDetails
 * and AllComment screens for one message. Tests find a year's page by its "year" argument and wait
 * until its ll_main holds month blocks before reading it. Several tests leave the corner, or
 * return to it through the back stack, while replies are still coming, and check that the screens
 * stay consistent. The likes, shares and comments checked are counted straight from
 * Portal.server's tables.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.openInContainer;
import static com.academy.keystone.Portal.row;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.activity.AllComment;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.HosDetails;
import com.academy.keystone.fragment.FragHosCorner;
import com.academy.keystone.fragment.TabFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HosCornerTest {

    @Before
    public void setUp() {
        // Every test here runs as a parent.
        Portal.signIn("parent@school.example");
    }

    /** ContainerMain with the HOS corner opened as the home grid opens it, once its years have come. */
    private ContainerMain openCorner() {
        // The corner is placed in the container as the home grid places it; it counts as ready
        // once the year list has an adapter.
        ContainerMain main = openInContainer(new FragHosCorner());
        Portal.await(() -> {
            RecyclerView years = main.findViewById(R.id.horizontalScroll_linear);
            // The null check is needed because the year list may not be inflated on the first
            // checks.
            return years != null && years.getAdapter() != null;
        });
        return main;
    }

    /** The month blocks of the year page, once that year's months have come. */
    private LinearLayout months(ContainerMain main, String year) {
        // Waits for a page whose year argument matches, whose view exists and whose ll_main has at
        // least one month block.
        Portal.await(() -> {
            for (Fragment fragment : Portal.fragments(main)) {
                // Checking getView for null first keeps requireView from throwing for a page that
                // has no view yet.
                if (fragment instanceof TabFragment && year.equals(fragment.requireArguments().getString("year"))
                        && fragment.getView() != null && ((LinearLayout) fragment.requireView().findViewById(R.id.ll_main)).getChildCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        // A second pass returns that year's ll_main once the wait is over.
        for (Fragment fragment : Portal.fragments(main)) {
            if (fragment instanceof TabFragment && year.equals(fragment.requireArguments().getString("year"))) {
                return fragment.requireView().findViewById(R.id.ll_main);
            }
        }
        // Reached only if the year's page is gone by the time of the second pass.
        throw new AssertionError("no page for " + year);
    }

    /**
     * Counts the rows of a table whose news_id equals the given id; every row must carry a
     * news_id, or getAsString fails on null.
     */
    private static int count(String table, String newsId) {
        int count = 0;
        for (JsonElement row : Portal.server.table(table)) {
            if (row.getAsJsonObject().get("news_id").getAsString().equals(newsId)) count++;
        }
        return count;
    }

    @Test
    public void cornerShowsTheHeadAndEachYearsMessagesByMonth() {
        ContainerMain main = openCorner();
        assertEquals("Dr. Helen Park", text(main, R.id.txt_name));
        assertEquals("Head of School", text(main, R.id.txt_school));
        RecyclerView years = main.findViewById(R.id.horizontalScroll_linear);
        // Two years, with 2024 first.
        assertEquals(2, years.getAdapter().getItemCount());
        assertEquals("2024", text(row(years, 0), R.id.txt_year));

        LinearLayout months = months(main, "2024");
        // 2024 holds two months, and March is block 0.
        assertEquals(2, months.getChildCount());
        assertEquals("March", text(months.getChildAt(0), R.id.tv_name));
        RecyclerView march = months.getChildAt(0).findViewById(R.id.recycler_main);
        assertEquals(2, march.getAdapter().getItemCount());
        assertEquals("Spring has come", text(row(march, 0), R.id.txt_message));
        assertEquals("2024/03/14", text(row(march, 0), R.id.txt_1));

        // Tapping the second year loads 2023, whose months run newest first, November before
        // September.
        row(years, 1).performClick();
        LinearLayout earlier = months(main, "2023");
        assertEquals("November", text(earlier.getChildAt(0), R.id.tv_name));
        assertEquals("September", text(earlier.getChildAt(1), R.id.tv_name));
    }

    @Test
    public void messageDetailsLikeShareAndCommentOnTheMessagesOwnId() {
        ContainerMain main = openCorner();
        RecyclerView march = months(main, "2024").getChildAt(0).findViewById(R.id.recycler_main);
        row(march, 0).performClick();
        // The row's started intent is built into HosDetails here, since Robolectric does not
        // launch it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        HosDetails details = Robolectric.buildActivity(HosDetails.class, intent).setup().get();
        assertEquals("2024/03/14", text(details, R.id.time));

        // Likes for message 201 are counted on the server before the tap.
        int likes = count("news_likes", "201");
        details.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> text(details, R.id.title25).equals(String.valueOf(likes + 1)));
        assertEquals(likes + 1, count("news_likes", "201"));

        details.findViewById(R.id.ll_share).performClick();
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Unlike the article, the share text is the link alone.
        assertEquals("https://portal.example/hos/201/", send.getStringExtra(Intent.EXTRA_TEXT));
        Portal.await(() -> text(details, R.id.title29).equals("1"));

        details.findViewById(R.id.ll_comment).performClick();
        // AllComment is built from the intent that the comment tap started.
        AllComment all = Robolectric.buildActivity(AllComment.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ((EditText) all.findViewById(R.id.chat_input_msg)).setText("Lovely garden");
        all.findViewById(R.id.chat_send_msg).performClick();
        RecyclerView comments = all.findViewById(R.id.recycler);
        // The list holds the one new comment once the send has been answered, and the server then
        // has one row for 201.
        Portal.await(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 1);
        assertEquals(1, count("news_comments", "201"));
    }

    @Test
    public void messageDetailsShowTheWholeBodyAndTheFirstComments() {
        // The intent is built directly, with a body holding a percent sign and a hash, to check
        // that HosDetails loads it whole.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HosDetails.class)
                .putExtra("desc", "<p>Fees rose 5% #budget</p>").putExtra("news_id", "202").putExtra("datetime", "2024/03/20");
        HosDetails details = Robolectric.buildActivity(HosDetails.class, intent).setup().get();
        assertEquals("<p>Fees rose 5% #budget</p>", shadowOf((WebView) details.findViewById(R.id.txt_descri)).getLastLoadDataWithBaseURL().data);
        RecyclerView comments = details.findViewById(R.id.recycler);
        Portal.await(() -> comments.getAdapter() != null);
        // Details show at most the first three comments, hence min(3, count).
        assertEquals(Math.min(3, count("news_comments", "202")), comments.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheCornerTakesItsPagesAlong() {
        ContainerMain main = openCorner();
        months(main, "2024");
        main.findViewById(R.id.tab_messages).performClick();
        // Idling the main looper runs the pending transactions before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();

        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof TabFragment);
        }
    }

    @Test
    public void theCornerIsFilledAgainWhenTheBackStackReturnsToIt() {
        ContainerMain main = openCorner();
        // The corner is replaced by a blank fragment on the back stack, and popping brings it back
        // with a new view that must be filled again.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new Fragment()).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().popBackStackImmediate();

        Portal.await(() -> text(main, R.id.txt_name).equals("Dr. Helen Park"));
        RecyclerView years = main.findViewById(R.id.horizontalScroll_linear);
        Portal.await(() -> years.getAdapter() != null && years.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aYearLeftBeforeItsMonthsCameDoesNotStopTheCorner() {
        ContainerMain main = openCorner();
        months(main, "2024");
        RecyclerView years = main.findViewById(R.id.horizontalScroll_linear);
        // Tapping 2023 and then 2024 again quickly; settling lets the late replies land before the
        // check.
        row(years, 1).performClick();
        row(years, 0).performClick();
        Portal.settle();

        assertEquals("March", text(months(main, "2024").getChildAt(0), R.id.tv_name));
    }

    @Test
    public void aMessageWhoseDateDoesNotParseShowsNoDate() {
        JsonObject message = Portal.server.find("hos_messages", "id", "202");
        String datetime = message.get("datetime").getAsString();
        try {
            // The edit holds Portal.server.db's lock, so it doesn't interleave with other code
            // that locks db.
            synchronized (Portal.server.db) {
                // A value with no day, so this row's date can't be parsed while row 0 still can.
                message.addProperty("datetime", "2024-03");
            }
            RecyclerView march = months(openCorner(), "2024").getChildAt(0).findViewById(R.id.recycler_main);
            assertEquals("2024/03/14", text(row(march, 0), R.id.txt_1));
            // The row whose date fails to parse shows an empty date, and the other row keeps its
            // own.
            assertEquals("", text(row(march, 1), R.id.txt_1));
        } finally {
            synchronized (Portal.server.db) {
                // Restored under the same lock in finally.
                message.addProperty("datetime", datetime);
            }
        }
    }

    @Test
    public void leavingTheCornerBeforeItsReplyDoesNotStopTheApp() {
        ContainerMain main = Robolectric.buildActivity(ContainerMain.class).setup().get();
        // The corner is put on the back stack, created at once, then popped before its reply
        // comes; settling lets the reply arrive afterwards.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragHosCorner()).addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().popBackStackImmediate();
        Portal.settle();

        // The app is still running and the container no longer holds the corner.
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragHosCorner);
    }
}
