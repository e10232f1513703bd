/*
 * Wraps a WheelView picker in a PopupWindow with OK and cancel buttons. The constructor inflates
 * layout_wheel, routes both button clicks and the wheel's selection callback to this object, and
 * builds a focusable popup. show() anchors the popup below parent, loads the items into the wheel
 * the first time, and applies defaultSelected; while the user scrolls, onSelected keeps
 * selectedIndex and selectedItem current, and OK hands them to wheelPopListener before closing.
 * wheelPopListener must be assigned before OK is pressed, and setSelectedIndex must be called
 * before show() for the preset to take effect.
 */
package com.evrinix.familydoctor.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evrinix.familydoctor.R;

import java.util.List;

/**
 * 功    能: 滚轮回调简单封装
 */
public class WheelviewPop implements View.OnClickListener, WheelView.OnWheelViewListener {

    public WheelView wheelView;
    public List<String> string_array;
    public int selectedIndex = 0;
    /**
     * Copied into wheelView.offset in the constructor and in setOffset; the two values are kept
     * equal.
     */
    public int offset = 2;
    public String selectedItem;
    /**
     * Only read in show(), where it becomes the wheel's selection and the initial selectedIndex
     * and selectedItem.
     */
    public int defaultSelected = 0;
    public Button btn_cancle;
    public Button btn_ok;
    public WheelPopListener wheelPopListener;
    public PopupWindow popupWindow;
    public View parent;
    private Context context;

    public interface WheelPopListener {
        void ok_click(int selectIndex, String selectValue);
    }

    public WheelviewPop(Context contex, List<String> dateArray, View parent) {
        context = contex;
        string_array = dateArray;
        this.parent = parent;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_wheel, null);
        btn_cancle = (Button) rootView.findViewById(R.id.btn_cancle);
        btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
        wheelView = (WheelView) rootView.findViewById(R.id.wheelView);
        wheelView.offset = offset;
        wheelView.onWheelViewListener = this;

        btn_ok.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);

        // Full-width, content-high popup; the last argument makes it focusable so it receives key
        // and touch input.
        popupWindow = new PopupWindow(rootView,
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets touches outside the popup dismiss it, together with
        // setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Reports the latest values from onSelected, or those set in show() if the wheel
                // was not moved.
                wheelPopListener.ok_click(selectedIndex, selectedItem);
                close();
                break;
            case R.id.btn_cancle:
                close();
                break;
            default:
                break;
        }
    }

    public void close() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setOffset(int offsetNum) {
        offset = offsetNum;
        wheelView.offset = offsetNum;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Stored only; nothing changes on screen until the next show().
        this.defaultSelected = selectedIndex;
    }

    public void setSelected(int index) {
        wheelView.setSeletion(index);
    }

    public void show() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(parent, 0, 10);
            // Items are loaded only while the wheel has none, so reopening the popup keeps the
            // list loaded the first time.
            if (wheelView.items == null || wheelView.items.size() == 0) {
                wheelView.setItems(
                        string_array);
            }
            // An out-of-range preset is skipped: with 3 items and defaultSelected 5 the wheel and
            // selectedIndex keep their previous values.
            if (defaultSelected < string_array.size()) {
                wheelView.setSeletion(
                        defaultSelected);
                selectedIndex = defaultSelected;
            }
            if (string_array != null && string_array.size() > 0
                    && defaultSelected < string_array.size()) {
                selectedItem = string_array.get(defaultSelected);
            }

        }
    }

    @Override
    public void onSelected(int selectedIndex, String item) {
        this.selectedIndex = selectedIndex;
        this.selectedItem = item;
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

}
