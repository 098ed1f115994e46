// Stand-in for the Tencent map SDK: a marker icon, from a resource or rendered from a view.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

public class BitmapDescriptor {
    private final int mResId;
    private final View mView;

    BitmapDescriptor(int resId, View view) {
        mResId = resId;
        mView = view;
    }

    public int getResId() {
        return mResId;
    }

    public Bitmap getBitmap(Context context) {
        if (mView == null) {
            return BitmapFactory.decodeResource(context.getResources(), mResId);
        }
        if (mView.getWidth() == 0 || mView.getHeight() == 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mView.measure(unspecified, unspecified);
            mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
