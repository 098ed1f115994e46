/*
 * Runs the home map screen for nearby red packets. Startup begins a location lookup, and its
 * callback stores the fix in Global, centers the map, draws a range circle and a position marker,
 * then calls fetchNearbyRedpacket. A successful fetch replaces the packet markers and the share
 * marker, fills the city card and starts the next-packet countdown, whose finish fetches again.
 * Tapping a marker opens the share screen, an open-packet dialog, or, for encrypted packets, a
 * dial pad whose input is checked by the server before RedpacketInfoActivity opens. State is
 * shared through Global (LATLNG, USERINFOMAP, H5Map), and fetching requires Global.LATLNG to be
 * set first.
 */
package com.dalnoren.redpacket.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.activity.MiMeActivity;
import com.dalnoren.redpacket.activity.RedpacketInfoActivity;
import com.dalnoren.redpacket.activity.SendRedpacketActivity;
import com.dalnoren.redpacket.activity.ShareActivity;
import com.dalnoren.redpacket.activity.TabViewWebActivity;
import com.dalnoren.redpacket.activity.WebActivity;
import com.dalnoren.redpacket.bean.TabWebUrlDataBean;
import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.retrofit.utils.BaseListener;
import com.dalnoren.redpacket.retrofit.utils.MyBasePresenter;
import com.dalnoren.redpacket.utils.DateTime;
import com.dalnoren.redpacket.utils.GlideApp;
import com.dalnoren.redpacket.utils.GlideCircleTransform;
import com.dalnoren.redpacket.utils.MapUtilsHelp;
import com.dalnoren.redpacket.utils.RequestPermissionUtils;
import com.dalnoren.redpacket.utils.TencentLocationUtils;
import com.dalnoren.redpacket.view.DialPadView;
import com.dalnoren.redpacket.view.ShareMarker;
import com.google.gson.Gson;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedpacketFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView looks up every child view through it, so it
     * must be set before initView runs.
     */
    private View mView;
    private RelativeLayout mRelativeRoot, mRelativeCityInfo, mRelativeNextTime, mRelativeInviteRanking, mRelativeChargeRanking;
    private TextView mTxtTotalBalance, mTxtCityInfoDesc, mTxtNextTime, mTxtCityNickname, mTxtCityAddress;
    private ImageView mImageCityAvatar, mImageSendRedpacket, mImageUpdate, mImageAvatar, mImageMessage, mImageMyRedpacket;
    private TencentMap mTencentMap;
    private TencentLocationUtils mLocationUtils;
    private MapUtilsHelp mMapUtilsHelp;
    private MapView mMapView;
    /**
     * Kept so each successful fetch can remove the previous share marker before drawing a new one.
     * Its tag is the String SHARE_TAG, which openDialog uses to tell it apart from packet markers,
     * whose tags are Maps.
     */
    private Marker mShareMarker;
    private final String SHARE_TAG = "shareTag";
    /**
     * Replaced on each fetch that returns a next_hb value and cancelled before replacement and in
     * onDestroy, so at most one countdown drives mTxtNextTime.
     */
    private CountDownTimer timer;   //红包倒计时
    /**
     * Packet markers drawn by the last successful fetch; they are removed from the map and the
     * list is cleared at the start of the next success so markers do not pile up.
     */
    private ArrayList<Marker> mAllMarkerList = new ArrayList<>();  //红包的集合
    /**
     * Time of the last accepted dial-pad input, read and written by the throttle in
     * showInputPwdDialog; starting at 0 means the first input always passes.
     */
    private long lastClickTime = 0;  //防止多次重复点击  最后一次点击的时间
    private static final int FAST_CLICK_DELAY_TIME = 500; //快速点击的间隔时间  500毫秒 视为快速点击

    /**
     * Takes no arguments and sets no Bundle, so the fragment holds no saved arguments.
     */
    public static RedpacketFragment newInstance() {
        return new RedpacketFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_redpacket, container, false);
        // Both helpers are created before initView because the location listener registered there
        // uses mMapUtilsHelp and is attached to mLocationUtils.
        mLocationUtils = new TencentLocationUtils(getActivity());
        mMapUtilsHelp = new MapUtilsHelp(getActivity());
        initView();
        // The notice request is posted 1000 ms later on a Handler for the current looper, so the
        // notice dialog appears about a second after the view is built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNoticeInfo();
            }
        }, 1000);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // MapView needs the fragment's lifecycle forwarded to it; onStart, onResume, onPause,
        // onStop and onDestroy each pass the matching call on.
        mMapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Global.LATLNG stays null until the first location callback, and fetchNearbyRedpacket
        // reads its latitude directly, so this guard is needed. On the first resume the fix may
        // not exist yet, and the fetch then happens from the location callback instead.
        if (Global.LATLNG != null) {
            fetchNearbyRedpacket();
        }
        // Delayed by 50 ms and repeated on every resume, so the balance shown in the top bar is
        // refreshed each time the screen comes back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getUserInfo();    //每次到首页都需要刷新用户信息
            }
        }, 50);
        //重新赋权
        requestPermission();
    }

    /**
     * Binds all views, grabs the map, starts location with its completion listener and wires the
     * click handlers; it depends on mView, mLocationUtils and mMapUtilsHelp already being set.
     */
    private void initView() {
        mMapView = mView.findViewById(R.id.frag_redpacket_map);
        mRelativeRoot = mView.findViewById(R.id.relative_redpacket_root);
        mRelativeCityInfo = mView.findViewById(R.id.relative_redpacket_city_info);
        mRelativeNextTime = mView.findViewById(R.id.relative_redpacket_next_time);
        mRelativeInviteRanking = mView.findViewById(R.id.relative_redpacket_invite_ranking);
        mRelativeChargeRanking = mView.findViewById(R.id.relative_redpacket_charge_ranking);
        mTxtTotalBalance = mView.findViewById(R.id.tv_redpacket_topbar_balance);
        mTxtCityInfoDesc = mView.findViewById(R.id.tv_redpacket_city_info_desc);
        mTxtNextTime = mView.findViewById(R.id.tv_redpacket_next_time);
        mImageCityAvatar = mView.findViewById(R.id.image_redpacket_city_info_avatar);
        mImageSendRedpacket = mView.findViewById(R.id.image_redpacket_send);
        mImageUpdate = mView.findViewById(R.id.image_redpacket_update);
        mImageAvatar = mView.findViewById(R.id.image_redpacket_topbar_avatar);
        mImageMessage = mView.findViewById(R.id.image_redpacket_topbar_message);
        mImageMyRedpacket = mView.findViewById(R.id.image_redpacket_my);
        mTxtCityNickname = mView.findViewById(R.id.tv_redpacket_city_info_name);
        mTxtCityAddress = mView.findViewById(R.id.tv_redpacket_city_info_address);
        mTencentMap = mMapView.getMap();
        //定位监听
        mLocationUtils
                .setOnLocationListener(new TencentLocationUtils.OnLocationComplete() {
                    @Override
                    public void onComplete(double lat, double lng, String city, String areaCode, String address) {
                        try {
                            Log.e("location", lat + "--" + lng + "--" + areaCode + "--" + address);
                            // This is the assignment that the null checks on Global.LATLNG in
                            // onResume, onClick and the countdown wait for.
                            Global.LATLNG = new LatLng(lat, lng);
                            Global.locationAddress = address;
                            Global.locationCityAdcode = areaCode;
                            mMapUtilsHelp.moveMapToLocation(mTencentMap, Global.LATLNG);
                            //公开范围
                            int redDistance = Integer.parseInt((String) Global.USERINFOMAP.get("distance"));
                            //画出红包范围
                            mTencentMap.addCircle(mMapUtilsHelp.getCircle(Global.LATLNG, redDistance / 2));
                            // The own-position marker is not added to mAllMarkerList, so the
                            // clearing in fetchNearbyRedpacket leaves it on the map.
                            mTencentMap.addMarker(mMapUtilsHelp.getMarker(Global.LATLNG)).setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_map_my_position));
                            fetchNearbyRedpacket();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .startLocation();
        // Initial balance comes from the cached USERINFOMAP; getUserInfo overwrites this text
        // after each resume.
        mTxtTotalBalance.setText("￥" + (String) Global.USERINFOMAP.get("total_amount"));
        // All these taps are dispatched by view id in onClick.
        mImageSendRedpacket.setOnClickListener(this);
        mImageUpdate.setOnClickListener(this);
        mImageAvatar.setOnClickListener(this);
        mImageMyRedpacket.setOnClickListener(this);
        mImageMessage.setOnClickListener(this);
        mRelativeInviteRanking.setOnClickListener(this);
        mRelativeChargeRanking.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Cancelling keeps onFinish from firing after destruction and starting another fetch.
        if (timer != null)
            timer.cancel();
        // Turns off the map's my-location layer only if it is on.
        if (mTencentMap.isMyLocationEnabled())
            mTencentMap.setMyLocationEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_redpacket_send:    //发红包
                startActivity(new Intent(getActivity(), SendRedpacketActivity.class));
                break;
            case R.id.image_redpacket_update:
                // Recenters on the last fix, and reloads packets only when a fix exists.
                mMapUtilsHelp.moveMapToLocation(mTencentMap, Global.LATLNG);
                if (Global.LATLNG != null)
                    fetchNearbyRedpacket();
                break;
            case R.id.image_redpacket_topbar_avatar:
                startActivity(new Intent(getActivity(), MiMeActivity.class));
                break;
            case R.id.image_redpacket_topbar_message:
                // H5Map holds page URLs by key; each web entry needs a non-null, non-empty map,
                // otherwise the tap does nothing.
                if (Global.H5Map != null && Global.H5Map.size() > 0) {
                    String messageUrl = Global.H5Map.get("message");
                    Intent messageIntent = new Intent(getActivity(), WebActivity.class);
                    messageIntent.putExtra("url", messageUrl);
                    startActivity(messageIntent);
                }
                break;
            case R.id.image_redpacket_my:    //我的红包
                if (Global.H5Map != null && Global.H5Map.size() > 0) {
                    String mineUrl = Global.H5Map.get("myhongbao");
                    if (!TextUtils.isEmpty(mineUrl)) {
                        // Takes the text after the first "?" and parses it as JSON into
                        // TabWebUrlDataBean. Example: "page?{...}" yields "{...}"; with no "?",
                        // indexOf returns -1, so substring(0) parses the whole string.
                        String data = mineUrl.substring(mineUrl.indexOf("?") + 1);
                        TabWebUrlDataBean tabWebUrlDataBean = new Gson().fromJson(data, TabWebUrlDataBean.class);
                        // Opens the tabbed web screen with title, target and content read from the
                        // parsed JSON.
                        Intent mineIntent = new Intent(getActivity(), TabViewWebActivity.class);
                        mineIntent.putExtra("title", tabWebUrlDataBean.title);
                        mineIntent.putExtra("target", tabWebUrlDataBean.target);
                        mineIntent.putExtra("content", tabWebUrlDataBean.content);
                        startActivity(mineIntent);
                    }
                }
                break;
            case R.id.relative_redpacket_invite_ranking:   //邀请榜
                if (Global.H5Map != null && Global.H5Map.size() > 0) {
                    String url = Global.H5Map.get("member_rank");
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case R.id.relative_redpacket_charge_ranking:  //充值榜
                if (Global.H5Map != null && Global.H5Map.size() > 0) {
                    String url = Global.H5Map.get("send_hongbao_rank");
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取附近地图的红包信息
     */
    public void fetchNearbyRedpacket() {
        // Latitude and longitude are sent as decimal strings built by concatenation, together with
        // the area code stored by the location callback.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lat", Global.LATLNG.latitude + "");
        params.put("lng", Global.LATLNG.longitude + "");
        params.put("area_code", Global.locationCityAdcode);
        // The presenter is configured in a chain (progress flag, then params) before the request
        // is issued with its callback.
        MyBasePresenter.getInstance(getActivity())
                .progressShow(false, "")
                .addRequestParams(params)
                .fetchNearbyRedpacket(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // Old packet markers are removed from the map before new ones are drawn,
                        // so one fetch's markers replace the previous set.
                        if (mAllMarkerList != null) {
                            for (int i = 0; i < mAllMarkerList.size(); i++) {
                                mAllMarkerList.get(i).remove();
                            }
                            mAllMarkerList.clear();
                        }
                        if (mShareMarker != null) mShareMarker.remove();
                        //画一个分享的marker
                        LatLng shareLatLng = new LatLng(MapUtilsHelp.getShareMarkerLat(Global.LATLNG.latitude, Double.parseDouble((String) Global.USERINFOMAP.get("distance")) / 2.0), Global.LATLNG.longitude);
                        mShareMarker = mTencentMap.addMarker(mMapUtilsHelp.getMarker(shareLatLng));
                        // Anchor (0.5, 0) centers the icon horizontally and puts its top edge on
                        // the point, so the icon hangs below the coordinate.
                        mShareMarker.setAnchor(0.5f, 0);
                        mShareMarker.setIcon(BitmapDescriptorFactory.fromView(new ShareMarker(getActivity())));
                        mShareMarker.setTag(SHARE_TAG);
                        //添加地图的 Marker 点击监听事件
                        mTencentMap.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                openDialog(marker);
                                return false;
                            }
                        });
                        // A list-shaped response is treated as having no packet data: the old
                        // markers are already cleared and the share marker redrawn, but the city
                        // card and countdown are left as they were.
                        if (bean.response instanceof ArrayList) {
                            return;
                        }
                        Map beanMap = (Map) bean.response;
                        if (beanMap != null) {
                            // Normal packets are added first and encrypted ones after; null or
                            // empty lists are skipped, so either may be missing.
                            ArrayList normalList = (ArrayList) beanMap.get("normal");
                            ArrayList encryptList = (ArrayList) beanMap.get("encrypt");
                            String next_hb = (String) beanMap.get("next_hb");
                            ArrayList dataAllList = new ArrayList<>();
                            if (normalList != null && normalList.size() > 0) {
                                dataAllList.addAll(normalList);
                            }
                            if (encryptList != null && encryptList.size() > 0) {
                                dataAllList.addAll(encryptList);
                            }
                            if (dataAllList != null && dataAllList.size() > 0) {
                                for (int i = 0; i < dataAllList.size(); i++) {
                                    // Each item is a Map whose "lat" and "lng" arrive as strings
                                    // and are parsed to doubles for the marker position.
                                    double lat = Double.parseDouble(((Map<String, String>) dataAllList.get(i)).get("lat"));
                                    double lng = Double.parseDouble(((Map<String, String>) dataAllList.get(i)).get("lng"));
                                    LatLng redLatlng = new LatLng(lat, lng);  //红包地址
                                    Marker marker = mTencentMap.addMarker(mMapUtilsHelp.getMarker(redLatlng));
                                    mAllMarkerList.add(marker);
                                    // Only an "isencrypt" value of exactly "1" selects the
                                    // password icon; "0", any other value or null gets the normal
                                    // icon. The item map itself becomes the tag that openDialog
                                    // reads back.
                                    if (TextUtils.equals(((Map<String, String>) dataAllList.get(i)).get("isencrypt"), "1")) {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_redpacket_pwd_icon));
                                    } else {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_redpacket_nomal_icon));
                                    }
                                    marker.setTag(dataAllList.get(i));
                                }
                            }
                            //设置城市的信息
                            if (beanMap.get("cinfo") instanceof Map) {
                                Map<String, String> cityInfoMap = (Map<String, String>) beanMap.get("cinfo");
                                if (cityInfoMap != null && cityInfoMap.size() > 0) {
                                    mTxtCityInfoDesc.setVisibility(View.GONE);
                                    mRelativeCityInfo.setVisibility(View.VISIBLE);
                                    // Glide loads the avatar cropped to a circle and shows the
                                    // default small icon while loading and on error.
                                    GlideApp.with(getActivity())
                                            .load(cityInfoMap.get("avatar"))
                                            .placeholder(R.mipmap.pic_default_small_icon)
                                            .error(R.mipmap.pic_default_small_icon)
                                            .transform(new GlideCircleTransform(getActivity()))
                                            .into(mImageCityAvatar);
                                    mTxtCityNickname.setText(cityInfoMap.get("nickname"));
                                    mTxtCityAddress.setText(cityInfoMap.get("areaname"));
                                    mRelativeCityInfo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //跳转到相应的活动界面
                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            // cityInfoMap is captured from this response, so the
                                            // card opens the URL from the latest successful fetch.
                                            intent.putExtra("url", cityInfoMap.get("url"));
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    mTxtCityInfoDesc.setVisibility(View.VISIBLE);
                                    mRelativeCityInfo.setVisibility(View.GONE);
                                    mTxtCityInfoDesc.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // If the page URLs or zcindex are missing, the
                                            // tap does nothing.
                                            String cityInfoUrl = Global.H5Map == null ? null : Global.H5Map.get("zcindex");
                                            if (!TextUtils.isEmpty(cityInfoUrl)) {
                                                Intent intent = new Intent(getActivity(), WebActivity.class);
                                                intent.putExtra("url", cityInfoUrl);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Same fallback as the empty-map branch, used when "cinfo" is
                                // missing or not a Map.
                                mTxtCityInfoDesc.setVisibility(View.VISIBLE);
                                mRelativeCityInfo.setVisibility(View.GONE);
                                mTxtCityInfoDesc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String cityInfoUrl = Global.H5Map == null ? null : Global.H5Map.get("zcindex");
                                        if (!TextUtils.isEmpty(cityInfoUrl)) {
                                            Intent intent = new Intent(getActivity(), WebActivity.class);
                                            intent.putExtra("url", cityInfoUrl);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                            // next_hb is a count of seconds as a string. Empty or null hides the
                            // countdown row. A non-numeric value is printed as an exception,
                            // leaving the row visible with no new timer. Example: "90" starts a
                            // 90000 ms countdown.
                            if (TextUtils.isEmpty(next_hb)) {
                                mRelativeNextTime.setVisibility(View.GONE);
                            } else {
                                mRelativeNextTime.setVisibility(View.VISIBLE);
                                try {
                                    int next_hb_int = Integer.parseInt(next_hb);
                                    //开启下一个红包的倒计时
                                    if (timer != null)
                                        timer.cancel(); //不管是否开始计时都先取消计时
                                    // Any running timer was cancelled just above, so only the new
                                    // countdown updates the text.
                                    redpacketCountDown(next_hb_int);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
    }

    /**
     * 点击红包弹出相应的dialog
     *
     * @param marker
     */
    private void openDialog(Marker marker) {
        // A String tag marks the share marker; it opens the share screen with no dialog.
        if (marker.getTag() instanceof String) { //表示当前是分享的红包
            startActivity(new Intent(getActivity(), ShareActivity.class));
            return;
        }
        // Packet markers carry the item Map set in fetchNearbyRedpacket, which supplies nickname,
        // avatar, title, isencrypt and id.
        final Map<String, String> dataMap = (Map<String, String>) marker.getTag();
        String nickName = dataMap.get("nickname");
        String avatar = dataMap.get("avatar");
        String title = dataMap.get("title");
        final String isPwdRedPac = dataMap.get("isencrypt");  //是否是加密红包   1:加密红包   0:普通红包
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_open_redpacket_info, null);
        final LinearLayout linearTop = view.findViewById(R.id.linear_open_redpacket_top_bg);
        TextView txtTitle = view.findViewById(R.id.image_open_redpacket_title);
        final ImageView imageKai = view.findViewById(R.id.image_open_redpacket_top_bg);
        ImageView imageAvatar = view.findViewById(R.id.image_open_redpacket_top_avatar);
        GlideApp
                .with(getActivity())
                .load(avatar)  //加载图片头像
                .placeholder(R.mipmap.pic_open_redpacket_icon)
                .error(R.mipmap.pic_open_redpacket_icon)
                .into(imageAvatar);
        TextView txtNickName = view.findViewById(R.id.tv_open_redpacket_top_nickname);
        txtNickName.setText(nickName);
        txtTitle.setText(title);
        // Captured so the delayed runnable below can change the open button's top margin after
        // layout.
        final RelativeLayout.LayoutParams kaiLp = (RelativeLayout.LayoutParams) imageKai.getLayoutParams();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        imageKai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An encrypted packet ("1") keeps this dialog open and passes it on, so it is
                // dismissed only after the server accepts the password. Any other value dismisses
                // it and opens the info screen with action 0.
                if (TextUtils.equals(isPwdRedPac, "1")) {
                    showInputPwdDialog(dialog, dataMap.get("id"));
                } else {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), RedpacketInfoActivity.class);
                    intent.putExtra("redpacket_id", dataMap.get("id"));
                    intent.putExtra("action", 0);
                    startActivity(intent);
                }

            }
        });
        //100毫秒后修改  imageKai 的topMargin
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time this runs the views have normally been laid out, so the top margin
                // is the top section's bottom edge minus half the button height, which centers the
                // button on that edge. Example: bottom 600 and height 200 give a margin of 500.
                kaiLp.topMargin = linearTop.getBottom() - (imageKai.getMeasuredHeight() / 2);
                imageKai.setLayoutParams(kaiLp);
            }
        }, 100);
    }

    /**
     * 展示是公告弹框
     *
     * @param dataMap
     */
    private void openNoticeDialog(Map<String, String> dataMap) {
        // Only the "content" entry of the notice response is shown.
        String content = dataMap.get("content");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_open_notice_dialog, null);
        RelativeLayout relativeOpenNoticeRoot = view.findViewById(R.id.relative_open_notice_dialog_main);
        TextView txtContent = view.findViewById(R.id.tv_open_notice_dialog_content);
        TextView txtClose = view.findViewById(R.id.tv_open_notice_dialog_close);
        txtContent.setText(content);
        // The dialog body is sized to the full screen width and two thirds of the screen height;
        // for example, a height of 1920 gives 1280.
        relativeOpenNoticeRoot.setLayoutParams(new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenHeight * 2 / 3));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示输入红包密码Dialog
     */
    private void showInputPwdDialog(final AlertDialog redPacketDialog, final String id) {
        // Built with the arguments 4 and false; its listener receives the finished input string or
        // a cancel.
        DialPadView view = new DialPadView(getActivity(), 4, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.setOnInputFinishedListener(new DialPadView.OnInputFinishedListener() {
            @Override
            public void inputFinished(String input) {
                // Input arriving within 500 ms of the last accepted one is dropped. Example:
                // accepted at 1000 ms, next at 1300 ms, 300 < 500, so it is ignored.
                if ((System.currentTimeMillis() - lastClickTime) < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // The pad closes before the request is sent; the packet dialog stays open until
                // checkoutPwd succeeds.
                dialog.dismiss();
                checkoutPwd(id, input, redPacketDialog);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 验证密码
     *
     * @param id
     * @param pwd
     */
    public void checkoutPwd(final String id, String pwd, final AlertDialog dialog) {
        // The id is always sent; the password is added only when non-empty.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        if (!TextUtils.isEmpty(pwd))
            params.put("password", pwd);
        MyBasePresenter.getInstance(getActivity())
                .progressShow(false, "")
                .addRequestParams(params)
                .checkoutPwd(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // On success the packet dialog closes and the info screen opens with the
                        // same extras as the unencrypted path; failure or error leaves the packet
                        // dialog open.
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), RedpacketInfoActivity.class);
                        intent.putExtra("redpacket_id", id);
                        intent.putExtra("action", 0);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }

                    @Override
                    public void onError(String msg) {

                    }
                });
    }

    /**
     * 倒计时： 需要请求一次server后倒计时
     *
     * @param next_hb
     */
    private void redpacketCountDown(int next_hb) {
        // Counts down next_hb seconds in 1000 ms ticks, with the product computed in int
        // arithmetic.
        timer = new CountDownTimer(next_hb * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are cast to int and then divided, so the seconds are
                // truncated; for example, 89500 ms shows as 89 seconds.
                String secToHMS = DateTime.secToHMS((int) millisUntilFinished / 1000);
                mTxtNextTime.setText(secToHMS);
            }

            @Override
            public void onFinish() {
                // Finishing hides the row and, when a fix exists, fetches again, and that fetch
                // may start the next countdown.
                mRelativeNextTime.setVisibility(View.GONE);
                if (Global.LATLNG != null) {
                    fetchNearbyRedpacket();  //刷新数据
                }
            }
        };
        timer.start();
    }

    private void requestPermission() {
        // Both fine and coarse location permissions are requested on every resume, each with its
        // own request code passed to the helper.
        new RequestPermissionUtils(getActivity()).requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 10004);
        new RequestPermissionUtils(getActivity()).requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, 10005);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // The request is sent with no parameters.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        MyBasePresenter
                .getInstance(getActivity())
                .progressShow(false, "")
                .addRequestParams(hashMap)
                .getUserInfo(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // These three values are read from the current map before it is replaced
                        // by the server response, so updateLoginUserInfo receives this session's
                        // values along with the new map.
                        String access_token = (String) Global.USERINFOMAP.get("access_token");
                        String openid = (String) Global.USERINFOMAP.get("openid");
                        String unionid = (String) Global.USERINFOMAP.get("unionid");
                        Global.USERINFOMAP = (Map) bean.response;
                        Global.updateLoginUserInfo(getActivity(), access_token, openid, unionid);
                        // The balance shown is refreshed from the newly stored user map.
                        mTxtTotalBalance.setText("￥" + (String) Global.USERINFOMAP.get("total_amount"));
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
    }

    /**
     * 获取公告信息
     */
    public void getNoticeInfo() {
        HashMap<String, String> params = new HashMap<String, String>();
        MyBasePresenter
                .getInstance(getActivity())
                .progressShow(false, "")
                .addRequestParams(params)
                .getNoticeInfo(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The response is cast to a String map and shown right away; this runs
                        // from the delayed post in onCreateView.
                        Map<String, String> dataMap = (Map<String, String>) bean.response;
                        openNoticeDialog(dataMap);
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
    }
}
