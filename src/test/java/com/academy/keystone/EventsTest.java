/*
 * Robolectric tests drive the events screens of ContainerMain against the stub server reached
 * through Portal. The screens covered are the events tab with its category tabs and paged list,
 * the two detail fragments, and the comment activity. Each test starts from setUp, which signs in
 * a staff user and builds a fresh host activity. A test then opens a screen by tapping a tab, or
 * by replacing the fragment container through openDetails. Assertions read rendered views through
 * Portal.text and Portal.row, and read server state through likes and shares. One test edits
 * stored event rows and writes the old values back in a finally block; others run steps inside
 * Portal.offline with an endpoint name.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.row;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.activity.AllCommentEvent;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.PageLink;
import com.academy.keystone.fragment.EventOneFragment;
import com.academy.keystone.fragment.EventsDetails;
import com.academy.keystone.fragment.EventsDetailsHome;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/**
 * Every test runs on a fixed 360 by 640 dp screen configuration, so the layout resources chosen
 * are the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EventsTest {
    /**
     * Host activity, built anew before each test. Every screen under test is opened inside it, or
     * from an intent it started.
     */
    private ContainerMain main;

    @Before
    public void setUp() {
        // Sign-in comes before the activity is built, so the session is in place when setup()
        // takes the host through create, start and resume. guestIsToldItCannotComment switches
        // user later and builds its own activity.
        Portal.signIn("staff@school.example");
        main = Robolectric.buildActivity(ContainerMain.class).setup().get();
    }

    /** Taps the events tab and returns the list of the first category once its first page is in. */
    private RecyclerView openEventsTab() {
        main.findViewById(R.id.tab_events).performClick();
        // The condition needs both a view and an adapter on recycler_news, so callers can call
        // getAdapter() on the returned list without a null check.
        Portal.await(() -> Portal.fragments(main).stream().anyMatch(f -> f instanceof EventOneFragment && f.getView() != null
                && ((RecyclerView) f.getView().findViewById(R.id.recycler_news)).getAdapter() != null));
        Fragment first = Portal.fragments(main).stream().filter(f -> f instanceof EventOneFragment).findFirst().get();
        return first.getView().findViewById(R.id.recycler_news);
    }

    private static int likes(String eventId) {
        // Like count the stub server reports for one event, looked up in event_likes by event_id.
        // It is read live, so tests compare it before and after a tap instead of against a
        // constant.
        return Portal.server.likes("event_likes", "event_id", eventId);
    }

    private static int shares(String eventId) {
        // Reads total_share from the stored events row; getAsInt throws if the row has no
        // total_share field.
        return Portal.server.find("events", "id", eventId).get("total_share").getAsInt();
    }

    /** Opens a detail screen in the host as the home feed, the calendar and the list rows do. */
    private View openDetails(Fragment screen, String eventId) {
        Bundle args = new Bundle();
        args.putString("event_id", eventId);
        screen.setArguments(args);
        // The transaction replaces fragment_container and goes on the back stack, so several calls
        // in one test stack screens on top of each other.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).addToBackStack(null).commit();
        // A detail screen counts as ready once rel_main_top is visible, so the caller's field
        // reads come after that point.
        Portal.await(() -> screen.getView() != null && screen.getView().findViewById(R.id.rel_main_top).getVisibility() == View.VISIBLE);
        return screen.getView();
    }

    @Test
    public void eventsTabShowsOneTabPerCategory() {
        openEventsTab();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The stub data is expected to yield exactly two categories, in this order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("School Events", tabs.getTabAt(0).getText().toString());
        assertEquals("Community", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void listPagesAtTheBottomAndShowsEachEvent() {
        RecyclerView list = openEventsTab();
        // The first page holds five events; scrolling to the last of them is what asks for the
        // next page.
        assertEquals(5, list.getAdapter().getItemCount());
        list.scrollToPosition(4);
        // The wait needs a sixth item and view type 0 at index 5. Checking the type as well as the
        // count keeps a row of another type at that position from passing the wait.
        Portal.await(() -> list.getAdapter().getItemCount() == 6 && list.getAdapter().getItemViewType(5) == 0);
        assertEquals("Book Week", text(row(list, 5), R.id.tv_title));

        View concert = row(list, 0);
        assertEquals("2099/04/10", text(concert, R.id.txt_date));
        assertEquals("18:30", text(concert, R.id.tv_time));
        assertEquals("Spring Concert", text(concert, R.id.tv_title));
        assertEquals("Main Hall", text(concert, R.id.tv_location));
        // The shown like count is compared with the server's count at that moment rather than with
        // a fixed number.
        assertEquals(String.valueOf(likes("1")), text(concert, R.id.tv_likes));
        assertEquals(View.GONE, concert.findViewById(R.id.txt_past_event).getVisibility());

        View sportsDay = row(list, 1);
        // Row 1 is a past event: the past label shows and the time icon is gone, the reverse of
        // what row 0 shows.
        assertEquals(View.VISIBLE, sportsDay.findViewById(R.id.txt_past_event).getVisibility());
        assertEquals(View.GONE, sportsDay.findViewById(R.id.img_time).getVisibility());
    }

    @Test
    public void listLikeAndShareReachTheServer() {
        View concert = row(openEventsTab(), 0);
        // The count is taken before tapping, so the check is relative to whatever the server held.
        int liked = likes("1");
        concert.findViewById(R.id.img_like).performClick();
        // The test first waits for any change and then asserts it was exactly one more, so a
        // double increment fails instead of hanging.
        Portal.await(() -> likes("1") != liked);
        assertEquals(liked + 1, likes("1"));

        int shared = shares("1");
        concert.findViewById(R.id.img_share).performClick();
        // The share tap starts a chooser, and the actual share intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://school.example/events/spring-concert", share.getStringExtra(Intent.EXTRA_TEXT));
        // The server's share counter is expected to rise by one after the chooser has been
        // started.
        Portal.await(() -> shares("1") == shared + 1);
    }

    @Test
    public void rowOpensDetailsWhoseRegisterOpensTheRegistrationPage() {
        row(openEventsTab(), 0).performClick();
        // The row click opens its own detail fragment, which the test holds no reference to, so
        // readiness is checked through the host's view tree.
        Portal.await(() -> main.findViewById(R.id.rel_main_top) != null && main.findViewById(R.id.rel_main_top).getVisibility() == View.VISIBLE);
        View details = main.findViewById(R.id.fragment_container);
        assertEquals("Spring Concert", text(details, R.id.tv_title));
        assertEquals("2099/04/10", text(details, R.id.tv_date));
        // Start and end are expected with date, 24-hour time and an AM/PM marker together, as in
        // 18:30 PM.
        assertEquals("Apr 10, 2099 18:30 PM", text(details, R.id.txt_start_date));
        assertEquals("Apr 10, 2099 20:30 PM", text(details, R.id.tv_end_date));
        assertEquals("150 CNY", text(details, R.id.txt_price));
        assertEquals(View.VISIBLE, details.findViewById(R.id.register1).getVisibility());

        details.findViewById(R.id.register1).performClick();
        // The register button starts PageLink. Building that activity from the captured intent
        // shows that the registration URL reaches its WebView.
        Intent register = shadowOf(main).getNextStartedActivity();
        assertEquals(PageLink.class.getName(), register.getComponent().getClassName());
        PageLink page = Robolectric.buildActivity(PageLink.class, register).setup().get();
        assertEquals("https://school.example/register/spring-concert", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // Back is expected to pop the detail screen and bring the events tab's tab_layout back.
        details.findViewById(R.id.back).performClick();
        Portal.await(() -> main.findViewById(R.id.tab_layout) != null);
    }

    @Test
    public void detailsShowDatesPriceAndRegisterAsEachEventSays() {
        // Event 4 is sold out: the sold-out marker replaces the register button, while the price
        // still shows.
        View drama = openDetails(new EventsDetailsHome(), "4");
        assertEquals(View.VISIBLE, drama.findViewById(R.id.sold_out).getVisibility());
        assertEquals(View.GONE, drama.findViewById(R.id.register1).getVisibility());
        assertEquals("80 CNY", text(drama, R.id.txt_price));

        View sportsDay = openDetails(new EventsDetailsHome(), "2");
        // For event 2 only the date is expected in the start field, compared after trimming
        // spaces; its price shows as Free.
        assertEquals("May 20, 2020", text(sportsDay, R.id.txt_start_date).trim());
        assertEquals("Free", text(sportsDay, R.id.txt_price));

        View scienceFair = openDetails(new EventsDetailsHome(), "3");
        // Event 3 has a full start date and time but an empty end field.
        assertEquals("Jun 01, 2099 09:00 AM", text(scienceFair, R.id.txt_start_date));
        assertEquals("", text(scienceFair, R.id.tv_end_date));

        // Event 8 shows only a time in the start field and no date. Both detail fragments are
        // expected to render it the same way.
        View workshop = openDetails(new EventsDetails(), "8");
        assertEquals("16:00 PM", text(workshop, R.id.txt_start_date));
        assertEquals("", text(workshop, R.id.tv_date));
        View workshopFromList = openDetails(new EventsDetailsHome(), "8");
        assertEquals("16:00 PM", text(workshopFromList, R.id.txt_start_date));
    }

    @Test
    public void eventsDetailsShowsTheEventTheHomeFeedOpens() {
        View run = openDetails(new EventsDetails(), "7");
        assertEquals("Charity Run", text(run, R.id.tv_title));
        assertEquals("2099/10/03", text(run, R.id.tv_date));
        assertEquals("Oct 03, 2099 08:00 AM", text(run, R.id.txt_start_date));
        assertEquals("Oct 03, 2099 11:00 AM", text(run, R.id.tv_end_date));
        assertEquals("City Park", text(run, R.id.txt_location));
        assertEquals("50 CNY", text(run, R.id.txt_price));
        // The available field shows 120 as bare digits, with no unit.
        assertEquals("120", text(run, R.id.available));
        assertEquals(View.VISIBLE, run.findViewById(R.id.register1).getVisibility());
    }

    @Test
    public void detailLikeShareAndRegister() {
        View run = openDetails(new EventsDetails(), "7");
        // The like control toggles. The first tap must take the server count to 1 with the label
        // matching it, and the second tap must take both back to 0.
        run.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> text(run, R.id.tv_likes).equals(String.valueOf(likes("7"))) && likes("7") == 1);
        run.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> likes("7") == 0 && text(run, R.id.tv_likes).equals("0"));

        int shared = shares("7");
        run.findViewById(R.id.ll_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // The share label is expected to show the server count plus one after the chooser has
        // started.
        Portal.await(() -> text(run, R.id.tv_share).equals(String.valueOf(shared + 1)));

        run.findViewById(R.id.register1).performClick();
        Intent register = shadowOf(main).getNextStartedActivity();
        assertEquals(PageLink.class.getName(), register.getComponent().getClassName());
        // Unlike the list flow, this checks only the link extra handed to PageLink, not what the
        // page loads.
        assertEquals("https://school.example/register/charity-run", register.getStringExtra("link"));

        // Event 6 has no share link. The tap shows a toast and starts nothing, which
        // getNextStartedActivity confirms by returning null.
        View bookWeek = openDetails(new EventsDetails(), "6");
        bookWeek.findViewById(R.id.ll_share).performClick();
        assertEquals("No link available", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void postedCommentIsListed() {
        openDetails(new EventsDetails(), "1").findViewById(R.id.ll_comment).performClick();
        // AllCommentEvent is built from the intent the comment button started, so it receives
        // whatever extras the detail screen put in.
        AllCommentEvent comments = Robolectric.buildActivity(AllCommentEvent.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = comments.findViewById(R.id.recycler);
        Portal.await(() -> list.getAdapter() != null);
        // The count is taken before posting, so the check does not depend on how many comments the
        // stub already holds.
        int before = list.getAdapter().getItemCount();

        ((EditText) comments.findViewById(R.id.chat_input_msg)).setText("Can parents bring guests?");
        comments.findViewById(R.id.chat_send_msg).performClick();
        Portal.await(() -> list.getAdapter().getItemCount() == before + 1);
        // The new comment is expected at index before, that is, appended after the existing rows.
        View posted = row(list, before);
        assertEquals("Wei  Zhang", text(posted, R.id.name));
        assertEquals("Can parents bring guests?", text(posted, R.id.desc));
    }

    @Test
    public void guestIsToldItCannotComment() {
        // Switches to the guest account after setUp's staff sign-in, and builds the comment
        // activity directly from an intent carrying event_id 1.
        Portal.signIn("guest@school.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCommentEvent.class).putExtra("event_id", "1");
        AllCommentEvent comments = Robolectric.buildActivity(AllCommentEvent.class, intent).setup().get();
        // For a guest the input bar rl_bottom is hidden. Tapping edt shows a toast, and rl_bottom1
        // is on screen.
        assertEquals(View.GONE, comments.findViewById(R.id.rl_bottom).getVisibility());
        comments.findViewById(R.id.edt).performClick();
        assertEquals("Guest users can only view this page.", ShadowToast.getTextOfLatestToast());
        assertTrue(comments.findViewById(R.id.rl_bottom1).isShown());
    }

    @Test
    public void commentsKeepTheirQuotesAndStayListedWhenTheirReloadFails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCommentEvent.class).putExtra("event_id", "1");
        AllCommentEvent comments = Robolectric.buildActivity(AllCommentEvent.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.recycler);
        Portal.await(() -> list.getAdapter() != null);
        int before = list.getAdapter().getItemCount();

        ((EditText) comments.findViewById(R.id.chat_input_msg)).setText("Is the \"blue\" hall open?");
        comments.findViewById(R.id.chat_send_msg).performClick();
        Portal.await(() -> list.getAdapter().getItemCount() == before + 1);
        assertEquals("Is the \"blue\" hall open?", text(row(list, before), R.id.desc));

        // With the comment list endpoint offline, the list must keep the before + 1 rows it
        // already had rather than being cleared. settle() runs inside the block, so the failed
        // reload happens while the endpoint is still down.
        Portal.offline("event_comments_list", () -> {
            ((EditText) comments.findViewById(R.id.chat_input_msg)).setText("See you there");
            comments.findViewById(R.id.chat_send_msg).performClick();
            Portal.settle();
        });
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void listPagesOnAfterAPageFailed() {
        RecyclerView list = openEventsTab();
        // Portal.scrollPastAFailedPage is given the list and the event_list_by_category endpoint.
        // Afterwards the same sixth row as in the plain paging test must still arrive, so one
        // failed page must not stop paging.
        Portal.scrollPastAFailedPage(list, "event_list_by_category");
        Portal.await(() -> list.getAdapter().getItemCount() == 6 && list.getAdapter().getItemViewType(5) == 0);
        assertEquals("Book Week", text(row(list, 5), R.id.tv_title));
    }

    @Test
    public void eventsDetailsShowsAPaidEventSoldOut() {
        // The same sold-out check as for EventsDetailsHome, run here against EventsDetails.
        View drama = openDetails(new EventsDetails(), "4");
        assertEquals(View.VISIBLE, drama.findViewById(R.id.sold_out).getVisibility());
        assertEquals(View.GONE, drama.findViewById(R.id.register1).getVisibility());
        assertEquals("80 CNY", text(drama, R.id.txt_price));
    }

    @Test
    public void detailsShowTheWholeDescriptionAndAnEventWithoutAStartTime() {
        JsonObject drama = Portal.server.find("events", "id", "4");
        JsonObject run = Portal.server.find("events", "id", "7");
        // The original description and start_time are saved first and written back in finally,
        // whether or not an assertion fails.
        String description = drama.get("description").getAsString();
        String start = run.get("start_time").getAsString();
        // The description mixes HTML, a percent sign and a hash. The WebView must receive it
        // unchanged through loadDataWithBaseURL.
        drama.addProperty("description", "<p>Fees rose 5% #budget</p>");
        // An empty start_time on event 7 must not keep either detail screen from showing its title
        // and price.
        run.addProperty("start_time", "");
        try {
            // Each pass uses a new fragment instance, and openDetails stacks each one on the back
            // stack.
            for (Fragment screen : new Fragment[]{new EventsDetails(), new EventsDetailsHome()}) {
                View details = openDetails(screen, "4");
                assertEquals("<p>Fees rose 5% #budget</p>", shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
            }
            for (Fragment screen : new Fragment[]{new EventsDetails(), new EventsDetailsHome()}) {
                View charity = openDetails(screen, "7");
                assertEquals("Charity Run", text(charity, R.id.tv_title));
                assertEquals("50 CNY", text(charity, R.id.txt_price));
            }
        } finally {
            drama.addProperty("description", description);
            run.addProperty("start_time", start);
        }
    }

    @Test
    public void detailsThatCannotBeHadHideTheLoadingPanel() {
        // Fragments are committed by hand here rather than through openDetails. Its wait for a
        // visible rel_main_top would not be met when no details arrive.
        Portal.offline("event_details", () -> {
            for (Fragment screen : new Fragment[]{new EventsDetails(), new EventsDetailsHome()}) {
                Bundle args = new Bundle();
                args.putString("event_id", "7");
                screen.setArguments(args);
                main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).addToBackStack(null).commit();
                Portal.settle();
                // requireView throws if the fragment has no view, so this line also checks that
                // the screen was created.
                assertEquals(View.GONE, screen.requireView().findViewById(R.id.loadingPanel).getVisibility());
            }
        });
    }

    @Test
    public void backOnTheEventsTabItsPagesAreTheOnesShown() {
        // Leaving for the news tab and coming back must reattach the category pages to the current
        // view_pager_new. It must also show the first page's five rows again, not a grown list.
        openEventsTab();
        Portal.settle();
        main.findViewById(R.id.tab_news).performClick();
        Portal.settle();
        RecyclerView list = openEventsTab();
        ViewPager pager = main.findViewById(R.id.view_pager_new);
        // assertSame checks that each EventOneFragment view's parent is this pager instance, not
        // one left over from the first visit.
        Portal.fragments(main).stream().filter(f -> f instanceof EventOneFragment).forEach(page -> assertSame(pager, page.requireView().getParent()));
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
