/*
 * A Glide transformation that rounds image corners by a fixed pixel radius, with the radius part
 * of its cache identity.
 */
package com.dalnoren.redpacket.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 圆角图片，radius 为像素
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final byte[] ID = "com.dalnoren.redpacket.utils.GlideRoundTransform".getBytes();
    private final int mRadius;

    public GlideRoundTransform(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; only the radius shapes the result.
        return TransformationUtils.roundedCorners(pool, toTransform, mRadius);
    }

    @Override
    public boolean equals(Object o) {
        // The radius is part of equality, hash and disk key, so transforms with different radii
        // never share cached results.
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return GlideRoundTransform.class.hashCode() * 31 + mRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
        // The radius is added as four big-endian bytes, e.g. 8 gives 00 00 00 08.
        messageDigest.update(ByteBuffer.allocate(4).putInt(mRadius).array());
    }
}
