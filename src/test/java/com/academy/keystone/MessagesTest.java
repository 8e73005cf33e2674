/*
 * Robolectric tests for the messages tab of ContainerMain as a parent account. They cover list
 * order with pinned messages first, the unread badge and its stored counter, opening a message to
 * mark it read, pinning, unpinning and deleting by swipe, deleting by select-all, and date and
 * HTML edge cases. setUp restores the server's messages table from a copy taken once, because
 * tests change its view_by_users, tap_by_users and deleted_by_users columns. openMailbox fills
 * main and list, and the title, row, draw and swipe helpers all read those fields, so it must run
 * first. Swipes are sent as raw touch events, and the list is drawn after each step.
 */
package com.academy.keystone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.MessageDetails;
import com.academy.keystone.util.Preferences;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MessagesTest {
    /**
     * Taken from the server once, before any test has changed the table, and shared by every test
     * in the class; it is only ever handed out as deep copies.
     */
    private static JsonArray seed;
    private ContainerMain main;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Reads and writes of the server's db are made under its lock, here and in column().
        synchronized (Portal.server.db) {
            if (seed == null) {
                seed = Portal.server.table("messages").deepCopy();
            }
            // A fresh copy of the seed replaces the messages table, so each test starts from the
            // same rows and no test can change the seed itself.
            Portal.server.db.add("messages", seed.deepCopy());
        }
        Portal.signIn("parent@school.example");
    }

    private void openMailbox() {
        main = Robolectric.buildActivity(ContainerMain.class).setup().get();
        // The messages tab is tapped as a user would, and idling the main looper lets the fragment
        // transaction run.
        main.findViewById(R.id.tab_messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.recycler_message);
        // The wait ends once at least one row is laid out.
        Portal.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
    }

    /**
     * Only laid-out children are read, in screen order; the 1000dp-tall screen gives room for all
     * five messages.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private View row(String title) {
        // If the title is not shown, indexOf gives -1, getChildAt(-1) returns null, and the caller
        // fails with a NullPointerException.
        return list.getChildAt(titles().indexOf(title));
    }

    /**
     * Returns one field of a message row on the server as a string, e.g. view_by_users.
     */
    private String column(String id, String key) {
        synchronized (Portal.server.db) {
            return Portal.server.find("messages", "id", id).get(key).getAsString();
        }
    }

    private void awaitTitles(String... titles) {
        Portal.await(() -> titles().equals(Arrays.asList(titles)));
    }

    private void draw() {
        // Robolectric renders no frames, so the list's item decorations, including the swipe
        // helper's drawing, only run when the list is drawn into this bitmap.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void touch(int action, long downTime, float x, float y) {
        // Every event passes the same downTime, which ties DOWN, MOVE and UP into one gesture;
        // idling 16 ms after each event moves the clock about one frame.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Drags the row sideways by dx, lets go, then taps the button it uncovered. */
    private void swipeAndTapButton(String title, float dx) {
        View row = row(title);
        // The gesture starts at the row's vertical centre and the list's horizontal centre.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, x, y);
        // Ten moves of dx/10 each: for dx -150 the finger goes to x-15, x-30 and so on up to
        // x-150, with a draw after each move so the row follows.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, down, x + dx * i / 10, y);
            draw();
        }
        touch(MotionEvent.ACTION_UP, down, x + dx, y);
        // A second of idle time lets the row settle in its swiped position before the button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw();
        // A swipe to the right uncovers a button at the left edge, so the tap lands 10px in from
        // the left; a swipe to the left taps 10px in from the right.
        float buttonX = dx > 0 ? 10 : list.getWidth() - 10;
        down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, down, buttonX, y);
        touch(MotionEvent.ACTION_UP, down, buttonX, y);
    }

    @Test
    public void listShowsTheUsersMessagesPinnedFirstAndCountsUnread() {
        openMailbox();

        // The pinned message comes first, and the rest follow in their list order.
        awaitTitles("School trip consent", "Sports day", "Report card ready", "Library books due", "Parent-teacher meeting");
        // Three messages are unread, so the counter reads 3, the red circle is shown, and
        // Preferences stores the same number.
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_msg_counter)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel_red_circle).getVisibility());
        assertEquals(3, new Preferences(main).getMessageCounter());
        // Unread rows use the bold font and read rows the regular one.
        assertSame(ResourcesCompat.getFont(main, R.font.lato_bold), ((TextView) row("Sports day").findViewById(R.id.title)).getTypeface());
        assertSame(ResourcesCompat.getFont(main, R.font.lato_regular), ((TextView) row("Report card ready").findViewById(R.id.title)).getTypeface());
    }

    @Test
    public void openingAnUnreadMessageMarksItReadAndShowsIt() {
        openMailbox();
        row("Library books due").findViewById(R.id.linear1).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageDetails.class.getName(), intent.getComponent().getClassName());
        // The user's id "2" is written into view_by_users when the message is opened.
        Portal.await(() -> column("3", "view_by_users").equals("2"));
        // The unread counter drops from 3 to 2, and the row switches to the regular font.
        Portal.await(() -> ((TextView) main.findViewById(R.id.tv_msg_counter)).getText().toString().equals("2"));
        assertSame(ResourcesCompat.getFont(main, R.font.lato_regular), ((TextView) row("Library books due").findViewById(R.id.title)).getTypeface());

        MessageDetails details = Robolectric.buildActivity(MessageDetails.class, intent).setup().get();
        assertEquals("Library books due", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("2024/03/08", ((TextView) details.findViewById(R.id.time)).getText().toString());
        assertEquals("<p>Library books borrowed in February are due next week.</p>",
                shadowOf((WebView) details.findViewById(R.id.txt_descri)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void afterSelectAllAnUnreadRowStillOpens() {
        openMailbox();
        // Two taps switch select-all on and then off; a row tapped afterwards must still open its
        // message.
        main.findViewById(R.id.rel_select_all).performClick();
        main.findViewById(R.id.rel_select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row("Sports day").findViewById(R.id.linear1).performClick();

        assertEquals(MessageDetails.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The id is added after the existing one, so view_by_users becomes "1,2".
        Portal.await(() -> column("6", "view_by_users").equals("1,2"));
    }

    @Test
    public void swipingPinsAndUnpinsARow() {
        openMailbox();
        // A left swipe uncovers the pin button: the row moves to the top and the user's id goes
        // into tap_by_users.
        swipeAndTapButton("Library books due", -150);
        awaitTitles("Library books due", "School trip consent", "Sports day", "Report card ready", "Parent-teacher meeting");
        assertEquals("2", column("3", "tap_by_users"));

        // A second pin tap unpins the row: it returns to its place and tap_by_users becomes an
        // empty string.
        swipeAndTapButton("Library books due", -150);
        awaitTitles("School trip consent", "Sports day", "Report card ready", "Library books due", "Parent-teacher meeting");
        assertEquals("", column("3", "tap_by_users"));
    }

    @Test
    public void deletingBySwipeAndBySelectionRemovesTheRows() {
        openMailbox();
        // A right swipe uncovers the delete button; only that row is removed, and the user's id is
        // recorded in deleted_by_users.
        swipeAndTapButton("Report card ready", 150);
        awaitTitles("School trip consent", "Sports day", "Library books due", "Parent-teacher meeting");
        assertEquals("2", column("4", "deleted_by_users"));
        assertEquals("Message deleted successfully", ShadowToast.getTextOfLatestToast());

        // With the language set to zh, the next toast must come in that language.
        new Preferences(RuntimeEnvironment.getApplication()).setLanguage("zh");
        main.findViewById(R.id.rel_select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Select-all followed by delete removes every remaining row, and the empty view is shown
        // instead.
        main.findViewById(R.id.rel_delete_message).performClick();
        Portal.await(() -> main.findViewById(R.id.no_message).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
        // The four messages still listed before this delete each get the user's id.
        for (String id : new String[]{"1", "2", "3", "6"}) {
            assertEquals("2", column(id, "deleted_by_users"));
        }
        assertEquals("消息删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageWithAPercentOrHashSignIsShownWhole() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetails.class)
                .putExtra("id", "3").putExtra("title", "Fees").putExtra("desc", "<p>Fees rose 5% #budget</p>").putExtra("datetime", "2024/03/08");
        MessageDetails details = Robolectric.buildActivity(MessageDetails.class, intent).setup().get();
        assertEquals("<p>Fees rose 5% #budget</p>", shadowOf((WebView) details.findViewById(R.id.txt_descri)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void refreshesKeepOneSwipeHelperAndAnEmptiedMailboxClearsTheBadge() {
        openMailbox();
        // The count of item decorations is kept, so that refreshes can be checked not to attach a
        // second swipe helper.
        int decorations = list.getItemDecorationCount();
        // Opening a message reloads the list; the decoration count must be the same afterwards.
        row("Library books due").findViewById(R.id.linear1).performClick();
        Portal.await(() -> ((TextView) main.findViewById(R.id.tv_msg_counter)).getText().toString().equals("2"));
        assertEquals(decorations, list.getItemDecorationCount());

        // Emptying the mailbox must hide the badge and set both the shown and the stored counter
        // to 0.
        main.findViewById(R.id.rel_select_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rel_delete_message).performClick();
        Portal.await(() -> main.findViewById(R.id.no_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rel_red_circle).getVisibility());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_msg_counter)).getText().toString());
        assertEquals(0, new Preferences(main).getMessageCounter());
    }

    @Test
    public void aMessageWhoseDateDoesNotParseShowsNoDate() {
        synchronized (Portal.server.db) {
            // An empty datetime does not parse: that message goes to the end of the list and shows
            // no date, while the others keep theirs.
            Portal.server.find("messages", "id", "3").addProperty("datetime", "");
        }
        try {
            openMailbox();
            awaitTitles("School trip consent", "Sports day", "Report card ready", "Parent-teacher meeting", "Library books due");
            assertEquals("2024/03/01", ((TextView) row("Parent-teacher meeting").findViewById(R.id.time)).getText().toString());
            assertEquals("", ((TextView) row("Library books due").findViewById(R.id.time)).getText().toString());
        } finally {
            synchronized (Portal.server.db) {
                // The seed is put back right away, instead of waiting for the next setUp.
                Portal.server.db.add("messages", seed.deepCopy());
            }
        }
    }
}
