/*
 * Base activity that places every screen inside one shared layout. That layout holds a header bar,
 * a content frame and an empty view. onCreate sets the layout, finds the header parts and the
 * frames, and adds the activity to the application's activity container; onDestroy removes it
 * again. Subclasses fill the content frame with setLayoutView or with the fragment helpers, and
 * change the header through the show, hide, title and listener methods. Those helpers use fields
 * that are set only in onCreate, so they must be called after super.onCreate. Permission results
 * go to an optional PermissionImpl set with setPermissionImpl.
 */
package com.evrinix.familydoctor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinix.familydoctor.customview.HeadBar;
import com.evrinix.familydoctor.utils.PermissionUtil;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

/**
 * 整个项目中所有activity的基类
 */
public abstract class BaseActivity extends RootActivity {
    /**
     * Header bar from the base layout; subclasses can use it directly or through getHeadView.
     */
    protected HeadBar mHeadView;
    // 主布局
    private FrameLayout mActivityFrameLayout;
    // 其他布局
    private FrameLayout mBaseFrameLayout;

    /**
     * Cached in onCreate; the add, replace and remove fragment helpers all use it.
     */
    private FragmentManager mFragmentManager;

    /**
     * Child views of the header, looked up by id in the base layout, not inside HeadBar's own
     * code.
     */
    private ImageView mHeaderLeftBtn;
    private Button mHeaderRigthBtn;
    private TextView mHeaderText;

    /**
     * Hidden and shown together with the header by dismissHeader and displayHeader.
     */
    protected View mEmptyView;

    /**
     * Optional; while it is null, permission results go only to super.
     */
    private PermissionImpl mPermissionImpl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById finds nothing until a
        // content view exists.
        setContentView(R.layout.activity_base);
        mFragmentManager = getSupportFragmentManager();
        initView();
        // 将Activity添加到 Activity容器中
        FamilyDoctorApplication.getApp().addActivity(this);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setPermissionImpl(PermissionImpl impl) {
        mPermissionImpl = impl;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 将当前的Activity从容器中移除
        FamilyDoctorApplication.getApp().removeActivity(this);
    }

    private void initView() {
        mHeadView = (HeadBar) findViewById(R.id.activity_base_headview);
        mHeaderLeftBtn = (ImageView) findViewById(R.id.headbar_left_btn);
        mHeaderText = (TextView) findViewById(R.id.headbar_title);
        mHeaderRigthBtn = (Button) findViewById(R.id.headbar_right_btn);
        mActivityFrameLayout = (FrameLayout) findViewById(R.id.activity_base);
        mBaseFrameLayout = (FrameLayout) findViewById(R.id.activity_base_framelayout);
        mEmptyView = findViewById(R.id.empty_view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The boolean from PermissionUtil.verifyPermissions is passed on as the isGranted
        // argument.
        if (mPermissionImpl != null) {
            LogUtils.e("onRequestPermissionsResult", "requestCode=" + requestCode + "denied:" + PermissionUtil.verifyPermissions(grantResults));
            mPermissionImpl.permissionCallBack(requestCode, PermissionUtil.verifyPermissions(grantResults));
        }
        // Runs whether or not a listener is set.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 去除头部
     */
    public void dismissHeader() {
        // GONE also frees the header's space, so the content moves up.
        mHeadView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 显示头部
     */
    public void displayHeader() {
        mHeadView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * 去除头部左边的按钮
     */
    public void dismissHeaderLeftBtn() {
        mHeaderLeftBtn.setVisibility(View.GONE);
    }

    /**
     * 显示头部左边的按钮
     */
    public void displayHeaderLeftBtn() {
        mHeaderLeftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 去除头部右边的按钮
     */
    public void dismissHeaderRightBtn() {
        mHeaderRigthBtn.setVisibility(View.GONE);
    }

    /**
     * 显示头部右边的按钮
     */
    public void displayHeaderRightBtn() {
        mHeaderRigthBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 设置头部的标题
     *
     * @param titleResid
     */
    public void setHeaderTitle(int titleResid) {
        // Turns the string resource into text through ResUtil, then uses the String overload.
        setHeaderTitle(ResUtil.getString(titleResid));
    }

    public HeadBar getHeadView() {
        return mHeadView;
    }

    /**
     * 设置头部的标题
     *
     * @param title
     */
    public void setHeaderTitle(String title) {
        mHeaderText.setText(title);
    }

    /**
     * 设置头部的监听
     *
     * @param listener
     */
    public void setHeaderListener(View.OnClickListener listener) {
        // The listener goes on the title text only, not on the whole bar.
        mHeaderText.setOnClickListener(listener);
    }

    /**
     * 设置头部的背景图颜色
     *
     * @param resid
     */
    public void setHeaderBackgroundColor(int resid) {
        mHeadView.setHeaderBackgroundColor(resid);
    }

    /**
     * 设置Activity的背径颜色
     *
     * @param resid
     */
    public void setActivityBackground(int resid) {
        // Sets the background of the outer activity_base frame, not the content frame.
        mActivityFrameLayout.setBackgroundResource(resid);
    }

    /**
     * 头部左边的按钮监听
     *
     * @param listener
     */
    public void setHeadLeftListener(View.OnClickListener listener) {
        mHeaderLeftBtn.setOnClickListener(listener);
    }

    /**
     * 头部右边按钮
     *
     * @param resid
     */
    public void setHeadRightBtn(int resid, View.OnClickListener listener) {
        // Also shows the button, so it undoes an earlier dismissHeaderRightBtn.
        mHeaderRigthBtn.setVisibility(View.VISIBLE);
        mHeaderRigthBtn.setText(ResUtil.getString(resid));
        mHeaderRigthBtn.setOnClickListener(listener);
    }


    public void setHeadRightImageBtn(int backgroudId, View.OnClickListener listener) {
        mHeaderRigthBtn.setVisibility(View.VISIBLE);
        // Changes only the background; text set earlier by setHeadRightBtn stays.
        mHeaderRigthBtn.setBackgroundResource(backgroudId);
        mHeaderRigthBtn.setOnClickListener(listener);
    }

    /**
     * 初始化内容布局
     *
     * @param layoutId
     */
    protected void setLayoutView(int layoutId) {
        // Inflated without a parent, so the root layout params in the XML are dropped. Each call
        // adds one more child to the content frame, so two calls stack two views.
        View view = getLayoutInflater().inflate(layoutId, null);
        mBaseFrameLayout.addView(view);
    }

    /**
     * 添加Fragment
     *
     * @param fragment
     * @param tag
     */
    public void addFragment(Fragment fragment, String tag, boolean canback) {
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        // add keeps the fragments already in the container, so they stay underneath the new one.
        fragmentTransaction.add(R.id.activity_base_framelayout, fragment, tag);
        if (canback) {
            // With canback set, the back key undoes this transaction and shows the earlier
            // fragment again.
            fragmentTransaction.addToBackStack(null);
        }
        // Commits without an exception even after the state has been saved, but the change can be
        // lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 替换Fragment
     *
     * @param fragment
     * @param tag
     * @param canback  是否可以返回到上一个Fragment
     */
    public void replaceFragment(Fragment fragment, String tag, boolean canback) {
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        // replace first removes every fragment that is currently in the content frame.
        fragmentTransaction.replace(R.id.activity_base_framelayout, fragment,
                tag);
        if (canback) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 删除Fragment
     *
     * @param fragment
     */
    public void removeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransction = mFragmentManager.beginTransaction();
        // This removal is never put on the back stack, so the back key cannot undo it.
        fragmentTransction.remove(fragment);
        fragmentTransction.commitAllowingStateLoss();
    }

    /**
     * 返回上一个Activity,如果是从右向左划入的Activity，按下左上角的返回，返回时有动画效果,从左向右
     */
    public void onBack() {
        // The transition is set right after finish so that these exit animations are used for this
        // activity.
        finish();
        overridePendingTransition(R.anim.activity_left_harf_in,
                R.anim.activity_right_out);
    }

    /**
     * These getters cast the result of findViewById; an id that is missing gives null, and a view
     * of another type throws ClassCastException.
     */
    public TextView getTextView(int id) {
        return (TextView) findViewById(id);
    }

    public EditText getEditText(int id) {
        return (EditText) findViewById(id);
    }

    public Button getButton(int id) {
        return (Button) findViewById(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) findViewById(id);
    }

    public LinearLayout getLinearLayout(int id) {
        return (LinearLayout) findViewById(id);
    }

    public RelativeLayout getRelativeLayout(int id) {
        return (RelativeLayout) findViewById(id);
    }

    public FrameLayout getFrameLayout(int id) {
        return (FrameLayout) findViewById(id);
    }
}
