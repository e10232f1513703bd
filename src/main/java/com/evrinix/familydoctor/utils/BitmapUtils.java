/*
 * Rescales bitmaps while keeping their aspect ratio. compWithFixWidth narrows wide images to
 * FIX_WIDTH, and scaleBitmapWithWindow sizes an image to the largest that fits the screen, which
 * can also enlarge it.
 */
package com.evrinix.familydoctor.utils;

import android.graphics.Bitmap;

/**
 * 图片缩放
 */
public class BitmapUtils {
    public static final int FIX_WIDTH = 720;

    /**
     * 宽度大于 FIX_WIDTH 时等比缩到 FIX_WIDTH; 调用方随后把结果写入 outPath
     */
    public static Bitmap compWithFixWidth(Bitmap bitmap, String outPath) {
        if (bitmap.getWidth() <= FIX_WIDTH) {
            return bitmap;
        }
        // A 1440x1000 bitmap becomes 720x500; Math.max keeps a very wide, short image at least 1
        // pixel tall.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) FIX_WIDTH / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, FIX_WIDTH, height, true);
    }

    /**
     * 等比缩放到屏幕以内, bitmap 为空时返回 null
     */
    public static Bitmap scaleBitmapWithWindow(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        // The smaller ratio wins so both sides fit: a 2000x1000 image on a 1080x1920 screen scales
        // by 0.54 to 1080x540.
        float scale = Math.min((float) DeviceInfoUtil.getScreenWidth() / bitmap.getWidth(),
                (float) DeviceInfoUtil.getScreenHight() / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
