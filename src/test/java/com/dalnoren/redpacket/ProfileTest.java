/*
 * Tests for the profile screen and the web screens it opens. setUp resets the stub server, starts
 * the main screen, waits for the page url map and then builds the profile screen. It returns only
 * once the server's user name is shown. The entries are checked with two parallel arrays, view ids
 * and H5Map keys. Logout must ask first, and tab pages must build one tab per target.
 */
package com.dalnoren.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalnoren.redpacket.activity.LoginActivity;
import com.dalnoren.redpacket.activity.MainActivity;
import com.dalnoren.redpacket.activity.MiMeActivity;
import com.dalnoren.redpacket.activity.TabViewWebActivity;
import com.dalnoren.redpacket.activity.WebActivity;
import com.dalnoren.redpacket.data.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile, and the H5 screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MainActivity main;
    /**
     * Built after H5Map is filled so that every entry has a url to open.
     */
    private MiMeActivity mime;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        main = StartTest.start(31.2304, 121.4737);
        Backend.await(() -> Global.H5Map != null);
        mime = Robolectric.buildActivity(MiMeActivity.class).setup().get();
        Backend.await(() -> "小红".contentEquals(((TextView) mime.findViewById(R.id.tv_mime_username)).getText()));
    }

    @Test
    public void profileShowsTheUserAndEntriesOpenTheirPages() throws Exception {
        assertEquals("ID：10001", ((TextView) mime.findViewById(R.id.tv_mime_id)).getText().toString());
        // The stored login token must equal the access_token of the logged-in user.
        assertEquals(Global.readSerializeData(mime, Global.TOKEN_KEY), Global.USERINFOMAP.get("access_token"));
        // entries and pages are parallel, nine each: entry i must open the WebActivity for the url
        // under pages[i].
        int[] entries = {R.id.relative_mime_userinfo, R.id.relative_mime_city_pintu, R.id.relative_mime_city_zhongbao,
                R.id.relative_mime_xuanshang_renwu, R.id.tv_mime_attention, R.id.tv_mime_city, R.id.tv_mime_feedback,
                R.id.tv_mime_renwu, R.id.tv_mime_service};
        String[] pages = {"memberinfo", "online_quanchengpintu", "online_chengshizhongbao", "online_xuanshangrenwu",
                "attention", "myzhucheng", "feedback", "mytask", "online_service"};
        for (int i = 0; i < entries.length; i++) {
            mime.findViewById(entries[i]).performClick();
            Intent web = shadowOf(mime).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(Global.H5Map.get(pages[i]), web.getStringExtra("url"));
        }
        mime.findViewById(R.id.tv_mime_dynamic).performClick();
        Intent tabs = shadowOf(mime).getNextStartedActivity();
        assertEquals(TabViewWebActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("我的红包", tabs.getStringExtra("title"));
        assertEquals("我发的", tabs.getStringArrayExtra("target")[0]);

        Global.H5Map = null; // the page urls could not be fetched
        mime.findViewById(R.id.relative_mime_userinfo).performClick();
        // With H5Map null, tapping an entry starts nothing.
        assertNull(shadowOf(mime).getNextStartedActivity());
    }

    @Test
    public void logoutAsksThenClearsTheLoginAndClosesEveryScreen() throws Exception {
        mime.findViewById(R.id.tv_mime_logout).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog. idle lets the dismissal run, after which
        // the token and the screen are both intact.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(mime.isFinishing());
        assertTrue(Global.readSerializeData(mime, Global.TOKEN_KEY) != null);

        mime.findViewById(R.id.tv_mime_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming clears the stored token and the user map and starts the login screen.
        assertNull(Global.readSerializeData(mime, Global.TOKEN_KEY));
        assertNull(Global.USERINFOMAP);
        assertEquals(LoginActivity.class.getName(), shadowOf(mime).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mime.isFinishing());
        // main was never touched in this test, so its finishing shows that logout closes screens
        // beyond the profile.
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabPagesShowOneTabPerTargetWithItsUrl() {
        Intent intent = new Intent(main, TabViewWebActivity.class).putExtra("title", "我的红包")
                .putExtra("target", new String[]{"我发的", "我抢的"})
                .putExtra("content", new String[]{Global.H5Map.get("mysend"), Global.H5Map.get("myget")});
        TabViewWebActivity tabs = Robolectric.buildActivity(TabViewWebActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager_tab_web);
        // The tab strip is taken as the second child of the pager's parent; a change in that
        // layout order breaks this lookup.
        ViewGroup strip = (ViewGroup) ((ViewGroup) pager.getParent()).getChildAt(1);
        assertEquals(2, strip.getChildCount());
        assertEquals("我抢的", ((TextView) strip.getChildAt(1)).getText().toString());
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Tapping the second tab selects page 1, and that page's WebView has loaded the "myget"
        // url from the intent's content array.
        assertEquals(Global.H5Map.get("myget"), shadowOf((WebView) pager.getChildAt(1)).getLastLoadedUrl());
    }
}
