/*
 * Adapter that shows case photos from a PhotoInfo list. Each cell loads a local file path through
 * NativeImageLoader, or shows the pic_add image when the path is null. The item count drops the
 * last element once the list holds more than four entries. The width set through setmImageWidth is
 * applied only when a cell view is first inflated, so it must be set before the adapter's views
 * are created.
 */
package com.evrinix.familydoctor.telephonecounseling;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo;
import com.evrinix.familydoctor.utils.NativeImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 病例图片显示适配器
 * 
 */
public class UserLesionCaseAdapter extends BaseAdapter {

	private static final String TAG = UserLesionCaseAdapter.class
			.getSimpleName();

	/**
	 * 图片路径
	 */
	protected List<PhotoInfo> mListUrls;

	/**
	 * Stays 0 until setmImageWidth is called. It is used as both the maximum width and the maximum
	 * height, so each image is bounded by a square.
	 */
	private int mImageWidth;

	/**
	 * 布局加载器
	 */
	protected LayoutInflater mLayoutInflater;

	/***
	 * 构造方法
	 * 
	 * @param context
	 *            环境
	 * @param list
	 *            路径链表
	 */
	public UserLesionCaseAdapter(Context context, ArrayList<PhotoInfo> list) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mListUrls = list;
	}

	@Override
	public int getCount() {
		if (null != mListUrls) {
			// For example, 5 photos give a count of 4, so the fifth entry is never shown; with 4
			// or fewer photos, every entry is shown.
			if (mListUrls.size() > 4) {
				return mListUrls.size() - 1;
			}
			return mListUrls.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (null != mListUrls) {
			return mListUrls.get(position);
		}
		return null;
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
			convertView = mLayoutInflater.inflate(
					R.layout.adapter_lesion_case_item, parent, false);

			viewHolder.askImage = (ImageView) convertView
					.findViewById(R.id.lesion_case_image);
			// Recycled views keep the bounds set here, so a later width change affects only cells
			// inflated afterwards.
			viewHolder.askImage.setMaxWidth(mImageWidth);
			viewHolder.askImage.setMaxHeight(mImageWidth);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String imgPath = mListUrls.get(position).getMoiblePath();

		if (imgPath != null) {

			// The fixed Point is passed to NativeImageLoader along with the view and path for
			// every local image.
			NativeImageLoader.getInstance().loadNativeImage(
					viewHolder.askImage, imgPath, new Point(640, 854));

		} else {
			// A PhotoInfo with no mobile path is shown as the pic_add image.
			viewHolder.askImage.setImageResource(R.mipmap.pic_add);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView askImage;
	}

	public void setmImageWidth(int mImageWidth) {
		this.mImageWidth = mImageWidth;
	}

}
