/*
 * Shows the home-page banner carousel. The "data_list" argument holds BannerBean entries whose
 * images feed an ImageCycleView sized to the full screen width. The view calls back through
 * ImageCycleViewListener, asking this fragment to load each image and to handle taps, which open
 * an H5 page or a native module route.
 */
package com.evrinix.familydoctor.home.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrinix.familydoctor.BaseFragment;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.customview.DragLayout;
import com.evrinix.familydoctor.customview.ImageCycleView;
import com.evrinix.familydoctor.h5nativemodule.NativeModuleManager;
import com.evrinix.familydoctor.home.ConfigH5Manager;
import com.evrinix.familydoctor.home.bean.BannerBean;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.utils.DeviceInfoUtil;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;

import java.util.List;

public class BrannerFragment extends BaseFragment implements ImageCycleView.ImageCycleViewListener {
    private ImageCycleView banner_view;
    private List<Object> modelList;

    private DragLayout dragLayout;

    @Override
    protected int getViewId() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A raw cast lets the parcelable list be held as List<Object>; entries are cast to
            // BannerBean where they are used.
            modelList = (List) bundle.getParcelableArrayList("data_list");
        }
        return R.layout.layout_banner;
    }

    @Override
    protected void initView() {

    }

    public void setDragLayout(DragLayout dragLayout) {
        this.dragLayout = dragLayout;
    }

    @Override
    protected void findViewById() {
        banner_view = (ImageCycleView) findViewById(R.id.ad_view);
        int width = DeviceInfoUtil.getScreenWidth();
        // The banner keeps a 6.4 : 1.92 ratio: on a 1080-pixel screen the height is 1080 * 1.92 /
        // 6.4 = 324.
        int height = (int) ((float) width * 1.92 / 6.4);
        ViewGroup.LayoutParams params = banner_view.getLayoutParams();
        params.height = height;
        params.width = width;
        banner_view.setLayoutParams(params);
    }

    @Override
    protected void initData() {
        // Stays null when there were no arguments, in which case the banner is left empty.
        String[] image_url = null;
        if (modelList != null) {
            int length = modelList.size();
            image_url = new String[length];
            for (int i = 0; i < length; i++) {
                image_url[i] = ((BannerBean) modelList.get(i)).image;
            }
        }
        if (image_url != null) {
            // dragLayout is handed over here, so setDragLayout must be called before this runs to
            // take effect.
            banner_view.setDragLayout(dragLayout);
            // The flag passed is true only when there are two or more images.
            if (modelList.size() > 1) {
                banner_view.setImageResources(image_url, this, true);
            } else {
                banner_view.setImageResources(image_url, this, false);
            }

        }
    }

    @Override
    public void displayImage(String imageURL, ImageView imageView) {

        loadImage(imageView, imageURL);

    }

    @Override
    public void onImageClick(String url, int postion, View imageView) {
        // postion indexes modelList, which is in the same order as image_url.
        String click_url = ((BannerBean) modelList.get(postion)).url;
        // Unlike the advert tiles, the H5 page opened here hides sharing and gets no title.
        if (click_url == null || click_url.contains("http")) {
            HomeH5ConfigBean configBean = new HomeH5ConfigBean();
            configBean.loadUrl = click_url;
            configBean.redHead = true;
            configBean.isShowShare = false;
            ConfigH5Manager.getInstance().startH5Config(activity, configBean);
        } else {
            NativeModuleManager.getInstance().toModule(activity, click_url);
        }
    }

    public void loadImage(ImageView imageView, String path) {
        // The default banner drawable is set as the background first, so something shows until the
        // image loads.
        imageView.setBackgroundResource(R.mipmap.home_banner_default);
        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl + path, imageView);
    }
}
