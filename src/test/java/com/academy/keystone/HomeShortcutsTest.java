/*
 * Robolectric tests open the home screen's shortcut screens against the stub server. These are air
 * quality, the contact form, useful links, weekly bulletins and the weekly menu, opened inside
 * ContainerMain via Portal.openInContainer or as their own activities. Test data is read or edited
 * in the server's JSON tables, mostly while synchronizing on Portal.server.db. Downloads are
 * checked by confirming the dialog and comparing the saved file's length with the served file
 * under stubs/portal/files. PdfEngine and PdfEngine.Page are installed as Robolectric shadows for
 * the PDF viewers.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.openInContainer;
import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.WeeklyBulletinActivity;
import com.academy.keystone.activity.WeeklyMenu;
import com.academy.keystone.fragment.AqiFragmentNew;
import com.academy.keystone.fragment.ContactFragment;
import com.academy.keystone.fragment.UsefulLink;
import com.academy.keystone.fragment.WeeklyBulletin;
import com.academy.keystone.util.Commons;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Registers PdfEngine and its Page class as shadows for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PdfEngine.class, PdfEngine.Page.class})
public class HomeShortcutsTest {
    private static JsonArray table(String name) {
        synchronized (Portal.server.db) {
            // Returns a deep copy taken while holding the db lock, so counts and rows read from it
            // stay fixed even if the table changes afterwards.
            return Portal.server.table(name).deepCopy();
        }
    }

    // Appends a reading for the station the air-quality screen's feed uses.
    private static void addReading(int pm25, int pm10) {
        JsonObject reading = new JsonObject();
        reading.addProperty("station", "beijing/shunyixincheng");
        reading.addProperty("pm25", pm25);
        reading.addProperty("pm10", pm10);
        // The time field feeds the day line and the update time asserted by the caller.
        reading.addProperty("time", "2024-03-05 14:00:00");
        synchronized (Portal.server.db) {
            // The id is taken and the row added inside one synchronized block, so no other code
            // locking db can run between the two steps.
            reading.addProperty("id", Portal.server.nextId("aqi_readings"));
            Portal.server.table("aqi_readings").add(reading);
        }
    }

    @Test
    public void aqiReadingInTwoBandsShowsItsColourAndAdvice() {
        // PM2.5 42 and PM10 30. In both readings of this test, the rate shown equals the larger of
        // the two values, and here 42 is shown as Good in green.
        addReading(42, 30);
        ContainerMain main = openInContainer(new AqiFragmentNew());
        TextView concern = main.findViewById(R.id.tv_rate2);
        Portal.await(() -> concern.getText().length() > 0);
        assertEquals("42", text(main, R.id.tv_rate_value));
        assertEquals("Good", concern.getText().toString());
        assertEquals(ContextCompat.getColor(main, R.color.green_aqi), ((TextView) main.findViewById(R.id.pm_25_value)).getCurrentTextColor());
        assertEquals("Tuesday, Mar 5", text(main, R.id.txt_day_date));
        assertEquals("Updated on 14:00", text(main, R.id.txt_update_time));

        // The second reading is added after the screen has loaded. Tapping rel_circle makes the
        // screen request again, and the test waits for the Unhealthy text.
        addReading(120, 180);
        main.findViewById(R.id.rel_circle).performClick();
        Portal.await(() -> concern.getText().toString().equals("Unhealthy"));
        assertEquals("180", text(main, R.id.tv_rate_value));
        assertEquals("120", text(main, R.id.pm_25_value));
        // With PM10 at 180, that value takes the red colour and the screen shows the matching
        // advice text.
        assertEquals(ContextCompat.getColor(main, R.color.red_aqi), ((TextView) main.findViewById(R.id.pm_10_value)).getCurrentTextColor());
        assertEquals("Outdoor sports move indoors; air purifiers on in all classrooms.", text(main, R.id.tv_description));
    }

    @Test
    public void contactMessageReachesTheServerAndAnEmptyFieldSendsNothing() {
        JsonObject settings = Portal.server.db.getAsJsonObject("settings");
        Bundle args = new Bundle();
        // The fragment's arguments are built from the server's settings row. w_chat joins the
        // files URL with the stored wechat file name.
        args.putString("main_email_to", settings.get("email_to").getAsString());
        args.putString("phone", settings.get("contact_no").getAsString());
        args.putString("address1", settings.get("address1").getAsString());
        args.putString("address2", settings.get("address2").getAsString());
        args.putString("linkedin", settings.get("linkedIn_link").getAsString());
        args.putString("main_insta", settings.get("instagram_link").getAsString());
        args.putString("w_chat", Portal.server.filesUrl() + settings.get("wechat").getAsString());
        args.putString("city", settings.get("city").getAsString());
        args.putString("state", settings.get("state").getAsString());
        args.putString("country", settings.get("country").getAsString());
        ContactFragment contact = new ContactFragment();
        contact.setArguments(args);
        ContainerMain main = openInContainer(contact);
        assertEquals("1 Academy Road, Shunyi District, Beijing, Beijing, China", text(main, R.id.txt_address));
        assertEquals("@school.example", text(main, R.id.txt_insta));
        // The message count comes from a copy taken before sending, so the later check is relative
        // to it.
        int before = table("contact_messages").size();

        ((EditText) main.findViewById(R.id.edt_name)).setText("Mei Wong");
        ((EditText) main.findViewById(R.id.edit_email)).setText("mei@family.example");
        // Name and email are filled but the message is empty, so the send is refused with a toast.
        main.findViewById(R.id.rl_login).performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.edit_message)).setText("When does term start?");
        main.findViewById(R.id.rl_login).performClick();
        // The test waits for the success toast before reading the table, so the row is expected to
        // be stored by then.
        Portal.await(() -> "Thank you, we will get back to you soon.".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray messages = table("contact_messages");
        assertEquals(before + 1, messages.size());
        JsonObject sent = messages.get(before).getAsJsonObject();
        assertEquals("Mei Wong", sent.get("name").getAsString());
        // No phone was entered, so the stored phone is expected to be an empty string.
        assertEquals("", sent.get("phone").getAsString());
        assertEquals("When does term start?", sent.get("message").getAsString());
        // A successful send is expected to clear the form.
        assertEquals("", text(main, R.id.edt_name));
    }

    @Test
    public void usefulLinksAreListedAndATapOpensItsUrl() {
        ContainerMain main = openInContainer(new UsefulLink());
        RecyclerView list = main.findViewById(R.id.recycler_usefullink);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the test waits
        // for both children before reading them.
        Portal.await(() -> list.getChildCount() == 2);
        RecyclerView.ViewHolder library = list.findViewHolderForAdapterPosition(0);
        assertEquals("Library", ((TextView) library.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Catalogue and e-books", ((TextView) library.itemView.findViewById(R.id.tv_desc)).getText().toString());

        library.itemView.performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://library.school.example/", browse.getDataString());

        // The second link has no usable URL, so its tap must yield a toast instead of an intent.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("No url found", ShadowToast.getTextOfLatestToast());
    }

    /** Confirms the download dialog and waits until the file is saved whole. */
    private static void confirmDownload(File saved, String served) {
        // Any earlier copy is deleted first, so a length match can come only from this download.
        saved.delete();
        // Earlier toasts are cleared, so the success text must come from this confirm.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The expected size is the served file's length on disk, so a partly written file does not
        // match.
        long size = new File("stubs/portal/files", served).length();
        Portal.await(() -> saved.length() == size && "Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBulletinOfTheParentsGroupOpensAndDownloads() {
        // The parent account sees one bulletin row.
        Portal.signIn("parent@school.example");
        ContainerMain main = openInContainer(new WeeklyBulletin());
        RecyclerView list = main.findViewById(R.id.recycler_usefullink);
        Portal.await(() -> list.getChildCount() == 1);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Week 10 Bulletin", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The target path is the app's PDF folder joined with the served file name.
        File saved = new File(Commons.getFolderDirectoryForPdf(), "bulletin-week10.pdf");
        row.findViewById(R.id.download).performClick();
        confirmDownload(saved, "bulletin-week10.pdf");

        // Tapping the row itself starts the viewer, with the full file URL in the link extra.
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Portal.server.filesUrl() + "bulletin-week10.pdf", open.getStringExtra("link"));
        WeeklyBulletinActivity viewer = Robolectric.buildActivity(WeeklyBulletinActivity.class, open).setup().get();
        ViewGroup pdf = viewer.findViewById(R.id.rel_pdf);
        // The viewer adds one child to rel_pdf, whose ViewPager is expected to hold one page.
        Portal.await(() -> pdf.getChildCount() == 1);
        assertEquals(1, ((ViewPager) pdf.getChildAt(0)).getAdapter().getCount());
        viewer.findViewById(R.id.img_download).performClick();
        // Downloading again from the viewer writes the same file, which confirmDownload deletes
        // first.
        confirmDownload(saved, "bulletin-week10.pdf");
    }

    @Test
    public void theWeeklyMenuShowsTheFileAtItsLink() {
        // The menu link joins the files URL with the settings' weeklymenu file name, and is passed
        // under week_link.
        String link = Portal.server.filesUrl() + Portal.server.db.getAsJsonObject("settings").get("weeklymenu").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyMenu.class).putExtra("week_link", link);
        WeeklyMenu menu = Robolectric.buildActivity(WeeklyMenu.class, intent).setup().get();
        ViewGroup pdf = menu.findViewById(R.id.rel_pdf);
        Portal.await(() -> pdf.getChildCount() == 1);
        assertEquals(1, ((ViewPager) pdf.getChildAt(0)).getAdapter().getCount());
        assertEquals("Weekly Menu", ((TextView) menu.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aBulletinThatCannotBeSavedIsNotCalledSaved() {
        // The link points at missing.pdf, and the test downloads it from the viewer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeeklyBulletinActivity.class)
                .putExtra("link", Portal.server.filesUrl() + "missing.pdf").putExtra("name", "missing.pdf");
        WeeklyBulletinActivity viewer = Robolectric.buildActivity(WeeklyBulletinActivity.class, intent).setup().get();
        viewer.findViewById(R.id.img_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The latest dialog right after the confirm is taken as the progress dialog, and the test
        // waits for it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        Portal.await(() -> !progress.isShowing());
        // Only the absence of the success toast is asserted, not any particular error text.
        assertNotEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsefulLinkThatNoInstalledAppOpensShowsNoUrlFound() {
        ContainerMain main = openInContainer(new UsefulLink());
        RecyclerView list = main.findViewById(R.id.recycler_usefullink);
        Portal.await(() -> list.getChildCount() == 2);
        // A device without an app for the link (Robolectric has no browser installed).
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("No url found", ShadowToast.getTextOfLatestToast());
    }

    /** The rows the list holds once the screen's requests have settled; 0 if it got no adapter. */
    private static int rows(ContainerMain main) {
        Portal.settle();
        RecyclerView list = main.findViewById(R.id.recycler_usefullink);
        // Returning 0 when there is no adapter turns a screen that failed to list into a wrong
        // count instead of a NullPointerException.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void aLinkOrBulletinWhoseDateDoesNotParseIsListedAll() {
        Portal.signIn("parent@school.example");
        JsonObject link = Portal.server.find("usefull_links", "id", "1");
        JsonObject bulletin = Portal.server.find("weekly_bulletins", "id", "1");
        String linkDate = link.get("datetime").getAsString();
        String bulletinDate = bulletin.get("datetime").getAsString();
        try {
            // The datetime of one link and one bulletin is blanked under the db lock. Both lists
            // must still show every row, two links and one bulletin, so an unparsable date must
            // not drop a row.
            synchronized (Portal.server.db) {
                link.addProperty("datetime", "");
                bulletin.addProperty("datetime", "");
            }
            assertEquals(2, rows(openInContainer(new UsefulLink())));
            assertEquals(1, rows(openInContainer(new WeeklyBulletin())));
        } finally {
            // The original dates are written back under the lock whether or not the assertions
            // pass.
            synchronized (Portal.server.db) {
                link.addProperty("datetime", linkDate);
                bulletin.addProperty("datetime", bulletinDate);
            }
        }
    }

    @Test
    public void aFailedLinksBulletinOrAirQualityRequestTakesDownItsLoadingPanelAndSpinner() {
        Portal.signIn("parent@school.example");
        // Each block takes one endpoint offline while its screen loads. After settling, the
        // loading panel must be gone.
        Portal.offline("usefull_links", () -> {
            ContainerMain main = openInContainer(new UsefulLink());
            Portal.settle();
            assertEquals(View.GONE, main.findViewById(R.id.loadingPanel).getVisibility());
        });
        Portal.offline("weekly_bulletins", () -> {
            ContainerMain main = openInContainer(new WeeklyBulletin());
            Portal.settle();
            assertEquals(View.GONE, main.findViewById(R.id.loadingPanel).getVisibility());
        });
        Portal.offline("feed/beijing/shunyixincheng/", () -> {
            ContainerMain main = openInContainer(new AqiFragmentNew());
            Portal.settle();
            assertEquals(View.GONE, main.findViewById(R.id.loadingPanel).getVisibility());
            // For air quality, a refresh tap while still offline must also end with the swipe
            // spinner stopped.
            main.findViewById(R.id.rel_circle).performClick();
            Portal.settle();
            assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing());
        });
    }

    @Test
    public void aBulletinShowsTheQuotesInItsTitleAndOneThatCannotBeSavedIsNotCalledSaved() {
        JsonObject bulletin = Portal.server.find("weekly_bulletins", "id", "1");
        // Title and file are kept as JsonElements and put back with add in finally.
        JsonElement title = bulletin.get("title");
        JsonElement file = bulletin.get("file");
        // The quoted title must appear unchanged in the row, and pointing file at missing.pdf
        // makes the download fail.
        bulletin.addProperty("title", "Week 10 \"Spring\" Bulletin");
        bulletin.addProperty("file", "missing.pdf");
        try {
            // Sign-in and loading happen after the edits, so the list shows the edited row.
            Portal.signIn("parent@school.example");
            RecyclerView list = openInContainer(new WeeklyBulletin()).findViewById(R.id.recycler_usefullink);
            Portal.await(() -> list.getChildCount() == 1);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals("Week 10 \"Spring\" Bulletin", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
            row.findViewById(R.id.download).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The latest dialog after the confirm is taken as the download's progress dialog, and
            // the test waits for it to close before checking the toast.
            Dialog progress = ShadowDialog.getLatestDialog();
            Portal.await(() -> !progress.isShowing());
            assertNotEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        } finally {
            bulletin.add("title", title);
            bulletin.add("file", file);
        }
    }
}
