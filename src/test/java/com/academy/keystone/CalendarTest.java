/*
 * Drives ContainerMain's calendar tab, and the screens it opens, through real clicks, then
 * compares what is shown with rows held by Portal.server. Every interaction goes through answered,
 * which idles the main looper, waits for Portal to settle and idles again, so the assertions see
 * the lists after the replies have been applied. The helpers find calendar pages and day cells by
 * the dates their adapters hold, not by position. Which page and cell hold a given month depends
 * on today's date.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.row;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.activity.AllComment;
import com.academy.keystone.activity.CalenderPdf;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.NoticeDetails;
import com.academy.keystone.util.Commons;
import com.applandeo.materialcalendarview.CalendarView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The calendar tab against the stand-in portal. Its entries lie in December 2030 and January 2031,
 * so each test pages the calendar there from today's month, as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = {PdfEngine.class, PdfEngine.Page.class})
public class CalendarTest {
    private ContainerMain main;
    private CalendarView calendar;
    private RecyclerView events;
    private RecyclerView notices;

    @Before
    public void setUp() {
        // Signs in before the activity is built, so the screen starts already belonging to that
        // user.
        Portal.signIn("parent@school.example");
        main = Robolectric.buildActivity(ContainerMain.class).setup().get();
        // Opening the tab fires its first requests; the views are read only after those requests
        // have been answered.
        answered(() -> main.findViewById(R.id.tab_calendar).performClick());
        calendar = main.findViewById(R.id.calendarView);
        events = main.findViewById(R.id.recycler_r);
        notices = main.findViewById(R.id.recycler_cal);
    }

    /** Does what a tap does and waits until every reply the app asked for has landed. */
    private void answered(Runnable tap) {
        tap.run();
        // Idling before settle lets the tap's posted work send its requests. Idling after lets the
        // reply callbacks, which are delivered on the main looper, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Portal.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Pages the calendar from today's month to the given month (1-12) with its arrows. Replies may
     * land in any order: all but the last page's are let in first (a few pages at a time), so the
     * last page's lands last.
     */
    private void pageTo(int year, int month) {
        Calendar now = Calendar.getInstance();
        // Counts the months from today's to the target; MONTH is 0-based. With today in month
        // index 2 of a year five before the target, pageTo(target, 12) gives 5*12 + 12 - 1 - 2 =
        // 69 steps.
        int steps = (year - now.get(Calendar.YEAR)) * 12 + month - 1 - now.get(Calendar.MONTH);
        // A positive count pages forward, otherwise back. The loop makes one click fewer than the
        // count; for 69 steps it makes 68 clicks.
        View arrow = calendar.findViewById(steps > 0 ? R.id.forwardButton : R.id.previousButton);
        for (int i = 1; i < Math.abs(steps); i++) {
            arrow.performClick();
            // Settling after every 6th click keeps the number of outstanding replies small.
            if (i % 6 == 0) answered(() -> { });
        }
        answered(() -> { });
        // The final click is made alone and settled on its own, so its month's reply is the last
        // one applied.
        answered(arrow::performClick);
    }

    /** The page of the calendar that shows the given month (1-12). */
    private GridView page(int year, int month) {
        ViewPager pager = calendar.findViewById(R.id.calendarViewPager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p);
            Calendar middle = Calendar.getInstance();
            // Item 15 is read as a day inside the page's own month. The first and last cells can
            // belong to the neighbouring months.
            middle.setTime((Date) grid.getAdapter().getItem(15));
            if (middle.get(Calendar.YEAR) == year && middle.get(Calendar.MONTH) == month - 1) return grid;
        }
        throw new AssertionError("month not shown");
    }

    /** The days of the given month that carry a marker. */
    private List<Integer> marked(int year, int month) {
        GridView grid = page(year, month);
        List<Integer> days = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            Calendar day = Calendar.getInstance();
            day.setTime((Date) grid.getAdapter().getItem(i));
            ImageView icon = grid.getChildAt(i).findViewById(R.id.dayIcon);
            // Cells of neighbouring months at the grid's edges fail the month check. Only the
            // asked month's marked days are listed, in grid order, which is ascending.
            if (day.get(Calendar.MONTH) == month - 1 && icon.getDrawable() != null) days.add(day.get(Calendar.DAY_OF_MONTH));
        }
        return days;
    }

    /** Taps a day of the shown month and waits for its lists. */
    private void tapDay(int year, int month, int dayOfMonth) {
        GridView grid = page(year, month);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Calendar day = Calendar.getInstance();
            day.setTime((Date) grid.getAdapter().getItem(i));
            if (day.get(Calendar.MONTH) == month - 1 && day.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
                int position = i;
                // performItemClick with the cell's view, position and id acts like a finger tap.
                // It is wrapped in answered so that both day lists have loaded before returning.
                answered(() -> grid.performItemClick(grid.getChildAt(position), position, position));
                return;
            }
        }
        throw new AssertionError("day not shown");
    }

    @Test
    public void pagingMarksTheChosenTypesDaysOfEachMonthAcrossTheYearEnd() {
        Spinner types = main.findViewById(R.id.spinner1);
        // Index 1 picks the spinner's second school type.
        answered(() -> types.setSelection(1));
        pageTo(2030, 12);
        assertEquals(Arrays.asList(12, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31), marked(2030, 12));

        // One more forward click crosses into 2031, checking that marking carries over the change
        // of year.
        answered(() -> calendar.findViewById(R.id.forwardButton).performClick());
        assertEquals(Arrays.asList(1, 2, 3, 6, 8, 13, 14, 15, 16, 17), marked(2031, 1));
    }

    @Test
    public void aDaysListsFollowTheChosenSchoolType() {
        pageTo(2030, 12);
        tapDay(2030, 12, 12);
        // With the default school type, the 12th holds exactly one event and one notice.
        assertEquals(1, events.getAdapter().getItemCount());
        View concert = row(events, 0);
        assertEquals("Winter Concert", text(concert, R.id.text_name1));
        assertEquals("12 Dec 2030", text(concert, R.id.txt_date));
        assertEquals("18:30-20:30", text(concert, R.id.time));
        assertEquals(1, notices.getAdapter().getItemCount());
        assertEquals("Concert tickets", text(row(notices, 0), R.id.text_name1));
        assertEquals("12 Dec 2030", text(row(notices, 0), R.id.txt_date));

        Spinner types = main.findViewById(R.id.spinner1);
        // Changing the type without tapping the day again must refresh both lists for the day
        // already chosen.
        answered(() -> types.setSelection(1));
        assertEquals("Science Olympiad", text(row(events, 0), R.id.text_name1));
        assertEquals("Road closed for the Olympiad", text(row(notices, 0), R.id.text_name1));
    }

    @Test
    public void aDaysEventOpensItsDetails() {
        pageTo(2031, 1);
        tapDay(2031, 1, 6);
        row(events, 0).performClick();
        // Details open in ContainerMain's own fragment container, so the test waits for that
        // layout rather than for a new activity.
        Portal.await(() -> main.findViewById(R.id.rel_main_top) != null && main.findViewById(R.id.rel_main_top).getVisibility() == View.VISIBLE);
        assertEquals("New Term Assembly", text(main.findViewById(R.id.fragment_container), R.id.tv_title));
    }

    @Test
    public void noticeShowsItsTextDateAndCommentsAndSendsLikesAndShares() {
        pageTo(2030, 12);
        tapDay(2030, 12, 12);
        row(notices, 0).performClick();
        // The requested intent is built into an activity by hand, since Robolectric does not start
        // it.
        NoticeDetails notice = Robolectric.buildActivity(NoticeDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Concert tickets", text(notice, R.id.txt_title));
        assertEquals("12 Dec 2030", text(notice, R.id.time));
        // The page is read back by base64-decoding the data last passed to the WebView's loadData.
        String page = new String(Base64.decode(shadowOf((WebView) notice.findViewById(R.id.txt_descri)).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page.contains("Tickets for the winter concert are at the office."));
        RecyclerView comments = notice.findViewById(R.id.recycler);
        Portal.await(() -> comments.getAdapter() != null);
        assertEquals("Can we buy tickets online?", text(row(comments, 0), R.id.desc));

        notice.findViewById(R.id.ll_like).performClick();
        TextView likes = notice.findViewById(R.id.title25);
        Portal.await(() -> likes.getText().toString().equals("1"));
        // Checks storage as well: the like must reach news_likes as exactly one row for news 301.
        assertEquals(1, Portal.server.likes("news_likes", "news_id", "301"));

        notice.findViewById(R.id.ll_share).performClick();
        // Sharing opens a chooser, and the text being shared sits in the intent carried under
        // EXTRA_INTENT.
        Intent share = shadowOf(notice).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://portal.example/notices/301/", share.getStringExtra(Intent.EXTRA_TEXT));
        TextView shares = notice.findViewById(R.id.title29);
        // Compares with the server's own count rather than a fixed number, because the share
        // request changes that count.
        Portal.await(() -> shares.getText().toString().equals(Portal.server.find("news", "id", "301").get("total_share").getAsString()));

        notice.findViewById(R.id.ll_comment).performClick();
        Intent all = shadowOf(notice).getNextStartedActivity();
        assertEquals(AllComment.class.getName(), all.getComponent().getClassName());
        assertEquals("301", all.getStringExtra("news_id"));
    }

    @Test
    public void yearlyCalendarPdfIsShownAndSaved() throws Exception {
        main.findViewById(R.id.iv_calender).performClick();
        CalenderPdf pdf = Robolectric.buildActivity(CalenderPdf.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RelativeLayout pages = pdf.findViewById(R.id.rel_pdf);
        // Waits until the pager has been added as the second child, which happens once the PDF has
        // been fetched; the loading dialog must be closed by then.
        Portal.await(() -> pages.getChildCount() == 2);
        assertEquals(2, ((ViewPager) pages.getChildAt(1)).getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Tapping download first asks for confirmation; the positive button starts the save.
        pdf.findViewById(R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.await(() -> "Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        byte[] served = Files.readAllBytes(Paths.get("stubs/portal/files/yearly_calendar.pdf"));
        boolean saved = false;
        // Any file in the PDF folder with the served bytes counts as saved, so the saved file's
        // name is not pinned.
        for (File file : new File(Commons.getFolderDirectoryForPdf()).listFiles()) {
            saved |= Arrays.equals(served, Files.readAllBytes(file.toPath()));
        }
        assertTrue(saved);
    }

    @Test
    public void pdfThatCannotBeHadLeavesTheScreenUsable() {
        // Points at a file the server does not have.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), CalenderPdf.class).putExtra("link", Portal.server.filesUrl() + "missing.pdf");
        Robolectric.buildActivity(CalenderPdf.class, missing).setup();
        // Passes once the progress dialog has closed after the failed fetch.
        Portal.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Built without a link extra, so nothing is fetched, no dialog appears, and download
        // reports the missing file.
        CalenderPdf none = Robolectric.buildActivity(CalenderPdf.class).setup().get();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        none.findViewById(R.id.img_download).performClick();
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pdfThatCannotBeSavedIsNotCalledSaved() {
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), CalenderPdf.class).putExtra("link", Portal.server.filesUrl() + "missing.pdf");
        CalenderPdf pdf = Robolectric.buildActivity(CalenderPdf.class, missing).setup().get();
        Portal.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        pdf.findViewById(R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Taken right after confirming, so this is the dialog the save shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        Portal.await(() -> !progress.isShowing());
        // Only the absence of the success toast is checked; the failure text is not pinned.
        assertNotEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSchoolTypeWithNothingInTheMonthLeavesItUnmarked() {
        // deepCopy gives a new object, so changing its id and name leaves type 1 untouched.
        JsonObject early = Portal.server.find("school_types", "id", "1").deepCopy();
        early.addProperty("id", "3");
        early.addProperty("name", "Early Years");
        Portal.server.table("school_types").add(early);
        try {
            // Reopening the tab reloads the type list with the added entry, so the calendar view
            // is looked up again afterwards.
            answered(() -> main.findViewById(R.id.tab_calendar).performClick());
            calendar = main.findViewById(R.id.calendarView);
            pageTo(2030, 12);
            tapDay(2030, 12, 12);
            // Confirms the month is marked under the default type first, so an empty result below
            // shows the switch cleared the markers.
            assertFalse(marked(2030, 12).isEmpty());

            Spinner types = main.findViewById(R.id.spinner1);
            // Index 2 picks the added third type.
            answered(() -> types.setSelection(2));
            assertEquals(Collections.emptyList(), marked(2030, 12));
        } finally {
            // Portal.server is shared static state, so the extra type is removed even when an
            // assertion fails, leaving later tests unaffected.
            Portal.server.table("school_types").remove(early);
        }
    }
}
