/*
 * A full-width popup with a share button and a cancel button. Each public constructor fills
 * mShareIntent, with either a PNG image or a plain-text link, before the popup is shown. Pressing
 * share opens the system chooser for mShareIntent, and either button dismisses the popup.
 */
package com.dalnoren.redpacket.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.data.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * 分享：a bottom panel whose share button hands a picture, or a link with its title and text, to
 * the system share sheet.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private final Context mContext;
    private final Intent mShareIntent = new Intent(Intent.ACTION_SEND);

    /** Shares the picture. */
    public SharePopupWindow(Context context, Bitmap bitmap) {
        this(context);
        try {
            // The picture is always written to the same cache file, so each share overwrites the
            // last one.
            File dir = new File(context.getCacheDir(), "share");
            dir.mkdirs();
            File file = new File(dir, "share.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The authority is the package name plus ".fileprovider"; a FileProvider with that
            // authority, covering the cache "share" directory, must be declared, or getUriForFile
            // throws.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            mShareIntent.setType("image/png");
            mShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // This lets the receiving app read the content uri.
            mShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            // On failure, the intent is left without a type or stream.
            e.printStackTrace();
        }
    }

    /** Shares the link "url" with its "title" and "content"; the remote "thumb" can't go in a text share. */
    public SharePopupWindow(Context context, Map<String, String> shareMap) {
        this(context);
        mShareIntent.setType("text/plain");
        mShareIntent.putExtra(Intent.EXTRA_SUBJECT, shareMap.get("title"));
        // For example, title "A", content "B" and url "C" give the text "A", "B", "C" on three
        // lines.
        mShareIntent.putExtra(Intent.EXTRA_TEXT, shareMap.get("title") + "\n" + shareMap.get("content") + "\n" + shareMap.get("url"));
    }

    private SharePopupWindow(Context context) {
        super(context);
        mContext = context;
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.addView(button(R.id.tv_share_popup_share, "分享给好友"));
        panel.addView(button(R.id.tv_share_popup_cancel, context.getString(R.string.cancel)));
        setContentView(panel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable means a tap outside the popup, or back,
        // dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private TextView button(int id, String text) {
        TextView button = new TextView(mContext);
        button.setId(id);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.BLACK);
        // Each button is at least 48dp tall.
        button.setMinHeight(Global.dipTopx(mContext, 48));
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share_popup_share) {
            mContext.startActivity(Intent.createChooser(mShareIntent, "分享到"));
        }
        dismiss();
    }
}
