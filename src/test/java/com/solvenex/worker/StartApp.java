/*
 * Starts the app from the launcher intent that the package manager returns. It keeps building,
 * with setup, each activity that the current screen starts, and stops once three seconds pass with
 * no new start. The loop runs on real time, with a main-looper idle and a 50 ms sleep on each
 * pass. It then walks the final screen's view tree for visible text and draws its decor view into
 * a PNG.
 */
package com.solvenex.worker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's launcher activity against the backend
 * replacement, follows the activities it starts as Android would, and reports where it ends.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent names the activity only by class name, so the class is loaded by that
        // name and built with the intent.
        Activity current = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        long quiet = System.currentTimeMillis();
        // quiet is reset on each new activity, so the loop ends only after three seconds without
        // one. For example, a first screen that starts the next one after one second keeps the
        // loop running for at least four seconds.
        while (System.currentTimeMillis() - quiet < 3000) {
            // A condition that is always true makes waitFor a single idle of the main looper.
            waitFor(() -> true);
            Intent next = shadowOf(current).getNextStartedActivity();
            // Intents with no explicit component are skipped. So are starts made by screens left
            // behind, since only current is checked.
            if (next != null && next.getComponent() != null) {
                current = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        View decor = current.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(decor, texts);
        System.out.println("Ended on " + current.getClass().getSimpleName() + ":" + texts);
        // The NATIVE graphics mode lets draw put real pixels into the bitmap; createBitmap throws
        // if the decor view has zero width or height.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // The path comes from the start.shot system property, with target/start.png as the
        // default.
        String shot = System.getProperty("start.shot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + shot);
    }

    /**
     * Walks the tree depth-first over shown views only, so a hidden parent hides all of its
     * children. The text of each non-empty TextView is appended in child order as " [text]".
     */
    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
