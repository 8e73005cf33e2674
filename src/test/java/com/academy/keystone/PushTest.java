/*
 * Robolectric tests for the notifications a push broadcast raises and for the detail screens a
 * tapped push opens. Before each test a user is signed in. A test then either sends a broadcast
 * through push() and reads the posted notifications, or launches a screen through open() and
 * compares its views with rows in Portal.server's tables. Checks that depend on a server reply go
 * through Portal.await or Portal.settle. Tests that add or edit server rows undo the change in a
 * finally block, so later tests see the seeded data.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.row;
import static com.academy.keystone.Portal.started;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.activity.AllComment;
import com.academy.keystone.activity.AllCommentEvent;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.PageLink;
import com.academy.keystone.fragment.TabFragment;
import com.academy.keystone.pushnoti.pushActivity.Act_EventsDetails;
import com.academy.keystone.pushnoti.pushActivity.Act_HosCorner;
import com.academy.keystone.pushnoti.pushActivity.Act_InTheLoopDetails;
import com.academy.keystone.pushnoti.pushActivity.Act_MessageDetails;
import com.academy.keystone.pushnoti.pushActivity.Act_NewsDetails;
import com.academy.keystone.pushnoti.pushActivity.Act_NoticeDetails;
import com.academy.keystone.util.Preferences;
import com.google.gson.JsonElement;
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

import java.util.List;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

/**
 * Installs the PdfEngine shadows for every test in this class, not only the PDF one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfEngine.class, PdfEngine.Page.class})
public class PushTest {

    @Before
    public void setUp() {
        // Every test starts signed in; the signed-out case clears the stored preferences itself
        // after this has run.
        Portal.signIn("parent@school.example");
    }

    /** The screen a push opens, with the extras the notification's intent carries. */
    private static <T extends Activity> T open(Class<T> screen, String key, String id) {
        // Builds the same intent a tapped notification carries: "from" set to "push", plus the id
        // under the key the screen reads ("type_id" for most screens, "event_id" for events).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("from", "push").putExtra(key, id);
        // setup() drives the activity through create, start and resume, so the screen's loading
        // has already begun when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void backOpensContainerMain(Activity screen, int back) {
        screen.findViewById(back).performClick();
        // getNextStartedActivity removes intents in the order they were started, so every earlier
        // start in the test must already have been taken, or this would read a stale intent.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ContainerMain.class.getName(), intent.getComponent().getClassName());
        // CLEAR_TOP must be set, so going back reuses the ContainerMain already on the stack
        // instead of stacking a new one.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    private static int count(String table, String key, String id) {
        int count = 0;
        // Only rows whose key matches are counted. Every row of the table needs the key, or
        // get(key) returns null and getAsString throws.
        for (JsonElement row : Portal.server.table(table)) {
            if (row.getAsJsonObject().get(key).getAsString().equals(id)) count++;
        }
        return count;
    }

    /** Taps like twice: the count follows the server's both ways (the user may have liked it already). */
    private static void likeAndUnlike(Activity screen, int shown, String table, String key, String id) {
        // The starting count is read first, so the test works whether or not the user had already
        // liked the item. For example, with 4 likes and no like from this user, the first tap
        // gives 5 and a label of "5", and the second tap restores 4 and "4".
        int likes = count(table, key, id);
        screen.findViewById(R.id.ll_like).performClick();
        // Both the server row count and the label must change before this passes, so a label
        // updated only locally would not satisfy it.
        Portal.await(() -> count(table, key, id) != likes && text(screen, shown).equals(String.valueOf(count(table, key, id))));
        screen.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> count(table, key, id) == likes && text(screen, shown).equals(String.valueOf(likes)));
    }

    private static int shares(String table, String id) {
        // Reads the item's total_share field, which the share tests expect to rise by one.
        return Portal.server.find(table, "id", id).get("total_share").getAsInt();
    }

    /** Delivers the broadcast Pushy sends for a push and returns the notifications shown so far. */
    private static List<Notification> push(String type, String id, String title) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push gets the clock's millisecond as its notification id: let the clock move on.
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) Thread.yield();
        // Without a type, the intent carries no extras at all, which is the malformed-push case.
        Intent intent = new Intent("pushy.me");
        if (type != null) {
            intent.putExtra("type", type).putExtra("type_id", id).putExtra("title", title).putExtra("body", "Tap to read " + title);
        }
        app.sendBroadcast(intent);
        // Running the main looper lets the receiver handle the broadcast and post its notification
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns every notification posted so far in the test, not just this push's, so the count
        // grows with each call.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void eachPushTypeNotifiesAndItsTapOpensTheItemsScreen() {
        // Each row gives the push type, the item id and the screen class a tap must open.
        String[][] pushes = {
                {"News", "7", Act_NewsDetails.class.getName()},
                {"Notices", "301", Act_NoticeDetails.class.getName()},
                {"Mailboxes", "6", Act_MessageDetails.class.getName()},
                {"In_the_loops", "1", Act_InTheLoopDetails.class.getName()},
                {"HOS_Corners", "1", Act_HosCorner.class.getName()}};
        for (int i = 0; i < pushes.length; i++) {
            String[] push = pushes[i];
            List<Notification> shown = push(push[0], push[1], push[0] + " title");
            // After push i, i + 1 notifications must be present. Because the ids differ, a new
            // push never replaces an earlier one.
            assertEquals(push[0], i + 1, shown.size());
            // The notification is picked by its title rather than its position in the list.
            Notification notification = shown.stream()
                    .filter(n -> (push[0] + " title").equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
            assertEquals("Tap to read " + push[0] + " title", notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.mipmap.keystone, notification.getSmallIcon().getResId());
            // getSavedIntent returns the intent wrapped in the notification's PendingIntent, which
            // is what a tap would launch.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(push[2], tap.getComponent().getClassName());
            assertEquals(push[1], tap.getStringExtra("type_id"));
        }
    }

    @Test
    public void tappingTheOlderOfTwoNewsPushesOpensTheOlderNews() {
        // Two notifications of the same type: the second push must not overwrite the first one's
        // tap intent.
        push("News", "7", "Green campus week");
        Notification older = push("News", "8", "Basketball team wins cup").stream()
                .filter(n -> "Green campus week".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        Intent tap = shadowOf(older.contentIntent).getSavedIntent();
        // Launching the screen from the older notification's own intent proves that intent still
        // carries id 7.
        Act_NewsDetails news = Robolectric.buildActivity(Act_NewsDetails.class, tap).setup().get();
        Portal.await(() -> text(news, R.id.txt_title).equals("Green campus week"));
    }

    @Test
    public void noNotificationWhenSignedOutOrForAPushNoScreenOpens() {
        // A type with no matching screen posts nothing, even while the user is signed in.
        assertEquals(0, push("Birthdays", "1", "Happy birthday").size());
        assertEquals(0, push(null, null, null).size());
        // Clearing the preferences signs the user out. After that, the News push that would
        // otherwise notify posts nothing.
        new Preferences(RuntimeEnvironment.getApplication()).clearPrefrence();
        assertEquals(0, push("News", "7", "Green campus week").size());
    }

    @Test
    public void newsPushShowsTheNewsWithLikeShareAndComments() {
        Act_NewsDetails news = open(Act_NewsDetails.class, "type_id", "7");
        // The main view only becomes visible once the details have loaded, so the text checks
        // below run after that.
        Portal.await(() -> news.findViewById(R.id.rel_mainview).getVisibility() == View.VISIBLE);
        assertEquals("Green campus week", text(news, R.id.txt_title));
        assertEquals("2024/03/15", text(news, R.id.time));
        RecyclerView comments = news.findViewById(R.id.recycler);
        Portal.await(() -> comments.getAdapter() != null);
        // News 7 has three comments shown.
        assertEquals(3, comments.getAdapter().getItemCount());

        // The like count is shown in title25; news likes live in the news_likes table keyed by
        // news_id.
        likeAndUnlike(news, R.id.title25, "news_likes", "news_id", "7");

        // The share total is read before the tap, so the label must show it plus one afterwards.
        int shared = shares("news", "7");
        news.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(news).getNextStartedActivity();
        // The chooser wraps the actual share intent, and that inner intent's EXTRA_TEXT holds the
        // item's public link.
        assertEquals("https://portal.example/news/7/", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Portal.await(() -> text(news, R.id.title29).equals(String.valueOf(shared + 1)));

        // The comment button must pass the news id on to AllComment.
        news.findViewById(R.id.ll_comment).performClick();
        Intent all = shadowOf(news).getNextStartedActivity();
        assertEquals(AllComment.class.getName(), all.getComponent().getClassName());
        assertEquals("7", all.getStringExtra("news_id"));

        // On this screen the back control is button2.
        backOpensContainerMain(news, R.id.button2);
    }

    @Test
    public void noticePushShowsTheNoticeWithLikeShareAndComments() {
        Act_NoticeDetails notice = open(Act_NoticeDetails.class, "type_id", "301");
        Portal.await(() -> text(notice, R.id.txt_title).equals("Concert tickets"));
        assertEquals("2030/12/12", text(notice, R.id.time));
        // The description is loaded into a WebView as HTML, so the raw data passed to
        // loadDataWithBaseURL is compared.
        assertEquals("<p>Tickets for the winter concert are at the office.</p>",
                shadowOf((WebView) notice.findViewById(R.id.txt_descri)).getLastLoadDataWithBaseURL().data);
        RecyclerView comments = notice.findViewById(R.id.recycler);
        Portal.await(() -> comments.getAdapter() != null);
        // The expected count is the server's comment rows for 301, capped at three: 5 rows expect
        // 3, 2 rows expect 2.
        assertEquals(Math.min(3, count("news_comments", "news_id", "301")), comments.getAdapter().getItemCount());

        // Notices use the news tables: likes in news_likes and shares in the news row with the
        // same id.
        likeAndUnlike(notice, R.id.title25, "news_likes", "news_id", "301");

        int shared = shares("news", "301");
        notice.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(notice).getNextStartedActivity();
        assertEquals("https://portal.example/notices/301/", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Portal.await(() -> text(notice, R.id.title29).equals(String.valueOf(shared + 1)));

        notice.findViewById(R.id.ll_comment).performClick();
        Intent all = shadowOf(notice).getNextStartedActivity();
        assertEquals(AllComment.class.getName(), all.getComponent().getClassName());
        assertEquals("301", all.getStringExtra("news_id"));

        backOpensContainerMain(notice, R.id.button2);
    }

    @Test
    public void mailboxPushShowsTheMessage() {
        // The mailbox screen is checked only for content and back, with no like, share or
        // comments.
        Act_MessageDetails message = open(Act_MessageDetails.class, "type_id", "6");
        Portal.await(() -> text(message, R.id.txt_title).equals("Sports day"));
        assertEquals("2024/03/12", text(message, R.id.time));
        assertEquals("<p>Sports day is on <i>March 20</i>. Wear the school tracksuit.</p>",
                shadowOf((WebView) message.findViewById(R.id.txt_descri)).getLastLoadDataWithBaseURL().data);

        backOpensContainerMain(message, R.id.button2);
    }

    @Test
    public void eventScreenShowsTheEventWithLikeShareRegisterAndComments() {
        // The event screen reads "event_id", not "type_id".
        Act_EventsDetails run = open(Act_EventsDetails.class, "event_id", "7");
        Portal.await(() -> text(run, R.id.tv_title).equals("Charity Run"));
        assertEquals("2099/10/03", text(run, R.id.tv_date));
        // Start and end come out as month, day, year and a 12-hour clock time, for example "Oct
        // 03, 2099 08:00 AM".
        assertEquals("Oct 03, 2099 08:00 AM", text(run, R.id.txt_start_date));
        assertEquals("Oct 03, 2099 11:00 AM", text(run, R.id.tv_end_date));
        assertEquals("50 CNY", text(run, R.id.txt_price));

        // Event likes are shown in tv_likes and counted in event_likes, keyed by event_id.
        likeAndUnlike(run, R.id.tv_likes, "event_likes", "event_id", "7");

        int shared = shares("events", "7");
        run.findViewById(R.id.ll_share).performClick();
        // Only the chooser action is checked here, not the shared text.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(run).getNextStartedActivity().getAction());
        Portal.await(() -> text(run, R.id.tv_share).equals(String.valueOf(shared + 1)));

        run.findViewById(R.id.register1).performClick();
        Intent register = shadowOf(run).getNextStartedActivity();
        assertEquals(PageLink.class.getName(), register.getComponent().getClassName());
        // Register opens PageLink with the event's registration URL in the "link" extra.
        assertEquals("https://school.example/register/charity-run", register.getStringExtra("link"));

        run.findViewById(R.id.ll_comment).performClick();
        started(run, AllCommentEvent.class);

        // The back control on this screen is R.id.back, not button2.
        backOpensContainerMain(run, R.id.back);
    }

    @Test
    public void eventWithoutADateShowsItsTimesAlone() {
        Act_EventsDetails workshop = open(Act_EventsDetails.class, "event_id", "8");
        Portal.await(() -> text(workshop, R.id.tv_title).equals("Parent Workshop"));
        // Event 8 has no date, so the start field shows the time alone and tv_date stays empty.
        assertEquals("16:00 PM", text(workshop, R.id.txt_start_date));
        assertEquals("", text(workshop, R.id.tv_date));
    }

    @Test
    public void inTheLoopPushShowsThePostAndItsPdfWithLikeAndShare() {
        Act_InTheLoopDetails post = open(Act_InTheLoopDetails.class, "type_id", "1");
        // Taken right after setup, the latest dialog is the loading dialog, captured before the
        // load can close it.
        Dialog loading = ShadowDialog.getLatestDialog();
        RelativeLayout pdf = post.findViewById(R.id.rel_pdf);
        // The PDF viewer is added to rel_pdf as its second child once the file has loaded; the
        // shown PDF has one page.
        Portal.await(() -> pdf.getChildCount() == 2);
        assertEquals(1, ((RemotePDFViewPager) pdf.getChildAt(1)).getAdapter().getCount());
        assertEquals("Term newsletter", text(post, R.id.textView1));
        assertFalse(loading.isShowing());

        likeAndUnlike(post, R.id.title25, "in_the_loop_likes", "in_the_loop_id", "1");

        int shared = shares("in_the_loop", "1");
        post.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(post).getNextStartedActivity();
        // An in-the-loop post shares its file URL (files base plus file name) rather than a page
        // link.
        assertEquals(Portal.server.filesUrl() + "loop_newsletter.pdf", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        Portal.await(() -> text(post, R.id.title29).equals(String.valueOf(shared + 1)));

        backOpensContainerMain(post, R.id.button2);
    }

    @Test
    public void inTheLoopPushForAPostWithoutAFileClosesItsLoadingDialog() {
        // Post 2 has no file; the loading dialog must still close and the title still show.
        Act_InTheLoopDetails post = open(Act_InTheLoopDetails.class, "type_id", "2");
        Dialog loading = ShadowDialog.getLatestDialog();
        Portal.await(() -> !loading.isShowing());
        assertEquals("Bus route changes", text(post, R.id.textView1));
    }

    /** The month blocks of the HOS corner's year page once they have come. */
    private static LinearLayout months(Act_HosCorner corner, String year) {
        // Waits until a TabFragment whose "year" argument matches has a view whose ll_main holds
        // at least one month. requireArguments throws for a TabFragment created without arguments.
        Portal.await(() -> corner.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TabFragment
                && year.equals(f.requireArguments().getString("year")) && f.getView() != null
                && ((LinearLayout) f.requireView().findViewById(R.id.ll_main)).getChildCount() > 0));
        // The loop returns the first fragment for that year; if none remains after the wait, the
        // test fails with an AssertionError.
        for (Fragment f : corner.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabFragment && year.equals(f.requireArguments().getString("year"))) {
                return f.requireView().findViewById(R.id.ll_main);
            }
        }
        throw new AssertionError("no page for " + year);
    }

    @Test
    public void hosPushShowsTheHeadOfSchoolPageWithItsYears() {
        Act_HosCorner corner = open(Act_HosCorner.class, "type_id", "1");
        RecyclerView years = corner.findViewById(R.id.horizontalScroll_linear);
        Portal.await(() -> years.getAdapter() != null);
        assertEquals("Dr. Helen Park", text(corner, R.id.txt_name));
        assertEquals("Head of School", text(corner, R.id.txt_school));
        // Corner 1 lists two years, and the 2024 page starts with March.
        assertEquals(2, years.getAdapter().getItemCount());
        assertEquals("March", ((TextView) months(corner, "2024").getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        backOpensContainerMain(corner, R.id.back);
    }

    @Test
    public void hosPushForACornerWithoutMessagesShowsTheHeadAlone() {
        // deepCopy keeps corner 1 unchanged while the copy becomes corner 2 with its own name.
        JsonObject empty = Portal.server.find("hos_corner", "id", "1").deepCopy();
        empty.addProperty("id", "2");
        empty.addProperty("name", "Mr. Tom Reed");
        // Holding the server db's lock keeps this change from interleaving with other code that
        // also locks on the db.
        synchronized (Portal.server.db) {
            Portal.server.table("hos_corner").add(empty);
        }
        try {
            Act_HosCorner corner = open(Act_HosCorner.class, "type_id", "2");
            Portal.await(() -> text(corner, R.id.txt_name).equals("Mr. Tom Reed"));
            // For corner 2 the year list is left without an adapter.
            assertNull(((RecyclerView) corner.findViewById(R.id.horizontalScroll_linear)).getAdapter());
        } finally {
            synchronized (Portal.server.db) {
                // Removed again in finally, so the table is restored even when an assertion fails.
                Portal.server.table("hos_corner").remove(empty);
            }
        }
    }

    @Test
    public void eventWithoutAStartTimeShowsItsTextAndDescriptionWhole() {
        // A copy of event 7 with an empty start_time and a description containing % and #, added
        // as event 97.
        JsonObject fees = Portal.server.find("events", "id", "7").deepCopy();
        fees.addProperty("id", "97");
        fees.addProperty("title", "Fees meeting");
        fees.addProperty("start_time", "");
        fees.addProperty("description", "<p>Fees rose 5% #budget</p>");
        synchronized (Portal.server.db) {
            Portal.server.table("events").add(fees);
        }
        try {
            Act_EventsDetails event = open(Act_EventsDetails.class, "event_id", "97");
            // settle is used because no single field signals completion; all checks then run at
            // once.
            Portal.settle();
            assertEquals("Fees meeting", text(event, R.id.tv_title));
            assertEquals("50 CNY", text(event, R.id.txt_price));
            // The description must reach the WebView unchanged, including its % and # characters.
            assertEquals("<p>Fees rose 5% #budget</p>",
                    shadowOf((WebView) event.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        } finally {
            synchronized (Portal.server.db) {
                Portal.server.table("events").remove(fees);
            }
        }
    }

    @Test
    public void detailsThatFailLeaveTheScreensUsableAndTheirShareAnswers() {
        // While event_details is offline, the loading panel must still hide and share must toast
        // instead of opening a chooser.
        Portal.offline("event_details", () -> {
            Act_EventsDetails event = open(Act_EventsDetails.class, "event_id", "7");
            Portal.settle();
            assertEquals(View.GONE, event.findViewById(R.id.loadingPanel).getVisibility());
            event.findViewById(R.id.ll_share).performClick();
            assertEquals("No link available", ShadowToast.getTextOfLatestToast());
        });
        // Same check for in-the-loop: the dialog closes and share answers with its own toast text.
        Portal.offline("in_the_loop_details", () -> {
            Act_InTheLoopDetails post = open(Act_InTheLoopDetails.class, "type_id", "1");
            Dialog loading = ShadowDialog.getLatestDialog();
            Portal.settle();
            assertFalse(loading.isShowing());
            post.findViewById(R.id.ll_share).performClick();
            assertEquals("Link is empty", ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void noticePushCommentsKeepTheirQuotes() {
        // Edits comment 5 in place, without a copy; the old text is saved and put back in finally.
        JsonObject comment = Portal.server.find("news_comments", "id", "5");
        String text = comment.get("comments").getAsString();
        comment.addProperty("comments", "Can we buy \"early\" tickets?");
        try {
            Act_NoticeDetails notice = open(Act_NoticeDetails.class, "type_id", "301");
            RecyclerView comments = notice.findViewById(R.id.recycler);
            Portal.await(() -> comments.getAdapter() != null);
            // The first comment row must show the double quotes exactly as stored.
            assertEquals("Can we buy \"early\" tickets?", text(row(comments, 0), R.id.desc));
        } finally {
            comment.addProperty("comments", text);
        }
    }
}
