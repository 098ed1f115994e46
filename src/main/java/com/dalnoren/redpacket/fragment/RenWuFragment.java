/*
 * Shows the H5 page stored under "renwudating" in Global.H5Map as the fragment's whole view.
 */
package com.dalnoren.redpacket.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoren.redpacket.activity.WebActivity;
import com.dalnoren.redpacket.data.Global;

/**
 * 任务大厅：the H5 page "renwudating".
 */
public class RenWuFragment extends Fragment {

    public static RenWuFragment newInstance() {
        return new RenWuFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If H5Map is not filled yet, the WebView is created empty and nothing here reloads it
        // later.
        return WebActivity.newWebView(getActivity(), Global.H5Map == null ? null : Global.H5Map.get("renwudating"));
    }
}
