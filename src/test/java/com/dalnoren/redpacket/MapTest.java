/*
 * Tests for the home map. setUp resets the stub server, starts the main screen at a fix in
 * Shanghai and waits until five markers are drawn. Markers whose tag is a Map carry a packet's
 * data and are found by id through marker(), while the marker tagged with a String is the share
 * marker. next() pops the screens that main starts, one per call, so the tests call it in the same
 * order as the taps. Some tests start a second main screen at another fix and replace the fields
 * with it.
 */
package com.dalnoren.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dalnoren.redpacket.activity.MainActivity;
import com.dalnoren.redpacket.activity.RedpacketInfoActivity;
import com.dalnoren.redpacket.activity.ShareActivity;
import com.dalnoren.redpacket.activity.WebActivity;
import com.dalnoren.redpacket.data.Global;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** The home map, and opening a packet from a marker. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Set again in each setUp, and replaced by tests that start the main screen at a different
     * place.
     */
    private MainActivity main;
    private View home;
    private TencentMap map;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        main = StartTest.start(31.2304, 121.4737);
        home = StartTest.home(main);
        // Every map assertion reads from this one TencentMap that the home view's MapView holds.
        map = ((MapView) home.findViewById(R.id.frag_redpacket_map)).getMap();
        // my position, the share marker and the three seeded packets around the fix
        Backend.await(() -> map.getMarkers().size() == 5);
    }

    /**
     * Only Map tags are compared by "id"; the share marker's String tag is skipped. An unknown id
     * fails the test at once.
     */
    private Marker marker(String id) {
        for (Marker m : map.getMarkers()) {
            if (m.getTag() instanceof Map && id.equals(((Map) m.getTag()).get("id"))) return m;
        }
        throw new AssertionError("no marker " + id);
    }

    /**
     * Returns null when no screen was started. Each call takes one intent off the queue, so an
     * extra call would read the wrong screen.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void fixDrawsRangePacketsOwnerCountdownAndNotice() throws Exception {
        // The camera centres on the fix within 1e-6, and the first circle is the 3000 m range.
        assertEquals(31.2304, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(3000, map.getCircles().get(0).getRadius(), 0);
        // Packet 1 has the normal icon and packet 2 the password icon.
        assertEquals(R.mipmap.pic_redpacket_nomal_icon, marker("1").getIcon().getResId());
        assertEquals(R.mipmap.pic_redpacket_pwd_icon, marker("2").getIcon().getResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.relative_redpacket_city_info).getVisibility());
        assertTrue(Backend.texts(home).contains("城主老王"));
        // The countdown reads as hours, minutes and seconds with the hours at 00, for example
        // 00:42:07.
        String countdown = Backend.texts(home.findViewById(R.id.relative_redpacket_next_time)).get(0);
        assertTrue(countdown, countdown.matches("00:\\d\\d:\\d\\d"));

        // The notice dialog appears only after a second of looper time. Its second text must begin
        // with the notice title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Backend.await(() -> Backend.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1).startsWith("红包地图上线啦"));
        Dialog notice = ShadowDialog.getLatestDialog();
        Backend.click(notice.getWindow().getDecorView(), "关闭");
        assertTrue(!notice.isShowing());

        home.findViewById(R.id.relative_redpacket_city_info).performClick();
        assertTrue(next().getStringExtra("url").contains("/h5/chengzhu"));

        TextView left = (TextView) home.findViewById(R.id.tv_redpacket_next_time);
        // commitNow removes the home fragment synchronously. Two more seconds of ticks must then
        // leave the countdown label unchanged, so the countdown stops with its fragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() == home) main.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        }
        String shown = left.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, left.getText().toString());
    }

    @Test
    public void shareMarkerOpensWhereNoPacketIsNear() throws Exception {
        Global.LATLNG = null; // a new process, with no fix yet
        // No seeded packet lies near this fix, so only my position and the share marker remain:
        // two markers.
        main = StartTest.start(30.0, 110.0);
        final TencentMap empty = ((MapView) StartTest.home(main).findViewById(R.id.frag_redpacket_map)).getMap();
        Backend.await(() -> empty.getMarkers().size() == 2);
        // Clicks only the share marker, the one tagged with a String.
        for (Marker m : empty.getMarkers()) if (m.getTag() instanceof String) empty.clickMarker(m);
        assertEquals(ShareActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void placeWithoutOwnerShowsTheNoOwnerLine() throws Exception {
        main = StartTest.start(39.9087, 116.3975);
        home = StartTest.home(main);
        final TencentMap beijing = ((MapView) home.findViewById(R.id.frag_redpacket_map)).getMap();
        // Measured against the five in setUp, three markers are my position, the share marker and
        // one packet.
        Backend.await(() -> beijing.getMarkers().size() == 3);
        View noOwner = home.findViewById(R.id.tv_redpacket_city_info_desc);
        assertEquals(View.VISIBLE, noOwner.getVisibility());
        noOwner.performClick();
        // With no owner for this place, the line that says so opens the "zcindex" page.
        assertEquals(Global.H5Map.get("zcindex"), shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void markerOpensPacketDialogAndItsDetail() throws Exception {
        map.clickMarker(marker("1"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Backend.texts(dialog.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("城主老王", "人民广场见面礼")));
        // Tapping the dialog's top image opens the detail with action 0, the value the detail
        // tests pair with the back countdown.
        dialog.findViewById(R.id.image_open_redpacket_top_bg).performClick();
        Intent detail = next();
        assertEquals(RedpacketInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("redpacket_id"));
        assertEquals(0, detail.getIntExtra("action", -1));
    }

    @Test
    public void encryptedPacketNeedsTheRightPassword() throws Exception {
        map.clickMarker(marker("2"));
        final Dialog packetDialog = ShadowDialog.getLatestDialog();
        packetDialog.findViewById(R.id.image_open_redpacket_top_bg).performClick();
        // split("") yields the four single digits, each clicked on the keypad in the newest
        // dialog. A wrong code shows a toast, keeps the packet dialog open and starts nothing.
        for (String digit : "9999".split("")) Backend.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), digit);
        Backend.await(() -> "口令错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(packetDialog.isShowing());
        assertEquals(null, next());

        // Waits in real time before the second attempt.
        Thread.sleep(600);
        packetDialog.findViewById(R.id.image_open_redpacket_top_bg).performClick();
        for (String digit : "1234".split("")) Backend.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), digit);
        // The right code closes the packet dialog and opens detail 2.
        Backend.await(() -> !packetDialog.isShowing());
        assertEquals("2", next().getStringExtra("redpacket_id"));
    }

    @Test
    public void shareMarkerAndHomeButtonsOpenTheirScreens() throws Exception {
        // The share marker opens the share card.
        for (Marker m : map.getMarkers()) if (m.getTag() instanceof String) map.clickMarker(m);
        assertEquals(ShareActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.image_redpacket_send).performClick();
        assertTrue(next().getComponent().getClassName().endsWith("SendRedpacketActivity"));
        home.findViewById(R.id.image_redpacket_topbar_avatar).performClick();
        assertTrue(next().getComponent().getClassName().endsWith("MiMeActivity"));
        home.findViewById(R.id.image_redpacket_my).performClick();
        Intent mine = next();
        assertTrue(mine.getComponent().getClassName().endsWith("TabViewWebActivity"));
        // The "my" button opens a tab screen whose second content url is the "myget" page.
        assertEquals(Global.H5Map.get("myget"), mine.getStringArrayExtra("content")[1]);
        // buttons and pages line up index by index: each button must open a web screen with the
        // H5Map url for its key.
        int[] buttons = {R.id.image_redpacket_topbar_message, R.id.relative_redpacket_invite_ranking, R.id.relative_redpacket_charge_ranking};
        String[] pages = {"message", "member_rank", "send_hongbao_rank"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent web = next();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(Global.H5Map.get(pages[i]), web.getStringExtra("url"));
        }
    }
}
