/*
 * A title bar built in code: a slot on the left edge and a title centered in the whole bar, red by
 * default. The constructor puts a back arrow in the slot that finishes the hosting Activity, so
 * the context must be an Activity. setLeftView replaces whatever the slot holds.
 */
package com.dalnoren.redpacket.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.data.Global;

/**
 * 顶部栏：a left view (a back arrow that closes the screen, unless replaced) and a centred title.
 */
public class TopBarView extends RelativeLayout {
    private final FrameLayout mLeft;
    private final TextView mTxtTitle;

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.text_color_red_4);
        mLeft = new FrameLayout(context);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        addView(mLeft, leftLp);
        mTxtTitle = new TextView(context);
        mTxtTitle.setTextSize(18);
        mTxtTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is centered in the whole bar, not in the space beside the left view, so a wide
        // left view can overlap a long title.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(mTxtTitle, titleLp);

        ImageView back = new ImageView(context);
        back.setImageResource(R.mipmap.pic_arrow_white_left);
        int pad = Global.dipTopx(context, 10);
        back.setPadding(pad, pad, pad, pad);
        // The arrow is an image with no text, so this is the label accessibility services read for
        // it.
        back.setContentDescription("返回");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        setLeftView(back);
    }

    public void setTitle(String title) {
        mTxtTitle.setText(title);
    }

    /**
     * This takes a resource id, for a color or a drawable, not a color value.
     */
    public void setBackgroundRes(int colorRes) {
        setBackgroundResource(colorRes);
    }

    /**
     * This takes a color resource id, resolved here, not a color int.
     */
    public void setTitleColor(int colorRes) {
        mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setLeftView(View view) {
        // The slot is cleared first, so it holds exactly one view, and the default back arrow is
        // dropped when replaced.
        mLeft.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The view is centered vertically in the full-height slot.
        lp.gravity = android.view.Gravity.CENTER_VERTICAL;
        mLeft.addView(view, lp);
    }
}
