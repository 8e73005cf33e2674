package com.academy.keystone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * The stand-in portal for the tests: started once per test JVM on a free port, with the app's
 * AppConfig pointed at it (and at its AQI feed) before the app's classes load.
 */
public final class Portal {
    public static final PortalServer server = start();

    private static PortalServer start() {
        try {
            PortalServer portal = new PortalServer(0);
            System.setProperty("keystone.portal", portal.apiUrl());
            System.setProperty("keystone.aqi", portal.apiUrl() + "feed/beijing/shunyixincheng/");
            return portal;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds (replies land there), for 15 s at most. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until each request the app has sent is answered and handled. */
    public static void settle() {
        TestGlobalClass app = (TestGlobalClass) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> app.open.get() == 0);
    }

    /** Stores a seed user as signed in, as SocialLogin does after the portal accepts them. */
    public static void signIn(String email) {
        JsonObject user = server.find("users", "user_email", email);
        GlobalClass globalClass = (GlobalClass) RuntimeEnvironment.getApplication();
        globalClass.setId(user.get("id").getAsString());
        globalClass.setEmail(email);
        globalClass.setFname(user.get("fname").getAsString());
        globalClass.setLname(user.get("lname").getAsString());
        globalClass.setRole_ids(user.get("role_ids").getAsString());
        globalClass.setGroup_ids(user.get("group_ids").getAsString());
        globalClass.setP_image(user.get("profile_image").getAsString());
        globalClass.setProfil_pic(server.filesUrl() + user.get("profile_image").getAsString());
        new Preferences(globalClass).savePrefrence();
    }
}
