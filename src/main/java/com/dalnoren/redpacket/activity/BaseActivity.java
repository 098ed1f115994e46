package com.dalnoren.redpacket.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.dalnoren.redpacket.data.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every open screen in CONTEXTLIST, so logout can close them all, and the screen size in
 * Global. MainActivity sets CONTEXTLIST to null on exit, so each use checks it first.
 */
public class BaseActivity extends AppCompatActivity {
    public static List<Context> CONTEXTLIST = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CONTEXTLIST != null) {
            CONTEXTLIST.add(this);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Global.screenWidth = metrics.widthPixels;
        Global.screenHeight = metrics.heightPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CONTEXTLIST != null) {
            CONTEXTLIST.remove(this);
        }
    }
}
