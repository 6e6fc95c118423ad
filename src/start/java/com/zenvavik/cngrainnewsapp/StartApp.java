/*
 * Robolectric test that walks through a first run: the welcome screen, four guide pages, then the
 * news tab, saving a PNG of each under target/screens. Between steps it waits on conditions, such
 * as the welcome image getting a bitmap background or the server's recorded requests. GraphicsMode
 * NATIVE makes the drawing produce real pixels.
 */
package com.zenvavik.cngrainnewsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app on a fresh install against the stand-in server, as a user meets it, with a
 * PNG of each screen it reaches under target/screens. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity main = start(MainActivity.class);
        ImageView welcome = main.findViewById(R.id.welcome_img);
        // Polls until the welcome image's background has become a BitmapDrawable.
        waitUntil(() -> welcome.getBackground() instanceof BitmapDrawable);
        shot(main, "1-welcome");
        pass(6500);
        LeaderActivity guide = next(main, LeaderActivity.class);
        ViewPager pager = guide.findViewById(R.id.leader_viewPager);
        // Shoots four guide pages, numbered from 1. The main looper is idled after each jump so
        // the new page is in place before the shot.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            shot(guide, "2-guide-" + (page + 1));
        }
        tap(guide.getWindow().getDecorView(), R.id.end_leader);
        MainActivity tabs = next(guide, MainActivity.class);
        pass(6500);
        // Waits until both named requests have been recorded and at least six paths under /img/
        // have been fetched, then passes 1000 more before the last shot.
        waitUntil(() -> server.requests.contains("ZX010105") && server.requests.contains("ZX010104"));
        waitUntil(() -> server.requests.stream().filter(r -> r.startsWith("/img/")).count() >= 6);
        pass(1000);
        shot(tabs, "3-tabs-news");
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // 720 × 1280 px is the 360 × 640 dp screen from @Config at the xhdpi factor of 2.
        // Measuring and laying out at exactly that size lets the root draw into the bitmap without
        // a real window.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and made absolute for the printed line;
        // missing parent folders are created.
        File file = new File("target/screens/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
