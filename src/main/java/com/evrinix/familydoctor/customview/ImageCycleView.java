/*
 * A banner carousel built in code: a ViewPager of ImageViews with a row of dots laid over its
 * bottom centre, one dot per url. setImageResources supplies the urls and a listener, which loads
 * each page's image and receives taps. Auto-paging is a Runnable that re-posts itself on the
 * view's message queue. It is paused on touch down, and restarted on release, on attach and on new
 * data. Detaching the view stops it.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 广告轮播：每个url一页，下方圆点指示，可自动翻页，点击回调
 */
public class ImageCycleView extends LinearLayout {

    /**
     * displayImage is called for each page as the pager creates it, with the new ImageView;
     * onImageClick gets that page's url, its index and the tapped view.
     */
    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(String url, int position, View imageView);
    }

    private static final long CYCLE_DELAY = 3000;

    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private DragLayout dragLayout;
    private String[] imageUrls;
    private ImageCycleViewListener listener;
    private boolean autoCycle;

    /**
     * Moves one page on and re-posts itself every CYCLE_DELAY ms until removed. The modulo wraps
     * the last page to the first: with 3 urls at page 2, (2+1)%3 = 0.
     */
    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.length);
            postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager = new ViewPager(context);
        frame.addView(viewPager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        int pad = dip(6);
        dotLayout.setPadding(pad, pad, pad, pad);
        frame.addView(dotLayout, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Dot i matches page i, so the selected page's dot is fully opaque and the others fade to
        // 0.4.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    dotLayout.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
                }
            }
        });
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: at density 1.5, dip(3) = 4.5 + 0.5 = 5
     * px.
     */
    private int dip(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setDragLayout(DragLayout dragLayout) {
        this.dragLayout = dragLayout;
    }

    public void setImageResources(String[] urls, ImageCycleViewListener listener, boolean autoCycle) {
        this.imageUrls = urls;
        this.listener = listener;
        // Auto-paging needs more than one url. Since cycleTask is only posted while autoCycle is
        // true, its modulo never runs with a length of 0.
        this.autoCycle = autoCycle && urls.length > 1;
        // Drops any pending step so that calling this again does not stack two timers.
        removeCallbacks(cycleTask);
        dotLayout.removeAllViews();
        for (int i = 0; i < urls.length; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFFFFFFF);
            View dotView = new View(getContext());
            dotView.setBackgroundDrawable(dot);
            // The first dot starts opaque because the new adapter opens at page 0.
            dotView.setAlpha(i == 0 ? 1f : 0.4f);
            LayoutParams params = new LayoutParams(dip(7), dip(7));
            params.setMargins(dip(3), 0, dip(3), 0);
            dotLayout.addView(dotView, params);
        }
        viewPager.setAdapter(new CycleAdapter());
        if (this.autoCycle) {
            postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 轮播上的滑动不拖动侧滑菜单，按下时暂停自动翻页
            if (dragLayout != null) {
                dragLayout.requestDisallowInterceptTouchEvent(true);
            }
            removeCallbacks(cycleTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoCycle) {
            // After a release the timer restarts a full delay later, and only when auto-paging is
            // on.
            removeCallbacks(cycleTask);
            postDelayed(cycleTask, CYCLE_DELAY);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto-paging when the view is shown again; removing the task first keeps it from
        // running twice.
        if (autoCycle) {
            removeCallbacks(cycleTask);
            postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer so that the Runnable does not keep firing for a view that is no longer
        // shown.
        removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    /**
     * Each page is its ImageView, which isViewFromObject compares by identity. Pages are built on
     * demand and removed when the pager drops them.
     */
    private class CycleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(imageUrls[position], position, v);
                }
            });
            container.addView(imageView);
            listener.displayImage(imageUrls[position], imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
