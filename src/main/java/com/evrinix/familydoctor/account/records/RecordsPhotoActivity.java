/*
 * Shows a swipeable full-screen gallery of images whose relative URLs arrive as one
 * comma-separated extra. onCreate sets up the header and pager and then calls initUrl followed by
 * initPoints. initPoints builds one dot per page, and the page listener recolours them so the
 * current page's dot is blue.
 */
package com.evrinix.familydoctor.account.records;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinix.familydoctor.BaseActivity;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.DisplayUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

/**
 * 图片显示
 */
public class RecordsPhotoActivity extends BaseActivity {

	// 进度条
	private ImageView mLoadingView;
	// 查看大图界面
	private ViewPager mPhotoViewPager;
	// 图片的加载
	private RecordsPhotoAdapter mPhotoAdapter;
	
	// 索引标志
	private LinearLayout mViewPoints;
	// 图片url的数组集合
	private String[] mPhotoUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.activity_records_photo);
		getHeadView().setBackBtnRes(R.mipmap.back_white);
		setHeaderTitle(ResUtil.getString(R.string.records_photo));
		getHeadView().setTitleTextColor(R.color.white);
		mLoadingView = (ImageView) findViewById(R.id.progress_image);
		mPhotoViewPager = (ViewPager) findViewById(R.id.records_photo_viewpager);
		mPhotoViewPager.setOnPageChangeListener(new PhotoChangeListener());
		mViewPoints = (LinearLayout) findViewById(R.id.records_photo_points);
		initUrl();
		initPoints();
	}

	private void initUrl() {
		Bundle bundle = getIntent().getExtras();
		// "a.jpg,b.jpg" splits into two URLs. When the extra is missing, finish() does not stop
		// onCreate, so initPoints still runs with a null array and the adapter reports 0 pages.
		if (bundle != null && bundle.containsKey("photo_urls")) {
			mPhotoUrls = bundle.getString("photo_urls").split(",");
		} else {
			ToastUtil.showMessage("数据出错");
			finish();
		}
	}

	private void initPoints() {
		mPhotoAdapter = new RecordsPhotoAdapter(RecordsPhotoActivity.this, mPhotoUrls);
		mPhotoAdapter.setLoadView(mLoadingView);
		mPhotoViewPager.setAdapter(mPhotoAdapter);
		// 初始化索引
		if (mPhotoAdapter.getCount() != 1) {
			for (int i = 0; i < mPhotoAdapter.getCount(); i++) {
				ImageView iv = new ImageView(this);
				// Every dot after the first gets a 5dp left margin; the first keeps default
				// params.
				if (i != 0) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(DisplayUtils.dipTopx(5f, RecordsPhotoActivity.this),
							0, 0, 0);
					iv.setLayoutParams(lp);
				}
				mViewPoints.addView(iv);
			}
			// Dots have no image until this call, which marks page 0 as current.
			setPoints(0);
		}
	}

	/**
	 * Redraws every dot: blue for currentIndex, gray for the rest. An index with no dot leaves all
	 * of them gray.
	 */
	private void setPoints(int currentIndex) {
		int nums = mViewPoints.getChildCount();
		for (int i = 0; i < nums; i++) {
			if (i == currentIndex)
				((ImageView) mViewPoints.getChildAt(i)).setImageResource(R.drawable.circle_blue);
			else
				((ImageView) mViewPoints.getChildAt(i)).setImageResource(R.drawable.circle_gray);
		}
	}

	// 滑动监听事件
	private class PhotoChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			setPoints(position);
		}
		
	}
	
}
