/*
 * Drives the news tab and the article screens under Robolectric against the test server inherited
 * from AppTest. It covers channel lists with pictures, tab and pager switching, pull-to-refresh
 * and load-more, the headline carousel with its ads, and the member-news gate. It also covers
 * article display, favourites, sharing and the two sign-up forms. The private helpers reach the
 * visible FragmentNews and its MyListView by field name, then wait until the first row's title
 * starts with a channel prefix. That is how each test knows which channel's data has arrived
 * before it asserts.
 */
package com.zenvavik.cngrainnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.news.ApplyActivity;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePagePhotos;
import com.zenvavik.cngrainnewsapp.pages.FragmentNews;
import com.zenvavik.cngrainnewsapp.widget.MyListView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTest {

    /**
     * Takes whatever fragment sits in the main frame layout; the cast throws if another tab's
     * fragment is there, so call it only while the news tab shows.
     */
    private FragmentNews news(MainActivity main) {
        return (FragmentNews) main.getSupportFragmentManager().findFragmentById(R.id.main_framelayout);
    }

    private MyListView list(FragmentNews news) {
        // Reads the private myListView field by name, so renaming that field in FragmentNews
        // breaks every test here.
        return field(news, "myListView");
    }

    /**
     * The prefix check stops the previous channel's rows from ending the wait after a tab switch,
     * since both lists are non-empty.
     */
    private List<View> loadedRows(FragmentNews news, String prefix) {
        waitUntil(() -> {
            List<View> rows = rows(list(news));
            return !rows.isEmpty() && text(rows.get(0), R.id.news_item1_title).startsWith(prefix);
        });
        // Rows are read again because the wait only yields a boolean.
        return rows(list(news));
    }

    /**
     * Tab index follows the order of children in news_topic_ll; index 4 is the member tab, as the
     * first test asserts.
     */
    private View channelTab(MainActivity main, int index) {
        return ((LinearLayout) main.findViewById(R.id.news_topic_ll)).getChildAt(index);
    }

    @Test
    public void channelsListTheirNewsWithPicturesAndSwitchByTab() {
        MainActivity main = openTabs();
        FragmentNews news = news(main);
        LinearLayout tabs = main.findViewById(R.id.news_topic_ll);
        assertEquals(6, tabs.getChildCount());
        assertEquals("会员", text(tabs.getChildAt(4), R.id.topbar_itemtxt));
        List<View> rows = loadedRows(news, "重点：");
        assertEquals(10, rows.size());
        // Row 0 uses the text-only layout and has no single-picture view, row 1 the single-picture
        // layout and row 2 the three-picture one.
        assertNull(rows.get(0).findViewById(R.id.news_item2_img));
        ImageView one = rows.get(1).findViewById(R.id.news_item2_img);
        ImageView three = rows.get(2).findViewById(R.id.news_item3_img3);
        waitUntil(() -> one.getDrawable() != null && three.getDrawable() != null);
        // Confirms the thumbnail was requested from the server by its image path.
        assertTrue(server.requests.contains("/img/pic/1002-1.png"));

        // Each channel owns its own list in the pager, so this first list must still hold its ten
        // rows after the switch.
        MyListView first = list(news);
        channelTab(main, 1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.myListView_viewPager)).getCurrentItem());
        assertEquals(6, loadedRows(news, "视点：").size());
        assertEquals(10, rows(first).size());
        ((ViewPager) main.findViewById(R.id.myListView_viewPager)).setCurrentItem(3);
        loadedRows(news, "政策：");
    }

    @Test
    public void pullToRefreshReloadsAndMoreAddsFive() {
        FragmentNews news = news(openTabs());
        loadedRows(news, "重点：");
        MyListView list = list(news);
        // Counts earlier list requests with this service code so a later reload shows up as an
        // increase.
        long before = server.requests.stream().filter("ZX010105"::equals).count();
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 to 50 is only 40 px, too short to refresh, so the count must not
        // change.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
        quiet();
        assertEquals(before, server.requests.stream().filter("ZX010105"::equals).count());
        // A drag from y 10 to 300 is 290 px, enough to trigger a reload.
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 300, 0));
        waitUntil(() -> server.requests.stream().filter("ZX010105"::equals).count() > before);
        // The first child is the header text; once the reload finishes it must return to its
        // pull-down prompt.
        TextView head = (TextView) list.getChildAt(0);
        waitUntil(() -> "下拉刷新".equals(head.getText().toString()));

        // The last adapter item is the footer; clicking it loads five more rows, taking ten to
        // fifteen.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitUntil(() -> rows(list).size() == 15);
    }

    @Test
    public void headlinesCarryTheAdsAndOpenTheirPages() {
        MainActivity main = openTabs();
        loadedRows(news(main), "重点：");
        ViewPager carousel = main.findViewById(R.id.newsTop_viewPager);
        // Four carousel pages means only dots 0 to 3 show and dot 4 stays gone.
        waitUntil(() -> carousel.getAdapter() != null && carousel.getAdapter().getCount() == 4);
        LinearLayout dots = main.findViewById(R.id.news_top_dotons);
        assertEquals(View.VISIBLE, dots.getChildAt(3).getVisibility());
        assertEquals(View.GONE, dots.getChildAt(4).getVisibility());
        // The page index moving past 0 shows the auto-scroll timer is running.
        waitUntil(() -> carousel.getCurrentItem() > 0);
        // Kept so the end of the test can check that leaving the tab cancelled it.
        Timer timer = field(news(main), "timer");

        List<View> pages = field(carousel.getAdapter(), "views");
        assertEquals("新季小麦收购全面启动", text(pages.get(0), R.id.news_item_txt));
        pages.get(0).findViewById(R.id.news_item_img).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        // A headline page opens its article with its news id and channel; page 3 is an ad and
        // passes the ad id instead.
        assertEquals("1001", article.getStringExtra("newsID"));
        assertEquals("重点", article.getStringExtra("Channel"));
        pages.get(3).findViewById(R.id.news_item_img).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals("ad2", ad.getStringExtra("newsID"));
        NewsInsidePage page = start(NewsInsidePage.class, ad);
        waitUntil(() -> "仓储设备展".equals(text(page.getWindow().getDecorView(), R.id.newsInside_title)));

        // Leaving for tab 5 must cancel the timer; Timer.schedule on a cancelled Timer throws
        // IllegalStateException, which is what the assertion detects.
        tap(main.getWindow().getDecorView(), R.id.main_Btn5);
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {}
        }, 60000));
    }

    private List<View> memberRows(MainActivity main) {
        channelTab(main, 4).performClick();
        return loadedRows(news(main), "会员：");
    }

    @Test
    public void memberNewsGateFollowsLoginAndLevel() {
        MainActivity main = openTabs();
        List<View> rows = memberRows(main);
        // Row 0 opens its article without a login.
        rows.get(0).performClick();
        assertEquals("会员", shadowOf(main).getNextStartedActivity().getStringExtra("Channel"));
        // Row 1 needs a login: the popup explains why and its confirm button leads to the login
        // screen.
        rows.get(1).performClick();
        assertTrue(text(popup().getContentView(), R.id.detail_txt).startsWith("该条会员新闻需登陆后查看"));
        tap(popup().getContentView(), R.id.ensure_Btn);
        assertNotNull(next(main, LoginActivity.class));

        // Logged in at level 1, row 2 is still refused and its popup hides the cancel button,
        // while row 1 now opens.
        prefs().edit().putString("alreadyLogin", "yes").putString("userLevel", "1").commit();
        rows.get(2).performClick();
        assertTrue(text(popup().getContentView(), R.id.detail_txt).startsWith("您暂无该信息产品权限"));
        assertEquals(View.GONE, popup().getContentView().findViewById(R.id.cancel_Btn).getVisibility());
        rows.get(1).performClick();
        assertEquals(NewsInsidePage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waiting for a non-empty title ensures callers see loaded content rather than the empty
     * layout.
     */
    private NewsInsidePage article(String id, String channel) {
        online();
        NewsInsidePage page = start(NewsInsidePage.class,
                new Intent(app, NewsInsidePage.class).putExtra("newsID", id).putExtra("Channel", channel));
        waitUntil(() -> text(page.getWindow().getDecorView(), R.id.newsInside_title).length() > 0);
        return page;
    }

    @Test
    public void articleShowsItsTextInTheChosenSizeItsPicturesGalleryAndAd() {
        // With the large text setting the title is 25 and the body 21, as checked below.
        prefs().edit().putString("textSize", "大").commit();
        NewsInsidePage page = article("1003", "重点");
        View root = page.getWindow().getDecorView();
        assertEquals("重点：稻谷市场动态第3期", text(root, R.id.newsInside_title));
        assertEquals(25f, ((TextView) root.findViewById(R.id.newsInside_title)).getTextSize(), 0.1);
        assertEquals(21f, ((TextView) root.findViewById(R.id.newsInside_Detail)).getTextSize(), 0.1);
        assertEquals("本网记者  2026-12-13 09:02", text(root, R.id.newsInside_authorAndDate));
        View first = root.findViewById(R.id.newsInside_firstPic);
        // The first picture is set as a background once its bitmap has arrived.
        waitUntil(() -> first.getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, root.findViewById(R.id.newsInside_ifisnew).getVisibility());
        first.performClick();
        NewsInsidePagePhotos photos = next(page, NewsInsidePagePhotos.class);
        // The gallery holds all three pictures and opens on picture 1.
        assertEquals(3, ((ViewPager) photos.findViewById(R.id.picture_viewPager)).getAdapter().getCount());
        assertTrue(text(photos.getWindow().getDecorView(), R.id.photos_txt).startsWith("1 / 3"));

        View ad = root.findViewById(R.id.newsInside_ADV);
        waitUntil(() -> ((ImageView) ad).getDrawable() != null);
        ad.performClick();
        NewsInsidePage adPage = next(page, NewsInsidePage.class);
        waitUntil(() -> "期货培训班".equals(text(adPage.getWindow().getDecorView(), R.id.newsInside_title)));
    }

    @Test
    public void textOnlyModeHidesArticlePictures() {
        prefs().edit().putString("DisplayStyle", "W").commit();
        NewsInsidePage page = article("1003", "重点");
        pass(500);
        assertEquals(View.GONE, page.findViewById(R.id.newsInside_firstPic).getVisibility());
    }

    @Test
    public void favouriteTogglesWithTheServersAnswer() {
        NewsInsidePage page = article("1002", "重点");
        ImageView collect = page.findViewById(R.id.news_inside_collect);
        // The tag mirrors the favourite state as reported by the server when the page loads.
        waitUntil(() -> "no".equals(collect.getTag()));
        collect.performClick();
        waitUntil(() -> "yes".equals(collect.getTag()));
        assertEquals("收藏成功", toast());
        assertEquals(R.drawable.a_info_ico1_check_cut, shadowOf(collect.getDrawable()).getCreatedFromResId());
        // Favourites are kept per device as type:id, with type 1 for news here and type 2 for
        // topics in the topic tests.
        assertTrue(server.favourites.get("device:device-1").contains("1:1002"));
        collect.performClick();
        waitUntil(() -> "no".equals(collect.getTag()));
        assertEquals("取消收藏成功", toast());

        // the state could not be looked up
        server.down = true;
        // Starting while the server is down leaves the state unknown, yet one click still adds the
        // favourite once the server is back.
        NewsInsidePage unknown = start(NewsInsidePage.class,
                new Intent(app, NewsInsidePage.class).putExtra("newsID", "1003").putExtra("Channel", "重点"));
        quiet();
        server.down = false;
        ImageView star = unknown.findViewById(R.id.news_inside_collect);
        star.performClick();
        waitUntil(() -> "yes".equals(star.getTag()));
    }

    @Test
    public void shareSendsTheArticleText() {
        NewsInsidePage page = article("1002", "重点");
        page.findViewById(R.id.news_inside_share).performClick();
        // The shared text begins with the article body and ends with the app name string.
        String text = share(page);
        assertTrue(text, text.startsWith("玉米市场今日总体平稳"));
        assertTrue(text.endsWith(page.getString(R.string.Zenvavik_APP)));
    }

    @Test
    public void surveyArticleSignUpIsSentAndAnEmptyFieldRefused() {
        // An article in the survey channel shows the sign-up button.
        NewsInsidePage page = article("1023", "调研");
        View apply = page.findViewById(R.id.apply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        apply.performClick();
        ApplyActivity form = next(page, ApplyActivity.class);
        View root = form.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.enlistname)).setText("李四");
        ((EditText) root.findViewById(R.id.enlistphone)).setText("13900000000");
        ((EditText) root.findViewById(R.id.enlistfirm)).setText("A&B 粮库");
        // Three of the four fields are filled, so the form refuses with a toast and stays open.
        tap(root, R.id.enlist);
        pass(100);
        assertEquals("请将资料填写完整", toast());
        ((EditText) root.findViewById(R.id.enlistpost)).setText("主任");
        tap(root, R.id.enlist);
        waitUntil(form::isFinishing);
        assertEquals("报名成功", toast());
        assertEquals("李四", server.signUps.get(0).get("username"));
        assertEquals("1023", server.signUps.get(0).get("articleid"));
        // The ampersand in the company name must reach the server unchanged.
        assertEquals("A&B 粮库", server.signUps.get(0).get("company"));
    }

    @Test
    public void eventSignUpSendsTheChosenSexAndStaysOpenUntilItIsDone() {
        online();
        Enlist form = start(Enlist.class);
        View root = form.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.enlistname)).setText("王 五");
        ((EditText) root.findViewById(R.id.enlistphone)).setText("13900000000");
        ((EditText) root.findViewById(R.id.enlistfirm)).setText("粮库");
        ((EditText) root.findViewById(R.id.enlistpost)).setText("主任");
        ((RadioButton) ((RadioGroup) root.findViewById(R.id.radiogroup1)).getChildAt(1)).setChecked(true);
        // The second radio button is chosen; with the server down the first attempt fails and the
        // form must stay open for a retry.
        server.down = true;
        tap(root, R.id.enlist);
        waitUntil(() -> "报名失败".equals(toast()));
        quiet();
        assertFalse(form.isFinishing());
        server.down = false;
        tap(root, R.id.enlist);
        waitUntil(form::isFinishing);
        assertEquals("报名成功", toast());
        assertEquals("王 五", server.signUps.get(0).get("username"));
        // The second radio button is sent as sex 0.
        assertEquals("0", server.signUps.get(0).get("sex"));
    }
}
