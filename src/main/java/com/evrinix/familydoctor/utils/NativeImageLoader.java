/*
 * Loads local image files as thumbnails off the main thread and keeps them in a memory cache keyed
 * by path. A two-thread pool decodes each file with a power-of-two sample size chosen from the
 * requested size. The result is cached, and the callback is posted to the main thread through a
 * handler. Cache hits skip the pool and call back synchronously on the caller's thread.
 */
package com.evrinix.familydoctor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载: 后台按尺寸解码, 内存缓存
 */
public class NativeImageLoader {
    private static final NativeImageLoader instance = new NativeImageLoader();
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService threadPool = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NativeImageLoader() {
        // One eighth of the heap limit, in bytes, to match sizeOf, which counts bytes per bitmap;
        // with a 256 MB limit the cache holds up to 32 MB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Row bytes times height is the pixel buffer size, so a 100x100 ARGB_8888 bitmap
                // counts 40000.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return instance;
    }

    public Bitmap getBitmapFromMemCache(String path) {
        // A null path reads as a miss, since LruCache rejects null keys.
        return path == null ? null : memoryCache.get(path);
    }

    /**
     * 加载图片并显示到 imageView
     */
    public Bitmap loadNativeImage(final ImageView imageView, String path, Point size) {
        // imageView is captured so the default callback can set the bitmap; a null decode leaves
        // the view unchanged.
        return loadNativeImage(imageView, path, size, new NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 有缓存时立即回调并返回它, 否则在后台解码, 完成后在主线程回调
     */
    public Bitmap loadNativeImage(ImageView imageView, final String path, final Point size,
                                  final NativeImageCallBack callBack) {
        Bitmap bitmap = getBitmapFromMemCache(path);
        if (bitmap != null) {
            // On a hit the callback runs before this method returns, on the caller's thread.
            callBack.onImageLoader(bitmap, path);
            return bitmap;
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Two loads of the same path started before either finishes will both decode it.
                final Bitmap decoded = decodeThumbBitmap(path, size);
                if (decoded != null) {
                    // Failed decodes are not cached, so a later call tries again.
                    memoryCache.put(path, decoded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs on the main thread even when decoded is null, so
                        // callers must handle a null bitmap.
                        callBack.onImageLoader(decoded, path);
                    }
                });
            }
        });
        // null means the image will arrive later through the callback.
        return null;
    }

    public void clearAll() {
        memoryCache.evictAll();
    }

    private static Bitmap decodeThumbBitmap(String path, Point size) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into outWidth and outHeight.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Without a positive size, the full image is decoded at sample 1.
        if (size != null && size.x > 0 && size.y > 0) {
            // Sample doubles while the halved image still covers the target: a 4000x3000 photo for
            // 500x500 accepts 2 (2000x1500) and 4 (1000x750), but not 8 (500x375 is too short), so
            // sample is 4.
            while (options.outWidth / (sample * 2) >= size.x && options.outHeight / (sample * 2) >= size.y) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * bitmap is null when the file could not be decoded; path tells which request finished.
     */
    public interface NativeImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}
