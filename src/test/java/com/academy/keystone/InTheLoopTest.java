/*
 * Robolectric tests that drive the In the loop screen inside ContainerMain against the in-process
 * Portal server. They cover the list's five-per-page paging, the row like toggle, a post's details
 * with its PDF, like, share and download, and how paging reacts to a failed or empty page. Each
 * test signs in as a staff account, opens the fragment through open(), then checks the views
 * against the server's tables. Server state a test changes is restored, either by toggling it back
 * or in a finally block. PdfEngine and its Page are installed as shadows so the PDF pager can
 * render under Robolectric.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.openInContainer;
import static com.academy.keystone.Portal.row;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.InTheLoopDetails;
import com.academy.keystone.fragment.InTheLoop;
import com.academy.keystone.util.Commons;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfEngine.class, PdfEngine.Page.class})
public class InTheLoopTest {

    @Before
    public void setUp() {
        // Sign-in runs before every test, so each screen opened afterwards loads its data from the
        // server as this account.
        Portal.signIn("staff@school.example");
    }

    /** ContainerMain with In the loop opened as the home grid opens it, once its first page has come. */
    private ContainerMain open() {
        // The fragment is hosted in a ContainerMain, as the home grid hosts it, so the container's
        // toolbar and fragment manager are in place.
        ContainerMain main = openInContainer(new InTheLoop());
        // Without this wait a test could read a list that has no adapter yet, and
        // getAdapter().getItemCount() would throw a NullPointerException.
        Portal.await(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_loop);
            return list != null && list.getAdapter() != null;
        });
        return main;
    }

    // Reads the like count from the server's like table, keyed by in_the_loop_id, so tests compare
    // the row text with the server's number rather than a fixed literal.
    private static int likes(String postId) {
        return Portal.server.likes("in_the_loop_likes", "in_the_loop_id", postId);
    }

    @Test
    public void listShowsPostsPagesByFiveAndTogglesTheRowLike() {
        RecyclerView list = open().findViewById(R.id.recycler_loop);
        // The first page holds exactly five posts.
        assertEquals(5, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Term newsletter", text(first, R.id.title1));
        assertEquals("2024/03/20", text(first, R.id.tv_date));
        // Row 0 is post "1", so its like label must match that post's count on the server.
        assertEquals(String.valueOf(likes("1")), text(first, R.id.txtlike));

        // The count is taken from the server before tapping, so the two taps can be checked
        // relative to it: if before is 4, the label goes to 5 and then back to 4.
        int before = likes("3");
        // Row 2 holds post "3", which is why likes("3") is the count being toggled.
        row(list, 2).findViewById(R.id.img_like).performClick();
        Portal.await(() -> text(row(list, 2), R.id.txtlike).equals(String.valueOf(before + 1)));
        row(list, 2).findViewById(R.id.img_like).performClick();
        Portal.await(() -> text(row(list, 2), R.id.txtlike).equals(String.valueOf(before)));
        // After liking and unliking, the server count must be back to its starting value, so the
        // test leaves no extra like behind.
        assertEquals(before, likes("3"));

        // Scrolling far past the end reaches the last row, which makes the list ask for the second
        // page.
        list.scrollBy(0, 100000);
        // The count reaching 6 is not enough on its own; the row's title view must also be bound
        // before its text is read.
        Portal.await(() -> list.getAdapter().getItemCount() == 6 && row(list, 5).findViewById(R.id.title1) != null);
        assertEquals("Open day", text(row(list, 5), R.id.title1));
    }

    @Test
    public void postWithoutAFileToastsAndOpensNothing() {
        ContainerMain main = open();
        // Row 1 is a post with no file, so tapping it must only show a toast.
        row(main.findViewById(R.id.recycler_loop), 1).performClick();
        assertEquals("File link not exist", ShadowToast.getTextOfLatestToast());
        // No activity may be started for a post without a file.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void detailShowsThePdfLikesSharesAndDownloads() throws Exception {
        ContainerMain main = open();
        row(main.findViewById(R.id.recycler_loop), 0).performClick();
        // performClick only records the started intent under Robolectric, so the details activity
        // is built and set up from that intent to actually run it.
        InTheLoopDetails details = Robolectric.buildActivity(InTheLoopDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RelativeLayout pdf = details.findViewById(R.id.rel_pdf);
        // The PDF pager is added as the second child of rel_pdf once the file has loaded, so a
        // child count of 2 marks it as ready.
        Portal.await(() -> pdf.getChildCount() == 2);
        assertEquals(1, ((RemotePDFViewPager) pdf.getChildAt(1)).getAdapter().getCount());
        assertEquals("Term newsletter", text(details, R.id.textView1));
        // trim() drops whitespace around the description, so only the text itself is compared.
        assertEquals("The spring term newsletter is out.", text(details, R.id.txt_desc).trim());

        int before = likes("1");
        details.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> text(details, R.id.title25).equals(String.valueOf(before + 1)));
        assertEquals(before + 1, likes("1"));

        // The share total is read before the tap so the label can be checked against it plus one.
        int shares = Portal.server.find("in_the_loop", "id", "1").get("total_share").getAsInt();
        details.findViewById(R.id.ll_share).performClick();
        // Share starts a chooser; the SEND intent it wraps sits in EXTRA_INTENT and carries the
        // file's URL under the server's files path.
        Intent send = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Portal.server.filesUrl() + "loop_newsletter.pdf", send.getStringExtra(Intent.EXTRA_TEXT));
        Portal.await(() -> text(details, R.id.title29).equals(String.valueOf(shares + 1)));

        // Download first asks for confirmation; the positive button starts the save.
        details.findViewById(R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast marks the end of the save, so the bytes are compared only after it
        // appears.
        Portal.await(() -> "Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The saved copy is named after the post title plus .pdf and must match the stub file byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/files/loop_newsletter.pdf")),
                Files.readAllBytes(Paths.get(Commons.getFolderDirectoryForPdf(), "Term newsletter.pdf")));
    }

    @Test
    public void aFirstPageThatFailsHidesTheLoadingPanel() {
        // offline makes the list endpoint fail for the length of the block, so the very first page
        // request fails.
        Portal.offline("in_the_loop_list", () -> {
            InTheLoop loop = new InTheLoop();
            openInContainer(loop);
            // Settling lets the failed request's callback run before the panel's visibility is
            // read; the panel must end up GONE rather than stay shown.
            Portal.settle();
            assertEquals(View.GONE, loop.requireView().findViewById(R.id.loadingPanel).getVisibility());
        });
    }

    @Test
    public void pagingGoesOnAfterAPageFailed() {
        RecyclerView list = open().findViewById(R.id.recycler_loop);
        // The helper makes one page request fail while scrolling; after it, the next scroll must
        // still load the second page.
        Portal.scrollPastAFailedPage(list, "in_the_loop_list");
        Portal.await(() -> list.getAdapter().getItemCount() == 6 && row(list, 5).findViewById(R.id.title1) != null);
        assertEquals("Open day", text(row(list, 5), R.id.title1));
    }

    @Test
    @Config(qualifiers = "w360dp-h4000dp")
    public void pagingStopsAfterAPageWithNothingMore() {
        // Removing post 6 leaves the second page empty; the post is put back in finally.
        JsonObject openDay = Portal.server.find("in_the_loop", "id", "6");
        Portal.server.table("in_the_loop").remove(openDay);
        AtomicInteger asked = new AtomicInteger();
        // on() returns the endpoint it replaces. The one-element array lets the lambda reach that
        // returned endpoint, which is only assigned after the lambda has been created.
        PortalServer.Endpoint[] served = new PortalServer.Endpoint[1];
        served[0] = Portal.server.on("in_the_loop_list", request -> {
            // Each call to the list endpoint is counted, then handed to the previous endpoint so
            // the answers stay the same.
            asked.incrementAndGet();
            return served[0].handle(request);
        });
        try {
            // The five posts fit on the screen, so the list asks for the next page at once, and
            // that page is empty.
            RecyclerView list = open().findViewById(R.id.recycler_loop);
            // Two calls are the first page and the empty second page.
            Portal.await(() -> asked.get() >= 2);
            // A further four seconds of real time gives any extra page request the chance to
            // arrive.
            long later = System.currentTimeMillis() + 4000;
            Portal.await(() -> System.currentTimeMillis() > later);
            Portal.settle();
            // Exactly two calls shows that the empty page stopped the paging, and the list still
            // holds only the first five posts.
            assertEquals(2, asked.get());
            assertEquals(5, list.getAdapter().getItemCount());
        } finally {
            // The previous endpoint and the removed post are restored, so later tests see the
            // server unchanged.
            Portal.server.on("in_the_loop_list", served[0]);
            Portal.server.table("in_the_loop").add(openDay);
        }
    }
}
