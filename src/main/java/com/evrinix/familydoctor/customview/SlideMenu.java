/*
 * The scroll position is the menu state: scrollX 0 shows the menu, and scrollX equal to the view
 * width shows the main screen. onMeasure sizes both panes and onLayout snaps to the stored state.
 * onScrollChanged tracks drags and reports alpha and state changes to the SlideInterface, and
 * onTouchEvent settles a drag when the finger is lifted.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 横向侧滑菜单：唯一子布局内左边是菜单，右边是主界面，宽度都为屏宽；松手后滑到最近的一边
 */
public class SlideMenu extends HorizontalScrollView {

    public interface SlideInterface {
        /** 1 菜单收起 … 0 菜单完全滑出 */
        void setAlpha(float alpha);

        void isMenuOut(boolean isOut);

        void isfling();
    }

    /** 为 false 时手势不滑动 */
    public boolean slideAction = true;
    private boolean canSlide = true;
    private boolean isOut;
    private boolean sliding;
    private int menuWidth;
    private SlideInterface slideInterface;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Sets both panes of the single child's wrapper to the view width before measuring, and
        // only when that width changes. The child must be a ViewGroup with at least two children.
        if (width != menuWidth && getChildCount() > 0) {
            menuWidth = width;
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            wrapper.getChildAt(0).getLayoutParams().width = width;
            wrapper.getChildAt(1).getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a layout change it re-applies the stored state, so the view first shows the main
        // screen (isOut starts false).
        if (changed) {
            scrollTo(isOut ? 0 : menuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both flags must allow sliding before a drag is taken from the children.
        return canSlide && slideAction && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSlide || !slideAction) {
            return false;
        }
        int action = ev.getAction();
        // The release is consumed here rather than passed to HorizontalScrollView, so no fling
        // runs and the view snaps instead. With menuWidth 1080, a release at 400 is below 540, so
        // it scrolls to 0 and the menu comes out.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 松手时菜单停在中间，则滑到较近的一边
            if (sliding) {
                if (slideInterface != null) {
                    slideInterface.isfling();
                }
                smoothScrollTo(getScrollX() < menuWidth / 2 ? 0 : menuWidth, 0);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Before the first measure the width is 0; returning here avoids dividing by it.
        if (menuWidth == 0) {
            return;
        }
        if (slideInterface != null) {
            // Alpha runs from 0 at the menu end to 1 at the main end: l=270 of 1080 gives 0.25.
            slideInterface.setAlpha(l / (float) menuWidth);
        }
        // A position strictly between the ends marks a drag. Reaching an end after a drag, or an
        // end that differs from the stored state (as after a programmatic scroll), updates isOut
        // and reports it once.
        if (l != 0 && l != menuWidth) {
            sliding = true;
        } else if (sliding || (l == 0) != isOut) {
            // 滑到一边停下：菜单滑出或收回
            sliding = false;
            isOut = l == 0;
            if (slideInterface != null) {
                slideInterface.isMenuOut(isOut);
            }
        }
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public boolean isSlideOut() {
        return isOut;
    }

    public void slideOutMenu() {
        // The state changes through onScrollChanged when the animation reaches 0.
        smoothScrollTo(0, 0);
    }

    public void slideInMenu() {
        smoothScrollTo(menuWidth, 0);
    }

    public void setScrollVisable(SlideInterface slideInterface) {
        this.slideInterface = slideInterface;
    }
}
