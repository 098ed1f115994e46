/*
 * Shows an invitation card built from the current user's entries in Global.USERINFOMAP: a QR code
 * image, range text, a round avatar and the nickname, all sized from the screen width. The invite
 * button renders the card's content layout to a bitmap and shows it in a SharePopupWindow at the
 * bottom of the screen. The rule link opens a web page taken from Global.H5Map when one is set.
 */
package com.dalnoren.redpacket.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.utils.GlideApp;
import com.dalnoren.redpacket.utils.GlideCircleTransform;
import com.dalnoren.redpacket.view.SharePopupWindow;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;

public class ShareActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mLinearRoot;
	private ImageView mImageBack,mImageAvatar,mImageBg,mImageQRcode;
	private TextView mTxtDistance,mTxtGuiZe,mTxtName,mTxtInvite;
	private RelativeLayout mRelativeContent;
	private RelativeLayout.LayoutParams mAvatar_lp,mShareBg_lp,mQRcode_lp;
	private SharePopupWindow mSharePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mLinearRoot = findViewById(R.id.linear_share_root);
		mImageBack = findViewById(R.id.image_share_back);
		mImageAvatar = findViewById(R.id.image_share_avatar);
		mImageBg = findViewById(R.id.image_share_bg);
		mImageQRcode = findViewById(R.id.image_share_qrcode);
		mRelativeContent = findViewById(R.id.relative_share_content);
		mTxtDistance = findViewById(R.id.tv_share_distance);
		mTxtGuiZe = findViewById(R.id.tv_share_guize);
		mTxtName = findViewById(R.id.tv_share_name);
		mTxtInvite = findViewById(R.id.tv_share_invite);
		mImageBack.setOnClickListener(this);
		mTxtGuiZe.setOnClickListener(this);
		mTxtInvite.setOnClickListener(this);

		// The avatar is a square one twelfth of the screen width; for example, 1080 px gives 90
		// px.
		mAvatar_lp = new RelativeLayout.LayoutParams(Global.screenWidth/12,Global.screenWidth/12);
		mAvatar_lp.addRule(RelativeLayout.CENTER_VERTICAL);
		mImageAvatar.setLayoutParams(mAvatar_lp);

		int bgW = Global.screenWidth*2/3;
		// The height keeps a 720:1280 aspect, so a 1080 px screen gives bgW 720 and bgH 1280.
		int bgH = bgW*1280/720;
		mShareBg_lp = new RelativeLayout.LayoutParams(bgW,bgH);
		mShareBg_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImageBg.setLayoutParams(mShareBg_lp);

		int qrcodeW = bgW*4/9;
		mQRcode_lp = new RelativeLayout.LayoutParams(qrcodeW,qrcodeW);
		// The QR code is 4/9 of the card width and starts a quarter of its own size below the
		// card's middle. With bgW 720 and bgH 1280 it is 320 px wide, with a top margin of 640 +
		// 80 = 720 px.
		mQRcode_lp.topMargin = bgH/2 + qrcodeW/4;
		mQRcode_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mImageQRcode.setLayoutParams(mQRcode_lp);

		// If loading fails, the launcher icon is shown instead, here and for the avatar.
		GlideApp.with(this).load(Global.USERINFOMAP.get("qrimage")).error(R.mipmap.ic_launcher).into(mImageQRcode);
		mTxtDistance.setText("当前范围：" + Global.USERINFOMAP.get("distance") + "米");
		GlideApp.with(this).load(Global.USERINFOMAP.get("avatar")).error(R.mipmap.ic_launcher).transform(new GlideCircleTransform(this)).into(mImageAvatar);
		mTxtName.setText((String) Global.USERINFOMAP.get("nickname"));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.image_share_back:
				finish();
				break;
			case R.id.tv_share_guize:
				// If H5Map is null, lacks the key or holds an empty URL, the tap does nothing.
				String url = Global.H5Map == null ? null : Global.H5Map.get("yaoqing_rule");
				if(TextUtils.isEmpty(url)){
					return;
				}
				Intent intent = new Intent(this,WebActivity.class);
				intent.putExtra("url",url);
				startActivity(intent);
				break;
			case R.id.tv_share_invite:
				// Captures whatever mRelativeContent currently shows, using the map SDK's
				// view-to-bitmap helper; each tap creates a new popup.
				Bitmap bitmap = BitmapDescriptorFactory.fromView(mRelativeContent).getBitmap(this);
				mSharePopupWindow = new SharePopupWindow(this,bitmap);
				mSharePopupWindow.showAtLocation(mLinearRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
		}
	}
}
