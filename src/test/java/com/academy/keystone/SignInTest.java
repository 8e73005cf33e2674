/*
 * Robolectric tests for the start-up route and the web sign-in. Splash sends the user to
 * LoginOptions or ContainerMain depending on whether a user is stored. LoginOptions passes "who"
 * to SocialLogin, which loads the sign-in page. signInThroughPage fills SignInPage.fields, which
 * the SignInPage shadow returns to the app's JavaScript field reads. It then fires onPageFinished
 * and runs the main looper. A sign-in the server accepts stores the user on the server, in
 * GlobalClass and in Preferences; a refused one only shows a toast.
 */
package com.academy.keystone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.activity.LoginOptions;
import com.academy.keystone.activity.SocialLogin;
import com.academy.keystone.activity.Splash;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import im.delight.android.webview.AdvancedWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignInPage.class)
public class SignInTest {
    /**
     * Read after sign-in to check whether the login flag was stored.
     */
    private final Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // fields is static and outlives a single test, so old values are cleared before each one.
        SignInPage.fields.clear();
    }

    private Intent startFromSplash() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Waits until Splash has started something, then takes that intent.
        Portal.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startWithoutStoredUserOpensLoginOptions() {
        assertEquals(LoginOptions.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void startWithStoredUserOpensContainerMain() {
        // Storing a user first sends Splash to ContainerMain instead of LoginOptions.
        Portal.signIn("staff@school.example");
        assertEquals(ContainerMain.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void eachLoginChoiceOpensSocialLoginWithItsTitle() {
        LoginOptions options = Robolectric.buildActivity(LoginOptions.class).setup().get();
        options.findViewById(R.id.btn_staff).performClick();
        Intent staff = shadowOf(options).getNextStartedActivity();
        assertEquals("staff", staff.getStringExtra("who"));
        assertEquals("Staff Login", titleOf(staff));

        options.findViewById(R.id.btn_student).performClick();
        Intent student = shadowOf(options).getNextStartedActivity();
        assertEquals("student", student.getStringExtra("who"));
        assertEquals("Student Login", titleOf(student));
    }

    private String titleOf(Intent intent) {
        // Opens SocialLogin with the chosen intent, so the title comes from its "who" extra.
        SocialLogin login = Robolectric.buildActivity(SocialLogin.class, intent).setup().get();
        return ((TextView) login.findViewById(R.id.title)).getText().toString();
    }

    private SocialLogin signInThroughPage(String email, String role) {
        SignInPage.fields.put("email", email);
        SignInPage.fields.put("role_name", role);
        SignInPage.fields.put("fname", "Mei");
        SignInPage.fields.put("lname", "Wong");
        // "who" is always "staff" here; the role comes from the page's role_name field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SocialLogin.class).putExtra("who", "staff");
        ActivityController<SocialLogin> controller = Robolectric.buildActivity(SocialLogin.class, intent).setup();
        SocialLogin login = controller.get();
        AdvancedWebView webView = login.findViewById(R.id.webview);
        assertEquals("https://login.example/sso/", shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished
        // itself.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://login.example/sso/");
        // Advancing the looper by four seconds runs delayed tasks posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return login;
    }

    @Test
    public void signInStoresTheUserAndOpensContainerMain() {
        SocialLogin login = signInThroughPage("new.teacher@school.example", "Staff");
        Portal.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(ContainerMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(Portal.server.find("users", "user_email", "new.teacher@school.example"));
        GlobalClass globalClass = (GlobalClass) RuntimeEnvironment.getApplication();
        assertEquals("Mei", globalClass.getFname());
        // The "Staff" role is stored as role id "1".
        assertEquals("1", globalClass.getRole_ids());
        assertTrue(preferences.isLogin());
    }

    @Test
    public void refusedSignInToastsAndStays() {
        SocialLogin login = signInThroughPage("visitor@elsewhere.example", "Visitor");
        Portal.await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("You are not allowed to sign in here.", ShadowToast.getTextOfLatestToast());
        // A refused sign-in starts no activity and leaves the login flag unset.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertTrue(!preferences.isLogin());
    }
}
