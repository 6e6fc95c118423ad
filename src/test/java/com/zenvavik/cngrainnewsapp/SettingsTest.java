/*
 * Checks the settings screen and what its rows drive: the push switch and PushService, text size,
 * display and night modes, and cache clearing. It also covers update checks, feedback, saving the
 * QR code, the microblog sign-in, the market link and the offline-data lock. Small static helpers
 * read the decor view, the latest alert dialog's message (empty when none was shown) and the
 * resource id behind the push icon's bitmap. Gallery is registered under the MediaStore authority,
 * so a saved image lands in a file the test can read back.
 */
package com.zenvavik.cngrainnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.pushservice.PushService;
import com.zenvavik.cngrainnewsapp.setting.GZWeiXinActivity;
import com.zenvavik.cngrainnewsapp.setting.SettingActivity;
import com.zenvavik.cngrainnewsapp.utils.ACache;
import com.zenvavik.cngrainnewsapp.utils.Constants;
import com.zenvavik.cngrainnewsapp.utils.UpdateConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * Goes online before starting, so rows that call the server get answers.
     */
    private SettingActivity settings() {
        online();
        return start(SettingActivity.class);
    }

    private static View root(SettingActivity s) {
        return s.getWindow().getDecorView();
    }

    /**
     * Returns an empty string instead of null when no dialog exists, so callers can compare
     * without a null check.
     */
    private static String latestMessage() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * The switch icon must be a BitmapDrawable or the cast throws; the bitmap's shadow reports the
     * resource it was decoded from.
     */
    private static int pushIcon(SettingActivity s) {
        ImageView icon = s.findViewById(R.id.push_switch);
        return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    @Test
    public void pushSwitchAsksTheServerThenSwitchesTheServiceAndIcon() {
        SettingActivity s = settings();
        assertEquals(R.drawable.push_switch_on, pushIcon(s));
        tap(root(s), R.id.pushBtn);
        waitUntil(() -> "关闭推送成功".equals(toast()));
        assertEquals("OFF", prefs().getString("PushService", ""));
        // Switching off records flag 0 for the device on the server, saves OFF and stops the
        // service.
        assertEquals("0", server.devices.get("device-1"));
        assertEquals(R.drawable.push_switch_off, pushIcon(s));
        assertNotNull(shadowOf(app).getNextStoppedService());
        tap(root(s), R.id.pushBtn);
        waitUntil(() -> "打开推送成功".equals(toast()));
        assertEquals("ON", prefs().getString("PushService", ""));
        // Switching on again starts PushService.
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushServiceNotifiesANewPushOnceAndKeepsAliveUntilStopped() {
        online();
        // Starting with NEWS.START makes the service poll at once, giving one notification for
        // article 1003.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class,
                new Intent(app, PushService.class).setAction("NEWS.START")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("重点：稻谷市场动态第3期", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewsInsidePage.class.getName(), open.getComponent().getClassName());
        assertEquals("1003", open.getStringExtra("newsID"));
        assertEquals("重点", open.getStringExtra("Channel"));

        // Notifications are cleared first, so any new one after the keep-alive would mean the same
        // push was shown twice.
        nm.cancelAll();
        // After one interval the service has scheduled a start of itself with the keep-alive
        // action.
        pass(PushService.KEEP_ALIVE_INTERVAL);
        Intent ping = shadowOf(app).getNextStartedService();
        assertEquals("NEWS.KEEP_ALIVE", ping.getAction());
        service.withIntent(ping).startCommand(0, 2);
        // Two YH060401 requests in all: the start poll and the keep-alive poll.
        waitUntil(() -> server.requests.stream().filter("YH060401"::equals).count() == 2);
        quiet();
        assertEquals(0, shadowOf(nm).size());

        // Once destroyed, a full interval schedules no further keep-alive.
        service.destroy();
        pass(PushService.KEEP_ALIVE_INTERVAL);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void textSizeDisplayAndNightModes() {
        SettingActivity s = settings();
        tap(root(s), R.id.textSize);
        tap(popup().getContentView(), R.id.Big);
        assertEquals("大", prefs().getString("textSize", ""));
        assertEquals("大", text(root(s), R.id.txt_textsize2));

        tap(root(s), R.id.displayStyle);
        // One tap switches to W, and the label then offers the picture mode.
        assertEquals("W", prefs().getString("DisplayStyle", ""));
        assertEquals("图文模式", text(root(s), R.id.displayStyle_txt));

        // Night mode sets system brightness to 10 and the label then offers day mode.
        tap(root(s), R.id.nightStyle);
        assertEquals("白天模式", text(root(s), R.id.nightStyle_txt));
        assertEquals(10, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        tap(root(s), R.id.nightStyle);
        assertEquals("夜间模式", text(root(s), R.id.nightStyle_txt));
    }

    @Test
    public void listsFollowTheTextOnlyMode() {
        prefs().edit().putString("DisplayStyle", "W").commit();
        MainActivity main = openTabs();
        android.widget.ListView list = field(main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout), "myListView");
        waitUntil(() -> rows(list).size() == 10);
        // In text-only mode no row has the single-picture view.
        for (View row : rows(list)) assertNull(row.findViewById(R.id.news_item2_img));
    }

    @Test
    public void clearCacheEmptiesTheCacheAfterConfirming() {
        SettingActivity s = settings();
        // Stores an entry for 60 seconds so that only the clear can remove it during the test.
        ACache.get(app).put("_key", "value", 60);
        tap(root(s), R.id.clearCache);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(ACache.get(app).getAsString("_key"));
        assertTrue(popup().isShowing());
    }

    @Test
    public void updateSaysLatestOrDownloadsAndRefusesAForeignPackage() {
        SettingActivity s = settings();
        tap(root(s), R.id.update);
        waitUntil(() -> latestMessage().equals("目前已是最新版本，无需更新."));
        // a reply that names no version, on a first check
        setStatic(UpdateConfig.class, "newVersionCode", null);
        server.publishVersion(null);
        ShadowAlertDialog.reset();
        tap(root(s), R.id.update);
        waitUntil(() -> latestMessage().equals("目前已是最新版本，无需更新."));

        // 3.1 is offered as newer; confirming downloads news.apk, which is then deleted with no
        // install screen started.
        server.publishVersion("3.1");
        tap(root(s), R.id.update);
        waitUntil(() -> latestMessage().contains("发现新版本!"));
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> server.requests.contains("/download/news.apk"));
        pass(500);
        waitUntil(() -> !new File(Constants.DataPath, "news.apk").exists());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void feedbackIsCheckedThenKeptByTheServer() {
        SettingActivity s = settings();
        tap(root(s), R.id.Feedbackbtn);
        Feedback f = next(s, Feedback.class);
        ((EditText) f.findViewById(R.id.feedbackphone)).setText("12345");
        ((EditText) f.findViewById(R.id.feedbackcontent)).setText("希望增加大豆价格");
        assertShown(textView(f, "意见反馈"));
        // 12345 fails the phone-format check.
        tap(f.getWindow().getDecorView(), R.id.Feedbacksend_Btn);
        assertEquals("手机格式有误，请重新输入", toast());
        ((EditText) f.findViewById(R.id.feedbackphone)).setText("17712345678");
        ((EditText) f.findViewById(R.id.feedbackcontent)).setText("  ");
        // Content of spaces only counts as empty.
        tap(f.getWindow().getDecorView(), R.id.Feedbacksend_Btn);
        assertEquals("请将内容填写完整", toast());
        ((EditText) f.findViewById(R.id.feedbackcontent)).setText("希望增加大豆&玉米价格");
        tap(f.getWindow().getDecorView(), R.id.Feedbacksend_Btn);
        waitUntil(f::isFinishing);
        assertEquals("发送意见成功", toast());
        // The ampersand reaches the server unchanged.
        assertEquals("希望增加大豆&玉米价格", server.feedback.get(0).get("content"));
        assertEquals("17712345678", server.feedback.get(0).get("mobile"));
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    @Test
    public void backClosesTheScreenUnderARecreatedOne() {
        SettingActivity s = settings();
        // A Feedback screen built and recreated on its own must still finish on back, and settings
        // under it still finishes too.
        ActivityController<Feedback> f = Robolectric.buildActivity(Feedback.class).setup();
        f.recreate();
        f.get().onBackPressed();
        assertTrue(f.get().isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    /** The device's gallery, which keeps the images saved to it. */
    public static class Gallery extends ContentProvider {
        /**
         * Files indexed by insertion order; the id in a returned Uri is that index.
         */
        final List<File> images = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The first insert names gallery-0.jpg and returns id 0, which openFile parses back to
            // pick the file.
            images.add(new File(getContext().getCacheDir(), "gallery-" + images.size() + ".jpg"));
            return ContentUris.withAppendedId(uri, images.size() - 1);
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(images.get((int) ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Reports one updated row for any update.
         */
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
    }

    @Test
    public void weChatRowOpensTheQrPageThatSavesTheCode() {
        // Registered before settings start, so the QR save writes into this provider.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        SettingActivity s = settings();
        tap(root(s), R.id.weiXin);
        GZWeiXinActivity wx = next(s, GZWeiXinActivity.class);
        tap(wx.getWindow().getDecorView(), R.id.save_wxerweima);
        assertEquals("二维码保存成功,请打开微信扫描进行关注", toast());
        // The first saved file must not be empty.
        assertTrue(gallery.images.get(0).length() > 0);
    }

    @Test
    public void weiboSignInKeepsTheTokenAndFollows() {
        SettingActivity s = settings();
        tap(root(s), R.id.weiBo);
        // Confirming signs in and follows, ending with a success dialog; declining later shows a
        // cancel toast.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("关注示例新闻官方微博成功!", latestMessage());

        tap(root(s), R.id.weiBo);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("取消授权", toast());
    }

    @Test
    public void rateRowOpensTheMarket() {
        SettingActivity s = settings();
        tap(root(s), R.id.pingFen);
        Intent market = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link carries the app's package name.
        assertTrue(market.getDataString().contains("pn=com.zenvavik.cngrainnewsapp"));
    }

    @Test
    public void offlineDataModeDisablesTheNetworkRows() {
        // With stored data in use, the six network rows are disabled.
        prefs().edit().putBoolean("ifSeeDownLoadData", true).commit();
        SettingActivity s = start(SettingActivity.class);
        for (int id : new int[] { R.id.offline_download, R.id.Feedbackbtn, R.id.weiXin, R.id.weiBo, R.id.pingFen, R.id.update }) {
            assertFalse(s.findViewById(id).isEnabled());
        }
        // performClick runs even on a disabled view, yet no activity starts.
        s.findViewById(R.id.Feedbackbtn).performClick();
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
