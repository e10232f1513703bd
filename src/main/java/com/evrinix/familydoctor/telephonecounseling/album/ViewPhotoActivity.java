/*
 * Pages through a list of photos at full size, lets the user delete the current one, and returns
 * the edited list. The list, title, start position and "notDelete" flag come from the extras, and
 * without the list the screen closes at once. The list is treated as ending with a placeholder
 * entry, which the header total and the position clamp after a delete both leave out. The back
 * button, the header back and the last deletion all go through onBack. It returns the list with
 * result code 15, or 16 when "notDelete" was set.
 */
package com.evrinix.familydoctor.telephonecounseling.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.ArrayList;

/**
 * 查看大图
 */
public class ViewPhotoActivity extends BaseActivity {
    private static final String TAG = ViewPhotoActivity.class.getSimpleName();

    /** 滑动浏览Viewpager */
    private ViewPager mPhotoViewPager;
    private Button mRightButton;
    /** 需要浏览的图片路径 */
    private ArrayList<PhotoInfo> mPhotoChoosedList;
    private ViewPhotoAdapter mPagerAdapter;
    private int mPosition;
    private String mTitle = "";
    /**
     * When true, the delete button is hidden for items marked isFromNet, and onBack reports result
     * code 16 instead of 15.
     */
    private boolean notDelete = false;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutView(R.layout.activity_view_photo);
        Bundle b = getIntent().getExtras();
        // Read straight from the intent, so it defaults to false even when extras are absent.
        notDelete = getIntent().getBooleanExtra("notDelete", false);
        if (b != null && b.containsKey("choosed_album_photo")) {
            mPhotoChoosedList = b.getParcelableArrayList("choosed_album_photo");
            if (b.containsKey("title")) {
                mTitle = b.getString("title");
            }
            if (b.containsKey("position")) {
                mPosition = b.getInt("position");
            }
        } else {
            // Without the list there is nothing to page through, so the screen closes before
            // initView.
            LogUtils.e(TAG,"ViewPhotoActivity error");
            finish();
            return;
        }

        // The first title comes from the "title" extra; the header switches to "n/total" only
        // after a page change or a deletion.
        initView();
    }

    private void initView() {
        setHeaderTitle(mTitle);
        setHeadLeftListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBack();
            }
        });

        mRightButton = (Button) findViewById(R.id.headbar_right_btn);
        mRightButton.setText("删除");
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setBackgroundResource(R.mipmap.icon_delete);

        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mRightButton.setEnabled(false);
                // Removes the item on the current page.
                mPhotoChoosedList.remove(mPosition);
                // One remaining entry means only the placeholder is left, so the screen returns at
                // once.
                if (mPhotoChoosedList.size() <= 1) {
                    onBack();
                } else {
                    // A fresh adapter is set so the pager drops the removed page.
                    mPagerAdapter = new ViewPhotoAdapter(ViewPhotoActivity.this, mPhotoChoosedList);
                    mPhotoViewPager.setAdapter(mPagerAdapter);
                    // The last real item sits at size-2. Example: [a, b, c, ph] at position 2;
                    // deleting c leaves [a, b, ph], 2 > 1, so the position moves to 1 and shows b.
                    if (mPosition > (mPhotoChoosedList.size() - 2)) {
                        mPosition = mPosition - 1;
                        mPhotoViewPager.setCurrentItem(mPosition);
                    } else {
                        mPhotoViewPager.setCurrentItem(mPosition);
                    }
                    mPagerAdapter.notifyDataSetChanged();
                    initHeader();
                }
                mRightButton.setEnabled(true);
            }
        });

        mPhotoViewPager = (ViewPager) findViewById(R.id.photo_display_viewpager);
        mPagerAdapter = new ViewPhotoAdapter(ViewPhotoActivity.this, mPhotoChoosedList);
        mPhotoViewPager.setAdapter(mPagerAdapter);
        // Set before the page listener is attached, so this first jump does not reach
        // onPageSelected.
        mPhotoViewPager.setCurrentItem(mPosition);
        mPhotoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {
                // Delete and the header both read mPosition, so it tracks the page shown.
                mPosition = position;
                //头部标题设置
                initHeader();
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });
        doShowOrHideDeleteButtonLogic();
    }

    @Override public void onBack() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("choosed_album_photo", mPhotoChoosedList);
        if (notDelete) {
            ViewPhotoActivity.this.setResult(16, data);
        } else {
            ViewPhotoActivity.this.setResult(15, data);
        }

        super.onBack();
    }

    private void initHeader() {
        // Leaves out the trailing placeholder: 4 entries at position 0 gives "1/3".
        int total = mPhotoChoosedList.size() - 1;
        int index = mPosition + 1;
        setHeaderTitle(index + "/" + total);
        doShowOrHideDeleteButtonLogic();
    }

    private void doShowOrHideDeleteButtonLogic() {
        if (notDelete) {//如果没有删除功能的话
            // The button is hidden only when deleting is off and the current photo came from the
            // network; every other case shows it.
            if (mPhotoChoosedList.get(mPosition).isFromNet) {//如果是从网络加载下来的，那么肯定都不可以删除
                hideDelete();
            } else {
                showDelete();
            }
        } else {
            showDelete();
        }
    }

    private void hideDelete() {
        mRightButton.setVisibility(View.GONE);
    }

    private void showDelete() {
        mRightButton.setVisibility(View.VISIBLE);
    }

    @Override public void onBackPressed() {
        // System back goes through onBack so the edited list is returned as the result.
        onBack();
    }
}
