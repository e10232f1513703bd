/*
 * A ScrollView holding a column of fixed-height text rows, padded with offset blank rows at each
 * end so the first and last items can reach the middle row. Its height is fixed at 2*offset+1
 * rows, so scrollY divided by itemHeight is the index of the item in the middle. After a touch
 * ends, scrollCheck polls until the scroll stops, then snaps to the nearest row. It then calls
 * select, which recolours the rows and notifies the listener.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：上下各 offset 行，中间一行为选中项，停止滚动后对齐并回调
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /** 选中行上下各显示的行数 */
    public int offset = 1;
    public List<String> items;
    public OnWheelViewListener onWheelViewListener;

    private LinearLayout views;
    private int itemHeight;
    private int selectedIndex = 0;
    private int lastScrollY;

    /**
     * While the scroll is still moving it re-posts itself every 50 ms. Once the scroll is still,
     * it rounds to the nearest row: with itemHeight 120 px, scrollY 190 gives 1.58, so row 2,
     * snapped to 240.
     */
    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            if (lastScrollY != getScrollY()) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            int index = Math.round(getScrollY() / (float) itemHeight);
            smoothScrollTo(0, index * itemHeight);
            select(index);
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Each row is 40dp high; every position calculation depends on this value.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setItems(List<String> list) {
        // Copies the list and resets to the first item without calling the listener.
        items = new ArrayList<String>(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            addRow("");
        }
        for (String item : items) {
            addRow(item);
        }
        for (int i = 0; i < offset; i++) {
            addRow("");
        }
        selectedIndex = 0;
        scrollTo(0, 0);
        lastScrollY = 0;
        refreshRows();
        requestLayout();
    }

    private void addRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
    }

    /** 选中第 position 项（0 起） */
    public void setSeletion(final int position) {
        selectedIndex = position;
        refreshRows();
        // The scroll is posted so that it runs after layout has given the rows their height. The
        // listener is not called.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
                lastScrollY = getScrollY();
            }
        });
    }

    private void select(int index) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Keeps the index inside the list: with 5 items it stays within 0..4.
        index = Math.max(0, Math.min(index, items.size() - 1));
        // Only a change of item notifies, so snapping back to the same row is silent.
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshRows();
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(index, items.get(index));
            }
        }
    }

    /**
     * Row i shows item i - offset, so the selected item sits in row selectedIndex + offset: with
     * offset 1 and item 0 selected, that is row 1.
     */
    private void refreshRows() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? 0xFF333333 : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the visible rows: offset 1 gives 3 rows, 120dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Setting -1 makes the first check always see movement and wait another 50 ms, since
            // scrollY is never negative.
            lastScrollY = -1;
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }
}
