/*
 * Feeds a ViewPager with one full-screen ImageView per photo. Each page is built when the pager
 * asks for it and removed when the pager drops it. Images load through the shared
 * ImageLoaderUtils, either from the network host or from the local file system.
 */
package com.evrinix.familydoctor.telephonecounseling.album;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 查看大图：每张照片一页，列表最后的“添加”项不显示
 */
public class ViewPhotoAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<PhotoInfo> mPhotos;

    public ViewPhotoAdapter(Context context, ArrayList<PhotoInfo> photos) {
        mContext = context;
        mPhotos = photos;
    }

    @Override
    public int getCount() {
        // Subtracts one for the trailing add tile, so three entries (two photos plus the tile)
        // give two pages; this relies on the tile being last.
        return mPhotos.size() - 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoInfo photo = mPhotos.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String url = photo.isFromNet ? ConfigNetwork.getInstance().imgHostUrl + photo.netUrl : "file://" + photo.getMoiblePath();
        ImageLoaderUtils.getImageLoaderUtils().displayImage(url, imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
