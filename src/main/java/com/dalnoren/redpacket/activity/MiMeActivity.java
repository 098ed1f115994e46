/*
 * Shows the "my" page: avatar, nickname and ID at the top, plus entries that open web pages whose
 * URLs come from Global.H5Map. Each onResume refetches user info, replaces Global.USERINFOMAP with
 * the response while carrying the earlier access_token, openid and unionid into
 * Global.updateLoginUserInfo, then fills the header views. Most entries open WebActivity with a
 * URL looked up by key; the dynamic entry reads JSON placed after the URL's "?" and opens
 * TabViewWebActivity. Logout asks for confirmation, calls Global.clearAllData, opens LoginActivity
 * and finishes the activities listed in CONTEXTLIST.
 */
package com.dalnoren.redpacket.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.bean.TabWebUrlDataBean;
import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.retrofit.utils.BaseListener;
import com.dalnoren.redpacket.retrofit.utils.MyBasePresenter;
import com.dalnoren.redpacket.utils.GlideApp;
import com.dalnoren.redpacket.view.TopBarView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class MiMeActivity extends BaseActivity implements View.OnClickListener {

    private TopBarView mTopBar;
    private RelativeLayout mRelativeUserinfo;
    private ImageView mImageAvatar;
    private TextView mTxtUsername;
    private TextView mTxtUserID;
    private TextView mTxtRenWu;
    private TextView mTxtDynamic;
    private TextView mTxtMyCity;
    private TextView mTxtAttention;
    private TextView mTxtFeedback;
    private TextView mTxtLogout;
    private TextView mTxtService;
    private RelativeLayout mRelativeXuanShang;
    private RelativeLayout mRelativeCityZhongBao;
    private RelativeLayout mRelativePinTu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every findViewById there looks it up.
        setContentView(R.layout.activity_mime);

        initView();
    }

    private void initView() {
        mTopBar = findViewById(R.id.topbar_mime);
        mTopBar.setTitle("我的");

        mRelativeUserinfo = findViewById(R.id.relative_mime_userinfo);
        mImageAvatar = findViewById(R.id.image_mime_avatar);
        mTxtUsername = findViewById(R.id.tv_mime_username);
        mTxtUserID = findViewById(R.id.tv_mime_id);
        mTxtDynamic = findViewById(R.id.tv_mime_dynamic);
        mTxtMyCity = findViewById(R.id.tv_mime_city);
        mTxtRenWu = findViewById(R.id.tv_mime_renwu);
        mTxtAttention = findViewById(R.id.tv_mime_attention);
        mTxtService = findViewById(R.id.tv_mime_service);
        mTxtFeedback = findViewById(R.id.tv_mime_feedback);
        mTxtLogout = findViewById(R.id.tv_mime_logout);
        mRelativeXuanShang = findViewById(R.id.relative_mime_xuanshang_renwu);
        mRelativeCityZhongBao = findViewById(R.id.relative_mime_city_zhongbao);
        mRelativePinTu = findViewById(R.id.relative_mime_city_pintu);

        // All eleven clickable views share onClick below, which tells them apart by view ID.
        mRelativeUserinfo.setOnClickListener(this);
        mTxtDynamic.setOnClickListener(this);
        mTxtRenWu.setOnClickListener(this);
        mTxtAttention.setOnClickListener(this);
        mTxtMyCity.setOnClickListener(this);
        mTxtService.setOnClickListener(this);
        mTxtFeedback.setOnClickListener(this);
        mTxtLogout.setOnClickListener(this);
        mRelativeXuanShang.setOnClickListener(this);
        mRelativeCityZhongBao.setOnClickListener(this);
        mRelativePinTu.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the page comes back to the front, not only on creation, so the header is
        // refetched after returning from any page opened here.
        getUserInfo();
    }

    @Override
    public void onClick(View v) {
        // Until MainActivity has fetched the page URLs, only logout works here.
        if (Global.H5Map == null && v.getId() != R.id.tv_mime_logout) {
            return;
        }
        // Each web entry looks up its URL by a fixed key; a key absent from the map yields null,
        // which is passed on unchanged as the url extra.
        switch (v.getId()) {
            case R.id.relative_mime_userinfo:
                //个人信息 H5
                intoWebActivity(Global.H5Map.get("memberinfo"));
                break;
            case R.id.relative_mime_city_pintu:
                //全城拼图 H5
                intoWebActivity(Global.H5Map.get("online_quanchengpintu"));
                break;
            case R.id.relative_mime_city_zhongbao:
                //城市众包 H5
                intoWebActivity(Global.H5Map.get("online_chengshizhongbao"));
                break;
            case R.id.relative_mime_xuanshang_renwu:
                //悬赏任务 H5
                intoWebActivity(Global.H5Map.get("online_xuanshangrenwu"));
                break;
            case R.id.tv_mime_attention:
                //关注
                intoWebActivity(Global.H5Map.get("attention"));
                break;
            case R.id.tv_mime_city:
                //我的城市 H5
                intoWebActivity(Global.H5Map.get("myzhucheng"));
                break;
            case R.id.tv_mime_dynamic:
                //我的动态，地址问号后的参数为JSON
                if (Global.H5Map == null || Global.H5Map.size() <= 0) {
                    return;
                }
                String myhongbaoH5 = Global.H5Map.get("myhongbao");
                if (TextUtils.isEmpty(myhongbaoH5)) {
                    return;
                }
                String jsonStr = myhongbaoH5.substring(myhongbaoH5.indexOf("?") + 1);
                // Gson fills title, target and content from the JSON, and those three values are
                // passed to TabViewWebActivity as extras.
                TabWebUrlDataBean bean = new Gson().fromJson(jsonStr, TabWebUrlDataBean.class);
                Intent it = new Intent(this, TabViewWebActivity.class);
                it.putExtra("title", bean.title);
                it.putExtra("target", bean.target);
                it.putExtra("content", bean.content);
                startActivity(it);
                break;
            case R.id.tv_mime_feedback:
                //意见反馈 H5
                intoWebActivity(Global.H5Map.get("feedback"));
                break;
            case R.id.tv_mime_logout:
                //退出
                AlertDialog.Builder logoutBuilder = new AlertDialog.Builder(this);
                logoutBuilder.setMessage("确定退出？");
                logoutBuilder.setPositiveButton(getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored data is cleared before LoginActivity is started and
                                // before the tracked activities are finished.
                                Global.clearAllData(MiMeActivity.this);
                                Intent it = new Intent(MiMeActivity.this, LoginActivity.class);
                                MiMeActivity.this.startActivity(it);
                                // CONTEXTLIST is null after MainActivity.releaseData, hence the
                                // check.
                                if (CONTEXTLIST != null) {
                                    // Each tracked entry is cast to Activity and finished, and the
                                    // list is emptied afterwards so it holds no finished
                                    // activities.
                                    for (int i = 0; i < CONTEXTLIST.size(); i++) {
                                        Activity act = (Activity) CONTEXTLIST.get(i);
                                        act.finish();
                                    }
                                    CONTEXTLIST.clear();
                                }
                            }
                        });
                // A null listener means Cancel only dismisses the dialog.
                logoutBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
                AlertDialog logoutDialog = logoutBuilder.create();
                logoutDialog.show();

                break;
            case R.id.tv_mime_renwu:
                //我的任务 H5
                intoWebActivity(Global.H5Map.get("mytask"));
                break;
            case R.id.tv_mime_service:
                //客服中心 H5
                intoWebActivity(Global.H5Map.get("online_service"));
                break;
        }
    }

    /**
     * Opens WebActivity with the given URL under the "url" extra, whatever its value.
     */
    private void intoWebActivity(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Needs Global.USERINFOMAP to be set. The nickname is cast to String, while the ID is joined
     * into text, so a numeric ID also works; Glide shows the default avatar while loading and if
     * the load fails.
     */
    private void fillUserData() {
        mTxtUsername.setText((String) Global.USERINFOMAP.get("nickname"));
        mTxtUserID.setText("ID：" + Global.USERINFOMAP.get("id"));
        GlideApp.with(this)
                .load(Global.USERINFOMAP.get("avatar"))
                .placeholder(R.mipmap.pic_default_avatar_icon)
                .error(R.mipmap.pic_default_avatar_icon)
                .into(mImageAvatar);
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        MyBasePresenter.getInstance(this)
                .progressShow(false, "")
                .addRequestParams(params)
                .getUserInfo(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The three login values are read from the old map before it is replaced
                        // two lines down; reading them after the assignment would take them from
                        // the new response instead.
                        String accessToken = (String) Global.USERINFOMAP.get("access_token");
                        String openid = (String) Global.USERINFOMAP.get("openid");
                        String unionid = (String) Global.USERINFOMAP.get("unionid");
                        Global.USERINFOMAP = (Map<String, Object>) bean.response;
                        Global.updateLoginUserInfo(MiMeActivity.this, accessToken, openid, unionid);
                        fillUserData();
                    }

                    // Errors and failures are ignored, so the header keeps whatever it showed
                    // before.
                    @Override
                    public void onError(String msg) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }
}
