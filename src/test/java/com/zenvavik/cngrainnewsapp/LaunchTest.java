/*
 * Checks the launch of MainActivity and what follows it. This covers the first online launch with
 * its welcome image, device record, push service and guide, and push switched off by the server or
 * by a failing request. It also covers the offline dialog and both its answers, the four-page
 * guide from first run and from settings, the tab bar with its icons and a rotation, and the quit
 * dialog. pass(6500) moves the main looper past the welcome screen at once, and waitUntil or quiet
 * awaits the background requests.
 */
package com.zenvavik.cngrainnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.zenvavik.cngrainnewsapp.pages.FragmentDY;
import com.zenvavik.cngrainnewsapp.pages.FragmentMine;
import com.zenvavik.cngrainnewsapp.pages.FragmentNews;
import com.zenvavik.cngrainnewsapp.pages.FragmentPrice;
import com.zenvavik.cngrainnewsapp.pages.FragmentTopic;
import com.zenvavik.cngrainnewsapp.pushservice.PushService;
import com.zenvavik.cngrainnewsapp.setting.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {

    @Test
    public void firstOnlineLaunchRegistersShowsTheAdStartsPushAndOpensTheGuide() {
        // With no isFirstLogin flag saved, this launch counts as a first run.
        MainActivity main = start(MainActivity.class);
        ImageView welcome = main.findViewById(R.id.welcome_img);
        // The welcome image gets a bitmap background only after the image has loaded.
        waitUntil(() -> welcome.getBackground() instanceof BitmapDrawable);
        assertTrue(server.requests.contains("GG010103"));
        // The server must record this device with push set to 1.
        assertEquals("1", server.devices.get("device-1"));
        waitUntil(() -> "ON".equals(prefs().getString("PushService", "")));
        waitUntil(() -> PushService.class.getName().equals(shadowOf(app).peekNextStartedService().getComponent().getClassName()));
        // Once the welcome time has passed, the main screen finishes and hands over to the guide.
        pass(6500);
        assertTrue(main.isFinishing());
        assertNotNull(next(main, LeaderActivity.class));
    }

    @Test
    public void pushSwitchedOffOnTheServerStopsTheService() {
        // When the server holds 0 for this device, the app must save OFF and stop the push
        // service.
        server.devices.put("device-1", "0");
        openTabs();
        waitUntil(() -> "OFF".equals(prefs().getString("PushService", "")));
        waitUntil(() -> shadowOf(app).getNextStoppedService() != null);
    }

    @Test
    public void launchWithAFailingServerTurnsPushOffAndStillOpensTheTabs() {
        // A failing server must still let a later launch reach the News tab, with push saved as
        // OFF and the network toast shown.
        server.down = true;
        prefs().edit().putBoolean("isFirstLogin", false).commit();
        MainActivity main = start(MainActivity.class);
        waitUntil(() -> "OFF".equals(prefs().getString("PushService", "")));
        pass(6500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout) instanceof FragmentNews);
        waitUntil(() -> "网络故障请检查网络".equals(toast()));
    }

    @Test
    public void offlineLaunchAsksAndOkShowsOfflineDataWithoutAnAd() {
        // With no active network the launch asks first; OK saves ifSeeDownLoadData and keeps the
        // welcome screen, and neither listed request is sent.
        goOffline();
        MainActivity main = start(MainActivity.class);
        assertTrue(dialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("ifSeeDownLoadData", false));
        assertNotNull(main.findViewById(R.id.welcome_img));
        pass(1000);
        quiet();
        assertFalse(server.requests.contains("GG010103"));
        assertFalse(server.requests.contains("SZ051001"));
    }

    @Test
    public void offlineLaunchCancelClosesTheApp() {
        // Cancel on the offline dialog finishes the main screen.
        goOffline();
        MainActivity main = start(MainActivity.class);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void guideHasFourPagesAndItsEndOpensTheTabsOnFirstRun() {
        // The guide's last page, index 3 of 4, holds end_leader; on first run, ending the guide
        // starts MainActivity.
        LeaderActivity guide = start(LeaderActivity.class);
        ViewPager pager = guide.findViewById(R.id.leader_viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        idle();
        tap(guide.getWindow().getDecorView(), R.id.end_leader);
        assertTrue(guide.isFinishing());
        assertNotNull(next(guide, MainActivity.class));
    }

    @Test
    public void guideFromSettingsReturnsAndOneBackClosesSettings() {
        // When the guide is opened from settings, ending it starts nothing, so settings is on top
        // again and a single back closes it.
        SettingActivity settings = start(SettingActivity.class);
        tap(settings.getWindow().getDecorView(), R.id.leader);
        LeaderActivity guide = next(settings, LeaderActivity.class);
        ((ViewPager) guide.findViewById(R.id.leader_viewPager)).setCurrentItem(3);
        idle();
        tap(guide.getWindow().getDecorView(), R.id.end_leader);
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void eachTabOpensItsPageWithItsSelectedIcon() {
        MainActivity main = openTabs();
        // Each row holds a tab's button, its page and its selected icon. Btn1 comes last, so
        // afterwards Btn5 must show its unselected icon, footbar_wd0.
        Object[][] tabs = { { R.id.main_Btn2, FragmentPrice.class, R.drawable.footbar_jg1 },
                { R.id.main_Btn3, FragmentTopic.class, R.drawable.footbar_zt1 },
                { R.id.main_Btn4, FragmentDY.class, R.drawable.footbar_dy1 },
                { R.id.main_Btn5, FragmentMine.class, R.drawable.footbar_wd1 },
                { R.id.main_Btn1, FragmentNews.class, R.drawable.footbar_xw1 } };
        for (Object[] tab : tabs) {
            tap(main.getWindow().getDecorView(), (Integer) tab[0]);
            idle();
            assertEquals(tab[1], main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout).getClass());
            assertEquals(tab[2], icon(main, (Integer) tab[0]));
        }
        assertEquals(R.drawable.footbar_wd0, icon(main, R.id.main_Btn5));
    }

    @Test
    public void tabPagesRestoredAfterARotationBuildTheirViews() {
        prefs().edit().putBoolean("isFirstLogin", false).commit();
        // Each loop waits out the welcome screen and the server traffic, taps a tab, and recreates
        // the activity; the restored page must then have built its view.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        for (int tab : new int[] { R.id.main_Btn3, R.id.main_Btn5 }) {
            pass(6500);
            waitUntil(() -> server.requests.contains("GG010102"));
            quiet();
            tap(main.get().getWindow().getDecorView(), tab);
            main.recreate();
            assertNotNull(main.get().getSupportFragmentManager().findFragmentById(R.id.main_framelayout).getView());
        }
    }

    @Test
    public void backAsksBeforeQuitting() {
        // Negative on the quit dialog keeps the app open, and positive finishes it.
        MainActivity main = openTabs();
        main.onBackPressed();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /**
     * The Robolectric shadow reports the resource id the button's drawable was created from.
     */
    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
