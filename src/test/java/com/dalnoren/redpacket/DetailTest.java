/*
 * Robolectric tests drive the packet detail screen against the local stub server, which setUp
 * resets before starting the main screen. setUp then waits until Global.H5Map, the map of page
 * urls that several taps read, is filled. Each test opens the screen through detail() with a
 * packet id and an action flag, taps views or sends key and scroll events, and polls with
 * Backend.await until the screen shows the server's reply. The helpers text, rows and back read a
 * label, count comment rows and press back; SendTest reuses detail() as well.
 */
package com.dalnoren.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.redpacket.activity.RedpacketInfoActivity;
import com.dalnoren.redpacket.data.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The packet detail screen. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * The order matters: fresh must come first so the server is running with its seeded data, and
     * waiting for H5Map makes sure the page urls exist before any test taps a view that reads
     * them, such as the wallet button.
     */
    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        StartTest.start(31.2304, 121.4737);
        Backend.await(() -> Global.H5Map != null);
    }

    /**
     * Passes the id and action as the "redpacket_id" and "action" extras. It returns only once the
     * city name label has text, which the tests treat as the sign that the packet data arrived.
     * Action 0 is the case in which back is held for a countdown; most tests pass 1. If the label
     * stays empty, await fails after 10 s.
     */
    static RedpacketInfoActivity detail(String id, int action) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedpacketInfoActivity.class)
                .putExtra("redpacket_id", id).putExtra("action", action);
        final RedpacketInfoActivity activity = Robolectric.buildActivity(RedpacketInfoActivity.class, intent).setup().get();
        Backend.await(() -> text(activity, R.id.tv_redpacket_info_city_name).length() > 0);
        return activity;
    }

    /**
     * A missing view throws a NullPointerException; inside await that counts as not done yet
     * rather than failing the test.
     */
    private static String text(RedpacketInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Subtracts one because adapter position 0 is the header, as the comments test asserts; an
     * adapter count of 11 therefore means 10 comments.
     */
    private static int rows(RedpacketInfoActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview_redpacket_detail)).getAdapter().getItemCount() - 1;
    }

    /**
     * Sends both a down and an up event, as a real key press does. A false result means the screen
     * refused to close.
     */
    private static boolean back(RedpacketInfoActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    @Test
    public void openTakesAShareAndHoldsBackForTheCountdown() throws Exception {
        RedpacketInfoActivity activity = detail("1", 0);
        assertEquals("2.00", text(activity, R.id.tv_redpacket_info_price));
        assertEquals("+10金豆", text(activity, R.id.tv_redpacket_info_rate));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.linear_redpacket_info_get_avatar)).getChildCount());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.banner_redpacket_info_bd)).getAdapter().getCount());
        assertEquals(Global.USERINFOMAP.get("id"), "10001");

        // With action 0 the first press is refused and a toast asks the user to keep watching.
        assertFalse(back(activity));
        assertEquals("请观看片刻！", ShadowToast.getTextOfLatestToast());
        // idleFor moves the looper clock ahead 6 s and runs every delayed message that falls due,
        // so the whole countdown elapses without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(back(activity));
    }

    @Test
    public void countdownEndsWhenItsLastTickComesLate() throws Exception {
        RedpacketInfoActivity activity = detail("1", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the label shows 1
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500)); // the main thread stalls past the tick that would show 0
        // idle runs only what is due now, so the late tick runs once. Back then succeeding shows
        // that the countdown finishes even though the tick that would show 0 never ran on time.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back(activity));
    }

    /**
     * Packet 404 is missing on the server, so the screen stays unloaded. H5Map is also cleared so
     * that the taps that need page urls hit their null case.
     */
    @Test
    public void tapsBeforeThePacketHasLoadedDoNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedpacketInfoActivity.class)
                .putExtra("redpacket_id", "404").putExtra("action", 1);
        RedpacketInfoActivity activity = Robolectric.buildActivity(RedpacketInfoActivity.class, intent).setup().get();
        Backend.await(() -> "红包不存在".equals(ShadowToast.getTextOfLatestToast()));
        Global.H5Map = null;
        int[] taps = {R.id.tv_redpacket_info_rp_zan, R.id.tv_redpacket_info_city_zans, R.id.tv_redpacket_info_city_cai,
                R.id.image_redpacket_info_city_attention, R.id.tv_redpacket_info_city_share, R.id.tv_redpacket_info_packet};
        // Each tap must neither throw nor start another screen.
        for (int id : taps) activity.findViewById(id).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        EditText edit = (EditText) activity.findViewById(R.id.edit_redpacket_info_comment);
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText("评论");
        // The test has no assertion after this point: Enter on a comment and a scroll that would
        // load more must not throw while no packet is loaded.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ((RecyclerView) activity.findViewById(R.id.recyclerview_redpacket_detail)).onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void adPacketShowsItsAdAndChangeLoadsAnother() throws Exception {
        final RedpacketInfoActivity activity = detail("3", 1);
        // The ad title arrives in a separate reply after the city name, so this needs its own
        // wait.
        Backend.await(() -> text(activity, R.id.tv_redpacket_info_bd_title).equals("新店开业全场八折"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_redpacket_detail_guanggao).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_redpacket_info_bd).getVisibility());
        assertEquals("0.00", text(activity, R.id.tv_redpacket_info_price));
        // The change button loads another ad. Tapping the ad image afterwards must open that
        // second ad's link with ACTION_VIEW.
        activity.findViewById(R.id.image_redpacket_detail_change_guanggao).performClick();
        Backend.await(() -> text(activity, R.id.tv_redpacket_info_bd_title).equals("周末音乐节"));
        activity.findViewById(R.id.image_redpacket_detail_guanggao).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().endsWith("/h5/ad-2"));
    }

    @Test
    public void commentsPostWithEnterAndPageAtTheEnd() throws Exception {
        final RedpacketInfoActivity activity = detail("1", 1);
        TextView count = (TextView) activity.findViewById(R.id.tv_redpacket_info_comment_num);
        EditText edit = (EditText) activity.findViewById(R.id.edit_redpacket_info_comment);
        edit.requestFocus();
        shadowOf(activity).setCurrentFocus(edit);
        // A blank comment made only of spaces must not be sent.
        edit.setText("   ");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The sleep gives any network reply time to arrive in real time, and idle then runs its
        // callback; only after both is the check for no toast meaningful.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast()); // the backend would refuse a blank comment
        // Posts 11 comments. posted caps at 10 because after each post the list shows only its
        // first page; for i = 11 the wait still expects 10 rows.
        for (int i = 1; i <= 11; i++) {
            edit.setText("评论" + i);
            // A true result means the screen consumed Enter as a send.
            assertTrue(edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
            final int posted = Math.min(i, 10);
            // Also waits for the edit box to be cleared, so the next setText does not race the
            // previous post.
            Backend.await(() -> rows(activity) == posted && text(activity, R.id.edit_redpacket_info_comment).isEmpty());
        }
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_redpacket_detail);
        assertEquals(activity.findViewById(R.id.linear_redpacket_info_header_root), list.getLayoutManager().findViewByPosition(0));
        // Scrolling to the last row and reporting an idle scroll state triggers loading the next
        // page, which brings the eleventh comment.
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        Backend.await(() -> rows(activity) == 11);
        // page 3 is empty: the rows stay and the next load asks for page 3 again
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // The looper time and the real sleep together leave room for the request for the empty
        // page to come back before the counts are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, rows(activity));
        // The count label shows the total number of comments, not the number of rows loaded.
        assertEquals("11", count.getText().toString());
    }

    @Test
    public void votesAndFollowToggleWithTheirCounts() throws Exception {
        // Each vote toggles: a second tap on zan takes its count from 1 back to 0.
        final RedpacketInfoActivity activity = detail("1", 1);
        activity.findViewById(R.id.tv_redpacket_info_city_zans).performClick();
        Backend.await(() -> text(activity, R.id.tv_redpacket_info_city_zans).equals("1"));
        activity.findViewById(R.id.tv_redpacket_info_city_zans).performClick();
        Backend.await(() -> text(activity, R.id.tv_redpacket_info_city_zans).equals("0"));
        activity.findViewById(R.id.tv_redpacket_info_city_cai).performClick();
        Backend.await(() -> text(activity, R.id.tv_redpacket_info_city_cai).equals("1"));

        final ImageView follow = (ImageView) activity.findViewById(R.id.image_redpacket_info_city_attention);
        // The drawable's source resource id shows which icon is set: the not-followed icon before
        // the tap, the followed icon after it.
        assertEquals(R.mipmap.pic_cancel_attention_icon, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        Backend.await(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.pic_attention_icon);

        final TextView packetZan = (TextView) activity.findViewById(R.id.tv_redpacket_info_rp_zan);
        packetZan.performClick();
        // Index 2 of getCompoundDrawables is the right-hand drawable; the packet's like icon sits
        // there.
        Backend.await(() -> shadowOf(packetZan.getCompoundDrawables()[2]).getCreatedFromResId() == R.mipmap.pic_zans_icon_b);
    }

    @Test
    public void shareTheOwnerAndOpenTheWallet() throws Exception {
        RedpacketInfoActivity activity = detail("1", 1);
        activity.findViewById(R.id.tv_redpacket_info_city_share).performClick();
        // The share button opens a popup whose share entry starts a chooser. The real share intent
        // travels inside the chooser as EXTRA_INTENT.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_share_popup_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/h5/chengzhu?id=1"));
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("城主老王"));

        activity.findViewById(R.id.tv_redpacket_info_packet).performClick();
        // The wallet button opens a web screen with the "mywallet" url from H5Map.
        assertEquals(Global.H5Map.get("mywallet"), shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
