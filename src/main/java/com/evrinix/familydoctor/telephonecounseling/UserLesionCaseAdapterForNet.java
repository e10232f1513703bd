/*
 * Extends the case-photo adapter so that entries flagged isFromNet load from the network through
 * ImageLoaderUtils. Their URL is ConfigNetwork's imgHostUrl followed by the entry's netUrl, while
 * other entries still load from a local path. It keeps its own mImageWidth and ViewHolder, and the
 * overridden setter and getView use only these copies. The count keeps the base rule of dropping
 * the last entry when there are more than four.
 */
package com.evrinix.familydoctor.telephonecounseling;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;
import com.evrinix.familydoctor.utils.NativeImageLoader;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.util.ArrayList;

public class UserLesionCaseAdapterForNet extends UserLesionCaseAdapter {

	private static final String TAG = UserLesionCaseAdapterForNet.class
			.getSimpleName();

	/**
	 * This is a separate field from the parent's private field of the same name. The overridden
	 * setter writes only this one, which is the one getView reads.
	 */
	private int mImageWidth;

	@Override
	public void setmImageWidth(int mImageWidth) {
		LogUtils.d(TAG, "ImageWidth:" + mImageWidth);
		this.mImageWidth = mImageWidth;
	}

	public UserLesionCaseAdapterForNet(Context context,
			ArrayList<PhotoInfo> list) {
		super(context, list);

	}

	@Override
	public int getCount() {
		if (null == mListUrls) {
			return 0;
		} else if (mListUrls.size() > 4) {
			// For example, 6 entries give a count of 5.
			return mListUrls.size() - 1;
		}
		return mListUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mListUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating without a parent means the layout parameters on the item layout's root
			// view are not applied, unlike in the base adapter.
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_lesion_case_item, null);
			viewHolder.askImage = (ImageView) convertView
					.findViewById(R.id.lesion_case_image);
			LogUtils.d(TAG, "ImageWidth:" + mImageWidth);
			viewHolder.askImage.setMaxWidth(mImageWidth);
			viewHolder.askImage.setMaxHeight(mImageWidth);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PhotoInfo imgInfo = mListUrls.get(position);

		if (imgInfo.isFromNet) {

			// The host is read each time a cell is bound, so an image_host updated by the update
			// check applies to every cell bound after that update.
			ImageLoaderUtils.getImageLoaderUtils().displayImage(
					ConfigNetwork.getInstance().imgHostUrl + imgInfo.netUrl,
					viewHolder.askImage);

		} else {

			NativeImageLoader.getInstance().loadNativeImage(
					viewHolder.askImage, imgInfo.getMoiblePath(),
					new Point(640, 854));

		}

		return convertView;
	}

	/**
	 * getView casts each tag to this holder type, so convert views must come from this adapter and
	 * not from the base one.
	 */
	static class ViewHolder {
		ImageView askImage;
	}

}
