/*
 * Builds a screen from three intent extras: a top bar titled by "title", a tab strip, and a pager
 * with one WebView per entry of "target". Each WebView loads the matching entry of "content", and
 * the tab strip is linked to the pager.
 */
package com.dalnoren.redpacket.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidkun.xtablayout.XTabLayout;
import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.adapter.ViewPagerAdapter;
import com.dalnoren.redpacket.data.Global;
import com.dalnoren.redpacket.view.TopBarView;

import java.util.ArrayList;

/**
 * H5 pages in tabs: extras "title", "target" (the tab titles) and "content" (each tab's url).
 */
public class TabViewWebActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = getIntent().getStringArrayExtra("target");
        String[] urls = getIntent().getStringArrayExtra("content");
        TopBarView topBar = new TopBarView(this, null);
        topBar.setTitle(getIntent().getStringExtra("title"));
        XTabLayout tabLayout = new XTabLayout(this, null);
        tabLayout.setBackgroundResource(R.color.text_color_red_4);
        ArrayList<View> pages = new ArrayList<>();
        // The titles decide the page count; a title with no matching url, e.g. the third of three
        // titles with only two urls, gets a WebView that loads nothing.
        for (int i = 0; i < titles.length; i++) {
            pages.add(WebActivity.newWebView(this, i < urls.length ? urls[i] : null));
        }
        ViewPager viewPager = new ViewPager(this);
        viewPager.setId(R.id.viewpager_tab_web);
        viewPager.setAdapter(new ViewPagerAdapter(pages, titles));
        tabLayout.setupWithViewPager(viewPager);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Fixed heights of 48 and 40 dip are converted to pixels; the pager, added last with
        // MATCH_PARENT, takes the space left below them.
        root.addView(topBar, ViewGroup.LayoutParams.MATCH_PARENT, Global.dipTopx(this, 48));
        root.addView(tabLayout, ViewGroup.LayoutParams.MATCH_PARENT, Global.dipTopx(this, 40));
        root.addView(viewPager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
    }
}
