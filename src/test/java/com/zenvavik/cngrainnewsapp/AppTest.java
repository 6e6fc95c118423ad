package com.zenvavik.cngrainnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zenvavik.cngrainnewsapp.utils.Constants;
import com.zenvavik.cngrainnewsapp.utils.HttpClientUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Starts each test as a fresh install on a device with a network, against the stand-in server. */
public abstract class AppTest {

    protected NewsServer server;
    protected MyApplication app;

    @Before
    public void freshInstall() throws Exception {
        server = NewsServer.shared();
        server.reset();
        setStatic(HttpClientUtil.class, "hcu", null);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        for (String dir : new String[] { Constants.DatabasePath, Constants.ImagePath, Constants.DataPath }) {
            new File(dir).mkdirs();
        }
    }

    /** A later launch: the welcome screen passes and the tab bar opens on the News tab. */
    protected MainActivity openTabs() {
        prefs().edit().putBoolean("isFirstLogin", false).commit();
        MainActivity main = start(MainActivity.class);
        pass(6500);
        waitUntil(() -> server.requests.contains("GG010102"));
        quiet();
        return main;
    }

    /** Lets the background work a test leaves behind reach the server before the next test starts. */
    @After
    public void settle() throws InterruptedException {
        for (int seen = -1, i = 0; seen != server.requests.size() && i < 20; i++) {
            seen = server.requests.size();
            Thread.sleep(150);
        }
    }

    /** What MainActivity records on an online launch, for screens a test opens directly. */
    protected void online() {
        prefs().edit().putBoolean("isOnline", true).putString("devicetoken", "device-1").commit();
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static void answer(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("com_zenvavik_androidnews_preferenc", Context.MODE_PRIVATE);
    }

    /** Runs the main thread, a frame at a time, until the condition holds, as the app's background work finishes. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            pass(16);
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main thread until the server has heard nothing for a while: the screen has loaded. */
    protected void quiet() {
        int seen = -1;
        long still = 0;
        while (still < 300) {
            pass(16);
            still = seen == server.requests.size() ? still + 30 : 0;
            seen = server.requests.size();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main thread. */
    protected void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** The activity the given one started last, started as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(cls.getName()));
        return start(cls, intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The rows a list shows, without its header and footer. */
    protected static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    protected static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The text a share sends: the popup's 分享 choice opens the system chooser. */
    protected String share(Activity activity) {
        View menu = popup().getContentView();
        ((ViewGroup) menu).getChildAt(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text view has the width its whole text needs: a title or a count squeezed out of its bar fails. */
    protected static void assertShown(TextView view) {
        String s = view.getText().toString();
        assertTrue(s, view.getWidth() >= view.getPaint().measureText(s));
    }

    /** The text view of the screen that shows exactly this text. */
    protected static TextView textView(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
        return (TextView) found.get(0);
    }

    protected static void tap(View root, int id) {
        assertTrue("tapped view missing", root.findViewById(id).performClick());
        idle();
    }
}
