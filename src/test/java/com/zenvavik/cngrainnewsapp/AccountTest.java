/*
 * Drives the account screens end to end: typed and stored-credential login, registration checks,
 * logout, favourites and their editing, the push list, the about and contact pages, and sharing.
 * Every test starts from the fresh install and reset server that AppTest prepares. The helpers
 * fill a form and tap its button, then return the activity so the test can choose what to wait
 * for. Results of the app's background requests reach the screen only as waitUntil or quiet
 * advance the main looper. Assertions read the app's preferences, the toasts, the built views, and
 * the server's recorded requests, sessions, users and favourites.
 */
package com.zenvavik.cngrainnewsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvavik.cngrainnewsapp.news.NewsInsidePage;
import com.zenvavik.cngrainnewsapp.setting.Editcollection;
import com.zenvavik.cngrainnewsapp.setting.Nullcollection;
import com.zenvavik.cngrainnewsapp.setting.PushListActivity;
import com.zenvavik.cngrainnewsapp.setting.collection;
import com.zenvavik.cngrainnewsapp.widget.MyListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    @Before
    public void phone() {
        online();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13812345678");
    }

    /**
     * Fills both fields and taps login without waiting, so each caller waits for its own outcome:
     * the screen finishing on success, or a toast on refusal.
     */
    private LoginActivity login(String name, String pwd) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginName_id)).setText(name);
        ((EditText) login.findViewById(R.id.loginPas_id)).setText(pwd);
        tap(login.getWindow().getDecorView(), R.id.login_btn);
        return login;
    }

    @Test
    public void loginSavesTheSessionAndTheLevelThenCloses() {
        LoginActivity login = login("zhangsan", "123456");
        // A successful login closes the screen, so finishing is the signal that the saves below
        // have happened.
        waitUntil(login::isFinishing);
        assertEquals("yes", prefs().getString("alreadyLogin", ""));
        assertEquals("1", prefs().getString("userLevel", ""));
        assertEquals("zhangsan", prefs().getString("loginid", ""));
        assertEquals("13812345678", prefs().getString("phoneNumber", ""));
        // After a typed login the password must be kept neither in the preferences nor in any log
        // line as a pwd= parameter.
        assertEquals("", prefs().getString("pwd", ""));
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("pwd=")));
        // The stored ssoid must name a session the server actually opened.
        assertTrue(server.sessions.containsKey(prefs().getString("ssoid", "")));
        assertTrue(server.requests.containsAll(Arrays.asList("SZ051002", "SZ051201", "SZ050101")));
    }

    @Test
    public void loginRefusesUnknownUsersWrongPasswordsAndEmptyFields() {
        // An empty name is refused before any request is sent, so the toast is read at once
        // without waiting.
        login("", "123456");
        assertEquals("用户名或密码未填写", toast());
        // Unknown names and wrong passwords are decided by the server, so these cases wait for
        // their toasts.
        login("lisi", "123456");
        waitUntil(() -> "用户名不存在".equals(toast()));
        LoginActivity wrong = login("zhangsan", "654321");
        waitUntil(() -> "密码错误".equals(toast()));
        // quiet lets any leftover background work land before checking that a refused login keeps
        // the screen open and marks nothing as logged in.
        quiet();
        assertFalse(wrong.isFinishing());
        assertEquals("", prefs().getString("alreadyLogin", ""));
    }

    @Test
    public void storedCredentialsLogInByThemselves() {
        // commit writes synchronously, so the saved name and password are in place before the
        // login screen opens and submits them by itself.
        prefs().edit().putString("loginid", "zhangsan").putString("pwd", "123456").commit();
        LoginActivity login = start(LoginActivity.class);
        waitUntil(login::isFinishing);
        assertEquals("yes", prefs().getString("alreadyLogin", ""));
    }

    /**
     * The fields follow the order of ids: name, password, repeated password, phone, email. Fewer
     * than five arguments would throw at fields[i].
     */
    private RegistrationActivity register(String... fields) {
        RegistrationActivity form = start(RegistrationActivity.class);
        int[] ids = { R.id.regis_id, R.id.regis_pwd, R.id.regis_pwd2, R.id.regis_phonenum, R.id.regis_email };
        for (int i = 0; i < ids.length; i++) ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        tap(form.getWindow().getDecorView(), R.id.regis_ensureBtn);
        return form;
    }

    @Test
    public void registrationChecksTheFormThenRegistersAndTheUserCanLogIn() {
        // Each of the next five cases breaks one rule that is checked before any request, so its
        // toast is read at once. The rules are blank passwords, a mismatched repeat, a five-digit
        // phone, an email without a domain, and a space in the name.
        register("wangwu", "", "", "13812345678", "w@example.com");
        assertEquals("请将资料填写完整", toast());
        register("wangwu", "abc123", "abc124", "13812345678", "w@example.com");
        assertEquals("两次输入密码不一致", toast());
        register("wangwu", "abc123", "abc123", "12345", "w@example.com");
        assertEquals("手机号码输入有误", toast());
        register("wangwu", "abc123", "abc123", "13812345678", "w@");
        assertEquals("邮箱输入错误", toast());
        register("wang wu", "abc123", "abc123", "13812345678", "w@example.com");
        assertEquals("资料内容不得包含空格", toast());
        // A name the server already holds is refused by the server, so the test waits for the
        // error toast and then checks that the form stayed open.
        RegistrationActivity taken = register("zhangsan", "abc123", "abc123", "13812345678", "w@example.com");
        waitUntil(() -> "错误代码  002:用户名已存在".equals(toast()));
        quiet();
        assertFalse(taken.isFinishing());

        // A valid new account closes the form, and the same credentials then log in; the new
        // account gets level 0, where the existing user got 1.
        RegistrationActivity form = register("wangwu", "abc123", "abc123", "17712345678", "w@example.com");
        waitUntil(form::isFinishing);
        assertEquals("注册成功", toast());
        LoginActivity login = login("wangwu", "abc123");
        waitUntil(login::isFinishing);
        assertEquals("0", prefs().getString("userLevel", ""));
    }

    @Test
    public void aFailingServerIsReportedAndNothingIsSaved() {
        // With the server down, login and registration each show their own network toast, keep
        // their screen open, and save or create nothing.
        server.down = true;
        LoginActivity login = login("zhangsan", "123456");
        waitUntil(() -> "登录失败，请重试或检查网络设置".equals(toast()));
        quiet();
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("ssoid", ""));
        RegistrationActivity form = register("wangwu", "abc123", "abc123", "13812345678", "w@example.com");
        waitUntil(() -> "网络故障请检查网络".equals(toast()));
        quiet();
        assertFalse(form.isFinishing());
        server.down = false;
        assertFalse(server.users.containsKey("wangwu"));
    }

    /**
     * Opens the tab bar as a later launch and switches to the fifth tab; idle runs whatever the
     * tap posted, so the tab's views exist before the caller looks them up.
     */
    private MainActivity mine() {
        MainActivity main = openTabs();
        tap(main.getWindow().getDecorView(), R.id.main_Btn5);
        idle();
        return main;
    }

    @Test
    public void logoutClearsTheSessionAndARefusedOneShowsItsMessage() {
        // The server knows session s-1 but the app holds s-2, so the first logout is refused and
        // the user stays logged in.
        server.sessions.put("s-1", "zhangsan");
        prefs().edit().putString("alreadyLogin", "yes").putString("loginid", "zhangsan").putString("ssoid", "s-2").commit();
        MainActivity main = mine();
        View root = main.getWindow().getDecorView();
        assertEquals("zhangsan", text(root, R.id.onlogin));
        tap(root, R.id.login_img);
        tap(popup().getContentView(), R.id.ensure_Btn);
        waitUntil(() -> "退出失败，请检查网络设置并稍后重试退出".equals(toast()));
        assertEquals("yes", prefs().getString("alreadyLogin", ""));

        // Once the stored ssoid matches, logout succeeds: the label resets, the flag becomes no,
        // and the server drops the session.
        prefs().edit().putString("ssoid", "s-1").commit();
        tap(root, R.id.login_img);
        tap(popup().getContentView(), R.id.ensure_Btn);
        waitUntil(() -> "登录/注册".equals(text(root, R.id.onlogin)));
        assertEquals("no", prefs().getString("alreadyLogin", ""));
        assertFalse(server.sessions.containsKey("s-1"));
    }

    @Test
    public void favouritesOpenWithBothTabsAndEditRemovesThem() {
        // Favourites are keyed by device: plus the ANDROID_ID set in AppTest, with entries of the
        // form type:id. The test expects the two 1: entries on the article page and the 2: entry
        // on the topic page.
        server.favourites.put("device:device-1", new ArrayList<>(Arrays.asList("1:1002", "2:t1", "1:1005")));
        MainActivity main = mine();
        tap(main.getWindow().getDecorView(), R.id.mycollectgo);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        collection favs = next(main, collection.class);
        // The pager adapter keeps its pages in a private views field, read by reflection; page 0
        // lists articles and page 1 lists topics.
        List<View> pages = field(((ViewPager) favs.findViewById(R.id.collection_viewPager)).getAdapter(), "views");
        ListView articles = pages.get(0).findViewById(R.id.listView);
        ListView topics = pages.get(1).findViewById(R.id.listView);
        waitUntil(() -> rows(articles).size() == 2 && rows(topics).size() == 1);
        assertEquals("重点：玉米市场动态第2期", text(rows(articles).get(0), R.id.article_txt));
        assertEquals("专题：秋粮收购", text(rows(topics).get(0), R.id.sem_txt));
        // Clicking an article title starts its page with the article id in newsID.
        rows(articles).get(0).findViewById(R.id.article_txt).performClick();
        assertEquals("1002", shadowOf(favs).getNextStartedActivity().getStringExtra("newsID"));
        // Opening the last article while the server is down must not drop it from the list, so two
        // rows remain afterwards.
        server.down = true;
        articles.getAdapter().getView(articles.getAdapter().getCount() - 1, null, articles).performClick();
        quiet();
        server.down = false;
        assertEquals(2, rows(articles).size());

        assertShown(textView(favs, "我的收藏"));
        tap(favs.getWindow().getDecorView(), R.id.edit_Btn);
        Editcollection edit = next(favs, Editcollection.class);
        List<View> editPages = field(((ViewPager) edit.findViewById(R.id.Ecollection_viewPager)).getAdapter(), "views");
        MyListView editArticles = editPages.get(0).findViewById(R.id.listView);
        waitUntil(() -> rows(editArticles).size() == 2);
        // Ticking one row raises the selected count to 1; pass(16) runs a frame so the bar is laid
        // out before its text widths are checked.
        rows(editArticles).get(0).findViewById(R.id.colEditYn).performClick();
        assertEquals("1", text(edit.getWindow().getDecorView(), R.id.sumedit));
        pass(16);
        assertShown(textView(edit, "编辑收藏"));
        assertShown((TextView) edit.findViewById(R.id.sumedit));
        // Confirming removes only the ticked 1:1002 from the server, leaving the other two entries
        // in their order.
        tap(edit.getWindow().getDecorView(), R.id.cancleColensure);
        waitUntil(() -> rows(editArticles).size() == 1);
        assertEquals(Arrays.asList("2:t1", "1:1005"), server.favourites.get("device:device-1"));
        // Leaving edit mode finishes the editor and starts the collection screen again.
        tap(edit.getWindow().getDecorView(), R.id.cancle_Btn);
        assertTrue(edit.isFinishing());
        assertNotNull(next(edit, collection.class));
    }

    @Test
    public void aMembersFavouriteIsStillListedAfterLoggingOutAndIn() {
        // Favourites an article while logged in, logs out through the Mine tab, and logs in again;
        // the article must still be listed afterwards.
        waitUntil(login("zhangsan", "123456")::isFinishing);
        NewsInsidePage page = start(NewsInsidePage.class,
                new Intent(app, NewsInsidePage.class).putExtra("newsID", "1002").putExtra("Channel", "重点"));
        ImageView collect = page.findViewById(R.id.news_inside_collect);
        // Waiting for no first lets the favourite check finish, so the click below adds the
        // article instead of racing that check.
        waitUntil(() -> "no".equals(collect.getTag()));
        collect.performClick();
        waitUntil(() -> "yes".equals(collect.getTag()));
        MainActivity main = mine();
        View root = main.getWindow().getDecorView();
        tap(root, R.id.login_img);
        tap(popup().getContentView(), R.id.ensure_Btn);
        waitUntil(() -> "登录/注册".equals(text(root, R.id.onlogin)));
        waitUntil(login("zhangsan", "123456")::isFinishing);
        tap(root, R.id.mycollectgo);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        collection favs = next(main, collection.class);
        List<View> pages = field(((ViewPager) favs.findViewById(R.id.collection_viewPager)).getAdapter(), "views");
        ListView articles = pages.get(0).findViewById(R.id.listView);
        waitUntil(() -> rows(articles).size() == 1);
        assertEquals("重点：玉米市场动态第2期", text(rows(articles).get(0), R.id.article_txt));
    }

    @Test
    public void noFavouritesOpensTheEmptyPage() {
        // With no favourites stored, the collection entry opens the empty page instead of the
        // collection screen.
        MainActivity main = mine();
        tap(main.getWindow().getDecorView(), R.id.mycollectgo);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNotNull(next(main, Nullcollection.class));
        assertTrue(start(IsNullcollection.class).getArtCollectionData());
    }

    /**
     * Reads page 0, the article list, from the editor's pager through the same private views
     * field.
     */
    private static MyListView editArticles(Editcollection edit) {
        List<View> pages = field(((ViewPager) edit.findViewById(R.id.Ecollection_viewPager)).getAdapter(), "views");
        return pages.get(0).findViewById(R.id.listView);
    }

    @Test
    public void editingFavouritesCancelsOnlyTheRowsSelectedOnThisScreen() {
        // The first editor opens while the server is down and loads nothing; switching to topics
        // and back reloads three articles once the server is up.
        server.favourites.put("device:device-1", new ArrayList<>(Arrays.asList("1:1002", "1:1005", "1:1001")));
        server.down = true;
        Editcollection first = start(Editcollection.class);
        quiet();
        server.down = false;
        tap(first.getWindow().getDecorView(), R.id.seminar_Btn);
        tap(first.getWindow().getDecorView(), R.id.article_Btn);
        MyListView shown = editArticles(first);
        waitUntil(() -> rows(shown).size() == 3);
        // One row is ticked and the screen is left with back, so the next editor must start with
        // nothing selected.
        rows(shown).get(0).findViewById(R.id.colEditYn).performClick();
        first.onBackPressed();
        assertTrue(first.isFinishing());

        Editcollection edit = start(Editcollection.class);
        View root = edit.getWindow().getDecorView();
        MyListView list = editArticles(edit);
        waitUntil(() -> rows(list).size() == 3);
        // The row views are captured once, so the same rows are clicked across every step that
        // follows.
        List<View> rows = rows(list);
        tap(root, R.id.cancleColensure);
        // The toast shows that the first editor's selection did not carry over.
        assertEquals("您还没有选择任何项", toast());
        // a row chosen while a cancellation is still under way
        rows.get(0).findViewById(R.id.colEditYn).performClick();
        root.findViewById(R.id.cancleColensure).performClick();
        // This tick lands while row 0's cancellation is still running. Only row 0 goes at first,
        // leaving two favourites, but the tick is kept: the final confirm removes rows 1 and 2
        // together and empties the list.
        rows.get(1).findViewById(R.id.colEditYn).performClick();
        waitUntil(() -> server.favourites.get("device:device-1").size() == 2);
        quiet();
        rows.get(2).findViewById(R.id.colEditYn).performClick();
        tap(root, R.id.cancleColensure);
        waitUntil(() -> server.favourites.get("device:device-1").isEmpty());
    }

    @Test
    public void pushListShowsThePushesAndOpensOne() {
        MainActivity main = mine();
        tap(main.getWindow().getDecorView(), R.id.push_list);
        // The push list is read from the started intent, as the system would start it.
        PushListActivity pushes = next(main, PushListActivity.class);
        MyListView list = pushes.findViewById(R.id.push_listView);
        waitUntil(() -> rows(list).size() == 3);
        assertEquals("重点：稻谷市场动态第3期", text(rows(list).get(0), R.id.push_listitem_txt));
        // Opening a push starts its article with the id in newsID.
        rows(list).get(0).performClick();
        Intent article = shadowOf(pushes).getNextStartedActivity();
        assertEquals("1003", article.getStringExtra("newsID"));
        // The last row is built fresh from the adapter and clicked; the test then waits until the
        // server has seen YH060401 twice in all.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitUntil(() -> server.requests.stream().filter("YH060401"::equals).count() == 2);
    }

    @Test
    public void aboutShowsTheVersionAndItsContactsExpand() {
        MainActivity main = mine();
        tap(main.getWindow().getDecorView(), R.id.Aboutmego_btn);
        Aboutme about = next(main, Aboutme.class);
        assertEquals("版本号：3.0", text(about.getWindow().getDecorView(), R.id.aboutme_version));
        tap(about.getWindow().getDecorView(), R.id.aboutme_contact);
        // the contacts arrive before the screen is first laid out
        ActivityController<Telme> opening = Robolectric.buildActivity(Telme.class, shadowOf(about).getNextStartedActivity()).create();
        Telme tel = opening.get();
        ListView list = tel.findViewById(R.id.expandableListView1);
        waitUntil(() -> rows(list).size() == 3);
        opening.start().postCreate(null).resume().visible();
        // The list lays out four children, one more than rows() returns, because rows() leaves out
        // header and footer views.
        waitUntil(() -> list.getChildCount() == 4);
        assertEquals("欢迎联系我们", text(tel.getWindow().getDecorView(), R.id.telme2));
        View row = rows(list).get(1);
        assertEquals("广告合作", text(row, R.id.telname1));
        // The phone line of each contact starts hidden, and tapping clicktelme on that row reveals
        // it.
        assertEquals(View.GONE, row.findViewById(R.id.telme1).getVisibility());
        tap(row, R.id.clicktelme);
        assertEquals(View.VISIBLE, row.findViewById(R.id.telme1).getVisibility());
        assertEquals("电话：010-00000002", text(row, R.id.telme1));
    }

    @Test
    public void shareTheAppFromMine() {
        MainActivity main = mine();
        // share() clicks the popup's first item and returns the text the chooser carries, which
        // must be the app's share string.
        tap(main.getWindow().getDecorView(), R.id.mine_share);
        assertEquals(main.getString(R.string.Zenvavik_Share), share(main));
    }
}
