/*
 * Backs a photo-picking GridView in which each cell shows a device image with a checkbox, and
 * mirrors the choices into a second list owned by the caller, which the adapter edits in place.
 * Two paths change a selection: the checkbox's own click listener and the grid item click
 * installed by the constructor. Both keep each PhotoInfo's selected flag and the shared list in
 * step, then notify the ItemClickListener. Bitmaps are taken from NativeImageLoader's memory cache
 * while binding. Missing ones are requested for the visible range when scrolling stops, or when
 * visible cells first appear.
 */
package com.evrinix.familydoctor.telephonecounseling.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.utils.NativeImageLoader;
import com.evrinix.familydoctor.utils.ResUtil;
import com.evrinix.familydoctor.utils.ToastUtil;
import com.evrinix.familydoctor.utils.log.LogUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**相册数据适配器
 *
 */
public class PhotoAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private Context context;
	private ArrayList<PhotoInfo> mPhotoInfos;
	/**
	 * New picks are inserted at index size-1, so whatever entry is last (the caller's trailing
	 * placeholder) stays last; e.g. [a, ph] plus b gives [a, b, ph].
	 */
	private ArrayList<PhotoInfo> mSelectPhotoInfos;
	/**
	 * Last visible range reported by onScroll, read by onScrollStateChanged once scrolling stops.
	 */
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnterThisActivity = true;
	private GridView mPhotoGridView;
	private List<ViewHodler> mHodlers = new ArrayList<ViewHodler>();

	/**
	 * Called after every selection change from either click path, with the clicked position, so
	 * the host can refresh its count.
	 */
	interface ItemClickListener {
		// 选中时的item
		void itemClick(int index);
	}

	private ItemClickListener mListener;

	public void setmListener(ItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * The constructor installs the grid's item click listener, so the grid passed here must be the
	 * one this adapter is set on.
	 */
	public PhotoAdapter(Context c, ArrayList<PhotoInfo> photoUrls,
			ArrayList<PhotoInfo> selectUrls, GridView gridView) {
		this.context = c;
		this.mPhotoInfos = photoUrls;
		this.mSelectPhotoInfos = selectUrls;
		this.mPhotoGridView = gridView;
		initClick();
	}

	@Override
	public int getCount() {
		return mPhotoInfos != null ? mPhotoInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mPhotoInfos != null ? mPhotoInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled cells reuse the ViewHodler kept in the view's tag; every bind resets the image,
	 * check state and click listener so nothing from the previous position carries over.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHodler hodler;
		 if (convertView == null) {
			 hodler = new ViewHodler();
			 convertView = LayoutInflater.from(context).inflate(R.layout.photo_adapter_item, null);
			 hodler.checkBox = (CheckBox) convertView.findViewById(R.id.photo_checkbox);
			 hodler.photoImage = (ImageView) convertView.findViewById(R.id.photo_image);
			 convertView.setTag(hodler);
		 } else {
			 hodler = (ViewHodler) convertView.getTag();
		 }
		 // The image view's tag holds the path: setImageForImageView and the load callback compare
		 // against it, and loadBitmaps finds the cell with findViewWithTag on it.
		 hodler.photoImage.setTag(mPhotoInfos.get(position).getMoiblePath());
		 setImageForImageView(mPhotoInfos.get(position).getMoiblePath(), hodler.photoImage);
		 hodler.checkBox.setChecked(mPhotoInfos.get(position).isSelected());
		 // A CheckBox has already toggled itself when onClick runs, so isChecked() here is the new
		 // state.
		 hodler.checkBox.setOnClickListener(new View.OnClickListener() {
			 @Override public void onClick(View v) {
				 // The limit counts every entry, including the trailing placeholder, so with it
				 // present four real photos reach 5; a new check is then undone with a toast,
				 // while an uncheck still removes the photo.
				 if(mSelectPhotoInfos.size() >= 5) {
					 if (((CheckBox)v).isChecked()) {
						 ((CheckBox)v).setChecked(false);
						 ToastUtil.showMessage(ResUtil.getString(R.string.photo_upload_max));
					 } else {
						 mPhotoInfos.get(position).setIsSelected(false);
						 // Entries are matched by path, not identity, because the selected list
						 // can hold objects parcelled in from the previous screen while the grid
						 // holds freshly queried ones.
						 for(int index = 0; index < mSelectPhotoInfos.size(); index++) {
							 if(mPhotoInfos.get(position).getMoiblePath().equals(mSelectPhotoInfos.get(index).getMoiblePath())) {
								 mSelectPhotoInfos.remove(mSelectPhotoInfos.get(index));
							 }
						 }
					 }
				 } else {
					 if (((CheckBox)v).isChecked()) {
							mPhotoInfos.get(position).setIsSelected(true);
							int size = mSelectPhotoInfos.size();
							mSelectPhotoInfos.add(size-1,mPhotoInfos.get(position));
						} else {
							mPhotoInfos.get(position).setIsSelected(false);
							for(int i = 0; i < mSelectPhotoInfos.size(); i++) {
								if(mPhotoInfos.get(position).getMoiblePath().equals(mSelectPhotoInfos.get(i).getMoiblePath())) {
									 mSelectPhotoInfos.remove(mSelectPhotoInfos.get(i));
								 }
							}
						}
				 }
		
				if (mListener != null) {
					mListener.itemClick(position);
				}
			 }
	    });
		return convertView;
	}

	private void initClick() {
		// Tapping the cell itself, not the box, goes through initCheckBox with that cell's
		// checkbox.
		mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.photo_checkbox);
				initCheckBox(checkBox, position);
			}
		});
	}

	public ArrayList<PhotoInfo> getmSelectPhotoInfos() {
		return mSelectPhotoInfos;
	}

	/**
	 * Unlike the checkbox listener, the box has not toggled yet here, so isChecked() is the old
	 * state and this method sets the new one itself: checked becomes unchecked and removed,
	 * unchecked becomes checked and added unless the list already holds 5 entries.
	 */
	private void initCheckBox(CheckBox checkBox, int position) {
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			mPhotoInfos.get(position).setIsSelected(false);
			for(int i = 0; i < mSelectPhotoInfos.size(); i++) {
				if(mPhotoInfos.get(position).getMoiblePath().equals(mSelectPhotoInfos.get(i).getMoiblePath())) {
					 mSelectPhotoInfos.remove(mSelectPhotoInfos.get(i));
				 }
			}
		} else {
			if(mSelectPhotoInfos.size() >= 5) {
				checkBox.setChecked(false);
		        ToastUtil.showMessage(ResUtil.getString(R.string.photo_upload_max));
			} else {
				checkBox.setChecked(true);
				mPhotoInfos.get(position).setIsSelected(true);
				int size = mSelectPhotoInfos.size();
				mSelectPhotoInfos.add(size-1,mPhotoInfos.get(position));
			}
		}
		
		if (mListener != null) {
			mListener.itemClick(position);
		}
	}

	/**
	 * Only the memory cache is read here; on a miss the default image is shown and the real bitmap
	 * arrives later through loadBitmaps. The tag check keeps a cell from showing a bitmap for
	 * another path.
	 */
	private void setImageForImageView(String url, ImageView imageView) {
		Bitmap bmp = NativeImageLoader.getInstance().getBitmapFromMemCache(url);
		SoftReference<Bitmap> bitmap = new SoftReference<Bitmap>(bmp);
		if (bmp != null && imageView.getTag().equals(url)) {
			imageView.setImageBitmap(bitmap.get());
		} else {
		    imageView.setImageResource(R.mipmap.defualt_image);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading waits until the grid is idle and uses the range saved by the last onScroll.
		if (scrollState == SCROLL_STATE_IDLE) {
			LogUtils.d("---> GridView停止滑动  mFirstVisibleItem="
					+ mFirstVisibleItem + ",mVisibleItemCount="
					+ mVisibleItemCount);
			loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;

		// No idle event arrives before the user first scrolls, so the first onScroll with visible
		// cells triggers the initial load; the flag limits that to once.
		if (isFirstEnterThisActivity && visibleItemCount > 0) {
			LogUtils.d("---> 第一次进入该界面");
			loadBitmaps(firstVisibleItem, visibleItemCount);
			isFirstEnterThisActivity = false;
		}
	}

	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		try {
			// Example: first 6, count 9 requests positions 6 through 14.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				String mImageUrl = mPhotoInfos.get(i).getMoiblePath();
				// Null when no attached cell carries this path; the callback checks for that.
				final ImageView mImageView = (ImageView) mPhotoGridView.findViewWithTag(mImageUrl);
				NativeImageLoader.NativeImageCallBack mCallBack = new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// The cell may have been rebound to another path before loading finished,
						// so the bitmap is set only if the tag still matches.
						if (mImageView != null && bitmap != null && mImageView.getTag().equals(path)) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				};
				NativeImageLoader.getInstance().loadNativeImage(mImageView,mImageUrl, new Point(400, 400), mCallBack);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static class ViewHodler {
		public ImageView photoImage;
		public CheckBox checkBox;
	}
}
