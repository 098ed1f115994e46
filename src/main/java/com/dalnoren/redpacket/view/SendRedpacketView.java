/*
 * A form for sending a red packet of type mType. onClick opens the system image picker or
 * SearchPositionActivity for a result, or starts a send. Those results go to the hosting Activity,
 * and reach this view only through selectPicCallback and setLocationData, which fill mPictures and
 * the location fields. send validates the input, uploads the pictures through
 * UploadAttachmentUtils, posts every field to sendRedpacket and finishes the Activity on success.
 * The context must be an Activity, because onClick and the success path cast it.
 */
package com.dalnoren.redpacket.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.activity.SearchPositionActivity;
import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.retrofit.utils.BaseListener;
import com.dalnoren.redpacket.retrofit.utils.MyBasePresenter;
import com.dalnoren.redpacket.utils.GlideApp;
import com.dalnoren.redpacket.utils.UploadAttachmentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 发红包表单 (type 0 广播, 1 祝福): text, amount, count, an optional 4-digit password, pictures and
 * a place. Send uploads the pictures, sends the packet and closes the screen.
 */
public class SendRedpacketView extends FrameLayout implements View.OnClickListener {
    /**
     * These are the request codes onClick passes to startActivityForResult; the hosting Activity
     * receives the results under them.
     */
    public static final int REQUEST_PICK_PICTURE = 188;
    public static final int REQUEST_POSITION = 10030;

    private final int mType;
    private final EditText mEditContent, mEditAmount, mEditCount, mEditPassword;
    private final LinearLayout mLinearPics;
    private final TextView mTxtLocation;
    /**
     * Pictures in the order they were picked. Each gets its url during upload, and the list
     * survives a failed send, so a retry uploads only the rest.
     */
    private final ArrayList<UploadAttachmentUtils.ImageAdapterMode> mPictures = new ArrayList<>();
    /**
     * These fields are set only by setLocationData. send refuses while mAddress is null, so range
     * and coordinates are always set when they are sent.
     */
    private String mRange, mAddress;
    private float mLat, mLng;

    public SendRedpacketView(Context context, int type) {
        super(context);
        mType = type;
        LayoutInflater.from(context).inflate(R.layout.view_send_redpacket, this);
        mEditContent = findViewById(R.id.edit_send_redpacket_content);
        mEditAmount = findViewById(R.id.edit_send_redpacket_amount);
        mEditCount = findViewById(R.id.edit_send_redpacket_count);
        mEditPassword = findViewById(R.id.edit_send_redpacket_password);
        mLinearPics = findViewById(R.id.linear_send_redpacket_pics);
        mTxtLocation = findViewById(R.id.tv_send_redpacket_location);
        findViewById(R.id.tv_send_redpacket_add_pic).setOnClickListener(this);
        findViewById(R.id.tv_send_redpacket_send).setOnClickListener(this);
        mTxtLocation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) getContext();
        switch (v.getId()) {
            case R.id.tv_send_redpacket_add_pic:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                // EXTRA_ALLOW_MULTIPLE lets the picker return several pictures through ClipData.
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                activity.startActivityForResult(pick, REQUEST_PICK_PICTURE);
                break;
            case R.id.tv_send_redpacket_location:
                activity.startActivityForResult(new Intent(activity, SearchPositionActivity.class), REQUEST_POSITION);
                break;
            case R.id.tv_send_redpacket_send:
                send();
                break;
        }
    }

    /** The pictures picked in the system picker. */
    public void selectPicCallback(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = intent.getClipData();
        // A multiple selection arrives as ClipData and a single one through getData; if both are
        // missing, nothing is added.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        int size = Global.dipTopx(getContext(), 64);
        for (Uri uri : uris) {
            mPictures.add(new UploadAttachmentUtils.ImageAdapterMode(uri));
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideApp.with(getContext()).load(uri).error(R.mipmap.ic_launcher).into(image);
            // Index getChildCount()-1 puts each thumbnail before the layout's last child, so that
            // child stays at the end; thumbnails are 64dp squares.
            mLinearPics.addView(image, mLinearPics.getChildCount() - 1, new LinearLayout.LayoutParams(size, size));
        }
    }

    public void setLocationData(String range, float lat, float lng, String address) {
        mRange = range;
        mLat = lat;
        mLng = lng;
        mAddress = address;
        mTxtLocation.setText(address);
    }

    private void send() {
        final String content = mEditContent.getText().toString().trim();
        final String password = mEditPassword.getText().toString();
        // The checks run in this order and only the first failure is shown; amount and count are
        // only checked for being non-empty. The password may be empty or exactly four digits:
        // "0123" passes, while "12a4" or "123" is refused.
        String refused = TextUtils.isEmpty(content) ? "请输入内容"
                : TextUtils.isEmpty(mEditAmount.getText()) ? "请输入金额"
                : TextUtils.isEmpty(mEditCount.getText()) ? "请输入红包个数"
                : mAddress == null ? "请选择投放位置"
                : !password.isEmpty() && !password.matches("\\d{4}") ? "口令须为4位数字" : null;
        if (refused != null) {
            Global.showToast(refused, getContext());
            return;
        }
        // With no pictures, upload calls onFinished at once, and "images" is sent as an empty
        // string.
        UploadAttachmentUtils.upload(getContext(), mPictures, new UploadAttachmentUtils.OnUploadListener() {
            @Override
            public void onFinished(List<UploadAttachmentUtils.ImageAdapterMode> list) {
                List<String> urls = new ArrayList<>();
                for (UploadAttachmentUtils.ImageAdapterMode mode : list) urls.add(mode.url);
                HashMap<String, String> params = new HashMap<>();
                params.put("type", mType + "");
                params.put("title", content);
                params.put("amount", mEditAmount.getText().toString());
                params.put("count", mEditCount.getText().toString());
                params.put("range", mRange);
                params.put("lat", mLat + "");
                params.put("lng", mLng + "");
                params.put("address", mAddress);
                params.put("images", TextUtils.join(",", urls));
                // Without a password, the key is left out rather than sent empty.
                if (!password.isEmpty()) params.put("password", password);
                MyBasePresenter.getInstance(getContext()).progressShow(true, "发送中...").addRequestParams(params)
                        .sendRedpacket(new BaseListener() {
                            @Override
                            public void onSuccess(BaseDataBean bean) {
                                Global.showToast("红包已发出", getContext());
                                ((Activity) getContext()).finish();
                            }

                            @Override
                            public void onError(String msg) {
                                Global.showToast("网络错误：" + msg, getContext());
                            }

                            @Override
                            public void onFailure(BaseDataBean bean) {
                            }
                        });
            }

            @Override
            public void onError(String msg) {
                Global.showToast("图片上传失败：" + msg, getContext());
            }
        });
    }
}
