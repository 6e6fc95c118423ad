/*
 * Covers channel subscription and the offline package. It checks choosing channels on the
 * subscription tab, downloading the subscribed channels over Wi-Fi or after a mobile-network
 * prompt, and reading them back with no server traffic. It also covers the failed-download and
 * cancel paths. The network helper sets the active connection type through Robolectric's
 * ConnectivityManager shadow. That type decides whether the download is confirmed in a dialog or
 * in a popup.
 */
package com.zenvavik.cngrainnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.zenvavik.cngrainnewsapp.entity.NewsDownLoad;
import com.zenvavik.cngrainnewsapp.entity.NewsInsidePageData;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePagePhotos;
import com.zenvavik.cngrainnewsapp.setting.SettingActivity;
import com.zenvavik.cngrainnewsapp.utils.DataBaseManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends AppTest {

    /**
     * All eleven channels in the order the subscription tab lists them; the first six are
     * subscribed by default.
     */
    private static final String[] ALL = { "重点", "视点", "调研", "政策", "会员", "拍卖", "解读", "期货", "分析", "遥感", "必读" };

    @Test
    public void subscriptionTabMarksAndChangesTheNewsChannels() {
        MainActivity main = openTabs();
        tap(main.getWindow().getDecorView(), R.id.main_Btn4);
        LinearLayout channels = main.findViewById(R.id.dy_channels);
        assertEquals(11, channels.getChildCount());
        for (int i = 0; i < 11; i++) {
            View row = channels.getChildAt(i);
            assertEquals(ALL[i], text(row, R.id.dy_item_txt));
            int mark = shadowOf(((ImageView) row.findViewById(R.id.dy_item_img)).getDrawable()).getCreatedFromResId();
            // Subscribed rows show e_fav_ico2, the rest e_fav_ico1.
            assertEquals(i < 6 ? R.drawable.e_fav_ico2 : R.drawable.e_fav_ico1, mark);
        }
        // Adding index 7 and dropping index 1 keeps six channels, saved comma-joined in list
        // order.
        channels.getChildAt(7).performClick();
        channels.getChildAt(1).performClick();
        assertEquals("重点,调研,政策,会员,拍卖,期货", prefs().getString("topItems", ""));
        assertEquals(R.drawable.e_fav_ico1,
                shadowOf(((ImageView) channels.getChildAt(1).findViewById(R.id.dy_item_img)).getDrawable()).getCreatedFromResId());

        tap(main.getWindow().getDecorView(), R.id.main_Btn1);
        LinearLayout tabs = main.findViewById(R.id.news_topic_ll);
        // The news tabs follow the saved topItems order.
        assertEquals(6, tabs.getChildCount());
        assertEquals("调研", text(tabs.getChildAt(1), R.id.topbar_itemtxt));
        assertEquals("期货", text(tabs.getChildAt(5), R.id.topbar_itemtxt));

        tap(main.getWindow().getDecorView(), R.id.main_Btn4);
        LinearLayout again = main.findViewById(R.id.dy_channels);
        // Clicking 0, 2, 3, 4 and 5 leaves only 期货, and clicking 7 then removes nothing: the last
        // channel cannot be unsubscribed and keeps its checked icon.
        for (int i : new int[] { 0, 2, 3, 4, 5, 7 }) again.getChildAt(i).performClick();
        assertEquals("期货", prefs().getString("topItems", ""));
        assertEquals(R.drawable.e_fav_ico2,
                shadowOf(((ImageView) again.getChildAt(7).findViewById(R.id.dy_item_img)).getDrawable()).getCreatedFromResId());
    }

    /**
     * Marks a connected network of the given type as the active one.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiDownloadThenReadingOfflineIncludingAHeadlineThatIsAlsoInTheFirstChannel() throws Exception {
        // Two subscribed channels, so progress reads out of 2 and ends on the second one.
        prefs().edit().putString("topItems", "重点,调研").commit();
        network(ConnectivityManager.TYPE_WIFI);
        online();
        SettingActivity settings = start(SettingActivity.class);
        tap(settings.getWindow().getDecorView(), R.id.offline_download);
        // On Wi-Fi the download is confirmed through a dialog.
        answer(DialogInterface.BUTTON_POSITIVE);
        View progressView = popup().getContentView();
        waitUntil(() -> progressView.findViewById(R.id.done_downloading).getVisibility() == View.VISIBLE);
        assertEquals(100, ((ProgressBar) progressView.findViewById(R.id.download_progress)).getProgress());
        assertEquals("调研", text(progressView, R.id.download_channelname));
        assertEquals("/2个频道", text(progressView, R.id.download_allcount));
        assertTrue(text(progressView, R.id.download_alreadydownload).startsWith("已下载"));
        tap(progressView, R.id.done_downloading);
        // The first channel's table holds 15 rows, and article 1001, both a headline and a
        // first-channel item, is stored only once.
        assertEquals(15, DataBaseManager.getInstants().queryList(NewsDownLoad.class, "select * from TB_zhongdian").size());
        assertEquals(1, DataBaseManager.getInstants().queryList(NewsInsidePageData.class,
                "select * from NewsInsidePageData where newsID='1001'").size());

        // Offline with the first-run screens skipped; the start dialog is answered positively and
        // everything after reads stored data.
        goOffline();
        prefs().edit().putBoolean("isFirstLogin", false).commit();
        MainActivity main = start(MainActivity.class);
        answer(DialogInterface.BUTTON_POSITIVE);
        // After 6.5 s of startup the request count is frozen, and it must not grow for the rest of
        // the test.
        pass(6500);
        int served = server.requests.size();
        LinearLayout tabs = main.findViewById(R.id.news_topic_ll);
        // Only the two downloaded channels appear as tabs.
        assertEquals(2, tabs.getChildCount());
        ListView list = field(main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout), "myListView");
        waitUntil(() -> rows(list).size() == 10);
        assertEquals("重点：小麦市场动态第1期", text(rows(list).get(0), R.id.news_item1_title));
        ImageView thumb = rows(list).get(1).findViewById(R.id.news_item2_img);
        waitUntil(() -> thumb.getDrawable() != null);
        ViewPager carousel = main.findViewById(R.id.newsTop_viewPager);
        // The stored carousel has three pages, against four online.
        waitUntil(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 3);
        List<View> pages = field(carousel.getAdapter(), "views");
        assertTrue(((ImageView) pages.get(0).findViewById(R.id.news_item_img)).getDrawable() != null);

        pages.get(0).findViewById(R.id.news_item_img).performClick();
        NewsInsidePage article = next(main, NewsInsidePage.class);
        View root = article.getWindow().getDecorView();
        waitUntil(() -> "重点：小麦市场动态第1期".equals(text(root, R.id.newsInside_title)));
        assertTrue(text(root, R.id.newsInside_Detail).startsWith("小麦市场今日总体平稳"));

        NewsInsidePage withPictures = start(NewsInsidePage.class,
                new Intent(app, NewsInsidePage.class).putExtra("newsID", "1003").putExtra("Channel", "重点"));
        View first = withPictures.findViewById(R.id.newsInside_firstPic);
        waitUntil(() -> first.getBackground() instanceof BitmapDrawable);
        first.performClick();
        NewsInsidePagePhotos gallery = next(withPictures, NewsInsidePagePhotos.class);
        assertEquals(3, ((ViewPager) gallery.findViewById(R.id.picture_viewPager)).getAdapter().getCount());

        NewsInsidePage headline = start(NewsInsidePage.class,
                new Intent(app, NewsInsidePage.class).putExtra("newsID", "1002").putExtra("Channel", "重点"));
        View picture = headline.findViewById(R.id.newsInside_firstPic);
        waitUntil(() -> picture.getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, headline.findViewById(R.id.newsInside_ifisnew).getVisibility());
        // No screen opened offline reached the server.
        assertEquals(served, server.requests.size());
    }

    @Test
    public void aFailedDownloadSaysSoAndAChannelWithoutNewsIsPassedOver() {
        network(ConnectivityManager.TYPE_WIFI);
        online();
        SettingActivity settings = start(SettingActivity.class);
        // The server is down before confirming, so fetching fails; answering the failure dialog
        // must also close the progress popup.
        server.down = true;
        tap(settings.getWindow().getDecorView(), R.id.offline_download);
        answer(DialogInterface.BUTTON_POSITIVE);
        PopupWindow failed = popup();
        waitUntil(() -> String.valueOf(shadowOf(dialog()).getMessage()).startsWith("离线数据获取失败"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(failed.isShowing());

        server.down = false;
        // 活动 is not among the eleven listed channels, so it is passed over and the download ends
        // on 调研.
        prefs().edit().putString("topItems", "活动,调研").commit();
        tap(settings.getWindow().getDecorView(), R.id.offline_download);
        answer(DialogInterface.BUTTON_POSITIVE);
        View progressView = popup().getContentView();
        waitUntil(() -> progressView.findViewById(R.id.done_downloading).getVisibility() == View.VISIBLE);
        assertEquals("调研", text(progressView, R.id.download_channelname));
        // The popup's timer is cancelled when done is tapped; scheduling on it afterwards throws.
        Timer timer = field(popup(), "timer");
        tap(progressView, R.id.done_downloading);
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {}
        }, 60000));
    }

    @Test
    public void mobileNetworkAsksInAPopupAndCancelStopsTheDownload() {
        // On a mobile network a popup asks first; begin_download starts the download and cancel
        // closes it before any ZX010107 request reaches the server.
        network(ConnectivityManager.TYPE_MOBILE);
        online();
        SettingActivity settings = start(SettingActivity.class);
        tap(settings.getWindow().getDecorView(), R.id.offline_download);
        tap(popup().getContentView(), R.id.begin_download);
        PopupWindow downloading = popup();
        tap(downloading.getContentView(), R.id.cancel_downloading);
        waitUntil(() -> !downloading.isShowing());
        quiet();
        assertFalse(server.requests.contains("ZX010107"));
    }
}
