/*
 * Checks for a newer release. checkUpdate posts an empty parameter map to the version endpoint
 * without a progress dialog and compares the returned "versioncode" with the installed
 * versionCode. Only when the server's value is larger does it show a dialog, whose confirm button
 * opens the returned "url" with ACTION_VIEW. Errors and failures are ignored without any message.
 */
package com.dalnoren.redpacket.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dalnoren.redpacket.R;
import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.retrofit.utils.BaseListener;
import com.dalnoren.redpacket.retrofit.utils.MyBasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本更新：asks the backend for the newest version and offers its download when it is newer
 * than this app's versionCode.
 */
public class VersionUpdateUtils {
    private final Context mContext;

    public VersionUpdateUtils(Context context) {
        mContext = context;
    }

    public void checkUpdate() {
        MyBasePresenter.getInstance(mContext)
                .progressShow(false, "")
                .addRequestParams(new HashMap<String, String>())
                .checkVersion(new BaseListener() {
                    @Override
                    public void onSuccess(BaseDataBean bean) {
                        Map<String, String> version = (Map<String, String>) bean.response;
                        // The comparison is strictly greater: server 12 against installed 11 shows
                        // the dialog, while 11 against 11 does nothing.
                        if (Integer.parseInt(version.get("versioncode")) > currentVersionCode()) {
                            showUpdateDialog(version.get("content"), version.get("url"));
                        }
                    }

                    @Override
                    public void onError(String msg) {
                    }

                    @Override
                    public void onFailure(BaseDataBean bean) {
                    }
                });
    }

    private int currentVersionCode() {
        try {
            // If the package lookup throws, 0 is used, so any positive server version counts as
            // newer.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private void showUpdateDialog(String content, final String url) {
        // An AlertDialog needs a context that can show windows, such as an Activity, so mContext
        // must be one.
        new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(content)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The url goes to whichever installed app resolves ACTION_VIEW for it.
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
