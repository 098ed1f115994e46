/*
 * A white-on-orange label reading 分享得红包, built in code with 6dp padding on every side.
 */
package com.dalnoren.redpacket.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.dalnoren.redpacket.data.Global;

/**
 * 分享红包的 marker：an orange label that invites the user to share.
 */
public class ShareMarker extends TextView {

    public ShareMarker(Context context) {
        super(context);
        setText("分享得红包");
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(251, 140, 0));
        int pad = Global.dipTopx(context, 6);
        setPadding(pad, pad, pad, pad);
    }
}
