/*
 * Starts each activity the manifest declares under Robolectric, giving all of them one shared
 * intent whose extras cover the keys the screens read. It lists any screen that throws, shows no
 * layout, or sets a translucent status bar while its root view does not fit system windows, and
 * the list must end empty. A second test opens three screens that each hold a bottom tab bar and
 * checks that their first tabs carry the same label.
 */
package com.solvenex.worker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.R;
import com.solvenex.worker.entity.ParticularsEntity;
import com.solvenex.worker.entity.PostDetailsEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Every activity of the manifest opens from the intent its callers send and shows its layout. */
public class ScreensTest extends AppTestBase {

    /**
     * Builds the intent for a class name with one bundle that serves every screen, since a screen
     * ignores the keys it does not read. It also writes a 40x30 JPEG into the cache directory, so
     * any screen given "path" finds a real image file. Each call rewrites that same file.
     */
    private Intent intentFor(String name) throws Exception {
        Intent i = new Intent().setClassName(context, name);
        String path = new File(context.getCacheDir(), "crop.jpg").getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bundle b = new Bundle();
        b.putString("kaiqigongzuo", "");
        b.putInt("sex", 0);
        b.putSerializable("particulars", new ParticularsEntity());
        b.putSerializable("post_entity", new PostDetailsEntity());
        b.putString("orderid", "1");
        b.putString("type", "5");
        b.putString("phone", "");
        b.putString("content", "内容");
        b.putString("url", "about:blank");
        b.putString("title", "帮助中心");
        b.putString("haoyou_id", "1");
        b.putString("id", "1");
        b.putString("path", path);
        b.putString("yajin", "99.00");
        return i.putExtras(b);
    }

    @Test
    public void everyScreenOpensWithItsLayout() throws Exception {
        loggedIn("13800000009", "1", "3");
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> broken = new ArrayList<>();
        // Each activity runs in its own try, so one failure is recorded with its class name and
        // the loop goes on. Catching Throwable also lists errors such as a failed cast or a
        // missing class.
        for (ActivityInfo info : activities) {
            try {
                Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                        intentFor(info.name)).setup().get();
                // Gives waitFor one pass with a condition already met before the views are
                // inspected.
                waitFor(() -> true);
                // These two suffixes are exempt from the no-layout check only.
                boolean closesItself = info.name.endsWith("HelpActivity") || info.name.endsWith("WXEntryActivity");
                ViewGroup content = a.findViewById(android.R.id.content);
                // A screen with content is checked next: if its window sets
                // FLAG_TRANSLUCENT_STATUS, the first child of android.R.id.content must have
                // fitsSystemWindows, or the screen is reported.
                if (!closesItself && content.getChildCount() == 0) {
                    broken.add(info.name + ": no layout");
                } else if ((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                        && !content.getChildAt(0).getFitsSystemWindows()) {
                    broken.add(info.name + ": title under the tinted status bar");
                }
            } catch (Throwable t) {
                broken.add(info.name + ": " + t);
            }
        }
        // At least 56 activities must be found, so a lookup that returns too few cannot pass with
        // an empty list.
        assertTrue(activities.length >= 56);
        // Comparing against an empty list makes a failure print every broken screen at once.
        assertEquals(new ArrayList<String>(), broken);
    }

    /** The text of the first tab of the bar that holds the view tabId. */
    private static String firstTab(Activity a, int tabId) {
        // Goes from the tab to its parent bar and takes the bar's first child. If that child is
        // itself a group, its own first child is read as the TextView.
        View first = ((ViewGroup) a.findViewById(tabId).getParent()).getChildAt(0);
        return ((TextView) (first instanceof ViewGroup ? ((ViewGroup) first).getChildAt(0) : first)).getText().toString();
    }

    @Test
    public void theFirstTabHasOneNameOnEveryBar() throws Exception {
        loggedIn("13800000009", "1", "3");
        // WorkActivity gets the shared test intent and the other two get start's default intent;
        // all three bars must show the same first label.
        assertEquals("配送", firstTab(start(WorkActivity.class, intentFor(WorkActivity.class.getName())), R.id.ll_order_bottom));
        assertEquals("配送", firstTab(start(MyActivity.class), R.id.ll_my_order));
        assertEquals("配送", firstTab(start(OrderActivity.class), R.id.ll_order_work));
    }
}
