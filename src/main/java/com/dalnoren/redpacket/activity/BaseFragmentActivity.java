package com.dalnoren.redpacket.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * A screen whose content view is the layout that getLayoutId names.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
