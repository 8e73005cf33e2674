/*
 * Robolectric tests of the publication screens: the PublicationFragment tab pager, its paged
 * lists, and PublicationDetails with its PDF pager, likes, shares and downloads. The PdfEngine
 * shadows let PdfRenderer open the downloaded files, so each asserted page count is the number of
 * page objects in the served PDF. Every test runs as the staff seed user. list() waits for the
 * pager's adapter and the tab's first rows, and openFirstPublication waits until the PDF pager has
 * been added. Tests that change a server row put the old value back in finally.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.openInContainer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.PublicationDetails;
import com.academy.keystone.fragment.PublicationFragment;
import com.academy.keystone.fragment.PublicationSingleFragment;
import com.academy.keystone.model.NewsModel;
import com.academy.keystone.util.Commons;
import com.academy.keystone.util.Preferences;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfEngine.class, PdfEngine.Page.class})
public class PublicationTest {

    @Before
    public void setUp() {
        // The staff user signs in before each test. likedByStaff checks for id "1" in a row's
        // liked_by.
        Portal.signIn("staff@school.example");
    }

    /** The list of the given tab, once its first page has landed. */
    private RecyclerView list(ContainerMain main, int tab) {
        ViewPager pager = main.findViewById(R.id.view_pager_publication);
        // The tabs come from a server reply, so the adapter is awaited until it holds more pages
        // than the index.
        Portal.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > tab);
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the tab's fragment from the pager's adapter to reach its list. Rows land later, so
        // the list is awaited until it has children.
        RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.recycler_news);
        Portal.await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition only finds rows that are laid out. Callers scroll to a
        // row and idle before reading it.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Taps the first row of the tab and builds the PublicationDetails it starts. */
    private PublicationDetails openFirstPublication(int tab) {
        ContainerMain main = openInContainer(new PublicationFragment());
        list(main, tab).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PublicationDetails details = Robolectric.buildActivity(PublicationDetails.class, intent).setup().get();
        RelativeLayout pdf = details.findViewById(R.id.rel_pdf);
        // The PDF pager is added to rel_pdf after the file downloads, as the second child. The
        // tests read it with getChildAt(1).
        Portal.await(() -> pdf.getChildCount() == 2);
        return details;
    }

    private static JsonObject publication(String id) {
        return Portal.server.find("publications", "id", id);
    }

    private static boolean likedByStaff(String id) {
        // liked_by holds ids as JSON strings, and contains compares JsonPrimitives. Only the
        // string "1" matches, not the number 1.
        return publication(id).getAsJsonArray("liked_by").contains(new JsonPrimitive("1"));
    }

    @Test
    public void publicationsShowOneTabPerGroup() {
        ContainerMain main = openInContainer(new PublicationFragment());
        TabLayout tabs = main.findViewById(R.id.tab_layout_publication);
        // The tabs come from the server's groups: two groups give two tabs.
        Portal.await(() -> tabs.getTabCount() == 2);

        assertEquals("Publications", ((TextView) main.findViewById(R.id.tool_title)).getText().toString());
        assertEquals("Newsletters", tabs.getTabAt(0).getText().toString());
        assertEquals("Yearbooks", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void listShowsRowsPagesByFiveAndTogglesTheRowLike() {
        RecyclerView list = list(openInContainer(new PublicationFragment()), 0);
        // The first page holds five rows.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Newsletter June", text(list, 0, R.id.title1));
        assertEquals("End of year concerts and sports day.", text(list, 0, R.id.title2).trim());
        assertEquals("2024/06/14", text(list, 0, R.id.title22));
        assertEquals(publication("1").get("total_share").getAsString(), text(list, 0, R.id.share_text));

        // The current state is recorded first so the test works whether or not the seed already
        // liked row 1. It then waits for the server to flip and for the row's count to equal
        // liked_by's new size.
        boolean liked = likedByStaff("1");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_like).performClick();
        Portal.await(() -> likedByStaff("1") != liked);
        Portal.await(() -> text(list, 0, R.id.txtlike).equals(String.valueOf(publication("1").getAsJsonArray("liked_by").size())));

        // Showing the last row asks for the next page. The count rising from 5 to 7 means that
        // page holds two rows, and position 5 is the first of them.
        list.scrollToPosition(4);
        Portal.await(() -> list.getAdapter().getItemCount() == 7);
        list.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Newsletter January", text(list, 5, R.id.title1));
    }

    @Test
    public void detailDownloadsThePdfAndShowsItsPages() throws Exception {
        PublicationDetails details = openFirstPublication(0);

        RemotePDFViewPager pager = (RemotePDFViewPager) ((RelativeLayout) details.findViewById(R.id.rel_pdf)).getChildAt(1);
        // Three pages is the PdfEngine count for publication_en.pdf. The cached copy in the app's
        // cache directory must match the served bytes exactly.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Newsletter June", ((TextView) details.findViewById(R.id.textView1)).getText().toString());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/files/publication_en.pdf")),
                Files.readAllBytes(new File(details.getCacheDir(), "publication_en.pdf").toPath()));
    }

    @Test
    public void chineseDetailShowsTheChineseTitleAndPdf() {
        // The language is stored before the screen opens, so the detail asks for the Chinese title
        // and a Chinese PDF with two pages.
        new Preferences(RuntimeEnvironment.getApplication()).setLanguage("zh");
        PublicationDetails details = openFirstPublication(0);

        RemotePDFViewPager pager = (RemotePDFViewPager) ((RelativeLayout) details.findViewById(R.id.rel_pdf)).getChildAt(1);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("六月通讯", ((TextView) details.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void detailLikeTogglesBothWaysAndShareCounts() {
        // Tab 1 holds publication 8. The test works from its current like state and count.
        PublicationDetails details = openFirstPublication(1);
        TextView likes = details.findViewById(R.id.title25);
        boolean liked = likedByStaff("8");
        int count = publication("8").getAsJsonArray("liked_by").size();

        details.findViewById(R.id.ll_like).performClick();
        // The expected count follows the starting state. For example, 4 likes not yet liked by
        // staff go to 5, and the second tap brings them back to 4.
        Portal.await(() -> likes.getText().toString().equals(String.valueOf(liked ? count - 1 : count + 1)));
        assertEquals(!liked, likedByStaff("8"));
        details.findViewById(R.id.ll_like).performClick();
        Portal.await(() -> likes.getText().toString().equals(String.valueOf(count)));
        assertEquals(liked, likedByStaff("8"));

        int shares = publication("8").get("total_share").getAsInt();
        details.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        // The share opens a chooser that wraps the real share intent in EXTRA_INTENT. Its text is
        // the file's URL under the server's files path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Portal.server.filesUrl() + "publication_en.pdf", share.getStringExtra(Intent.EXTRA_TEXT));
        TextView shareCount = details.findViewById(R.id.title29);
        // Both the screen and the server row must count the share once, going from shares to
        // shares + 1.
        Portal.await(() -> shareCount.getText().toString().equals(String.valueOf(shares + 1)));
        assertEquals(shares + 1, publication("8").get("total_share").getAsInt());
    }

    @Test
    public void downloadSavesThePdfAfterConfirming() throws Exception {
        PublicationDetails details = openFirstPublication(0);

        details.findViewById(R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Portal.await(() -> "Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The saved name is the file name with ".pdf" appended again, in the folder Commons gives.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/files/publication_en.pdf")),
                Files.readAllBytes(Paths.get(Commons.getFolderDirectoryForPdf(), "publication_en.pdf.pdf")));
    }

    @Test
    public void downloadThatFailsIsNotCalledSaved() {
        JsonObject row = publication("2");
        JsonElement file = row.get("file");
        // The row from find is the one the server answers with. Pointing its file at a name the
        // server lacks makes the download fail, and finally puts the old value back.
        row.addProperty("file", "missing.pdf");
        try {
            // The details screen is built straight from a "news_id" extra, so no list is involved.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicationDetails.class).putExtra("news_id", "2");
            PublicationDetails details = Robolectric.buildActivity(PublicationDetails.class, intent).setup().get();
            Portal.await(() -> ((TextView) details.findViewById(R.id.textView1)).getText().toString().equals("Newsletter May"));

            details.findViewById(R.id.img_download).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Captured right after confirming, this is the progress dialog. Its closing marks the
            // end of the failed download, after which no "Saved Successfully" toast may appear.
            Dialog progress = ShadowDialog.getLatestDialog();
            Portal.await(() -> !progress.isShowing());
            assertNotEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        } finally {
            row.add("file", file);
        }
    }

    @Test
    public void aRowWhoseDatetimeHasNoTimeShowsNoDate() {
        String datetime = publication("2").get("datetime").getAsString();
        // A date with no time part must leave the row's date view empty rather than fail. Row 2 is
        // the list's second row.
        publication("2").addProperty("datetime", "2024-05-17");
        try {
            RecyclerView list = list(openInContainer(new PublicationFragment()), 0);
            assertEquals("Newsletter May", text(list, 1, R.id.title1));
            assertEquals("", text(list, 1, R.id.title22));
        } finally {
            publication("2").addProperty("datetime", datetime);
        }
    }

    @Test
    public void aNextPageThatFailsLetsPagingGoOn() {
        RecyclerView list = list(openInContainer(new PublicationFragment()), 0);
        // While the category endpoint is offline, scrolling to the end asks for page two and gets
        // a failure. The idle and settle let that failed request finish inside the offline window.
        Portal.offline("publication_by_category", () -> {
            list.scrollToPosition(4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Portal.settle();
        });
        // Scrolling back up and down again must ask for page two once more. Seven rows then show
        // that paging recovered.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(4);
        Portal.await(() -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void leavingPublicationsTakesItsPagesAlong() {
        ContainerMain main = openInContainer(new PublicationFragment());
        list(main, 0);
        // After the back press, none of the tab pages may remain in the host's fragment manager.
        main.getSupportFragmentManager().popBackStackImmediate();

        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof PublicationSingleFragment);
        }
    }

    @Test
    public void aPageLeftBeforeItsListComesDoesNotStopTheApp() {
        NewsModel newsletters = new NewsModel();
        newsletters.setId("1");
        ContainerMain main = Robolectric.buildActivity(ContainerMain.class).setup().get();
        // The page is committed and popped at once, before its list reply can land. settle then
        // lets the reply arrive with the page gone, and the test passes if nothing throws.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, PublicationSingleFragment.newInstance(newsletters)).addToBackStack(null).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        main.getSupportFragmentManager().popBackStackImmediate();
        Portal.settle();

        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PublicationSingleFragment);
    }
}
