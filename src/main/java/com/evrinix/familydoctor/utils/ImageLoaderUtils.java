/*
 * Wraps the shared Universal-Image-Loader instance in a lazily created singleton that initializes
 * the library with its default configuration on first use. Each display call uses options with
 * memory and disk caching, either the prebuilt defaults or per-call options with a placeholder,
 * unless the caller passes its own options.
 */
package com.evrinix.familydoctor.utils;

import android.widget.ImageView;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Universal-Image-Loader 的封装, 第一次使用时初始化
 */
public class ImageLoaderUtils {
    private static ImageLoaderUtils instance;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions defaultOptions;

    private ImageLoaderUtils() {
        imageLoader = ImageLoader.getInstance();
        // Checking isInited keeps any configuration that was already set up elsewhere.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(FamilyDoctorApplication.getApp()));
        }
        // Built once and reused by the plain displayImage overload.
        defaultOptions = cachedOptions().build();
    }

    /**
     * synchronized, so two threads calling at the same time cannot construct two wrappers.
     */
    public static synchronized ImageLoaderUtils getImageLoaderUtils() {
        if (instance == null) {
            instance = new ImageLoaderUtils();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, defaultOptions);
    }

    /**
     * 加载中、失败或地址为空时显示 defaultRes
     */
    public void displayImage(String url, ImageView imageView, int defaultRes) {
        // These options are built per call because the placeholder differs; they still carry the
        // cache settings from cachedOptions.
        DisplayImageOptions options = cachedOptions().showImageOnLoading(defaultRes)
                .showImageOnFail(defaultRes).showImageForEmptyUri(defaultRes).build();
        imageLoader.displayImage(url, imageView, options);
    }

    public void displayImage(String url, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        // Options pass through unchanged, so the caller decides about caching.
        imageLoader.displayImage(url, imageView, options, listener, progressListener);
    }

    /**
     * Returns a fresh builder each time, so callers can add settings without changing
     * defaultOptions.
     */
    private static DisplayImageOptions.Builder cachedOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    }
}
