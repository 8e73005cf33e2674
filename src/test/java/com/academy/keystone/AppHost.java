/*
 * Follows the app's start-up chain as the system would. It launches the launcher intent, then
 * keeps building whichever activity the current one asked to start, until one starts nothing
 * within five seconds. The last activity's window is then walked for visible text and drawn into a
 * bitmap, which is written out as a PNG.
 */
package com.academy.keystone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's app start, not a test: starts the launcher activity of the manifest against the
 * stand-in portal, builds each activity the app starts, as Android would, then prints the screen
 * it rests on and saves it as target/app-start.png. Run: mvn test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        System.out.println("Portal stand-in: " + Portal.server.apiUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // Robolectric does not start activities by itself, so each requested screen is built
            // here from its intent's class name.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            Activity current = activity;
            long end = System.currentTimeMillis() + 5000;
            // Waits up to 5 s for the activity to request the next screen. The peek leaves that
            // request in place for the get below, which consumes it and returns null when none
            // came, and that null ends the loop.
            Portal.await(() -> shadowOf(current).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
            intent = shadowOf(current).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized from the decor view, which setup() has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/app-start.png");
    }

    private static void printTexts(View view) {
        // Hidden views and their whole subtrees are skipped, so only text a person would see is
        // printed.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
