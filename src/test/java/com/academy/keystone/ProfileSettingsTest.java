/*
 * Robolectric tests of the profile, settings, language, push-switch, privacy-policy,
 * change-password and logout flows, driven through ContainerMain against the Portal server. Each
 * test signs a seed user in with Portal.signIn, builds the activity, taps views and idles the main
 * looper. It then checks the screen, the user row the server holds (read through
 * Portal.server.find) and the stored Preferences. Server replies arrive later than a plain idle
 * reaches, so every check that depends on a reply goes through Portal.await or Portal.settle.
 */
package com.academy.keystone;

import static com.academy.keystone.Portal.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.academy.keystone.activity.ChangePassword;
import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.LoginOptions;
import com.academy.keystone.activity.PrivacyPolicy;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import im.delight.android.webview.AdvancedWebView;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
    /**
     * The Robolectric application cast to GlobalClass. The tests read the signed-in user's fields
     * from it and pass it to Preferences.
     */
    private final GlobalClass globalClass = (GlobalClass) RuntimeEnvironment.getApplication();

    /**
     * signIn must run before the activity is built so ContainerMain starts with a stored user.
     * setup() takes the activity through create, start and resume.
     */
    private ActivityController<ContainerMain> openContainer(String email) {
        Portal.signIn(email);
        return Robolectric.buildActivity(ContainerMain.class).setup();
    }

    /**
     * The idle runs work the click posted to the main looper, such as fragment transactions.
     * Replies from the server are not covered and need Portal.await or Portal.settle.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The settings entry is tapped from the profile screen, where ll_setting is shown, as the
     * first test asserts. The profile must therefore open first.
     */
    private ContainerMain openSettings(String email) {
        ContainerMain main = openContainer(email).get();
        tap(main, R.id.img_profile);
        tap(main, R.id.ll_setting);
        // The profile's reply saves the user again, so it lands before anything the test does.
        Portal.settle();
        return main;
    }

    /**
     * Reads the row as the server holds it now, so it shows writes the app has just sent.
     */
    private static JsonObject user(String email) {
        return Portal.server.find("users", "user_email", email);
    }

    /**
     * Passes as soon as the most recent toast has the text. The toast follows a server reply, so a
     * single idle would read it too early.
     */
    private static void awaitToast(String text) {
        Portal.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileShowsTheStoredUserAndSavesAnEdit() throws Exception {
        // The guest's fields are filled from the portal's reply, so the email is awaited before
        // the names are read.
        ContainerMain main = openContainer("guest@school.example").get();
        tap(main, R.id.img_profile);
        Portal.await(() -> text(main, R.id.txt_email).equals("guest@school.example"));
        assertEquals("Sam", text(main, R.id.edt_fname));
        assertEquals("Guest", text(main, R.id.edt_lname));
        assertEquals("My Profile", text(main, R.id.tool_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_setting).getVisibility());

        ((EditText) main.findViewById(R.id.edt_fname)).setText("Sammy");
        ((EditText) main.findViewById(R.id.edt_phone)).setText("13900000004");
        // Tapping the picture starts a GET_CONTENT picker for a result. The test answers with a
        // temp copy of avatar.png so the upload can be compared byte for byte.
        tap(main, R.id.img_user);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = File.createTempFile("picked", ".png");
        picture.deleteOnExit();
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/portal/files/avatar.png"));
        Files.write(picture.toPath(), bytes);
        // Delivers the picker's result to the activity, carrying a file Uri to the copied image.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        tap(main, R.id.btn_save);

        awaitToast("Profile updated successfully");
        JsonObject user = user("guest@school.example");
        String image = user.get("profile_image").getAsString();
        assertEquals("Sammy", user.get("fname").getAsString());
        assertEquals("13900000004", user.get("phone").getAsString());
        // The server keys uploads by the stored image name, so the saved profile_image must point
        // at exactly the picked bytes.
        assertArrayEquals(bytes, Portal.server.uploads.get(image));
        // The stored image name reaches GlobalClass after a later reply, so it is awaited rather
        // than read at once.
        Portal.await(() -> image.equals(globalClass.getP_image()));
        assertEquals("Sammy", text(main, R.id.edt_fname));
        assertEquals("Sammy", new Preferences(globalClass).getStringVal("fname"));
    }

    /**
     * Leaving the profile for the News tab must restore the main title and hide the settings icon.
     * The Calendar tab then hides the toolbar altogether, leaving it zero height.
     */
    @Test
    public void aTabFromTheProfileLeavesNoneOfItsBarAndAHiddenBarTakesNoRoom() {
        ContainerMain main = openContainer("staff@school.example").get();
        View toolbar = main.findViewById(R.id.toolbar);
        tap(main, R.id.img_profile);
        tap(main, R.id.tab_news);
        Portal.settle();
        assertEquals("KEYSTONE", text(main, R.id.tool_title));
        assertFalse(main.findViewById(R.id.ll_setting).isShown());
        assertTrue(toolbar.getHeight() > 0);

        // The extra second of looper time lets the hidden toolbar's layout settle before its
        // height is read.
        tap(main, R.id.tab_calendar);
        Portal.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, toolbar.getHeight());
    }

    /**
     * The tab labels belong to ContainerMain itself, not to the settings screen. These checks
     * therefore show whether the language change reaches the host's own views as well as the open
     * screen.
     */
    @Test
    public void eachLanguageTapChangesWhatContainerMainShows() {
        ActivityController<ContainerMain> controller = openContainer("staff@school.example");
        tap(controller.get(), R.id.img_profile);
        tap(controller.get(), R.id.ll_setting);

        // Each language tap stores its code and relabels the views at once. The checks follow a
        // plain idle with no wait on the server.
        tap(controller.get(), R.id.tv_chinese);
        assertEquals("zh", new Preferences(globalClass).getLanguage());
        assertEquals("首页", text(controller.get(), R.id.tab_home));
        assertEquals("设置", text(controller.get(), R.id.tool_title));

        tap(controller.get(), R.id.tv_english);
        assertEquals("en", new Preferences(globalClass).getLanguage());
        assertEquals("Home", text(controller.get(), R.id.tab_home));
        assertEquals("Settings", text(controller.get(), R.id.tool_title));
    }

    /**
     * Each tap flips the server's "notification" field between "1" and "0" and the stored
     * push_notification flag. The first tap is expected to turn it on, so the staff seed starts
     * with notifications off.
     */
    @Test
    public void pushSwitchReachesTheServerBothWays() {
        ContainerMain main = openSettings("staff@school.example");
        tap(main, R.id.switch_notification);
        awaitToast("Push notifications are on");
        assertEquals("1", user("staff@school.example").get("notification").getAsString());
        assertTrue(new Preferences(globalClass).getBoolean("push_notification"));

        tap(main, R.id.switch_notification);
        awaitToast("Push notifications are off");
        assertEquals("0", user("staff@school.example").get("notification").getAsString());
        assertFalse(new Preferences(globalClass).getBoolean("push_notification"));

        // In any language but English the toast is the reply's Chinese message.
        globalClass.setAppLanguage("zh");
        // After the second tap turned notifications off, this third tap turns them on again. The
        // expected toast is therefore the Chinese "on" message.
        tap(main, R.id.switch_notification);
        awaitToast("推送通知已开启");
    }

    @Test
    public void privacyPolicyShowsItsPage() throws Exception {
        ContainerMain main = openSettings("staff@school.example");
        tap(main, R.id.rl_privacy_policy);
        // Robolectric only records started activities, so PrivacyPolicy is built from the recorded
        // intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        // The web view's last loaded URL shows which page was asked for. The asset read below
        // confirms that the page exists and has its heading.
        String url = shadowOf((android.webkit.WebView) policy.findViewById(R.id.description)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/privacy_policy.html", url);
        try (InputStream page = policy.getAssets().open("html/privacy_policy.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<h1>Privacy Policy</h1>"));
        }
    }

    /**
     * Fills all three fields and taps submit. Callers do their own waiting, since a server reply
     * may or may not follow.
     */
    private static void submit(ChangePassword screen, String current, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.edt_current_password)).setText(current);
        ((EditText) screen.findViewById(R.id.edt_new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.edt_confirm_password)).setText(confirm);
        tap(screen, R.id.btn_submit);
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPasswordAndTakesTheRightOne() {
        // The parent seed user is used here, so changing its password leaves the staff and guest
        // rows that other tests sign in with untouched.
        ContainerMain main = openSettings("parent@school.example");
        tap(main, R.id.rl_change_pass);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The "login" extra tells ChangePassword it was opened from settings.
        assertEquals("setting", intent.getStringExtra("login"));
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
        String current = user("parent@school.example").get("password").getAsString();

        // The wrong password is the stored one with "x" appended. The server must refuse it, keep
        // the old password and leave the screen open.
        submit(screen, current + "x", "fresh-pass", "fresh-pass");
        awaitToast("Current password is incorrect");
        assertEquals(current, user("parent@school.example").get("password").getAsString());
        assertFalse(screen.isFinishing());

        // The right password changes the stored one, and the screen finishes on success.
        submit(screen, current, "fresh-pass", "fresh-pass");
        awaitToast("Password changed successfully");
        assertEquals("fresh-pass", user("parent@school.example").get("password").getAsString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordTellsAnEmptyOrMismatchedFieldWithoutSending() {
        Portal.signIn("guest@school.example");
        // Built without extras, because these checks never depend on how the screen was opened.
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        // Each empty or mismatched case toasts at once after a plain idle, so no reply is
        // involved.
        submit(screen, "", "a", "a");
        assertEquals("Please enter your current password", ShadowToast.getTextOfLatestToast());
        submit(screen, "guest123", "", "");
        assertEquals("Please enter a new password", ShadowToast.getTextOfLatestToast());
        submit(screen, "guest123", "one", "two");
        assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());
        // After a second of looper time the last toast is still the mismatch message, so no
        // request went out and no reply toasted. The stored password stays "guest123".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("The new passwords do not match", ShadowToast.getTextOfLatestToast());
        assertEquals("guest123", user("guest@school.example").get("password").getAsString());
    }

    @Test
    public void logoutLandsOnLoginOptionsWithNoStoredUser() {
        ContainerMain main = openSettings("staff@school.example");
        // Logout loads a signout URL in the web view.
        tap(main, R.id.rl_logout);
        AdvancedWebView webView = main.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url.contains("signout"));
        // The shadow web view loads nothing, so the test calls onPageFinished itself. The 500 ms
        // idle then covers the delayed step that starts LoginOptions.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginOptions.class.getName(), intent.getComponent().getClassName());
        // The "finish" extra is set on the LoginOptions intent, the stored login is cleared and
        // GlobalClass has no user id left.
        assertTrue(intent.getBooleanExtra("finish", false));
        assertFalse(new Preferences(globalClass).isLogin());
        assertEquals(null, globalClass.getId());
    }

    @Test
    public void settingsLeftWhileLogoutWaitsStillLogOut() {
        ContainerMain main = openSettings("staff@school.example");
        tap(main, R.id.rl_logout);
        AdvancedWebView webView = main.findViewById(R.id.webView);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // Back is tapped after the page finished but before the delay ran out. Logout must still
        // complete once the settings screen is gone.
        tap(main, R.id.back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(LoginOptions.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new Preferences(globalClass).isLogin());
    }
}
