/*
 * Adds a coloured view behind a translucent status bar and, where the device has one, a
 * translucent navigation bar. The constructor reads the window's translucent flags and adds a
 * hidden tint view to the decor view for each bar that qualifies. The setters then show that view
 * or colour it, and do nothing for a bar that got no view.
 */
package com.evrinix.familydoctor.materialdesgin;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Paints a view behind a translucent status bar (and navigation bar) of the activity window, as
 * the SystemBarTint library does. Bars that are not translucent get no tint view.
 */
public class SystemBarTintManager {
    private final View mStatusBarTintView;
    private final View mNavBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
        int flags = win.getAttributes().flags;
        // Translucent bar flags exist from API 19; on older releases, or when the flag is off, no
        // status tint view is made.
        boolean statusAvailable = Build.VERSION.SDK_INT >= 19
                && (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        boolean navAvailable = Build.VERSION.SDK_INT >= 19
                && (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0
                && !ViewConfiguration.get(activity).hasPermanentMenuKey();
        Resources res = activity.getResources();
        mStatusBarTintView = statusAvailable
                ? addTintView(activity, decorViewGroup, getDimen(res, "status_bar_height"), Gravity.TOP) : null;
        int navHeight = navAvailable ? getDimen(res, "navigation_bar_height") : 0;
        // A height of 0, because the bar is not available or the dimen lookup failed, leaves no
        // navigation tint view.
        mNavBarTintView = navHeight > 0 ? addTintView(activity, decorViewGroup, navHeight, Gravity.BOTTOM) : null;
    }

    /**
     * FrameLayout params with a gravity pin the view to the top or bottom of the decor view. The
     * view starts GONE and stays hidden until a set...TintEnabled(true) call.
     */
    private static View addTintView(Activity activity, ViewGroup parent, int height, int gravity) {
        View view = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, gravity);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
        parent.addView(view);
        return view;
    }

    private static int getDimen(Resources res, String name) {
        // Reads a platform dimen by name; an unknown name gives id 0 and a height of 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (mNavBarTintView != null) {
            mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same color on both bars.
     */
    public void setTintColor(int color) {
        setStatusBarTintColor(color);
        setNavigationBarTintColor(color);
    }

    public void setStatusBarTintColor(int color) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundColor(color);
        }
    }

    public void setStatusBarTintResource(int res) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundResource(res);
        }
    }

    public void setNavigationBarTintColor(int color) {
        if (mNavBarTintView != null) {
            mNavBarTintView.setBackgroundColor(color);
        }
    }
}
