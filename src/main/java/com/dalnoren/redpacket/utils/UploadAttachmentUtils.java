/*
 * Uploads picture uris one at a time. upload finds the first ImageAdapterMode without a url, reads
 * its bytes and sends them through MyBasePresenter. On success it stores the returned "url" and
 * calls itself again, so the list is walked in order until every entry has a url, and onFinished
 * then gets the same list. A read or network error stops the chain with onError but keeps the urls
 * already set, so calling upload again with the same list sends only the rest. An empty or fully
 * uploaded list reaches onFinished at once.
 */
package com.dalnoren.redpacket.utils;

import android.content.Context;
import android.net.Uri;

import com.dalnoren.redpacket.data.BaseDataBean;
import com.dalnoren.redpacket.retrofit.utils.BaseListener;
import com.dalnoren.redpacket.retrofit.utils.MyBasePresenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 上传图片：uploads the picked pictures one after another and keeps each one's url.
 */
public class UploadAttachmentUtils {

    /** A picked picture and, once uploaded, its url. */
    public static class ImageAdapterMode {
        public Uri uri;
        public String url;

        public ImageAdapterMode(Uri uri) {
            this.uri = uri;
        }
    }

    public interface OnUploadListener {
        void onFinished(List<ImageAdapterMode> list);

        void onError(String msg);
    }

    /** Uploads every picture of list that has no url yet, then calls onFinished. */
    public static void upload(final Context context, final List<ImageAdapterMode> list, final OnUploadListener listener) {
        for (final ImageAdapterMode mode : list) {
            if (mode.url != null) {
                continue;
            }
            byte[] data;
            try (InputStream in = context.getContentResolver().openInputStream(mode.uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The whole picture is buffered in memory before it is uploaded.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            } catch (Exception e) {
                listener.onError("图片读取失败");
                return;
            }
            // The file name sent with the bytes is the uri's last path segment.
            MyBasePresenter.getInstance(context).upload(mode.uri.getLastPathSegment(), data, new BaseListener() {
                @Override
                public void onSuccess(BaseDataBean bean) {
                    mode.url = ((Map<String, String>) bean.response).get("url");
                    upload(context, list, listener);
                }

                @Override
                public void onError(String msg) {
                    listener.onError(msg);
                }

                @Override
                public void onFailure(BaseDataBean bean) {
                    listener.onError(bean.msg);
                }
            });
            // Only one upload is in flight at a time; the walk resumes through the recursive call
            // in onSuccess, not through this loop.
            return;
        }
        listener.onFinished(list);
    }
}
