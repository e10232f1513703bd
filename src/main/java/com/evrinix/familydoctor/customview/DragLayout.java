/*
 * A FrameLayout that lets ViewDragHelper slide its second child horizontally between 0 and range,
 * settling it fully open or closed on release. Every position change updates mainLeft and reports
 * a drag fraction to the listener. isOpen makes open and close fire once per transition, and
 * onLayout reapplies mainLeft so a relayout keeps the slid position.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑布局：第一个子View为菜单，第二个为主界面，主界面向右拖开后露出菜单
 */
public class DragLayout extends FrameLayout {

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    private ViewDragHelper dragHelper;
    private DragListener dragListener;
    private View mainView;
    /**
     * Open offset in pixels, 60% of the current width; for example, 600 for a width of 1000.
     */
    private int range;
    private int mainLeft;
    /**
     * Last reported state, so onOpen and onClose fire only when an edge is reached from the other
     * state.
     */
    private boolean isOpen;
    private boolean canScroller = true;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the main view can be dragged; the menu child stays where the layout placed
                // it.
                return child == mainView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, range));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
                dispatchDragEvent();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A rightward fling opens and a leftward one closes; with no velocity, the halfway
                // mark decides, so range 600 and left 350 opens because 350 > 300.
                if (xvel > 0 || (xvel == 0 && mainLeft > range / 2)) {
                    open();
                } else {
                    close();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain at least two children; the second is the one that slides.
        mainView = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        range = (int) (w * 0.6f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout puts the child back at its layout position, so the current offset is
        // added again here.
        mainView.offsetLeftAndRight(mainLeft);
    }

    private void dispatchDragEvent() {
        if (dragListener == null) {
            return;
        }
        // Fraction open, e.g. 300 / 600 = 0.5; it is 0 while range is still 0 before the first
        // size change.
        dragListener.onDrag(range == 0 ? 0 : mainLeft / (float) range);
        if (mainLeft == 0 && isOpen) {
            isOpen = false;
            dragListener.onClose();
        } else if (mainLeft == range && !isOpen) {
            isOpen = true;
            dragListener.onOpen();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroller && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroller) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation started by open or close one frame at a time until the
        // helper reports it done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void open() {
        if (dragHelper.smoothSlideViewTo(mainView, range, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void close() {
        if (dragHelper.smoothSlideViewTo(mainView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /** false 时不能拖动 */
    public void setCanScroller(boolean canScroller) {
        this.canScroller = canScroller;
    }
}
