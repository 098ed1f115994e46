/*
 * Shows one centred login button on a red background. Tapping it sends the device model to the
 * backend login call. On success it stores the returned token, openid and unionid, then opens
 * MainActivity and closes itself. Later backend calls read that stored token, so this path must
 * succeed before other screens make requests.
 */
package com.dalnoren.redpacket.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.retrofit.utils.BaseListener;
import com.dalnoren.redpacket.retrofit.utils.MyBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：the launcher. The backend's login stands in for the sign-in service.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built in code, but the button still gets the resource id btn_login so it
        // can be found by that id.
        LinearLayout root = new LinearLayout(this);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundResource(R.color.text_color_red_4);
        Button login = new Button(this);
        login.setId(R.id.btn_login);
        login.setText("微信登录");
        login.setOnClickListener(this);
        root.addView(login);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        Global.MODEL = Build.MODEL;
        HashMap<String, String> params = new HashMap<>();
        params.put("model", Global.MODEL);
        MyBasePresenter.getInstance(this)
                .progressShow(true, "登录中...")
                .addRequestParams(params)
                .login(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The response must be a map with string values under access_token, openid
                        // and unionid, or the casts fail; updateLoginUserInfo writes that map and
                        // the token to files.
                        Global.USERINFOMAP = (Map<String, Object>) bean.response;
                        Global.updateLoginUserInfo(LoginActivity.this, (String) Global.USERINFOMAP.get("access_token"),
                                (String) Global.USERINFOMAP.get("openid"), (String) Global.USERINFOMAP.get("unionid"));
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing takes the login screen off the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        Global.showToast("网络错误：" + msg, LoginActivity.this);
                    }

                    // The presenter has already shown the reply's msg as a toast when it is not
                    // empty.
                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }
}
