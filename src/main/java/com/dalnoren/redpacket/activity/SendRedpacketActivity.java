/*
 * Hosts two tabbed pages, one per title, each a SendRedpacketView built with its index, and routes
 * results from screens those pages open back to the page in view. mCurrPagerIndex follows the
 * pager, so a picked picture or a place chosen in SearchPositionActivity goes to whichever page
 * was selected when the result arrived. SearchPositionActivity answers with result code 10030 and
 * a "data" bundle.
 */
package com.dalnoren.redpacket.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.adapter.ViewPagerAdapter;
import com.dalnoren.redpacket.utils.UploadAttachmentUtils;
import com.dalnoren.redpacket.view.SendRedpacketView;

import java.util.ArrayList;

public class SendRedpacketActivity extends BaseActivity implements View.OnClickListener{
	private XTabLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private TextView mTxtCancel;
	private String[] mTitles = new String[]{"发广播","发祝福"};
	private ArrayList<View> mViewList = new ArrayList<>();
	private ArrayList<String> mSelectPicList = new ArrayList<>();
	private ArrayList<UploadAttachmentUtils.ImageAdapterMode> mSelectUploadList = new ArrayList<>();
	private ProgressDialog mUploadProgress;
	private int mCurrPagerIndex = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_redpacket);
		initView();
	}

	private void initView(){
		mTabLayout = findViewById(R.id.tablayout_send_redpacket);
		mViewPager = findViewById(R.id.viewpager_send_redpacket);
		mTxtCancel = findViewById(R.id.tv_send_redpacket_cancel);
		// Builds one view per title, so pager positions 0 and 1 index both mViewList and mTitles.
		for(int i=0; i< mTitles.length; i++){
			final SendRedpacketView redpacketView = new SendRedpacketView(this,i);
			mViewList.add(redpacketView);
		}

		mAdapter = new ViewPagerAdapter(mViewList,mTitles);
		mViewPager.setAdapter(mAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Updated only on page changes, so it stays 0 until the user switches tabs.
				mCurrPagerIndex = position;
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mTxtCancel.setOnClickListener(this);
	}

	/**
	 * 拍照or选择图片 结果返回
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// With RESULT_OK only picture picking is handled; other request codes are ignored.
		if(resultCode==RESULT_OK){
			switch(requestCode){
				case SendRedpacketView.REQUEST_PICK_PICTURE:
					SendRedpacketView view = (SendRedpacketView)mViewList.get(mCurrPagerIndex);
					view.selectPicCallback(intent);
					break;
				default:
					break;
			}
		}else if(resultCode==10030){
			Bundle bundle = intent.getBundleExtra("data");
			SendRedpacketView view = (SendRedpacketView)mViewList.get(mCurrPagerIndex);
			view.setLocationData(bundle.getString("range"),bundle.getFloat("lat"),bundle.getFloat("lng"),bundle.getString("address"));
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.tv_send_redpacket_cancel:
				finish();
				break;
			default:
				break;
		}
	}
}
