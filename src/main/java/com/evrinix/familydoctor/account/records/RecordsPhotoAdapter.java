/*
 * Supplies ViewPager pages that each load one image from the configured host into an inflated
 * layout. Each page is its own key object, hence the identity check in isViewFromObject and the
 * cast in destroyItem. The activity hands in one loading spinner that all pages share; each load
 * start shows and spins it, and each completion or failure hides it.
 */
package com.evrinix.familydoctor.account.records;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.utils.AnimationUtils;
import com.evrinix.familydoctor.utils.BitmapUtils;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;

/**
 * 病历图片显示
 */
public class RecordsPhotoAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Must be set through setLoadView before any page is instantiated, since the loading callbacks
	 * dereference it.
	 */
	private ImageView mLoadView;
	// 图片url
	private String[] mPhotoUrls;

	public RecordsPhotoAdapter(Context context, String[] photoUrls) {
		mContext = context;
		mPhotoUrls = photoUrls;
	}

	public void setLoadView(ImageView loadView) {
		mLoadView = loadView;
	}

	@Override
	public int getCount() {
		// A null URL array yields zero pages rather than an exception.
		return mPhotoUrls != null ? mPhotoUrls.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no parent; the page is attached by the explicit addView below and detached
		// in destroyItem.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.adapter_view_records_photo, null);
		ImageView photo = (ImageView) view.findViewById(R.id.records_photo);
		loadingImagePhoto(position, photo);
		container.addView(view);
		return view;
	}

	// 加载图片
	private void loadingImagePhoto(int position, final ImageView photo) {
		// 设置图片的加载过程属性
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.handler(new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					}
				}).cacheOnDisk(true).showImageForEmptyUri(R.mipmap.photo_loading).build();
		// ViewPager creates neighbouring pages too, so several loads can overlap on the shared
		// spinner, and the first one to finish hides it.
		ImageLoadingListener listener = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mLoadView.clearAnimation();
				AnimationUtils.rotateImage(mLoadView);
				mLoadView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				ToastUtil.showMessage(ResUtil.getString(R.string.loading_fail));
				mLoadView.clearAnimation();
				mLoadView.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				mLoadView.clearAnimation();
				mLoadView.setVisibility(View.GONE);
				// The loaded bitmap is scaled to the window and replaces the loader's image only
				// when scaling returns a bitmap; otherwise the loader's own display stays.
				Bitmap bp = BitmapUtils.scaleBitmapWithWindow(loadedImage);
				if(bp != null){
					((ImageView) view).setImageBitmap(bp);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		};
		// 加载图片
		ImageLoaderUtils
				.getImageLoaderUtils()
				.displayImage(
						ConfigNetwork.getInstance().imgHostUrl
								+ mPhotoUrls[position], photo, options,
						listener, null);
	}
	
}
