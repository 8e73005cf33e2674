package com.academy.keystone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.academy.keystone.activity.ContainerMain;
import com.academy.keystone.util.GlobalClass;
import com.academy.keystone.util.Preferences;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * The stand-in portal for the tests: started once per test JVM on a free port, with the app's
 * AppConfig pointed at it (and at its AQI feed) before the app's classes load. Also the helpers
 * the test classes share to reach the app's screens.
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

    /** Runs the steps with the endpoint's requests failing as on a lost connection, then restores it. */
    public static void offline(String path, Runnable steps) {
        PortalServer.Endpoint endpoint = server.on(path, request -> {
            throw new IllegalStateException("connection lost");
        });
        try {
            steps.run();
        } finally {
            server.on(path, endpoint);
        }
    }

    /**
     * Scrolls a paged list of five rows to its end while its next page fails, then up and down
     * again, so that the list asks for that page once more.
     */
    public static void scrollPastAFailedPage(RecyclerView list, String path) {
        offline(path, () -> {
            list.scrollBy(0, 100000);
            await(() -> list.getAdapter().getItemCount() == 6);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        });
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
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

    /** ContainerMain with the screen opened in it as the home grid opens it. */
    public static ContainerMain openInContainer(Fragment screen) {
        ContainerMain main = Robolectric.buildActivity(ContainerMain.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, screen).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screens the activity holds and the pages each of them holds. */
    public static List<Fragment> fragments(FragmentActivity host) {
        List<Fragment> fragments = new ArrayList<>();
        for (Fragment screen : host.getSupportFragmentManager().getFragments()) {
            fragments.add(screen);
            fragments.addAll(screen.getChildFragmentManager().getFragments());
        }
        return fragments;
    }

    /** The activity the screen started last, checked to be of the given type. */
    public static <T extends Activity> Intent started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The row at the position, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }
}
