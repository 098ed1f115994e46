/*
 * An icon above a title for a bottom navigation bar. setIcon fills both parts, and
 * setSelected(int, boolean) marks the view selected, sets the icon to full or 40% opacity and
 * colors the title red or gray.
 */
package com.dalnoren.redpacket.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnoren.redpacket.R;

/**
 * 底部导航按钮：an icon over a title; the selected one is red and opaque.
 */
public class BottomNavImageTitleView extends LinearLayout {
    private final ImageView mImageIcon;
    private final TextView mTxtTitle;

    public BottomNavImageTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mImageIcon = new ImageView(context);
        mTxtTitle = new TextView(context);
        mTxtTitle.setTextSize(12);
        // A height of 0 with weight 1 lets the icon take all the vertical space left after the
        // title.
        addView(mImageIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        addView(mTxtTitle);
    }

    public void setIcon(int resId, String title) {
        mImageIcon.setImageResource(resId);
        mTxtTitle.setText(title);
    }

    public void setSelected(int index, boolean selected) {
        // This also sets the View's own selected state, so state-list drawables on this view
        // follow it.
        setSelected(selected);
        mImageIcon.setAlpha(selected ? 1f : 0.4f);
        mTxtTitle.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.text_color_red_4 : R.color.text_color_gray));
    }
}
