/*
 * A ViewPager banner. loadData builds one center-cropped ImageView per item and loads the item's
 * value under key with Glide, falling back to the launcher icon. onMeasure forces the height to
 * the width divided by mScreenRatio.
 */
package com.dalnoren.redpacket.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.adapter.ViewPagerAdapter;
import com.dalnoren.redpacket.utils.GlideApp;

import java.util.ArrayList;
import java.util.Map;

/**
 * 图片轮播：one page per item, showing the image url under the given key of each item; the
 * height is the width divided by the screen ratio.
 */
public class BannerView extends ViewPager {
    /**
     * The default 2 gives a 2:1 banner; the value is used as a divisor, so it must not be 0.
     */
    private int mScreenRatio = 2;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenRatio(int ratio) {
        mScreenRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 1080px with ratio 2 gives an exact height of 540px, whatever
        // height the parent offered.
        int height = MeasureSpec.getSize(widthMeasureSpec) / mScreenRatio;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void loadData(ArrayList data, String key) {
        ArrayList<View> pages = new ArrayList<>();
        for (Object item : data) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each item must be a Map; its value under key is passed to Glide as the image source.
            GlideApp.with(getContext()).load(((Map) item).get(key))
                    .placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(image);
            pages.add(image);
        }
        // The title array has one null entry per page.
        setAdapter(new ViewPagerAdapter(pages, new String[pages.size()]));
    }
}
