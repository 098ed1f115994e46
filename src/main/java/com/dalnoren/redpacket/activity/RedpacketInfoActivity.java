/*
 * Shows one red packet's details: a header with the sender, the amount, the users who received it,
 * the city owner and an ad or image banner, above a paged comment list. The intent extra "action"
 * picks the mode: 0 opens the packet and starts a countdown that holds the back key, and 1 (the
 * default) only previews it. Both modes put the server's map into mCurrRedpacketInfo, fill the
 * header from it and then load comment page 1. Clicks and the Enter key send follow, vote, share,
 * ad and comment requests, and each response repaints only the views it concerns.
 * mCurrRedpacketInfo, mCityInfo, mGuangGaoMap and mCurrPage hold the shared state between these
 * callbacks.
 */
package com.dalnoren.redpacket.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.adapter.RedPacketInfoAdapter;
import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.retrofit.utils.BaseListener;
import com.dalnoren.redpacket.retrofit.utils.MyBasePresenter;
import com.dalnoren.redpacket.utils.GlideApp;
import com.dalnoren.redpacket.utils.GlideCircleTransform;
import com.dalnoren.redpacket.utils.GlideRoundTransform;
import com.dalnoren.redpacket.view.BannerView;
import com.dalnoren.redpacket.view.MyRecyclerView;
import com.dalnoren.redpacket.view.SharePopupWindow;
import com.dalnoren.redpacket.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 红包信息
 */

public class RedpacketInfoActivity extends BaseActivity implements View.OnClickListener {

    private MyRecyclerView myRecyclerView;

    private EditText mEditContent;

    private TopBarView mTopbar;

    private TextView mTxtNickname;

    private TextView mTxtPacket;

    private TextView mTxtCityName;

    private TextView mTxtCityID;

    private TextView mTxtCityContent;

    private TextView mTxtZans;

    private TextView mTxtCai;

    private TextView mTxtShare;

    private TextView mTxtPrice;

    private TextView mTxtRate;

    private TextView mTxtRange;

    private TextView mTxtGetCount;

    private TextView mTxtCommentNum;

    private ImageView mImageAvatar;

    private ImageView mImageCityAvatar;

    private ImageView mImageAttention;

    private ImageView mImageGuangGao;

    private LinearLayout mLinearAvatar;

    private LinearLayout mLinearHeaderRoot;

    private TextView mTxtBdDesc;

    private TextView mTxtbdTitle;

    /**
     * Replaced in onCreate by the "redpacket_id" extra, which is null when the launching intent
     * has no such extra.
     */
    private String mRedpacketID = "";//红包id

    private TextView mTxtRPZan;

    /**
     * Null until the open or preview request succeeds, and handlers check it before reading the
     * id. Values are cast per key, to String, Map or ArrayList, as fillData needs them.
     */
    private Map<String,Object> mCurrRedpacketInfo ;//当前红包信息数据
    /**
     * Set in fillData from the packet's "cinfo" entry. It stays null if the packet never loaded or
     * filling failed before that point, so the owner buttons then do nothing.
     */
    private Map<String,String> mCityInfo;//城主信息
    /**
     * Built on the first share tap and kept, so later taps show the share content taken from the
     * owner data at that first tap.
     */
    private SharePopupWindow mSharePopupWindow;

    private RedPacketInfoAdapter mAdapter;

    /**
     * 0 means open with countdown and 1 means preview. Any other value loads nothing, because
     * onCreate only starts a request for 0 or 1.
     */
    private int currAction = 0; //当前行为

    private InputMethodManager imm = null;

    /**
     * 1-based page of the comment list. Load-more moves it forward before the request, and a
     * failed or empty response moves it back.
     */
    private int  mCurrPage = 1;
    private ImageView mImageSubAvatar;
    private Map<String,String> mGuangGaoMap;
    private ImageView mImageGuangGaoChange;
    /**
     * Layout params of the owner's image, resized once in initView to a 2:1 strip.
     */
    private RelativeLayout.LayoutParams lpSubThumb = null;
    private RelativeLayout mRelativeGuangGaoChange; //广告切换按钮
    /**
     * Set only by the countdown. In open mode the back key is held until it becomes true.
     */
    private boolean isCountDownFinished = false;
    private CountDownTimer mCountDownTimer;
    private BannerView mBannerView;
    private View mHeaderView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redpacket_info);
        // Defaults to 1 (preview) when the extra is missing.
        currAction = getIntent().getIntExtra("action",1);
        mRedpacketID = getIntent().getStringExtra("redpacket_id");
        initView();
        // The countdown starts before the request, so it runs while the packet loads.
        if(currAction == 0){
            startCountDownTime();
            openRedpacket();
        }else if(currAction == 1){
            previewRedpacket();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Finds all views and wires listeners. It must run before either request, because their
     * callbacks write straight into these fields.
     */
    private void initView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        myRecyclerView = findViewById(R.id.recyclerview_redpacket_detail);
        mEditContent = findViewById(R.id.edit_redpacket_info_comment);
        mTxtRPZan = findViewById(R.id.tv_redpacket_info_rp_zan);
        mTopbar = findViewById(R.id.topbar_redpacket_info);
        mTopbar.setTitle("红包信息");
        mTopbar.setBackgroundRes(R.color.text_color_red_4);
        mTopbar.setTitleColor(R.color.white);
        // The header is inflated with no parent, so its container gets explicit full-width,
        // wrap-content params to span the list row.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.view_redpacket_detail_header, null);
        mLinearHeaderRoot = mHeaderView.findViewById(R.id.linear_redpacket_info_header_root);
        LinearLayout.LayoutParams lvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mLinearHeaderRoot.setLayoutParams(lvParams);
        mImageAvatar = mHeaderView.findViewById(R.id.image_redpacket_info_avatar);
        mImageCityAvatar = mHeaderView.findViewById(R.id.image_redpacket_info_city_avatar);
        mImageSubAvatar = mHeaderView.findViewById(R.id.image_redpacket_info_sub_avatar);
        lpSubThumb = (RelativeLayout.LayoutParams) mImageSubAvatar.getLayoutParams();
        // Width is screen width minus 20dp and height is half of that. If screenWidth is 1080 and
        // 20dp comes to 60px, the image is 1020 by 510.
        lpSubThumb.width = Global.screenWidth - Global.dipTopx(this,20);
        lpSubThumb.height = lpSubThumb.width / 2;
        mImageSubAvatar.setLayoutParams(lpSubThumb);
        mImageAttention = mHeaderView.findViewById(R.id.image_redpacket_info_city_attention);
        mImageGuangGao = mHeaderView.findViewById(R.id.image_redpacket_detail_guanggao);
        mImageGuangGaoChange = mHeaderView.findViewById(R.id.image_redpacket_detail_change_guanggao);
        mLinearAvatar = mHeaderView.findViewById(R.id.linear_redpacket_info_get_avatar);
        mTxtNickname = mHeaderView.findViewById(R.id.tv_redpacket_info_name);
        mTxtPacket = mHeaderView.findViewById(R.id.tv_redpacket_info_packet);
        mTxtCityName = mHeaderView.findViewById(R.id.tv_redpacket_info_city_name);
        mTxtCityID = mHeaderView.findViewById(R.id.tv_redpacket_info_city_id);
        mTxtPrice = mHeaderView.findViewById(R.id.tv_redpacket_info_price);
        mTxtShare = mHeaderView.findViewById(R.id.tv_redpacket_info_city_share);
        mTxtRate = mHeaderView.findViewById(R.id.tv_redpacket_info_rate);
        mTxtRange = mHeaderView.findViewById(R.id.tv_redpacket_info_rang);
        mTxtGetCount = mHeaderView.findViewById(R.id.tv_redpacket_info_get_count);
        mTxtCityContent = mHeaderView.findViewById(R.id.tv_redpacket_info_city_content);
        mTxtZans = mHeaderView.findViewById(R.id.tv_redpacket_info_city_zans);
        mTxtCai = mHeaderView.findViewById(R.id.tv_redpacket_info_city_cai);
        mTxtBdDesc = mHeaderView.findViewById(R.id.tv_redpacket_info_bd_desc);
        mRelativeGuangGaoChange = mHeaderView.findViewById(R.id.relatvie_redpacket_detail_change);

        //标题
        mTxtbdTitle = mHeaderView.findViewById(R.id.tv_redpacket_info_bd_title);

        mBannerView = mHeaderView.findViewById(R.id.banner_redpacket_info_bd);
        mTxtCommentNum = mHeaderView.findViewById(R.id.tv_redpacket_info_comment_num);

        mImageAttention.setOnClickListener(this);
        mTxtPacket.setOnClickListener(this);
        mTxtZans.setOnClickListener(this);
        mTxtCai.setOnClickListener(this);
        mTxtRPZan.setOnClickListener(this);
        mTxtShare.setOnClickListener(this);
        mImageGuangGao.setOnClickListener(this);
        mImageGuangGaoChange.setOnClickListener(this);

        mEditContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) { //回车键发表
                // Acting only on ACTION_DOWN sends one comment per press. The matching up event
                // falls through and returns false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {

                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden on every Enter press, even when the text is blank and
                // nothing is sent.
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

                    String inContent = mEditContent.getText().toString().trim();
                    // Blank or whitespace-only input is not sent, nor anything before the packet has
                    // loaded, and returning false lets the key pass on.
                    if (!TextUtils.isEmpty(inContent) && mCurrRedpacketInfo != null){
                        setComment(inContent);
                        return true;
                    }
                }
                return false;
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this);
        myRecyclerView.setLayoutManager(manager);
        myRecyclerView.setEnabled(false);
        myRecyclerView.setLoadingMoreEnabled(true);
        // The header goes into the list before the adapter is set, so it is in place when the list
        // first draws.
        myRecyclerView.addHeaderView(mHeaderView);
        mAdapter = new RedPacketInfoAdapter(this);
        myRecyclerView.setAdapter(mAdapter);
        myRecyclerView.setOnRefreshListener(new MyRecyclerView.OnRefreshListener(){

            @Override
            public void onRefresh() {
                // Only resets the counter and sends no request, so the next load-more moves it to
                // 2 and asks for page 2.
                mCurrPage = 1;
            }

            @Override
            public void onLoadMore() { //上拉加载
                // With no packet loaded there are no comments to page through.
                if (mCurrRedpacketInfo == null) {
                    myRecyclerView.onLoadComplete();
                    return;
                }
                // The page is raised before the request. The callbacks lower it again if the page
                // fails or comes back empty, so the same page is retried next time.
                mCurrPage ++;
                getRedPacketCommentList(false);
            }
        });

    }


    @Override
    public void onClick(View v) {
        // The countdown label also uses this listener but has no id set, so its taps fall to the
        // default case.
        switch (v.getId()) {
            case R.id.tv_redpacket_info_packet: //查看我的红包钱包
                // Global.H5Map may not be loaded yet, and the tap is ignored until it is.
                if (Global.H5Map == null) break;
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", Global.H5Map.get("mywallet"));
                startActivity(intent);
                break;
            case R.id.image_redpacket_info_city_attention: //关注
                if (mCityInfo == null) break;
                attentionOrCancel();
                break;
            case R.id.tv_redpacket_info_city_zans:  //城主顶
                // Type "2" marks the city owner as the target; kind "1" is up and "2" is down.
                // Before the packet and its owner have loaded there is nothing to vote on.
                if (mCityInfo == null) break;
                setZanOrDislike(mCityInfo.get("id"),"2","1");
                break;
            case R.id.tv_redpacket_info_city_cai:  //城主踩
                if (mCityInfo == null) break;
                setZanOrDislike(mCityInfo.get("id"),"2","2");
                break;
            case R.id.tv_redpacket_info_rp_zan: //红包顶
                if (mCurrRedpacketInfo == null) break;
                setZanOrDislikeByRedpacket((String) mCurrRedpacketInfo.get("id"),"1","1");
                break;
            case R.id.tv_redpacket_info_city_share: //分享
                if (mCityInfo == null) break;
                // The popup is created once and reused. Changes to mCityInfo after the first tap
                // do not reach the share content.
                if (mSharePopupWindow == null) {
                    Map<String, String> shareMap = new HashMap<>();
                    shareMap.put("url", mCityInfo.get("share_url"));
                    shareMap.put("thumb", mCityInfo.get("share_thumb"));
                    // The title is the owner's nickname, a tab, and a fixed share title string.
                    shareMap.put("title", mCityInfo.get("nickname")+"\t"+getString(R.string.chengzhu_share_title));
                    shareMap.put("content", mCityInfo.get("share_desc"));
                    mSharePopupWindow = new SharePopupWindow(this, shareMap);
                }
                View rootView = findViewById(android.R.id.content);
                mSharePopupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.image_redpacket_detail_guanggao://广告位点击
                // Returning here has the same effect as break, since nothing follows the switch.
                if (mGuangGaoMap == null || TextUtils.isEmpty(mGuangGaoMap.get("androidurl")))
                    return;
                // Starting an ACTION_VIEW intent throws when no app can handle the URL, so the
                // exception is caught and logged rather than closing the screen.
                try {
                    String url = mGuangGaoMap.get("androidurl");
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(viewIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.image_redpacket_detail_change_guanggao:
                // Requests the ad slot again. The success callback repaints the ad image, title
                // and description and replaces mGuangGaoMap.
                getGuangGao();
                break;
            default:
                break;
        }
    }


    /**
     * 打开红包
     */
    public void openRedpacket() {
        // Uses the open endpoint and shows a progress indicator. The error and failure callbacks
        // do nothing, so a failed open leaves the header empty and loads no comments.
        final HashMap<String, String> params = new HashMap<>();
        params.put("id", mRedpacketID);
        MyBasePresenter.getInstance(this).progressShow(true, "").addRequestParams(params).openRedpacket(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // A null response skips filling and the comment load. The unchecked cast trusts
                // the response to be a map.
                mCurrRedpacketInfo = (Map<String, Object>) data.response;
                if (mCurrRedpacketInfo != null) {
                    fillData();
                    getRedPacketCommentList(true);
                }
            }

            @Override
            public void onError(String e) {
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }


    /**
     * 预览红包
     */
    public void previewRedpacket() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("id", mRedpacketID);
        // Same flow as openRedpacket, but through the preview endpoint.
        MyBasePresenter.getInstance(this).progressShow(true, "").addRequestParams(params).previewRedpacket(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                mCurrRedpacketInfo = (Map<String, Object>) data.response;
                if (mCurrRedpacketInfo != null) {
                    fillData();
                    getRedPacketCommentList(true);
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }


    /***
     * 填充数据
     */
    private void fillData() {
        // Any missing key, wrong type or null map inside this block throws. The exception is
        // logged, views filled before it keep their values, and the rest stay empty.
        try {
            GlideApp.with(this).load(mCurrRedpacketInfo.get("avatar")).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                    .into(mImageAvatar);
            mTxtNickname.setText(mCurrRedpacketInfo.get("nickname") + "的广告");
            mTxtRange.setText(mCurrRedpacketInfo.get("kindname") + "");
            mTxtPrice.setText(String.valueOf(mCurrRedpacketInfo.get("myamount")));
            mTxtRate.setText("+" + mCurrRedpacketInfo.get("stocks") + "金豆");
            mTxtGetCount.setText(String.valueOf(mCurrRedpacketInfo.get("getcount")));
            // Each entry of "receives" is handed to Glide as an image source and shown as a
            // circular avatar. New avatars are appended to the container without removing its
            // current children.
            ArrayList newData = (ArrayList) mCurrRedpacketInfo.get("receives");
            if (newData != null && newData.size() > 0) {
                // One params object is shared by every avatar: a 30dp square with a 10dp right
                // margin.
                LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(Global.dipTopx(this,30), Global.dipTopx(this,30));
                aParams.rightMargin = Global.dipTopx(this,10);
                for (int i = 0; i < newData.size(); i++) {
                    ImageView avatarImg = new ImageView(this);
                    avatarImg.setLayoutParams(aParams);
                    GlideApp.with(this).load(newData.get(i)).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                            .transform(new GlideCircleTransform(this))
                            .into(avatarImg);
                    mLinearAvatar.addView(avatarImg);
                }
            }
            // If "cinfo" is missing, the next line throws inside the try. The owner section and
            // everything after it stay unfilled.
            mCityInfo = (Map<String, String>) mCurrRedpacketInfo.get("cinfo");
            GlideApp.with(this).load(mCityInfo.get("avatar")).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                    .transform(new GlideRoundTransform(this, Global.dipTopx(this,10)))
                    .into(mImageCityAvatar);
            mTxtCityName.setText(mCityInfo.get("nickname"));
            mTxtCityID.setText("ID:" + mCityInfo.get("userid"));
            mTxtCityContent.setText(mCityInfo.get("content"));
            // Only the exact string "1" counts as followed. Null or any other value shows the
            // not-followed icon.
            if("1".equals(mCityInfo.get("isatte"))){//已关注
                mImageAttention.setImageResource(R.mipmap.pic_attention_icon);
            }else{
                mImageAttention.setImageResource(R.mipmap.pic_cancel_attention_icon);
            }
            Drawable zanDrawable,caiDrawable;
            if(TextUtils.equals(mCityInfo.get("iszan"),"1")){
                zanDrawable = ContextCompat.getDrawable(this,R.mipmap.pic_zans_icon_b);
            }else{
                zanDrawable = ContextCompat.getDrawable(this,R.mipmap.pic_zans_icon_a);
            }
            // setCompoundDrawables draws only drawables that have bounds, so bounds are set to the
            // drawable's minimum size before it is attached.
            zanDrawable.setBounds(0,0,zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
            mTxtZans.setCompoundDrawables(null,null,zanDrawable,null);
            mTxtZans.setText(mCityInfo.get("zans"));
            if(TextUtils.equals(mCityInfo.get("isdislike"),"1")){
                caiDrawable = ContextCompat.getDrawable(this,R.mipmap.pic_cai_icon_b);
            }else{
                caiDrawable = ContextCompat.getDrawable(this,R.mipmap.pic_cai_icon_a);
            }
            caiDrawable.setBounds(0,0,caiDrawable.getMinimumWidth(), caiDrawable.getMinimumHeight());
            mTxtCai.setCompoundDrawables(null,null,caiDrawable,null);
            mTxtCai.setText(mCityInfo.get("dislike"));
            // An owner image that is null or empty hides the 2:1 strip. Otherwise the strip is
            // shown again and loaded.
            if(TextUtils.isEmpty(mCityInfo.get("image"))){
                mImageSubAvatar.setVisibility(View.GONE);
            }else{
                mImageSubAvatar.setVisibility(View.VISIBLE);
                GlideApp.with(this).load(mCityInfo.get("image")).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
                        .into(mImageSubAvatar);
            }
            //红包广告
            if (TextUtils.equals((String) mCurrRedpacketInfo.get("typeid"), "3")) {//商家红包广告,可以跳转
                getGuangGao();
                // Height is half the screen width, giving a 2:1 ad image. With a 1080 wide screen
                // it is 540 tall.
                RelativeLayout.LayoutParams lp_photo = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Global.screenWidth / 2);
                mImageGuangGao.setLayoutParams(lp_photo);
                mImageGuangGao.setVisibility(View.VISIBLE);
                mBannerView.setVisibility(View.GONE);
                mRelativeGuangGaoChange.setVisibility(View.VISIBLE);
            } else {//广告，不能跳转
                mBannerView.setVisibility(View.VISIBLE);
                mImageGuangGao.setVisibility(View.GONE);
                mRelativeGuangGaoChange.setVisibility(View.GONE);
                mBannerView.setScreenRatio(2);
                //内容
                mTxtBdDesc.setText((String) mCurrRedpacketInfo.get("title"));
                ArrayList<String> bannerNewData = (ArrayList) mCurrRedpacketInfo.get("images");
                // With no images the banner is hidden again, even though this branch made it
                // visible a few lines above.
                if (bannerNewData != null && bannerNewData.size() > 0) {
                    mBannerView.setVisibility(View.VISIBLE);
                    mBannerView.loadData(bannerNewData, "thumbnail");
                } else {
                    mBannerView.setVisibility(View.GONE);
                }
            }
            Drawable rpZanDrawable;
            // The packet's own up icon is chosen the same way as the owner's, from its "iszan"
            // value.
            if(TextUtils.equals((String) mCurrRedpacketInfo.get("iszan"),"1")){//判断当前红包是否被顶数
                rpZanDrawable = ContextCompat.getDrawable(this,R.mipmap.pic_zans_icon_b);
            }else{
                rpZanDrawable = ContextCompat.getDrawable(this,R.mipmap.pic_zans_icon_a);
            }
            rpZanDrawable.setBounds(0,0,rpZanDrawable.getMinimumWidth(), rpZanDrawable.getMinimumHeight());
            mTxtRPZan.setCompoundDrawables(null,null,rpZanDrawable,null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * 获取红包广告信息
     */
    public void getGuangGao() {
        // Sends typeid "0" and the stored login token on every call. The request shows no progress
        // indicator.
        final HashMap<String, String> params = new HashMap<>();
        params.put("typeid", "0");
        //广告位和广告，需要带token
        String token = (String) Global.readSerializeData(this, Global.TOKEN_KEY);
        params.put("token", token);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).getGuangGao(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Map<String, Object> result = (Map<String, Object>) data.response;
                // A null response is ignored and the current ad stays. Otherwise "info" becomes
                // the map that the ad click reads its "androidurl" from.
                if (result == null) return;
                {//广告位
                    mGuangGaoMap = (Map) result.get("info");
                    // Runs in the callback, so the image, title and description change only once
                    // the response arrives, after fillData has finished.
                    GlideApp.with(RedpacketInfoActivity.this).load(mGuangGaoMap.get("image")).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(mImageGuangGao);
                    mTxtbdTitle.setText(mGuangGaoMap.get("title"));
                    mTxtBdDesc.setText(mGuangGaoMap.get("descrip"));
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }

    /**
     * 获取红包评论列表
     * @param isPull
     */
    public void getRedPacketCommentList(final boolean isPull){
        // Needs mCurrRedpacketInfo to be set, and every caller checks that first. isPull true
        // means the list is replaced rather than extended.
        HashMap<String,String> params = new HashMap<>();
        params.put("id",(String)mCurrRedpacketInfo.get("id"));
        // A failed or empty first page drops mCurrPage to 0. Here it is raised back, so a later
        // request asks for page 1, not page 0.
        if(mCurrPage < 1) mCurrPage = 1;
        params.put("page",mCurrPage+"");
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).getRedPacketCommentList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                if(isPull){
                    // The list is cleared on success before the data is checked, so a pull that
                    // returns no comments leaves the list empty.
                    mAdapter.clearList();
                }
                try {
                    ArrayList<Map<String, Object>> commentsList = (ArrayList) data.response;
                    if(commentsList!=null && commentsList.size()>0){
                        // Appends when the adapter already has rows and replaces them when it has
                        // none. A pull has just cleared the list, so it always takes the replace
                        // path.
                        if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
                            mAdapter.addList(commentsList);
                        }else{
                            mAdapter.setList(commentsList);
                        }
                        //显示评论数量
                        mTxtCommentNum.setText(mAdapter.getList().size()+"");
                    }else{
                        // For example, on page 3 an empty reply sets mCurrPage to 2, so the next
                        // load-more asks for page 3 again.
                        mCurrPage --;//数据无效才会回退到上一页
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Called after every outcome, including a caught parse error, so the list's
                // loading state always ends.
                myRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                mCurrPage --;//回退到上一页
                myRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String e) {
                mCurrPage --;//回退到上一页
                myRecyclerView.onLoadComplete();
            }
        });
    }


    /**
     * 关注 or 取消
     */
    public void attentionOrCancel(){
        HashMap<String,String> params = new HashMap<>();
        // The same request is sent whether or not the owner is already followed. The icon then
        // follows "isatte" in the response, not the state before the tap.
        params.put("contentid",mCityInfo.get("userid"));
        params.put("typeid","1");
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).attentionOrCancel(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Map<String,String> atteMap = (Map<String, String>) data.response;
                if("1".equals(atteMap.get("isatte"))){//已关注
                    mImageAttention.setImageResource(R.mipmap.pic_attention_icon);
                }else{
                    mImageAttention.setImageResource(R.mipmap.pic_cancel_attention_icon);
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }

    /**
     * 回车键发表评论
     * @param inContent
     */
    public void setComment(String inContent){
        HashMap<String,String> params = new HashMap<>();
        // Comments are sent with type "1" for the packet's id.
        params.put("id",(String)mCurrRedpacketInfo.get("id"));
        params.put("content",inContent);
        params.put("type","1");
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).setComment(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                // After a successful post, the input is cleared and page 1 is reloaded with isPull
                // true, so the list is rebuilt and shows the new comment.
                mEditContent.setText("");
                mCurrPage = 1;
                getRedPacketCommentList(true);
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }

    /**
     * 顶或踩
     * @param id 顶或踩对象id
     * @param type 顶或踩对象类型
     * @param kind 1为顶；2为踩
     */
    public void setZanOrDislike(String id,String type,final String kind){
        HashMap<String,String> params = new HashMap<>();
        params.put("id",id);
        params.put("type",type);
        params.put("kind",kind);
        // Both branches read "iszan" for the icon state and "zans" for the count. The kind only
        // decides whether the up view or the down view is changed.
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).setZanOrDislike(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Map<String,String> zanOrDismap = (Map<String, String>) data.response;
                boolean isCheck = TextUtils.equals(zanOrDismap.get("iszan"),"1");
                // Only "1" is treated as up, and any other kind updates the down view.
                if(TextUtils.equals(kind,"1")){//顶
                    Drawable zanDrawable = ContextCompat.getDrawable(RedpacketInfoActivity.this,isCheck?R.mipmap.pic_zans_icon_b:R.mipmap.pic_zans_icon_a);
                    zanDrawable.setBounds(0,0,zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                    mTxtZans.setCompoundDrawables(null,null,zanDrawable,null);
                    mTxtZans.setText(""+zanOrDismap.get("zans"));
                }else{//踩
                    Drawable caiDrawable = ContextCompat.getDrawable(RedpacketInfoActivity.this,isCheck?R.mipmap.pic_cai_icon_b:R.mipmap.pic_cai_icon_a);
                    caiDrawable.setBounds(0,0,caiDrawable.getMinimumWidth(), caiDrawable.getMinimumHeight());
                    mTxtCai.setCompoundDrawables(null,null,caiDrawable,null);
                    mTxtCai.setText(""+zanOrDismap.get("zans"));
                }
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }

    /**
     * 红包顶
     * @param id 红包id
     * @param type 顶或踩对象类型
     * @param kind 1为顶；2为踩
     */
    public void setZanOrDislikeByRedpacket(String id,String type,final String kind){
        // Same endpoint as the owner vote. Only the packet's up icon changes, because no count
        // view exists for the packet.
        HashMap<String,String> params = new HashMap<>();
        params.put("id",id);
        params.put("type",type);
        params.put("kind",kind);
        MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(params).setZanOrDislike(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean data) {
                Map<String,String> rpZanAndCaiMap = (Map<String, String>) data.response;
                boolean isCheck = TextUtils.equals(rpZanAndCaiMap.get("iszan"),"1");
                Drawable zanDrawable = ContextCompat.getDrawable(RedpacketInfoActivity.this,isCheck?R.mipmap.pic_zans_icon_b:R.mipmap.pic_zans_icon_a);
                zanDrawable.setBounds(0,0,zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
                mTxtRPZan.setCompoundDrawables(null,null,zanDrawable,null);
            }

            @Override
            public void onError(String e) {

            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }
        });
    }


    private void startCountDownTime(){
        // The label starts at "5" and replaces the top bar's left view. It has no id, so taps on
        // it do nothing in onClick.
        final TextView countDownView = new TextView(this);
        countDownView.setTextColor(ContextCompat.getColor(this,R.color.white));
        countDownView.setTextSize(18);
        countDownView.setText("5");
        countDownView.setPadding(Global.dipTopx(this,15),0,0,0);
        countDownView.setOnClickListener(this);
        mTopbar.setLeftView(countDownView);
        // Runs 7000 ms in 1000 ms ticks. The first tick sees about 6999 ms, so counter is 6 and
        // the label shows 5. Later ticks show 4, 3, 2 and 1. The tick with counter 1 cancels the
        // timer; a late tick with counter 0, or onFinish when no such tick came, ends it the same
        // way.
        mCountDownTimer = new CountDownTimer(5*1000+2000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates. For example, 5999 ms gives a counter of 5, and the
                // label shows 4.
                int counter = (int) (millisUntilFinished / 1000);
                if(counter <= 1) {
                    // The flag is set before the back arrow appears, so the back key and the arrow
                    // become active together.
                    RedpacketInfoActivity.this.isCountDownFinished = true;
                    this.cancel();
                    ImageView closeImg = new ImageView(RedpacketInfoActivity.this);
                    closeImg.setImageResource(R.mipmap.pic_arrow_white_left);
                    int pad = Global.dipTopx(RedpacketInfoActivity.this,10);
                    closeImg.setPadding(pad,pad,pad,pad);
                    // The arrow replaces the countdown label and closes the screen when tapped.
                    mTopbar.setLeftView(closeImg);
                    closeImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RedpacketInfoActivity.this.finish();
                        }
                    });
                }else{
                    countDownView.setText(""+(counter-1));
                }
                Log.e("日志", "倒计时" + counter);
            }
            public void onFinish() {
                // Passing 0 sends onFinish through the counter <= 1 branch, so the timer finishes
                // the same way whichever path ends it.
                onTick(0);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, so they cannot rebuild top bar views after the screen is gone.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only open mode holds the back key. Until the countdown ends, returning false shows the
        // toast and keeps the screen. Other keys, and preview mode, go to the default handling.
        if(currAction == 0 && keyCode == KeyEvent.KEYCODE_BACK){
            if(!RedpacketInfoActivity.this.isCountDownFinished){
                Global.showToast("请观看片刻！",this);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
