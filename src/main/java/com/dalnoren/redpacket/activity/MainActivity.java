/*
 * Hosts three bottom-navigation tabs (red packet, task hall, wallet) in one container, creating
 * each tab's fragment the first time it is picked and afterwards only hiding and showing it.
 * onCreate sets up the nav views, selects tab 0, requests the server's map of web page URLs into
 * Global.H5Map for other screens, and queues a version check. Back presses go through a two-step
 * exit: a static flag is armed for 2 seconds by the first press, and a second press inside that
 * window resets shared global state and finishes the activity.
 */
package com.dalnoren.redpacket.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.fragment.RedpacketFragment;
import com.dalnoren.redpacket.fragment.RenWuFragment;
import com.dalnoren.redpacket.fragment.WalletFragment;
import com.dalnoren.redpacket.retrofit.utils.BaseListener;
import com.dalnoren.redpacket.retrofit.utils.MyBasePresenter;
import com.dalnoren.redpacket.utils.VersionUpdateUtils;
import com.dalnoren.redpacket.view.BottomNavImageTitleView;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    private BottomNavImageTitleView mImageRedpacket;
    private BottomNavImageTitleView mImageRenWu;
    private BottomNavImageTitleView mImageWallet;
    /**
     * Index order must match mNavTitles and mNavViews: 0 red packet, 1 task hall, 2 wallet. The
     * loop in initView indexes all three arrays with the same i.
     */
    private int[] mNavIconResID = new int[]{
            R.drawable.pic_nav_redpacket_icon,
            R.drawable.pic_nav_renwu_icon,
            R.drawable.pic_nav_wallet_icon,
    };
    protected String[] mNavTitles;
    /**
     * Filled in initView before setTabSelection(0) runs, because setTabSelection walks this array
     * to update the selected state.
     */
    private BottomNavImageTitleView[] mNavViews;
    private FragmentManager mFragManager = null;

    private RedpacketFragment mRedpacketFrag;
    private RenWuFragment mRenWuFrag;
    private WalletFragment mWalletFrag;
    /**
     * Starts at -1 so the first setTabSelection(0) passes the same-index guard; any value from 0
     * to 2 here would turn the initial selection into a no-op and show no fragment.
     */
    private int mCurrNavIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The request completes later; until its success callback runs, Global.H5Map keeps its
        // earlier value, which is null on a fresh start, and MiMeActivity checks for that.
        fetchH5Web();

        // The Handler is created on the main thread, so the update check runs on the UI thread
        // 2000 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //2秒后检查版本更新
                new VersionUpdateUtils(MainActivity.this).checkUpdate();
            }
        }, 2000l);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mNavTitles = new String[]{
                getString(R.string.fetch_redpacket),
                getString(R.string.renwudating),
                getString(R.string.wallet),
        };

        mImageRedpacket = findViewById(R.id.view_nav_redpacket);
        mImageRenWu = findViewById(R.id.view_nav_renwu);
        mImageWallet = findViewById(R.id.view_nav_wallet);

        mImageRedpacket.setOnClickListener(this);
        mImageRenWu.setOnClickListener(this);
        mImageWallet.setOnClickListener(this);

        mNavViews = new BottomNavImageTitleView[]{mImageRedpacket, mImageRenWu, mImageWallet};

        int length = mNavViews.length;
        for (int i = 0; i < length; i++) {
            // Pairs the icon and title with the same index, so nav view i gets icon i and title i.
            mNavViews[i].setIcon(mNavIconResID[i], mNavTitles[i]);
        }

        // Must be assigned before setTabSelection(0) below, which begins a transaction on it.
        mFragManager = getSupportFragmentManager();
        setTabSelection(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_nav_redpacket:
                setTabSelection(0);
                break;
            case R.id.view_nav_renwu:
                setTabSelection(1);
                break;
            case R.id.view_nav_wallet:
                setTabSelection(2);
                break;
        }
    }

    /**
     * 根据传入的index参数来设置选中地tab页
     *
     * @param index 每个tab页对应的下标，0表示红包，1表示任务大厅，2表示钱包
     */
    private void setTabSelection(int index) {
        // A tap on the tab already shown returns here, so no transaction, animation or fragment
        // change happens.
        if (mCurrNavIndex == index)
            return;

        FragmentTransaction transaction = mFragManager.beginTransaction();
        // Every existing fragment is hidden first; the switch then adds or shows the target in the
        // same transaction, and since show comes after hide, only the target ends up visible.
        hideFragments(transaction);
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_right);
        switch (index) {
            case 0:
                // First visit adds a new fragment to frame_main_content; later visits only show
                // it, so it is not recreated. Example: taps 2, 0, 2 add the wallet, hide it, then
                // show the same instance again.
                if (mRedpacketFrag == null) {
                    mRedpacketFrag = RedpacketFragment.newInstance();
                    transaction.add(R.id.frame_main_content, mRedpacketFrag);
                } else {
                    transaction.show(mRedpacketFrag);
                }
                break;
            case 1:
                if (mRenWuFrag == null) {
                    mRenWuFrag = RenWuFragment.newInstance();
                    transaction.add(R.id.frame_main_content, mRenWuFrag);
                } else {
                    transaction.show(mRenWuFrag);
                }
                break;
            case 2:
                if (mWalletFrag == null) {
                    mWalletFrag = WalletFragment.newInstance();
                    transaction.add(R.id.frame_main_content, mWalletFrag);
                } else {
                    transaction.show(mWalletFrag);
                }
                break;
        }

        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, at the cost that this change may not be restored.
        transaction.commitAllowingStateLoss();
        mCurrNavIndex = index;
        int length = mNavViews.length;
        // Exactly one nav view, the one at index, is marked selected; the others are cleared.
        for (int i = 0; i < length; i++) {
            if (i == index) {
                mNavViews[i].setSelected(i, true);
            } else {
                mNavViews[i].setSelected(i, false);
            }
        }
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mRedpacketFrag != null) {
            transaction.hide(mRedpacketFrag);
        }

        if (mRenWuFrag != null) {
            transaction.hide(mRenWuFrag);
        }

        if (mWalletFrag != null) {
            transaction.hide(mWalletFrag);
        }
    }

    public void fetchH5Web() {
        HashMap<String, String> params = new HashMap<>();
        MyBasePresenter.getInstance(this)
                .progressShow(false, "")
                .addRequestParams(params)
                .fetchH5Web(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        // The response is cast unchecked to a name-to-URL map; errors and failures
                        // below leave Global.H5Map as it was.
                        Global.H5Map = (Map<String, String>) bean.response;
                    }

                    @Override
                    public void onError(String msg) {

                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes to the double-press exit. Every other key goes on to the default handling.
            case KeyEvent.KEYCODE_BACK:
                //退出
                exitAPPFromBack();
                // Returning without calling super.onKeyDown keeps the default back handling from
                // starting, so the activity stays open on the first press.
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static, so the flag is shared by all instances of this activity and survives while the
     * process lives.
     */
    private static Boolean isExit = false;

    private void exitAPPFromBack() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getResources().getString(R.string.exit_app_tip), Toast.LENGTH_SHORT).show();

            // The Timer runs its task on its own thread after 2000 ms; it clears the flag and
            // cancels the timer so that thread ends.
            final Timer exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    exitTimer.cancel();
                }
            }, 2000);
        } else {
            // Reached only on a second back press within the 2-second window.
            releaseData();
            finish();
        }
    }

    /**
     * Resets static session fields in Global and drops the activity list; CONTEXTLIST is left
     * null, so later users of it must check for null. If it is already null, clear() throws, the
     * catch logs it, and the fields above are already reset.
     */
    private void releaseData() {
        try {
            Global.screenWidth = 0;
            Global.screenHeight = 0;
            Global.mSystemMsgNum = 0;
            Global.USERINFOMAP = null;
            Global.IMEI = null;
            Global.MODEL = null;
            BaseActivity.CONTEXTLIST.clear();
            BaseActivity.CONTEXTLIST = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
