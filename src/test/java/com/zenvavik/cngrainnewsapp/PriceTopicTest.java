/*
 * Exercises the price tab, the topic tab and the two topic screens against the test server. The
 * tab helper opens the tabs, taps one bottom button and lets the main looper idle before
 * returning. Price checks cover the variety titles, the paged price tables, the trend chart and
 * the variety panel toggle. Topic checks cover list rows with related articles, pull-to-refresh,
 * load-more, pictures, related news, favourites, sharing and the ad.
 */
package com.zenvavik.cngrainnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.news.NewsInsidePagePhotos;
import com.zenvavik.cngrainnewsapp.topic.TopicDetailActivity;
import com.zenvavik.cngrainnewsapp.topic.TopicInsideActivity;
import com.zenvavik.cngrainnewsapp.widget.MyListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceTopicTest extends AppTest {

    /**
     * Idling after the tap lets the new tab's fragment attach before callers look up its views.
     */
    private MainActivity tab(int button) {
        MainActivity main = openTabs();
        tap(main.getWindow().getDecorView(), button);
        idle();
        return main;
    }

    @Test
    public void pricesShowTheTableOfEachVarietyAndItsTrend() {
        MainActivity main = tab(R.id.main_Btn2);
        View root = main.getWindow().getDecorView();
        LinearLayout titles = main.findViewById(R.id.price_titles_ll);
        // Three varieties in the title bar, and the first variety's table spans four pages.
        waitUntil(() -> titles.getChildCount() == 3);
        ViewPager table = main.findViewById(R.id.price_viewPager);
        waitUntil(() -> table.getAdapter().getCount() == 4);
        assertEquals("小麦最新价格", text(root, R.id.price_title));
        List<View> pages = field(table.getAdapter(), "views");
        // Child 1 of a page is its first data row; cell 0 holds the place and cell 5 the value
        // checked here.
        LinearLayout firstRow = (LinearLayout) ((LinearLayout) pages.get(0)).getChildAt(1);
        assertEquals("郑州", ((android.widget.TextView) firstRow.getChildAt(0)).getText().toString());
        assertEquals("2400", ((android.widget.TextView) firstRow.getChildAt(5)).getText().toString());
        LinearLayout lastRow = (LinearLayout) ((LinearLayout) pages.get(3)).getChildAt(5);
        assertEquals("2533", ((android.widget.TextView) lastRow.getChildAt(5)).getText().toString());
        waitUntil(() -> text(root, R.id.price_phone).equals("*咨询电话：010-00000000"));
        assertEquals("*数据来源：各地粮食交易中心", text(root, R.id.price_laiyuan));

        // 稻谷 chosen before 玉米's prices arrive; its 12 prices fill three pages
        titles.getChildAt(1).performClick();
        // Tapping 稻谷 right after 玉米 must leave 稻谷's three pages in place, even when 玉米's reply
        // lands later; the quiet check catches a late reply overwriting them.
        titles.getChildAt(2).performClick();
        ViewPager rice = main.findViewById(R.id.price_viewPager);
        waitUntil(() -> rice.getAdapter().getCount() == 3);
        quiet();
        assertEquals(3, rice.getAdapter().getCount());
        titles.getChildAt(1).performClick();
        waitUntil(() -> "玉米最新价格".equals(text(root, R.id.price_title)));

        // The trend button shows a chart whose title names the selected variety.
        tap(root, R.id.price_jiagezoushi);
        waitUntil(() -> "玉米近30日价格走势".equals(text(root, R.id.price_chartTitle)));
        View chart = root.findViewById(R.id.price_chartImg);
        waitUntil(() -> chart.getBackground() instanceof BitmapDrawable);
        // Choosing another variety while the chart shows updates the chart title.
        titles.getChildAt(2).performClick();
        waitUntil(() -> "稻谷近30日价格走势".equals(text(root, R.id.price_chartTitle)));

        View panel = root.findViewById(R.id.price_variety_ll);
        // The plus button toggles the variety panel between VISIBLE and INVISIBLE, not GONE.
        tap(root, R.id.price_jiahao);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tap(root, R.id.price_jiahao);
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void topicsListWithTheirArticlesRefreshAndGrow() {
        MainActivity main = tab(R.id.main_Btn3);
        MyListView list = main.findViewById(R.id.hottopic_listView);
        // Five topics on the first page, each with three related articles.
        waitUntil(() -> rows(list).size() == 5);
        View first = rows(list).get(0);
        assertEquals("专题：秋粮收购", text(first, R.id.topic_item_title));
        LinearLayout articles = first.findViewById(R.id.topic_item_correlation_ll);
        waitUntil(() -> articles.getChildCount() == 3);
        // A related article opens the topic detail screen with its news id and the topic id as
        // articleID.
        articles.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("newsID"));
        assertEquals("t1", detail.getStringExtra("articleID"));
        // The topic image opens the topic itself, passing its id as ID.
        tap(first, R.id.topic_topImage);
        assertEquals("t1", shadowOf(main).getNextStartedActivity().getStringExtra("ID"));

        // Counts earlier topic-list requests; a 290 px pull then triggers a reload.
        long before = server.requests.stream().filter("ZT020102"::equals).count();
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        waitUntil(() -> server.requests.stream().filter("ZT020102"::equals).count() > before);
        // The footer loads two more topics, taking five to seven.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitUntil(() -> rows(list).size() == 7);
    }

    @Test
    public void topicPageShowsItsPicturesNewsFavouriteAndShare() {
        online();
        TopicInsideActivity page = start(TopicInsideActivity.class, new Intent(app, TopicInsideActivity.class).putExtra("ID", "t2"));
        View root = page.getWindow().getDecorView();
        waitUntil(() -> "专题：最低收购价".equals(text(root, R.id.topicInside_title)));
        assertTrue(text(root, R.id.topicInside_brief).trim().startsWith("最低收购价专题"));
        ImageView pics = page.findViewById(R.id.topic_inside_pics);
        // The picture icon shows once the topic's pictures are known.
        waitUntil(() -> pics.getVisibility() == View.VISIBLE);
        tap(root, R.id.topicInside_image);
        NewsInsidePagePhotos gallery = next(page, NewsInsidePagePhotos.class);
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.picture_viewPager)).getAdapter().getCount());

        LinearLayout related = page.findViewById(R.id.topicInside_correlation);
        waitUntil(() -> related.getChildCount() == 3);
        related.getChildAt(1).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        // Related news carries the topic id as articleID.
        assertEquals("t2", detail.getStringExtra("articleID"));

        ImageView collect = page.findViewById(R.id.topic_inside_collect);
        waitUntil(() -> "no".equals(collect.getTag()));
        collect.performClick();
        waitUntil(() -> "yes".equals(collect.getTag()));
        // Topic favourites are stored with type 2.
        assertTrue(server.favourites.get("device:device-1").contains("2:t2"));

        tap(root, R.id.topic_inside_share);
        assertTrue(share(page).startsWith("最低收购价专题"));
    }

    @Test
    public void topicArticleShowsTextPicturesRelatedNewsAndAd() {
        online();
        TopicDetailActivity page = start(TopicDetailActivity.class,
                new Intent(app, TopicDetailActivity.class).putExtra("newsID", "1003").putExtra("articleID", "t1"));
        View root = page.getWindow().getDecorView();
        waitUntil(() -> "重点：稻谷市场动态第3期".equals(text(root, R.id.topicdetail_title)));
        View badge = page.findViewById(R.id.topicdetail_ifisnew);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        tap(root, R.id.topicdetail_image);
        NewsInsidePagePhotos gallery = next(page, NewsInsidePagePhotos.class);
        assertEquals(3, ((ViewPager) gallery.findViewById(R.id.picture_viewPager)).getAdapter().getCount());

        LinearLayout related = page.findViewById(R.id.topicdetail_correlation);
        // Two related news items, the first of them article 1001.
        waitUntil(() -> related.getChildCount() == 2);
        assertEquals("重点：小麦市场动态第1期", text(related.getChildAt(0), R.id.contactnews_title));
        related.getChildAt(0).performClick();
        assertEquals("1001", shadowOf(page).getNextStartedActivity().getStringExtra("newsID"));

        ImageView collect = page.findViewById(R.id.topicdetail_collect);
        waitUntil(() -> "no".equals(collect.getTag()));
        collect.performClick();
        waitUntil(() -> "yes".equals(collect.getTag()));

        tap(root, R.id.topicdetail_share);
        assertTrue(share(page).startsWith("稻谷市场今日总体平稳"));

        ImageView ad = page.findViewById(R.id.topicnewsInside_ADV);
        waitUntil(() -> ad.getDrawable() != null);
        ad.performClick();
        Intent adPage = shadowOf(page).getNextStartedActivity();
        assertEquals(NewsInsidePage.class.getName(), adPage.getComponent().getClassName());
        // The ad opens the news article screen with channel ADV.
        assertEquals("ADV", adPage.getStringExtra("Channel"));
    }
}
