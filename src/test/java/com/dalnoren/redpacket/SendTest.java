/*
 * Tests for the send form, the place picker and the share card. setUp resets the stub server,
 * starts the main screen and waits for the page url map. The send test fills the form in steps,
 * checks the toast that each missing field produces, and feeds the picture and place results back
 * by hand. It then checks that the new packet shows up on the home map and in its detail. The
 * picker test drags the map and searches by keyword; the share test checks the card's texts and
 * the picture it shares.
 */
package com.dalnoren.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnoren.redpacket.activity.MainActivity;
import com.dalnoren.redpacket.activity.SearchPositionActivity;
import com.dalnoren.redpacket.activity.SendRedpacketActivity;
import com.dalnoren.redpacket.activity.ShareActivity;
import com.dalnoren.redpacket.adapter.SearchPositionAdapter;
import com.dalnoren.redpacket.data.Global;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

/** Sending a packet, picking its place, and the share card. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
        main = StartTest.start(31.2304, 121.4737);
        Backend.await(() -> Global.H5Map != null);
    }

    /**
     * Returns the newest toast. A tap that shows no toast would return an older one, so each check
     * expects a message different from the last.
     */
    private static String toastAfterSend(View form) {
        form.findViewById(R.id.tv_send_redpacket_send).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void sendUploadsPicturesAndThePacketAppearsNearby() throws Exception {
        final SendRedpacketActivity send = Robolectric.buildActivity(SendRedpacketActivity.class).setup().get();
        ViewPager pager = (ViewPager) send.findViewById(R.id.viewpager_send_redpacket);
        assertEquals("发祝福", pager.getAdapter().getPageTitle(1));
        ViewGroup tabs = (ViewGroup) send.findViewById(R.id.tablayout_send_redpacket);
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        View form = pager.getChildAt(1);

        // Validation goes in order: with everything empty it asks for content first, then with
        // content, amount and count filled it asks for a place.
        assertEquals("请输入内容", toastAfterSend(form));
        type(form, R.id.edit_send_redpacket_content, "新年快乐");
        type(form, R.id.edit_send_redpacket_amount, "4");
        type(form, R.id.edit_send_redpacket_count, "2");
        assertEquals("请选择投放位置", toastAfterSend(form));

        form.findViewById(R.id.tv_send_redpacket_add_pic).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The launcher icon is copied into a temp file so that the picker result points at a real
        // PNG the form can read.
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture); FileInputStream in = new FileInputStream("src/main/res/mipmap-xxhdpi/ic_launcher.png")) {
            out.write(in.readAllBytes());
        }
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.linear_send_redpacket_pics)).getChildCount());

        form.findViewById(R.id.tv_send_redpacket_location).performClick();
        Intent place = shadowOf(send).getNextStartedActivity();
        assertEquals(SearchPositionActivity.class.getName(), place.getComponent().getClassName());
        Bundle data = new Bundle();
        data.putString("range", "3");
        data.putFloat("lat", 31.2365f);
        data.putFloat("lng", 121.4712f);
        data.putString("address", "上海市黄浦区黄河路90号");
        // Delivers the picker result by hand with request code 10030 and a bundle of range,
        // coordinates and address, the same shape the picker test reads back.
        shadowOf(send).receiveResult(place, 10030, new Intent().putExtra("data", data));
        assertEquals("上海市黄浦区黄河路90号", ((TextView) form.findViewById(R.id.tv_send_redpacket_location)).getText().toString());

        type(form, R.id.edit_send_redpacket_password, "12");
        // A two-digit code is refused because the code must be exactly four digits.
        assertEquals("口令须为4位数字", toastAfterSend(form));
        type(form, R.id.edit_send_redpacket_password, "4321");
        form.findViewById(R.id.tv_send_redpacket_send).performClick();
        // The screen finishes only after the server accepts the packet, so waiting on isFinishing
        // also waits for the upload.
        Backend.await(send::isFinishing);

        View home = StartTest.home(main);
        final TencentMap map = ((MapView) home.findViewById(R.id.frag_redpacket_map)).getMap();
        home.findViewById(R.id.image_redpacket_update).performClick();
        // The refresh button reloads the markers. Six is the five from setUp plus the new packet.
        Backend.await(() -> map.getMarkers().size() == 6);
        // The icon is checked only if a marker with id 5 is found; it is the marker count that
        // shows the packet was added.
        for (Marker m : map.getMarkers()) {
            if (m.getTag() instanceof Map && "5".equals(((Map) m.getTag()).get("id"))) {
                assertEquals(R.mipmap.pic_redpacket_pwd_icon, m.getIcon().getResId());
            }
        }
        // The detail banner holds one image, the single uploaded picture.
        assertEquals(1, ((ViewPager) DetailTest.detail("5", 1).findViewById(R.id.banner_redpacket_info_bd)).getAdapter().getCount());
        // Cancelling on the finished screen must not throw; there is no assertion.
        send.findViewById(R.id.tv_send_redpacket_cancel).performClick();
    }

    @Test
    public void pickPlaceListsNearbyFollowsDragsAndSearchAndReturnsIt() throws Exception {
        final SearchPositionActivity search = Robolectric.buildActivity(SearchPositionActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.recycler_search_position);
        // The adapter is set only when the first nearby list arrives, so this waits for it. The
        // first place is selected.
        Backend.await(() -> list.getAdapter() != null);
        final SearchPositionAdapter nearby = (SearchPositionAdapter) list.getAdapter();
        assertEquals("人民广场", nearby.getList().get(0).title);
        assertEquals(0, nearby.getCurrSelectIndex());

        TencentMap map = ((MapView) search.findViewById(R.id.map_search_position)).getMap();
        // Each drag moves the map centre and reloads the nearby list. A point with no places gives
        // an empty list.
        map.dragTo(new LatLng(31.2236, 121.4453));
        Backend.await(() -> "静安寺".equals(nearby.getList().get(0).title));
        map.dragTo(new LatLng(45.0, 90.0));
        Backend.await(() -> nearby.getList().isEmpty());
        // With nothing in the list, the confirm button does not close the picker.
        search.findViewById(R.id.tv_search_position_topright).performClick();
        assertFalse(search.isFinishing());

        EditText edit = (EditText) search.findViewById(R.id.edit_search_position_topmiddle);
        edit.requestFocus();
        shadowOf(search).setCurrentFocus(edit);
        // While the search box has focus, the main panel with the map and list is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.linear_search_position_main).getVisibility());
        edit.setText("豫园");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView keyword = (RecyclerView) search.findViewById(R.id.recycler_search_position_keyword);
        Backend.await(() -> keyword.getAdapter() != null && keyword.getAdapter().getItemCount() == 1);
        // Runs 100 ms of looper time before tapping the first keyword result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        keyword.getChildAt(0).performClick();
        // Choosing a result recentres on it, reloads the nearby list and shows the main panel
        // again.
        Backend.await(() -> "豫园".equals(nearby.getList().get(0).title));
        assertEquals(View.VISIBLE, search.findViewById(R.id.linear_search_position_main).getVisibility());

        // The range options are exclusive: selecting distance clears city.
        search.findViewById(R.id.tv_search_position_item_dis).performClick();
        assertTrue(search.findViewById(R.id.tv_search_position_item_dis).isSelected());
        assertFalse(search.findViewById(R.id.tv_search_position_item_city).isSelected());
        search.findViewById(R.id.tv_search_position_topright).performClick();
        // Confirming returns result code 10030 with a bundle of range "3", the chosen place's
        // latitude within 1e-4 and its address.
        assertEquals(10030, shadowOf(search).getResultCode());
        Bundle data = shadowOf(search).getResultIntent().getBundleExtra("data");
        assertEquals("3", data.getString("range"));
        assertEquals(31.2272f, data.getFloat("lat"), 1e-4);
        assertEquals("上海市黄浦区安仁街218号", data.getString("address"));
    }

    @Test
    public void shareCardShowsTheUserAndSharesItsPicture() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The card shows the user's name and a range of 6000 m.
        assertTrue(Backend.texts(share.findViewById(R.id.relative_share_content)).containsAll(java.util.Arrays.asList("小红", "当前范围：6000米")));
        share.findViewById(R.id.tv_share_guize).performClick();
        assertEquals(Global.H5Map.get("yaoqing_rule"), shadowOf(share).getNextStartedActivity().getStringExtra("url"));
        // An empty rule url makes the rule button start nothing.
        Global.H5Map.put("yaoqing_rule", "");
        share.findViewById(R.id.tv_share_guize).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());

        share.findViewById(R.id.tv_share_invite).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_share_popup_share).performClick();
        // The invite popup's share entry starts a chooser. Its inner intent is typed image/png and
        // carries the card as EXTRA_STREAM.
        Intent picture = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", picture.getType());
        Uri card = picture.getParcelableExtra(Intent.EXTRA_STREAM);
        // read() returns -1 on an empty stream, so a value of 0 or more shows the card stream has
        // at least one byte.
        assertTrue(share.getContentResolver().openInputStream(card).read() >= 0);
    }
}
