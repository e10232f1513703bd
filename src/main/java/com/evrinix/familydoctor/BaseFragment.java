package com.evrinix.familydoctor;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getViewId() and then calls initView(), findViewById() and initData() in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected Activity activity;
    private View mRootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getViewId(), container, false);
        initView();
        findViewById();
        initData();
        return mRootView;
    }

    /**
     * Looks the id up in the inflated root; null while there is none.
     */
    public View findViewById(int id) {
        return mRootView != null ? mRootView.findViewById(id) : null;
    }

    /**
     * Lets the view swallow clicks and touches so they do not reach what lies beneath it.
     */
    public void interceptViewClickListener(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    protected abstract int getViewId();

    protected abstract void initView();

    protected abstract void findViewById();

    protected abstract void initData();
}
