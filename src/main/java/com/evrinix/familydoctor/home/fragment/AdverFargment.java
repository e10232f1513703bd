/*
 * Shows one home-page advert floor of two or three tiles, picking the layout from the "adver_type"
 * argument and sizing each tile's picture from the screen width. getViewId reads the arguments,
 * initView looks up the views, sizes them and wires the clicks, and initData fills titles and
 * pictures from modelList by positions 0 to 2. A tile click opens either an H5 page or a native
 * module route.
 */
package com.evrinix.familydoctor.home.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrinix.familydoctor.BaseFragment;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.h5nativemodule.NativeModuleManager;
import com.evrinix.familydoctor.home.ConfigH5Manager;
import com.evrinix.familydoctor.home.bean.HomeFloor;
import com.evrinix.familydoctor.home.bean.HomeH5ConfigBean;
import com.evrinix.familydoctor.utils.DeviceInfoUtil;
import com.evrinix.familydoctor.utils.ImageLoaderUtils;

import java.util.List;

public class AdverFargment extends BaseFragment {
    private String adverType;
    private View layout_one, layout_two = findViewById(R.id.layout_two), layout_three;
    private TextView one_title, one_sub_title;
    private ImageView one_picture;
    private TextView two_title, two_sub_title;
    private ImageView two_picture;
    private TextView three_title, three_sub_title;
    private ImageView three_picture;
    private List<HomeFloor> modelList;

    @Override
    protected int getViewId() {
        // This is the only place adverType and modelList are set, so the later steps depend on it
        // having run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            adverType = bundle.getString("adver_type");
            modelList = bundle.getParcelableArrayList("data_list");
        }
        // "1+1" and "1+2" select their own layouts; any other value, including a missing one,
        // falls back to the two-one layout.
        return "1+1".equals(adverType) ? R.layout.layout_adver_oneone : "1+2".equals(adverType) ?
                R.layout.layout_adver_onetwo : R.layout.layout_adver_twoone;
    }

    @Override
    protected void initView() {
        layout_one = findViewById(R.id.layout_one);
        one_title = (TextView) findViewById(R.id.one_title);
        one_sub_title = (TextView) findViewById(R.id.one_sub_title);
        one_picture = (ImageView) findViewById(R.id.one_picture);
        layout_two = findViewById(R.id.layout_two);
        two_title = (TextView) findViewById(R.id.two_title);
        two_sub_title = (TextView) findViewById(R.id.two_sub_title);
        two_picture = (ImageView) findViewById(R.id.two_picture);
        layout_three = findViewById(R.id.layout_three);
        three_title = (TextView) findViewById(R.id.three_title);
        three_sub_title = (TextView) findViewById(R.id.three_sub_title);
        three_picture = (ImageView) findViewById(R.id.three_picture);
        // Views absent from the chosen layout come back null and are skipped, so one method serves
        // all three layouts.
        if (layout_one != null) {
            initLayoutClick(layout_one, 0);
        }
        if (layout_two != null) {
            initLayoutClick(layout_two, 1);
        }
        if (layout_three != null) {
            initLayoutClick(layout_three, 2);
        }
        if ("1+1".equals(adverType)) {
            // On a 1080-pixel screen the two tiles are 540 wide and 540 * 1.5 / 3.2 = 253 high
            // after truncation.
            int width = (int) (DeviceInfoUtil.getScreenWidth() / 2.0);
            int height = (int) ((float) width * 1.5 / 3.2);
            if (one_picture != null) {
                ViewGroup.LayoutParams params_one = one_picture.getLayoutParams();
                params_one.height = height;
                params_one.width = width;
                one_picture.setLayoutParams(params_one);
            }
            if (two_picture != null) {
                ViewGroup.LayoutParams params_two = two_picture.getLayoutParams();
                params_two.height = height;
                params_two.width = width;
                two_picture.setLayoutParams(params_two);
            }
        } else if (!"1+2".equals(adverType)) {
            int width_one = (int) (DeviceInfoUtil.getScreenWidth() / 3.0);
            // On a 1080-pixel screen this gives width 360 and height 360 * 1.5 / 2.7 = 200.
            int height_one = (int) ((float) width_one * 1.5 / 2.7);
            if (three_picture != null) {
                ViewGroup.LayoutParams params_three = three_picture.getLayoutParams();
                params_three.height = height_one;
                params_three.width = width_one;
                three_picture.setLayoutParams(params_three);
            }
            // On a 1080-pixel screen, 1080 / 4.7 truncates to 229, which is used for both sides of
            // each square tile.
            int width = (int) (DeviceInfoUtil.getScreenWidth() / 4.7);
            if (two_picture != null) {
                ViewGroup.LayoutParams params_two = two_picture.getLayoutParams();
                params_two.width = width;
                params_two.height = width;
                two_picture.setLayoutParams(params_two);
            }
            if (one_picture != null) {
                ViewGroup.LayoutParams params_one = one_picture.getLayoutParams();
                params_one.width = width;
                params_one.height = width;
                one_picture.setLayoutParams(params_one);
            }
        } else {
            // For "1+2", the first tile is wide and the other two are
            // small squares.
            int width_one = (int) (DeviceInfoUtil.getScreenWidth() / 3.0);
            // These are the same wide-tile and square sizes as in the two-one branch, applied to
            // the other tiles.
            int height_one = (int) ((float) width_one * 1.5 / 2.7);
            if (one_picture != null) {
                ViewGroup.LayoutParams params_one = one_picture.getLayoutParams();
                params_one.height = height_one;
                params_one.width = width_one;
                one_picture.setLayoutParams(params_one);
            }
            int width = (int) (DeviceInfoUtil.getScreenWidth() / 4.7);
            if (two_picture != null) {
                ViewGroup.LayoutParams params_two = two_picture.getLayoutParams();
                params_two.width = width;
                params_two.height = width;
                two_picture.setLayoutParams(params_two);
            }
            if (three_picture != null) {
                ViewGroup.LayoutParams params_three = three_picture.getLayoutParams();
                params_three.width = width;
                params_three.height = width;
                three_picture.setLayoutParams(params_three);
            }
        }

    }

    /**
     * Sets the text and image of one tile from modelList, skipping any view that is null.
     */
    public void initViewData(TextView title, TextView sub_title, ImageView picture, int position) {
        // position must lie within modelList, or get throws.
        HomeFloor homeFloor = modelList.get(position);
        if (title != null) {
            title.setText(homeFloor.title);
        }
        if (sub_title != null) {
            sub_title.setText(homeFloor.sub_title);
        }
        if (picture != null) {
            loadImage(picture, homeFloor.picture);
        }
    }


    public void initLayoutClick(View layout_view, final int position) {
        layout_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list entry is read at click time, not when the listener is attached.
                HomeFloor homeFloor_one = modelList.get(position);
                String url = homeFloor_one.jump_url;
                // A null url, or one containing "http", opens the H5 page with sharing shown and
                // the tile title; any other string is passed to NativeModuleManager as a route.
                if (url == null || url.contains("http")) {
                    HomeH5ConfigBean configBean = new HomeH5ConfigBean();
                    configBean.loadUrl = homeFloor_one.jump_url;
                    configBean.redHead = true;
                    configBean.isShowShare = true;
                    configBean.title = homeFloor_one.title;
                    ConfigH5Manager.getInstance().startH5Config(activity, configBean);
                } else {
                    NativeModuleManager.getInstance().toModule(activity, homeFloor_one.jump_url);
                }
            }
        });
    }

    /**
     * Left empty here, because the views are looked up in initView instead.
     */
    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData() {
        // Positions 0 and 1 are always filled, so modelList needs at least two entries; the third
        // tile is filled only when more entries exist.
        initViewData(one_title, one_sub_title, one_picture, 0);
        initViewData(two_title, two_sub_title, two_picture, 1);
        if (modelList.size() > 2) {
            initViewData(three_title, three_sub_title, three_picture, 2);
        }
    }

    public void loadImage(ImageView imageView, String path) {
        // path is appended directly to imgHostUrl, so it must be relative to that host.
        ImageLoaderUtils.getImageLoaderUtils().displayImage(ConfigNetwork.getInstance().imgHostUrl +
                path, imageView);
    }

}
